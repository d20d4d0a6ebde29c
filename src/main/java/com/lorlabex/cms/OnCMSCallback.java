/*
 * Single-method callback that receives one JSONObject result.
 */
package com.lorlabex.cms;

import org.json.JSONObject;

public interface OnCMSCallback {
    void onCMSCallback(JSONObject jsonObject);
}
