/*
 * Base class for BI events, built from two JSON objects. attributes is the envelope: event name,
 * app id, data version, loop id, timestamps, session and user. properties is a snapshot of device,
 * user, install and attribution data from buildProperties. Subclasses put their own fields into
 * properties after the super constructor returns. trace passes the event to the shared ObterexBi
 * instance, and toString nests properties inside attributes before serializing. Construction reads
 * shared state on that instance, such as the loop counters and the extend properties.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.JsonUtil;

import dw.sdk.bi.SdkInfo;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 所有事件的基类 , 属性请添加到 properties 里面去
 */
public class BiBaseEvent {

    protected String eventName;
    protected EventTag eventTag;
    /**
     * The envelope fields are filled once in the constructor. toString later adds the properties
     * under the "properties" key.
     */
    protected JSONObject attributes;
    /**
     * Subclasses write into this object after super() returns, and their keys overwrite the
     * defaults of the same name.
     */
    protected JSONObject properties;

    @Deprecated
    public BiBaseEvent(String inputEventName, EventTag inputEventTag) {
        // The session id is read from the context when the event is built, not when it is sent.
        this(inputEventName, inputEventTag, ContextUtils.getSessionId());
    }

    /**
     * @param inputEventTag meta ; kpi-loop-id ; custom-loop-id
     */
    public BiBaseEvent(String inputEventName, EventTag inputEventTag, String sessionId) {
        eventName = inputEventName;
        eventTag = inputEventTag;
        attributes = new JSONObject();
        // buildProperties runs outside the try below, so an exception there leaves the
        // constructor. A failure inside the try is only logged and leaves attributes partly
        // filled.
        properties = buildProperties();

        try {
            attributes.put("event", eventName);
            attributes.put("app_id", BiEventQueue.getAppTag());
            attributes.put("data_version", BiEventQueue.getDataVersion());

            // Each loop counter wraps around before it is used: a value above 30 is reset to 1, so
            // 31 is reported as 1. This constructor only resets the counters and never increments
            // them. Tags other than Core and Custom, such as Finance, get no loop_id.
            if (inputEventTag == EventTag.Core) {
                if (ObterexBi.getInstance().kpiLoopId > 30) {
                    ObterexBi.getInstance().kpiLoopId = 1;
                }
                attributes.put("loop_id", ObterexBi.getInstance().kpiLoopId);
            } else if (inputEventTag == EventTag.Custom) {
                if (ObterexBi.getInstance().customLoopId > 30) {
                    ObterexBi.getInstance().customLoopId = 1;
                }
                attributes.put("loop_id", ObterexBi.getInstance().customLoopId);
            }
            // If the app live time is positive, ts and event_ts are numbers. Otherwise they are
            // wall-clock strings plus a ts_from marker, so the type of ts depends on which path
            // was taken. The two clock reads may differ by a millisecond.
            long baseTs = SystemUtil.getAppLiveTime();
            if (baseTs > 0) {
                attributes.put("ts", baseTs);
                attributes.put("event_ts", baseTs);
            } else {
                attributes.put("ts", "" + System.currentTimeMillis());
                attributes.put("event_ts", "" + System.currentTimeMillis());
                attributes.put("ts_from", "from_local");
            }

            attributes.put("session_id", sessionId);

            UserInfo currentUser = ContextUtils.getCurrentUser();
            String obterexId = currentUser == null ? null : currentUser.getUid();

            // When there is no user or the uid is empty, the literal string "null" is sent rather
            // than leaving the key out.
            if (obterexId == null || obterexId.isEmpty()) {
                attributes.put("user_id", "null");
            } else {
                attributes.put("user_id", obterexId);
            }

        } catch (Throwable e) {
            Log.w("[sdk-log-bi]", "[BiBaseEvent] build BiBaseEvent failed", e);
        }
    }

    public void trace() {
        ObterexBi.getInstance().traceEvent(this);
    }

    public JSONObject getAttributes() {
        return this.attributes;
    }

    public JSONObject getProperties() {
        return this.properties;
    }

    public EventTag getEventTag() {
        return eventTag;
    }

    @Override
    public String toString() {
        // This adds properties into attributes, so the object is changed. Repeated calls overwrite
        // the same key, and a failure returns an empty string.
        try {
            attributes.put("properties", properties);
            return attributes.toString();
        } catch (Throwable e) {
            Log.w("[sdk-log-bi]", "BiBaseEvent.toString failed", e);
            return "";
        }
    }

