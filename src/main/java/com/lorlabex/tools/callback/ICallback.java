/*
 * Delivers one result of type T through a single method call.
 */
package com.lorlabex.tools.callback;

public interface ICallback<T> {
    void callback(T value);
}
