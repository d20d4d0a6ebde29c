/*
 * Adds a failure path with an error code and message to ICallback.
 */
package com.lorlabex.tools.callback;

public interface Callback<T> extends ICallback<T> {
    void onFail(int code, String msg);
}
