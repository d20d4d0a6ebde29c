/*
 * Holds one request with its response state and serves as the Runnable handed to the executor,
 * dispatching to the worker's doGet or doPost. The worker calls onComplete when done. onComplete
 * either restarts the request for a retry, or applies the interceptor and delivers the result.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;

public final class RequestWrapper implements Runnable {
    final ResponseWrapper response;
    final boolean isSync;
    FunRequest realRequest;
    private final IFunRequestWorker requestWorker;

    RequestWrapper(IFunRequestWorker worker, FunRequest req, boolean sync, FunCallback cb) {
        this.requestWorker = worker;
        this.realRequest = req;
        this.isSync = sync;
        // Created last because the ResponseWrapper constructor reads realRequest.
        this.response = new ResponseWrapper(this, cb);
    }

    void onComplete() {
        // A retry re-runs the request, and that run's own onComplete delivers the result, so this
        // call must stop here.
        if(response.handleRetry()) return;
        response.handleResponseInterceptor();
        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.sendResponse();
        }
    }

    FunResponse execute() {
        run();
        return response.response();
    }

    void doRequest(boolean mainUrl) {
        if (mainUrl) {
            realRequest.forceMainUrl();
        }
        run();
    }

    @Override
    public void run() {
        switch (realRequest.method()) {
            case "GET":
                requestWorker.doGet(this);
                break;
            case "POST":
                requestWorker.doPost(this);
                break;
            // Other methods are only logged: onComplete never runs, no callback fires, and execute
            // returns null.
            default:
                FunLog.e("[RequestRunnable|run] Unsupported http method: {0}", realRequest.method());
                break;
        }
    }
}
