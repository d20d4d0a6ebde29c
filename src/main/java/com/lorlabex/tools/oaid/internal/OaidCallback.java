/*
 * Receives a lookup result: the id on success, or an error text on failure.
 */
package com.lorlabex.tools.oaid.internal;

public interface OaidCallback {

    void onSuccess(String oaid);
    void onFail(String error);

}
