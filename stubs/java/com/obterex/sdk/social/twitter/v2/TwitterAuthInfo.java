// Stand-in for the Twitter OAuth 2.0 sign-in (see KGTwitterAuthHelper): the token answer.
package com.obterex.sdk.social.twitter.v2;

import org.json.JSONObject;

public class TwitterAuthInfo {
    private final JSONObject json;

    public TwitterAuthInfo(JSONObject json) {
        this.json = json;
    }

    public String getAccessToken() {
        return json.optString("access_token");
    }

    public JSONObject getJsonObject() {
        return json;
    }
}