    /**
     * Static, and returns a new object on each call. It reads the current activity, the current
     * user and many SDK-wide fields, and is used by the constructor.
     */
    public static JSONObject buildProperties() {
        final Activity activity = ContextUtils.getCurrentActivity();

        UserInfo currentUser = ContextUtils.getCurrentUser();
        String gameServerId = currentUser == null ? null : currentUser.getGameServerId();
        String level = currentUser == null ? null : currentUser.getLevel();
        String vipLevel = currentUser == null ? null : currentUser.getVipLevel();
        String gameUserId = currentUser == null ? null : currentUser.getGameUserId();
        String uidCreateTs = currentUser == null ? null : currentUser.getUidCreateTs();
        String gameUserIdCreatedTs =
                currentUser == null ? null : currentUser.getGameUserIdCreatedTs();

        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "android_id", DeviceUtils.getAndroidId(activity));
        JsonUtil.put(jo, "device", DeviceUtils.getDeviceName());
        JsonUtil.put(jo, "device_level", DeviceUtils.getDeviceLevel());
        JsonUtil.put(jo, "device_memory_mb", DeviceUtils.getRamMB());
        JsonUtil.put(jo, "device_cpu_freq_khz", DeviceUtils.getCPUMaxFreqKHz()); // cpu最大频率
        JsonUtil.put(jo, "product_name", DeviceUtils.getDeviceBrand()); // 设备制造商
        JsonUtil.put(jo, "device_memory_gb", DeviceUtils.ROM_GB); //静态参数
        JsonUtil.put(jo, "cpu_type", DeviceUtils.getCpuName());
        JsonUtil.put(jo, "gpu_type", DeviceUtils.GPU_TYPE); //静态参数
        JsonUtil.put(jo, "battery", DeviceUtils.BATTERY_INFO); //静态参数
        JsonUtil.put(jo, "resolution", DeviceUtils.RESOLUTION_INFO); //静态参数
        JsonUtil.put(jo, "display_size", DeviceUtils.DISPLAY_SIZE); //静态参数
        JsonUtil.put(jo, "network", DeviceUtils.NETWORK_INFO); //静态参数
        JsonUtil.put(jo, "brand", Build.BRAND);
        JsonUtil.put(jo, "ram_mb", DeviceUtils.getFPRamMB());
        JsonUtil.put(jo, "rom_gb", DeviceUtils.ROM_GB);
        // Optional identifiers are added only when they have a value, so the key is missing rather
        // than empty.
        if (!TextUtils.isEmpty(ObterexSdk.appInstanceId)) {
            JsonUtil.put(jo, "app_instance_id", ObterexSdk.appInstanceId);
        }
        if (!TextUtils.isEmpty(ObterexSdk.appsflyerId)) {
            JsonUtil.put(jo, "appsflyer_id", ObterexSdk.appsflyerId);
        }
        if (!TextUtils.isEmpty(DeviceUtils.getOaid())) {
            JsonUtil.put(jo, "oaid", DeviceUtils.getOaid());
        }

        if (!TextUtils.isEmpty(ObterexSdk.du_cdid)) {
            JsonUtil.put(jo, "du_cdid", ObterexSdk.du_cdid);
        }

        if (!TextUtils.isEmpty(ObterexSdk.du_oaid)) {
            JsonUtil.put(jo, "du_oaid", ObterexSdk.du_oaid);
        }

        if (ObterexBi.getInstance().getGooglePlayAdId() != null) {
            JsonUtil.put(jo, "gaid", ObterexBi.getInstance().getGooglePlayAdId());
        }

        if (!TextUtils.isEmpty(ObterexSdk.fp_device_id)) {
            JsonUtil.put(jo, "fp_device_id", ObterexSdk.fp_device_id);
        }

        // The value from the current user comes first. If there is none, the last stored value is
        // used. If storage has none either, the key is left out. Level and vip_level below follow
        // the same order.
        if (gameServerId != null) {
            JsonUtil.put(jo, "gameserver_id", gameServerId);
        } else {
            String gid = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID", null);
            if (gid != null) {
                JsonUtil.put(jo, "gameserver_id", gid);
            }
        }

        if (level != null) {
            JsonUtil.put(jo, "level", level);
        } else {
            String levelGot = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_LEVEL", null);
            if (levelGot != null) {
                JsonUtil.put(jo, "level", levelGot);
            }
        }

        if (vipLevel != null) {
            JsonUtil.put(jo, "vip_level", vipLevel);
        } else {
            String vipLevelGot = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_VIPLEVEL", null);
            if (vipLevelGot != null) {
                JsonUtil.put(jo, "vip_level", vipLevelGot);
            }
        }

        // A CPU rate of exactly 0 is sent as an empty string instead of 0.
        float cpuRate = DeviceUtils.getProcessCpuRate();
        if (cpuRate != 0) {
            JsonUtil.put(jo, "cpu_rate", cpuRate);
        } else {
            JsonUtil.put(jo, "cpu_rate", "");
        }

        String availableMemory = DeviceUtils.getSystemAvaialbeMemorySize();
        if (availableMemory != null) {
            JsonUtil.put(jo, "available_memory", availableMemory);
        }

        JsonUtil.put(jo, "app_version", BiTool.APP_VERSION);
        JsonUtil.put(jo, "os", DeviceUtils.getOsName());
        JsonUtil.put(jo, "os_version", DeviceUtils.getOsVersion());

        JsonUtil.put(jo, "ip", ContextUtils.getExternalIp());

