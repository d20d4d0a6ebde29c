/*
 * A Volley request that sends a string body and delivers the decoded response string to a
 * listener; errors go to the errorListener held by the Volley base class. The shorter constructor
 * passes method 1, Volley's POST constant, and the longer one takes the method explicitly. The
 * header map starts empty and is private with no setter, so getHeaders adds no headers of its own.
 */
package com.obterex.sdk.internal;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ObterexStringRequest extends Request<String> {
    private Response.Listener<String> listener;
    private Map<String, String> headers;
    private String body;

    public ObterexStringRequest(String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, url, errorListener);
        this.listener = listener;
        this.body = body;
        headers = new HashMap<>();
    }

    public ObterexStringRequest(int method, String url, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
        headers = new HashMap<>();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encodes with the platform default charset, not a declared one; a null body throws
        // NullPointerException here.
        return body.getBytes();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset reads Content-Type and falls back to ISO-8859-1 when no charset is
            // named; an unknown charset raises UnsupportedEncodingException, which becomes a
            // ParseError below.
            String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new String(utf8String), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        // Zero retries with backoff 1.0 means one attempt that fails after timeoutMillis; this
        // replaces any earlier retry policy.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, 1.0F));
    }
}
