package com.obterex.sdk.social.twitter.v2;

import org.json.JSONObject;

/**
 * The token answer of Twitter's OAuth 2.0 sign-in.
 */
public class TwitterAuthInfo {
    private final JSONObject json;

    public TwitterAuthInfo(JSONObject json) {
        this.json = json;
    }

    public String getAccessToken() {
        // Returns an empty string, not null, when the answer has no access_token.
        return json.optString("access_token");
    }

    public JSONObject getJsonObject() {
        return json;
    }
}
