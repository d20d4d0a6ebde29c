package com.lorlabex.privacy.util;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.PrivacyCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * BI events of the global consent popups, handed to PrivacyCallback.onBiCallback. Version,
 * PopType and Area describe the popup of the current check and go with every event.
 */
public final class BiUtil {

    /** The consent version of the current check; -1 when the check failed. */
    public static long Version;
    /** normal, update or pass. */
    public static String PopType;
    /** jp, kr or global. */
    public static String Area;

    private BiUtil() {
    }

    public static void checkVersionStart(String lang) {
        send("sdk_privacy_check_start", lang, new JSONObject());
    }

    /**
     * @param result 0 success, 1 server code, 2 parse exception, 3 transport error, 4 bad input
     */
    public static void checkVersionResult(String lang, int result, String message) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "result", result);
        JsonUtil.put(data, "message", message);
        send("sdk_privacy_check_result", lang, data);
    }

    public static void showPopup(String lang) {
        send("sdk_privacy_popup_show", lang, new JSONObject());
    }

    public static void click(String action, String lang) {
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "action", action);
        send("sdk_privacy_popup_click", lang, data);
    }

    private static void send(String event, String lang, JSONObject data) {
        PrivacyCallback callback = KGPrivacy.getInstance().getPrivacyCallback();
        // Without a registered callback, nothing is sent.
        if (callback == null) {
            return;
        }
        // Every event carries Version, PopType and Area as they are when it is sent. A value
        // changed during a check shows up in later events.
        JsonUtil.put(data, "sdkEvent", event);
        JsonUtil.put(data, "lang", lang);
        JsonUtil.put(data, "version", Version);
        JsonUtil.put(data, "pop_type", PopType);
        JsonUtil.put(data, "area", Area);
        callback.onBiCallback(data);
    }
}
