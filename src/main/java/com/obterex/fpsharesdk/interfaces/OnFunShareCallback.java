package com.obterex.fpsharesdk.interfaces;

import org.json.JSONObject;

/**
 * Receives each share result: {code, type, message, data}.
 */
public interface OnFunShareCallback {
    /**
     * Called with each result as one JSON object.
     */
    void onFunShareCallback(JSONObject jsonObject);
}