        // A game language set through the SDK overrides the runtime language. device_lang below
        // still reports the device locale.
        if (ObterexSdk.gameLanguageCode != null) {
            // if set game language , default lang equal game language;
            JsonUtil.put(jo, "lang", ObterexSdk.gameLanguageCode);
        } else {
            JsonUtil.put(jo, "lang", RuntimeConstantsUtils.getLanguageCode());
        }

        JsonUtil.put(jo, "device_lang", DeviceUtils.getLanguage(Locale.getDefault()));
        JsonUtil.put(jo, "install_source", ObterexBi.getInstance().getInstallSource());
        JsonUtil.put(jo, "game_user_id", gameUserId);

        String appIns = ConfigUtils.getAppInstallTs();
        if (appIns != null) {
            JsonUtil.put(jo, "app_install_ts", appIns);
        }

        // install_ts is picked in order. If a created_ts record is stored and it has fpid, its own
        // created_ts is used. If the record is stored without fpid, the user's uid creation time
        // is used, and this value also fills fpid_create_ts. With no record, the game user's
        // creation time is used, and if that is also missing, an empty string.
        String created_ts = LocalStorageUtils.retrieve("created_ts", null);
        if (!TextUtils.isEmpty(created_ts)) {
            JSONObject created_JSONObject = JsonUtil.buildJSONObject(created_ts);
            if (created_JSONObject.has("fpid")) {
                //如果fpid存在,就使用存储的创建时间
                uidCreateTs = JsonUtil.optStr(created_JSONObject, "created_ts");
            }
            JsonUtil.put(jo, "fpid_create_ts", uidCreateTs);
            JsonUtil.put(jo, "install_ts", uidCreateTs);
        } else if (gameUserIdCreatedTs != null) {
            JsonUtil.put(jo, "install_ts", gameUserIdCreatedTs);
        } else {
            JsonUtil.put(jo, "install_ts", "");
        }

        JsonUtil.put(jo, "time_zone", DeviceUtils.getCurrentTimeZone());
        String packageChannel = ObterexSdk.getPackageChannel();
        if (packageChannel != null) {
            JsonUtil.put(jo, "package_channel", packageChannel);
        }
        if (!TextUtils.isEmpty(ObterexSdk.gameSubChannel)) {
            JsonUtil.put(jo, "sub_channel", ObterexSdk.gameSubChannel);
        }

        // imei is left out when the lookup returns null.
        String imei = DeviceUtils.getDeviceId(activity);
        if (imei != null) {
            JsonUtil.put(jo, "imei", imei);
        }

        JsonUtil.put(jo, "sdk_version", SdkInfo.sdkVersion());

        // An empty or missing UUID is sent as an empty device_id, so the key is always present.
        String deviceUuid = DeviceUtils.getDeviceUUID(activity);
        if (deviceUuid != null && !TextUtils.isEmpty(deviceUuid)) {
            JsonUtil.put(jo, "device_id", deviceUuid);
        } else {
            JsonUtil.put(jo, "device_id", "");
        }

        // If the notification check throws, the error is logged and push_enable is left out. The
        // other properties are not affected.
        try {
            if (DeviceUtils.isNotificationEnable(activity)) {
                JsonUtil.put(jo, "push_enable", "1");
            } else {
                JsonUtil.put(jo, "push_enable", "0");
            }
        } catch (Exception e) {
            Log.w("[sdk-log-bi]", "BiBaseEvent::buildProperties > add push_enable failed", e);
        }

        try {
            if (ObterexBi.getInstance().playServiceSupport) {
                JsonUtil.put(jo, "play_service", "1");
            } else {
                JsonUtil.put(jo, "play_service", "0");
            }
        } catch (Exception e) {
            Log.w("[sdk-log-bi]", "BiBaseEvent::buildProperties > add play_service failed", e);
        }

        // The stored attribution config is parsed and nested as an object, not sent as a string.
        String appInfo = FunAttributionUtil.getFunAttributionConfig();
        if (!TextUtils.isEmpty(appInfo)) {
            JsonUtil.put(jo, "app_info", JsonUtil.buildJSONObject(appInfo));
        }

        // for fb analytics anon_id
        if (!TextUtils.isEmpty(ObterexBi.getInstance().getFacebookAnonId())) {
            JsonUtil.put(jo, "anon_id", ObterexBi.getInstance().getFacebookAnonId());
        }

        // for [sdk-bi-extend] properties
        try {
            // Extend properties are merged after every computed field, so they override keys with
            // the same name. optString turns their values into strings. A failure here is logged
            // and leaves earlier keys in place.
            JSONObject extProps = ObterexBi.getInstance().extendProperties;
            if (extProps.length() > 0) {
                Iterator<String> keyIterator = extProps.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    JsonUtil.put(jo, key, extProps.optString(key));
                }
            }
        } catch (Throwable th) {
            Log.w("[sdk-log-bi]", "BiBaseEvent::buildProperties > merge extend properties error", th);
        }

        // The special handling runs last, on the complete object, after the extend properties have
        // been merged.
        BiTool.specialHandlingBIData(jo);

        return jo;
    }
}
