/*
 * Single-method listener through which results are delivered as a JSONObject.
 */
package com.lorlabex.sdk_community;

import org.json.JSONObject;

public interface OnKGCommunityCallback {
    void onCallback(JSONObject data);
}
