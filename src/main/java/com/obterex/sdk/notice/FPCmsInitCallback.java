/*
 * Receives the JSON result of the request started by FPCmsSDK.init.
 */
package com.obterex.sdk.notice;

import org.json.JSONObject;

public interface  FPCmsInitCallback {
    void onInitComplete(JSONObject jsonObject);
}
