/*
 * Collects the outcome of one attempt (status code, message, exception and body) into a
 * FunResponse builder, then decides what happens next. handleRetry either restarts the request
 * against a backup URL or, after a pause, against the main URL. Otherwise
 * handleResponseInterceptor builds the final response, and run delivers it to the callback's
 * success or failure method. The builder and fields are reused across retries, and reset clears
 * them between attempts.
 */
package com.milavia.sdk.base.http.impl;

import android.os.SystemClock;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseBody;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public final class ResponseWrapper implements Runnable {
    private final RequestWrapper reqWrapper;
    private final FunCallback callback;
    private final FunResponse.Builder respBuilder;
    /**
     * Mirrors the builder's code so the success and retry checks need no build. Only 200 counts as
     * success.
     */
    private int httpCode;
    private String httpMessage;
    private FunHttpException httpException;
    private FunResponse finalResponse;

    ResponseWrapper(RequestWrapper wrapper, FunCallback cb) {
        this.reqWrapper = wrapper;
        this.callback = cb;
        this.respBuilder = new FunResponse.Builder();
        this.respBuilder.request(wrapper.realRequest);
    }

    void setHttpCode(int code) {
        this.httpCode = code;
        this.respBuilder.httpCode(code);
    }

    void setMessage(String msg) {
        this.httpMessage = msg;
        this.respBuilder.msg(msg);
    }

    void setHttpUrlConnection(HttpURLConnection conn) {
        respBuilder.body(FunResponseBody.create(conn, this.reqWrapper.realRequest.isToUIThread()));
    }

    void setHttpException(Exception ex) {
        // Only the first exception is kept until reset, so a later one in the same attempt does
        // not replace it.
        this.httpException = fixHttpExceptionNull(this.httpException, ex);
        if (ex instanceof SocketTimeoutException) {
            // A timeout's text becomes the response message, replacing the HTTP message for that
            // attempt.
            setMessage(ex.getLocalizedMessage());
        }
    }

    /**
     * Clears the previous attempt's code, message, body and exception, so the retried attempt
     * starts fresh and can record its own exception.
     */
    void reset() {
        this.httpCode = 0;
        this.respBuilder.httpCode(-1);
        this.httpMessage = null;
        this.respBuilder.msg(null);
        this.respBuilder.body(null);
        this.respBuilder.recycle();
        this.httpException = null;
    }

    boolean handleRetry() {
        if(httpSuccess()) return false;
        FunRequest req = reqWrapper.realRequest;
        // A failed attempt first tries the next backup URL at once. Only when there is no backup
        // URL is a counted full retry made: it sleeps retryIntervalMs on the current thread, then
        // restarts from the main URL. Any status other than 200, such as 204 or -1, counts as
        // failure.
        if(req.hasBackupUrl() && shouldBackupUrlRetry()) {
            reset();
            req.moveToNextUrl();
            FunLog.d("ResponseWrapper.handleRetry.backupUrl: {0}", req.url());
            reqWrapper.doRequest(false);
            return true;
        } else if(req.canFullRetry()) {
            FunLog.d("ResponseWrapper.handleRetry.canFullRetry");
            reset();
            req.consumeRetryCount();
            SystemClock.sleep(req.retryIntervalMs());
            reqWrapper.doRequest(true);
            return true;
        }
        return false;
    }

    void handleResponseInterceptor() {
        IFunResponseInterceptor interceptor = reqWrapper.realRequest.responseInterceptor();
        // Built before the interceptor runs, so the interceptor receives the raw result, including
        // its body.
        FunResponse originResp = respBuilder.build();
        if (interceptor == null) {
            finalResponse = originResp;
        } else {
            try {
                finalResponse = handleInterceptor(interceptor, originResp);
            } catch (Exception ex) {
                FunLog.w("ResponseWrapper.handleResponseInterceptor error", ex);
                setHttpCode(-1);
                setHttpException(ex);
                setMessage("[ResponseWrapper] handle Response Interceptor failed");
                // The error response reuses the original body, and its -1 code makes run report it
                // through onFailure.
                finalResponse = createResponseInterceptError(originResp);
                if (ex instanceof FunDevTimeException) {
                    // FunDevTimeException still propagates, after finalResponse is set. Other
                    // exceptions are absorbed here.
                    throw ex;
                }
            }
        }
    }

    private FunResponse handleInterceptor(IFunResponseInterceptor interceptor, FunResponse originResp) {
        FunResponse resp = interceptor.handleResponse(originResp);
        if (resp != originResp) {
            // When the interceptor returns a different response, closing that response also closes
            // the original, so the original's body is not left open.
            resp.whenClosed(() -> FunIOUtil.close(originResp));
        }
        return resp;
    }

    FunResponse response() {
        return finalResponse;
    }

    public void sendResponse() {
        run();
    }

    @Override
    public void run() {
        try {
            if (this.httpSuccess()) {
                if (this.callback != null) {
                    this.callback.onResponse(finalResponse);
                }
            } else {
                // Without a recorded exception, e.g. a 404 reply, one is built from the HTTP
                // message. It is then linked to the final response and passed to onFailure.
                this.httpException = fixHttpExceptionNull(this.httpException, this.httpMessage);
                this.httpException.setResponse(finalResponse);
                finalResponse.setHttpException(this.httpException);
                if (this.callback != null) {
                    this.callback.onFailure(this.httpException);
                }
            }
        } catch (Throwable ex) {
            // Exceptions thrown by callbacks are logged and swallowed, except FunDevTimeException,
            // which is rethrown.
            FunLog.w("[ResponseWrapper] handle response error", ex);
            if (ex instanceof FunDevTimeException) {
                throw ex;
            }
        } finally {
            if (!reqWrapper.isSync) {
                // Asynchronous responses are closed after the callback returns, so callbacks must
                // read the body before returning. A synchronous response is left open for the
                // caller of execute.
                FunIOUtil.close(finalResponse);
            }
        }
    }

    private boolean shouldBackupUrlRetry() {
        return httpCode != 200;
    }

    private boolean httpSuccess() {
        return this.httpCode == 200;
    }

    private FunHttpException fixHttpExceptionNull(FunHttpException ex, String msg) {
        if (ex == null) {
            return new FunHttpException(msg);
        }
        return ex;
    }

    private FunHttpException fixHttpExceptionNull(FunHttpException ex, Throwable th) {
        if (ex == null) {
            return new FunHttpException(th);
        }
        return ex;
    }

    private FunResponse createResponseInterceptError(FunResponse origin) {
        return new FunResponse.Builder()
                .request(origin.request())
                .httpCode(-1)
                .msg("[ResponseWrapper] handle interceptor failed")
                .body(origin.responseBody())
                .build();
    }
}
