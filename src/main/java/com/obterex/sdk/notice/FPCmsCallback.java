/*
 * Interface for notice view events: a close notification, and named JavaScript calls with string
 * parameters.
 */
package com.obterex.sdk.notice;

import java.util.Map;

public interface FPCmsCallback {
    void onClosed();

    void onJavaScriptCallback(String name, Map<String, String> params);
}
