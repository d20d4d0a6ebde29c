package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST of form parameters whose reply is read as a JSON object.
 */
public class ObterexJsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;
    /**
     * Empty until addHeader or setAuth. Set them before the queue sends the request, as getHeaders
     * returns this same map.
     */
    private final Map<String, String> headers = new HashMap<>();

    public ObterexJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Volley form-encodes these into the body. Null or empty params send no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setAuth(String auth) {
        headers.put("Authorization", auth);
    }

    /**
     * Zero retries, as for ObterexStringRequest.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        // One attempt only, with timeoutMillis as its limit; the backoff multiplier has no effect
        // without retries.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, 1.0F));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A body that isn't a JSON object reaches the error listener, never the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
