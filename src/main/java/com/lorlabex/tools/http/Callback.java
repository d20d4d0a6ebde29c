/*
 * Receives the outcome of one HTTP request as a KGResponse, on either an error path or a success
 * path.
 */
package com.lorlabex.tools.http;

public interface Callback {

    void onError(KGResponse response);

    void onResponse(KGResponse response);
}
