package com.obterex.sdk.caffeine;

import com.obterex.sdk.ObterexSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Base for push helpers. Subclasses set helperConfig and helperInitialized themselves in
 * initialize; clearing the flag through setModuleInitialized also drops the stored config.
 */
public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized = false;

    public void onStart() {

    }

    public void onResume() {

    }

    public void onUserLogin(String uid) {

    }

    public String getHelperName() {
        // Strips every "Obterex" and "Helper" occurrence, so ObterexGcmHelper yields "gcm", the
        // same key used in the module config.
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    public boolean isHelperInitialized() {
        return this.helperInitialized;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        helperInitialized = moduleInitialized;
        if (!moduleInitialized) {
            this.helperConfig = null;
        }
    }

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    /** Reports the tap on a push notification to BI; msgJson is the push's data as JSON. */
    public static void biClickPushNotification(String msgJson) throws JSONException {
        biReportPush("push_click", new JSONObject(msgJson));
    }

    /** Reports a received push to BI. */
    public static void biReceivedRemoteMessage(Map<String, String> data) throws JSONException {
        biReportPush("push_receive", new JSONObject(data));
    }

    private static void biReportPush(String eventName, JSONObject data) throws JSONException {
        JSONObject attrs = new JSONObject();
        for (String key : new String[]{"campaign_id", "notif_id", "notif_name", "source"}) {
            if (data.has(key)) {
                attrs.put(key, data.getString(key));
            }
        }
        ObterexSdk.callApi("bi.traceEvent", new Class[]{String.class, JSONObject.class}, eventName, attrs);
    }

}
