/*
 * Holds one rating session's state: the config values and user identity that
 * RatingManager.startRating copies in, plus the page objects and style that the server's init
 * response fills in later. The view reads page text through the getters. Each getter returns null
 * when its page object is absent and, through optString, an empty string when the key is missing.
 */
package com.lorlabex.rating;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RatingData {
    String baseUrl;
    String eventId;
    String gameVersion;
    String appStoreUrl;
    UserInfo2 reporter;
    /**
     * Sent as the "sdk" field of the init request.
     */
    String sdkVersion = "2.2";

    String actId;
    String giftId;
    /**
     * The value 1 selects style A. The init response may overwrite it with style_type, which
     * defaults to 1 when missing.
     */
    int styleType;
    JSONObject onePageJson;
    JSONObject highPageJson;
    JSONObject lowPageJson;

    RatingData() {
        reporter = new UserInfo2();
        styleType = 1;
    }

    String getPositiveGreeting() {
        if (highPageJson == null) {
            return null;
        }

        return highPageJson.optString("rating_positive_greeting");
    }

    String getPositiveGreetingDetail() {
        if (highPageJson == null) {
            return null;
        }

        return highPageJson.optString("rating_positive_greeting_detail");
    }

    String getNegativeGuide() {
        if (lowPageJson == null) {
            return null;
        }

        return lowPageJson.optString("rating_negative_guide");
    }

    String getNegativeGreetingDetail() {
        if (lowPageJson == null) {
            return null;
        }

        return lowPageJson.optString("rating_negative_greeting_detail");
    }

    /**
     * Turns the low page's "option" object into [key, value] pairs. For example, {"a":"Too hard"}
     * gives one entry {"a","Too hard"}. The order follows the JSON object's key iteration. An
     * absent page or option object yields an empty list rather than null.
     */
    ArrayList<String[]> getOptions() {
        if(lowPageJson == null){
            return new ArrayList<>();
        }

        ArrayList<String[]> options = new ArrayList<>();
        JSONObject optionJson = lowPageJson.optJSONObject("option");
        if (optionJson != null) {
            Iterator<String> keys = optionJson.keys();

            while (keys.hasNext()) {
                String[] item = new String[2];
                item[0] = keys.next();
                item[1] = optionJson.optString(item[0]);
                options.add(item);
            }
        }

        return options;
    }

    String getGreeting() {
        if (onePageJson == null) {
            return null;
        }

        return onePageJson.optString("rating_greeting");
    }

    String getGreetingDetail() {
        if (onePageJson == null) {
            return null;
        }

        return onePageJson.optString("rating_greeting_detail");
    }

    class UserInfo2 {
        String lang;
        String gameUid;
        String fpid;
        String serverId;
        String platform = "android";
        String pkgChannel;
        String gameId;
        String gameToken;
    }
}
