/*
 * Receives the JSON results that guard handlers report back to the host.
 */
package com.lorlabex.guard;

import org.json.JSONObject;

public interface OnGuardCallback {
    void onCallback(JSONObject result);
}
