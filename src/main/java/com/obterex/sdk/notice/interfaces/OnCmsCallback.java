/*
 * Callback contract delivering a JSONObject of options in one call.
 */
package com.obterex.sdk.notice.interfaces;

import org.json.JSONObject;

public interface OnCmsCallback {
    void onCallback(JSONObject opts);
}
