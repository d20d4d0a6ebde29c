package com.obterex.sdk.notice.interfaces;

/**
 * Generic single-result callback.
 */
public interface LoadCallback<T> {
    /**
     * Callback method for getting data.
     */
    void onCallback(T data);
}
