/*
 * Generic callback handed a ready resource together with its key.
 */
package com.lorlabex.tools.imgloader.interfaces;

public interface SimpleTarget<T> {
    void onReady(T resource, String key);
}
