/*
 * Reads logging and device-fingerprint settings from the shared wrapper configuration, starts both
 * services, and forwards custom trace events to the log agent. init should run before trace,
 * because the log agent gets its app id, key, URL and channel only in init.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class WrapperInternal {

    /**
     * Each config value is cast to String, so a non-string entry throws ClassCastException, which
     * the catch below absorbs with any other failure. The log agent is started first, so a throw
     * there also skips the device fingerprint setup.
     */
    public void init() {
        try {
            String appId = (String) BaseWrapperManager.getInstance().getFpxConfig("app_id");
            String appKey = (String) BaseWrapperManager.getInstance().getFpxConfig("logagent_app_key");
            String appUrl = (String) BaseWrapperManager.getInstance().getFpxConfig("logagent_url");
            String channelId = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            FPXLogAgent.getInstance().init(appId, appKey, appUrl, channelId);
            String smOrganization = (String) BaseWrapperManager.getInstance().getFpxConfig("sm_organization");
            String smAppId = (String) BaseWrapperManager.getInstance().getFpxConfig("sm_app_id");
            String smPublicKey = (String) BaseWrapperManager.getInstance().getFpxConfig("sm_public_key");
            String smPrivateHost = (String) BaseWrapperManager.getInstance().getFpxConfig("sm_private_host");

            JSONObject params = new JSONObject();
            FunJson.put(params, "smOrganization", smOrganization);
            FunJson.put(params, "smAppId", smAppId);
            FunJson.put(params, "smPublicKey", smPublicKey);
            FunJson.put(params, "smPrivateHost", smPrivateHost);

            // The callback only logs the device id, token or error and stores nothing.
            FPDeviceFinger.initDeviceFinger(params.toString(), new DeviceFingerCallback() {
                @Override
                public void onDeviceId(String deviceId) {
                    FunLog.d("设备指纹 fp_device_id:" + deviceId);
                }

                @Override
                public void onDeviceToken(String deviceToken) {
                    FunLog.d("设备指纹 onDeviceToken:" + deviceToken);
                }

                @Override
                public void onError(String e) {
                    FunLog.e("设备指纹 onError:" + e);
                }
            });

        } catch (Throwable e) {
            FunLog.e("logAgent init fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * event_name and event_tag must be strings or absent; a missing key gives null. An extra value
     * that is not a Map is ignored, which leaves params empty. A Map is copied into a new HashMap.
     */
    public void trace(Map<String, Object> param) {
        String logAgentEvent = (String) param.get("event_name");
        String logAgentEventTag = (String) param.get("event_tag");

        Map<String, Object> params = new HashMap<>();
        if (param.get("extra") != null) {
            if (param.get("extra") instanceof Map) {
                params.putAll((Map<String, Object>) param.get("extra"));
            }
        }

        // The tag is passed before the event name.
        FPXLogAgent.getInstance().traceCustomEvent(logAgentEventTag, logAgentEvent, params);
    }
}
