/*
 * Listener with a single method, which receives one value of type T.
 */
package com.milavia.sdk.base.interfaces;

public interface ICommonCallback<T> {
    void callback(T data);
}
