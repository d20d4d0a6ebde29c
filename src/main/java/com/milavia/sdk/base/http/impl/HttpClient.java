/*
 * Runs FunRequests over HttpURLConnection, either asynchronously on an executor through call or on
 * the calling thread through callSync. Each request is wrapped in a RequestWrapper, which calls
 * back into doGet or doPost according to its method. Those record the status, message, connection
 * or exception into the wrapper's ResponseWrapper and then call onComplete. onComplete may retry,
 * or deliver the result, posting it through sendResponseToUIThread when the request asks for the
 * main thread.
 */
package com.milavia.sdk.base.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.http.FunHeader;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class HttpClient implements IFunHttpClient, IFunRequestWorker {
    private static final String LOG_URL_FORMAT = "[HttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";

    private ExecutorService mExecutor;
    /**
     * Falls back to ThreadUtil's executor on first use unless initClient has already supplied one.
     * initClient can also replace it later, which affects only calls made after that.
     */
    private ExecutorService executor() {
        if(mExecutor == null) {
            this.mExecutor = ThreadUtil.executor();
        }
        return mExecutor;
    }

    private final String mUserAgent;
    private final Handler mUIHandler;

    public HttpClient() {
        // Locale.ENGLISH keeps the SDK number in ASCII digits, e.g. API level 33 gives v33
        // followed by the device build fingerprint. This agent is used only when the request's own
        // headers carry no User-Agent.
        mUserAgent = String.format(Locale.ENGLISH, "FPX/Android(v%d/%s)", Build.VERSION.SDK_INT, Build.FINGERPRINT);
        FunLog.d("[HttpClient] userAgent: {0}", mUserAgent);
        // Bound to the main looper, so the client can be built on any thread and still deliver
        // callbacks on the main thread.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initClient(ExecutorService executor) {
        this.mExecutor = executor;
    }

    @Override
    public void call(FunRequest req, FunCallback cb) {
        executor().execute(new RequestWrapper(this, req, false, cb));
    }

    @Override
    public FunResponse callSync(FunRequest req) {
        // Runs on the caller's thread, including any retries and their sleep intervals, and
        // returns the final response once delivery has finished.
        return new RequestWrapper(this, req, true, null).execute();
    }

    @Override
    public void doPost(RequestWrapper requestWrap) {
        ResponseWrapper respWrap = requestWrap.response;
        FunRequestBody reqBody = requestWrap.realRequest.body();
        HttpURLConnection conn = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(requestWrap.realRequest.url());
            FunLog.d(LOG_URL_FORMAT, "Post", requestWrap.realRequest.url());
            conn = (HttpURLConnection) url.openConnection();
            int timeout = requestWrap.realRequest.timeout();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);

            String requestMethod = requestWrap.realRequest.method();
            conn.setRequestMethod(requestMethod);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Request headers are added after these defaults. setRequestProperty replaces a value
            // by name, so a request can override Content-Type, Charset or keep-alive.
            conn.setRequestProperty("Content-Type", reqBody.contentType());
            conn.setInstanceFollowRedirects(true);
            addHeadersToConnection(conn, requestWrap.realRequest.headers());
            // Obtaining the output stream connects, so every header must already be set. The body
            // is fully written before getResponseCode reads the reply.
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            reqBody.writeTo(dos);
            respWrap.setHttpCode(conn.getResponseCode());
            respWrap.setMessage(conn.getResponseMessage());
            // The connection stays open and is handed to the response body for later reading. The
            // streams closed in finally are only the request side.
            respWrap.setHttpUrlConnection(conn);
        } catch (Exception ex) {
            ex = checkException(ex);
            FunLog.w("[HttpClient|doPost] sent request failed, url: {1}", requestWrap.realRequest.url(), ex);
            // Any failure, from a malformed URL to a timeout, is reported as code -1, with the
            // exception kept for the failure callback.
            respWrap.setHttpCode(-1);
            respWrap.setHttpException(ex);
        } finally {
            FunIOUtil.close(dos, os, reqBody);
        }
        // Runs after finally on both the success and failure paths, so onComplete always sees a
        // settled response wrapper.
        requestWrap.onComplete();
    }

    @Override
    public void doGet(RequestWrapper requestWrap) {
        HttpURLConnection conn;
        ResponseWrapper respWrap = requestWrap.response;
        try {
            FunLog.d(LOG_URL_FORMAT, "Get", requestWrap.realRequest.url());
            conn = (HttpURLConnection) (new URL(requestWrap.realRequest.url()).openConnection());
            int timeout = requestWrap.realRequest.timeout();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            String requestMethod = requestWrap.realRequest.method();
            conn.setRequestMethod(requestMethod);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            addHeadersToConnection(conn, requestWrap.realRequest.headers());
            respWrap.setHttpCode(conn.getResponseCode());
            respWrap.setMessage(conn.getResponseMessage());
            respWrap.setHttpUrlConnection(conn);
        } catch (Exception ex) {
            ex = checkException(ex);
            FunLog.w("[HttpClient|doGet] sent request failed, url: {1}", requestWrap.realRequest.url(), ex);
            respWrap.setHttpCode(-1);
            respWrap.setHttpException(ex);
        }
        requestWrap.onComplete();
    }

    @Override
    public void sendResponseToUIThread(ResponseWrapper respWrap) {
        mUIHandler.post(respWrap);
    }

    private void addHeadersToConnection(HttpURLConnection conn, FunHeader header) {
        for (int i = 0, s = header.size(); i < s; i++) {
            conn.setRequestProperty(header.name(i), header.value(i));
        }
        if (header.size() > 0) {
            FunLog.d("[HttpClient] Header: ***************\n----->\n{0} \n<-----", header);
        }
        if (header.get("User-Agent") == null) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    private Exception checkException(Exception ex) {
        if (ex instanceof UnknownHostException) {
            // An unknown host becomes a FunException carrying the original message and the
            // original's cause, not the UnknownHostException itself.
            return new FunException(ex.getMessage(), ex.getCause());
        }
        return ex;
    }
}
