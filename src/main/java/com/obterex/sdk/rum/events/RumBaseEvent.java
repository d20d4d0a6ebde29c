/*
 * Builds the JSON envelope shared by every RUM event. The constructor fills attributes with app
 * and version ids, the event name, device id, timestamp, and an optional session and user. It
 * fills properties with app version, device, OS, IP and package channel, and subclasses then add
 * their own keys to properties. trace() hands the finished event to the RUM singleton, and
 * toString() nests properties under attributes to produce the payload text.
 */
package com.obterex.sdk.rum.events;

import android.app.Activity;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.rum.RumEventQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent {

    /**
     * Event name as passed to the constructor; it is also copied into attributes under "event".
     */
    protected String eventName;
    protected JSONObject attributes;
    protected JSONObject properties;
    /**
     * Computed once from the activity seen by the first constructor call and reused by every later
     * event in the process.
     */
    private static String sGameVersion;

    /**
     * Constructor for RumBaseEvent, using the current session id
     *
     * @param eventName the event name
     */
    @Deprecated
    public RumBaseEvent(String eventName) {
        this(eventName, ContextUtils.getSessionId());
    }

    /**
     * Constructor for RumBaseEvent
     *
     * @param eventName         the event name
     * @param externalSessionId a session id
     */
    public RumBaseEvent(String eventName, String externalSessionId) {
        this.eventName = eventName;

        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        String userId = (userInfo == null ? null : userInfo.getUid());

        if (sGameVersion == null) {
            // Name and code are joined with a dot, so name 1.2 and code 34 give 1.2.34.
            sGameVersion = DeviceUtils.getGameVersionName(activity) + "." + DeviceUtils
                    .getGameVersionCode(activity);
        }

        attributes = new JSONObject();
        properties = new JSONObject();

        try {
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getRumVersion());
            attributes.put("event", eventName);
            attributes.put("rum_id", DeviceUtils.getAndroidId(activity));

            // A positive app live time is used as is; otherwise the device clock is used and
            // ts_from marks the value as local.
            long ts = SystemUtil.getAppLiveTime();
            if (ts > 0L) {
                attributes.put("ts", ts);
            } else {
                attributes.put("ts", System.currentTimeMillis());
                attributes.put("ts_from", "from_local");
            }

            // session_id and user_id are added only when a value exists, so either key may be
            // absent from the payload.
            if (externalSessionId != null) {
                attributes.put("session_id", externalSessionId);
            }

            if (userId != null) {
                attributes.put("user_id", userId);
            }

            properties.put("app_version", sGameVersion);
            properties.put("device", DeviceUtils.getDeviceName());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            properties.put("pkg_channel", ObterexSdk.getPackageChannel());
        } catch (JSONException ex) {
            // A JSON failure is only logged, so the event keeps whatever keys were put before it.
            ex.printStackTrace();
        }
    }

    public void trace() {
        ObterexRum.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        try {
            // This writes properties into attributes itself, so after the first call getAttributes
            // also carries the properties object.
            attributes.put("properties", properties);
            return attributes.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
