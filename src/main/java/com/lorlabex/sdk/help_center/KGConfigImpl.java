package com.lorlabex.sdk.help_center;

import android.net.Uri;
import android.text.TextUtils;

import kg.sdk.help_center.BuildConfig;

/**
 * The FAQ URL: {baseUrl}/{path} with the user's and the request's fields as query parameters.
 */
public final class KGConfigImpl extends KGConfig {

    @Override
    public String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    @Override
    public void setPath(String suffix) {
        path = suffix;
    }

    @Deprecated
    @Override
    public String getFAQUrl() {
        return buildFAQUrl(false);
    }

    @Override
    public String getEncodeFAQUrl() {
        return buildFAQUrl(true);
    }

    private String buildFAQUrl(boolean encode) {
        // A trailing slash is added so the path joins as its own segment: base "a/faq" and path
        // "v2" give "a/faq/v2".
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // An empty or null path leaves the base URL, slash included.
        Uri.Builder builder = Uri.parse(base + (TextUtils.isEmpty(path) ? "" : path)).buildUpon();
        // The array order is the query order. Every key is always sent, with an empty value when
        // the user info lacks it. "ts" makes URLs built in different milliseconds differ.
        String[][] params = {
                {"gameid", userInfo.optString("gameId", "")},
                {"fpid", userInfo.optString("fpid", "")},
                {"uid", userInfo.optString("uid", "")},
                {"sid", userInfo.optString("serverId", "")},
                {"channel", userInfo.optString("pkgChannel", "")},
                {"lang", userInfo.optString("lang", "")},
                {"game_token", userInfo.optString("gameToken", "")},
                {"os", os},
                {"sdk_version", sdkVersion()},
                {"name", name},
                {"avatar", avatar},
                {"portrait", portrait},
                {"server_time", serverTime},
                {"track_key", biTrackKey},
                {"ts", String.valueOf(System.currentTimeMillis())},
                {"json_data", jsonData},
        };
        for (String[] param : params) {
            // With encode on, each value goes through encode before appendQueryParameter, which
            // percent-encodes it again. With encode off, null becomes "".
            builder.appendQueryParameter(param[0], encode ? encode(param[1]) : (param[1] == null ? "" : param[1]));
        }
        return builder.build().toString();
    }
}
