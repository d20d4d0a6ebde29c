package com.obterex.sdk;

import org.json.JSONObject;

/**
 * The answer of an SDK call: the result as JSON, or the error.
 */
public interface ObterexCallback {

    void onSuccess(JSONObject result);

    /**
     * Gets the failure of a call, in place of a JSON result.
     */
    void onError(ObterexError error);
}
