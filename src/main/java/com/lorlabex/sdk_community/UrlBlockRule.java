/*
 * One URL rule read from JSON: a pattern string plus a matchRule naming how a URL is compared with
 * it.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import org.json.JSONObject;

public class UrlBlockRule {
    private String pattern;
    private String matchRule;

    public UrlBlockRule(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString yields an empty string for a missing key, and an empty pattern makes
            // StartsWith, EndsWith and PartialMatch true for any non-empty url.
            pattern = jsonObject.optString("pattern");
            matchRule = jsonObject.optString("matchRule");
        }
    }

    public boolean isMatch(String url) {
        // With a null JSON object both fields stay null, so every url is rejected here.
        if (TextUtils.isEmpty(url) || matchRule == null) {
            return false;
        }
        // Rule names are compared case-sensitively, and any other value gives false.
        switch (matchRule) {
            case "FullMatch":
                return url.equals(pattern);
            case "StartsWith":
                return url.startsWith(pattern);
            case "EndsWith":
                return url.endsWith(pattern);
            case "PartialMatch":
                return url.contains(pattern);
            default:
                return false;
        }
    }
}
