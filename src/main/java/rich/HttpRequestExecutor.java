/*
 * Turns a BaseRequest into an Apache HttpClient request, choosing the request type from an integer
 * method code. It attaches a body and Content-Type for methods that carry one, merges SDK-wide
 * headers with per-request headers, and sets connect and read timeouts. The request then runs on
 * the HttpClient passed to the constructor, and the raw response is returned to the caller.
 */
package rich;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestExecutor implements RequestExecutor {
    public final HttpClient client;

    public HttpRequestExecutor(HttpClient client) {
        this.client = client;
    }

    /**
     * Copies each entry with setHeader, which replaces any same-named header already on the
     * request. Keys and values are cast to String, so any other type throws ClassCastException.
     */
    public static void applyHeaders(HttpUriRequest request, Map headers) {
        for (String name : (Set<String>) headers.keySet()) {
            String value = (String) headers.get(name);
            request.setHeader(name, value);
        }
    }

    /**
     * PATCH request that can carry an entity body, built on the same base class as POST and PUT.
     */
    public static final class HttpPatch extends HttpEntityEnclosingRequestBase {
        public HttpPatch(String url) {
            super();
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return "PATCH";
        }
    }

    @Override
    public HttpResponse execute(BaseRequest apiRequest, Map sdkHeaders) throws IOException {
        HttpUriRequest uriRequest;
        // Method codes: -1 POST or GET by body, 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS,
        // 6 TRACE, 7 PATCH. Any other code throws IllegalStateException.
        switch (apiRequest.method) {
            case -1:
                // POST when the request has a body, otherwise GET
                byte[] postBody = apiRequest.getPostBody();
                // Here the body comes from getPostBody and the Content-Type from getContentType,
                // unlike codes 1, 2 and 7.
                if (postBody != null) {
                    HttpPost post = new HttpPost(apiRequest.getUrl());
                    post.addHeader("Content-Type", apiRequest.getContentType());
                    post.setEntity(new ByteArrayEntity(postBody));
                    uriRequest = post;
                }
                else {
                    uriRequest = new HttpGet(apiRequest.getUrl());
                }
                break;
            case 0:
                uriRequest = new HttpGet(apiRequest.getUrl());
                break;
            case 1:
                HttpPost post = new HttpPost(apiRequest.getUrl());
                // Codes 1, 2 and 7 cast the request to ContentRequest for its CONTENT_TYPE, so a
                // request of another class with these codes throws ClassCastException.
                post.addHeader("Content-Type", ((ContentRequest) apiRequest).CONTENT_TYPE);

                byte[] body = apiRequest.getBody();
                // A null body still sends the POST, with the Content-Type header but no entity.
                if (body != null)
                    post.setEntity(new ByteArrayEntity(body));

                uriRequest = post;
                break;
            case 2:
                HttpPut puffer = new HttpPut(apiRequest.getUrl());
                puffer.addHeader("Content-Type", ((ContentRequest) apiRequest).CONTENT_TYPE);

                body = apiRequest.getBody();
                if (body != null)
                    puffer.setEntity(new ByteArrayEntity(body));

                uriRequest = puffer;
                break;
            case 3:
                uriRequest = new HttpDelete(apiRequest.getUrl());
                break;
            case 4:
                uriRequest = new HttpHead(apiRequest.getUrl());
                break;
            case 5:
                uriRequest = new HttpOptions(apiRequest.getUrl());
                break;
            case 6:
                uriRequest = new HttpTrace(apiRequest.getUrl());
                break;
            case 7:
                HttpPatch patch = new HttpPatch(apiRequest.getUrl());
                patch.addHeader("Content-Type", ((ContentRequest) apiRequest).CONTENT_TYPE);

                body = apiRequest.getBody();
                if (body != null)
                    patch.setEntity(new ByteArrayEntity(body));

                uriRequest = patch;
                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }

        // SDK headers go first, so per-request headers with the same name overwrite them.
        applyHeaders(uriRequest, sdkHeaders);
        applyHeaders(uriRequest, apiRequest.getHeaders());

        HttpParams httpParams = uriRequest.getParams();
        int timeout = apiRequest.getTimeout();
        // Connect timeout is fixed at 5000 ms, while the socket read timeout comes from the
        // request: getTimeout 2500 gives 5000 to connect and 2500 per read. A value of 0 means no
        // read limit.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        return client.execute(uriRequest);
    }
}
