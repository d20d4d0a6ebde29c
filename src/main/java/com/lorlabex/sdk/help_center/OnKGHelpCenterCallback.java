/*
 * Single-method listener receiving the help center's JSON result and event envelopes.
 */
package com.lorlabex.sdk.help_center;

import org.json.JSONObject;

public interface OnKGHelpCenterCallback{
    void onCallback(JSONObject message);
}
