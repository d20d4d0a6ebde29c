/*
 * Checked HTTP failure that can hold the FunResponse it came from. The accessors read through that
 * response, so setResponse must be called before any of them; without it they throw
 * NullPointerException.
 */
package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

public final class FunHttpException extends Exception {
    private FunResponse mResponse;

    public FunHttpException(String message) {
        super(message);
    }

    public FunHttpException(Throwable cause) {
        super(cause);
    }

    public void setResponse(FunResponse response) {
        mResponse = response;
    }

    public FunResponse response() {
        return mResponse;
    }

    public FunRequest request() {
        return mResponse.request();
    }

    public String url() {
        return mResponse.request().url();
    }

    public int httpCode() {
        return mResponse.httpCode();
    }

    public String bodyString() {
        return mResponse.bodyString();
    }

    public String httpInfo(){
        // Builds a one-line summary plus a continuation, e.g. url:[u] then a newline and ->
        // httpCode:[404], httpMsg:[...], body:[...].
        StringBuilder sb = new StringBuilder("url:[");
        sb.append(url()).append("] \n -> ");
        sb.append("httpCode:[").append(mResponse.httpCode()).append("]");
        sb.append(", httpMsg:[").append(mResponse.msg()).append("]");
        sb.append(", body:[").append(bodyString()).append("]");
        return sb.toString();
    }
}
