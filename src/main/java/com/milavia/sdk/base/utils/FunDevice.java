/*
 * Keeps device and install identifiers for the SDK in static fields, most of them backed by
 * FunSPref entries under the KEY_ constants. The getters for the stored identifiers load lazily
 * from FunSPref while their static copy is empty. Every setter ignores empty input, so a value
 * once set is never cleared through them. The FP id, FP token and ad package label live only in
 * memory, so they read as "" until their setters run in the current process. Each UUID-style
 * getter generates and stores a value on its first call, and the reset methods overwrite it.
 */
package com.milavia.sdk.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 设备信息获取类
 */
public final class FunDevice {

    /**
     * Set only in memory by setFpDeviceId and never read from or written to FunSPref, so it starts
     * as null in each process.
     */
    private static String sFpDeviceId;
    private static String sFpDeviceToken;
    /**
     * Public so other code can address the same FunSPref entries that getAppInstanceId and
     * getAnonId cache.
     */
    public static final String KEY_APP_INSTANCE_ID = "FP_SDK__APP_INSTANCE_ID";
    public static final String KEY_FB_ANON_ID = "FP_SDK__FB_ANON_ID";

    /**
     * Backs getDeviceId only. KEY_DEVICE_UUID and KEY_PLAYER_UUID are separate entries, so the
     * three identifiers are generated and reset independently.
     */
    private static final String KEY_DEVICE_ID = "FP_SDK__DEVICE_ID";
    private static final String KEY_DEVICE_OAID = "KEY_DEVICE_OAID";
    private static final String KEY_APPSFLYER_ID = "FP_SDK__APPSFLYER_ID";
    private static final String KEY_DEVICE_UUID = "FP_SDK__DEVICE_UUID";
    /**
     * These caches fill lazily from FunSPref on the first getter call, or directly from the
     * matching setter.
     */
    private static String sOaid;
    private static String sAppsflyerId;
    private static String sAppInstanceId;
    private static String sAnonId;

    private static final String KEY_PLAYER_UUID = "FP_SDK__PLAYER_UUID";
    private static String sAdPackageLabel; // 买量投放包的标识

    /**
     * 获取device id——随机UUID的MD5，首次生成后保存至本地
     *
     * @return device id
     */
    @Deprecated
    public static String getDeviceId() {
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // The random UUID text is hashed by FunEncrypt.md5, giving 32 lowercase hex
            // characters, and is stored so that later calls return the same value.
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());

            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);

        }
        return deviceId;

    }

    /**
     * 获取device UUID
     *
     * @return device uuid
     */
    public static String getDeviceUUID() {
        String deviceUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);

        // An empty stored value is treated as absent, so a fresh random UUID (36 characters with
        // hyphens) replaces it.
        if (TextUtils.isEmpty(deviceUUID)) {
            //1.如果没有拿到 本地保存的 deviceUUID，则 生成 deviceUUID 保存至本地
            deviceUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);

        }
        //2.如果包含了 本地保存的 deviceUUID，则直接使用
        return deviceUUID;
    }

    /**
     * 重置UUID
     */
    public static void resetDeviceUUID(){
        // Overwrites only KEY_DEVICE_UUID, leaving the player UUID and device id unchanged. The
        // next getDeviceUUID returns this new value.
        String deviceUUID = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);
    }

    /**
     * Uses the same create-on-first-read pattern as getDeviceUUID but under KEY_PLAYER_UUID, so
     * resetting one UUID leaves the other untouched.
     */
    public static String getPlayerUUID() {
        String deviceUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);

        if (TextUtils.isEmpty(deviceUUID)) {
            //1.如果没有拿到 本地保存的 deviceUUID，则 生成 deviceUUID 保存至本地
            deviceUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, deviceUUID);

        }
        //2.如果包含了 本地保存的 deviceUUID，则直接使用
        return deviceUUID;
    }

    public static void resetPlayerUUID() {
        String newUUID = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, newUUID);
    }

    /**
     * 获取设备基础信息
     *
     * @return 设备基础信息
     */
    public static String obtainApiDeviceInfo() {
        // 必包含 信息（如下）
        JSONObject deviceInfo = new JSONObject();
        // Builds an object holding only the os key through FunJson.put and returns its JSON text.
        FunJson.put(deviceInfo, "os", "android"); // ios / android

        return deviceInfo.toString();
    }

    /**
     * fp 设备id
     *
     * @return FP设备ID，未设置时为空串
     */
    public static String getFpDeviceId() {
        // Returns "" rather than null before setFpDeviceId has stored a non-empty id.
        if (TextUtils.isEmpty(sFpDeviceId)) return "";
        return sFpDeviceId;
    }

    public static void setFpDeviceId(String fp_deviceId) {
        // Empty or null input is ignored and an earlier id stays in place, so this setter cannot
        // clear it.
        if (!TextUtils.isEmpty(fp_deviceId)) {
            sFpDeviceId = fp_deviceId;
        }
    }

    public static String getOaid() {
        // Reloads from FunSPref only while the cache is empty. Once a non-empty value is cached,
        // later calls skip storage.
        if (sOaid == null || TextUtils.isEmpty(sOaid)) {
            sOaid = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_OAID, "");
        }

        if (TextUtils.isEmpty(sOaid))
            return "";

        return sOaid;
    }

    public static void setOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            sOaid = oaid;
            // Updates the cache and the stored copy together, so a later process gets the same
            // value through getOaid.
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_OAID, sOaid);
        }

    }

    /**
     * fp 设备token
     *
     * @return FP设备token，未设置时为空串
     */
    public static String getFpDeviceToken() {
        if (TextUtils.isEmpty(sFpDeviceToken)) return "";

        return sFpDeviceToken;
    }

    /**
     * Memory-only, like setFpDeviceId. Empty tokens are ignored.
     */
    public static void setFpDeviceToken(String fp_deviceToken) {
        if (!TextUtils.isEmpty(fp_deviceToken)) {
            sFpDeviceToken = fp_deviceToken;
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static void setAppsflyerId(String id) {
        if (!TextUtils.isEmpty(id)) {
            sAppsflyerId = id;
            // Written with FunSPref.putSync instead of the putStr used by the other setters.
            // getAppsflyerId still reads it back with getStr under the same key.
            FunSPref.putSync(FunSdk.getAppContext(), KEY_APPSFLYER_ID, id);

        }
    }

    public static String getAppsflyerId() {
        if (TextUtils.isEmpty(sAppsflyerId)) {
            sAppsflyerId = FunSPref.getStr(FunSdk.getAppContext(), KEY_APPSFLYER_ID, "");
        }
        // The null guard keeps the result non-null even if FunSPref returns null.
        return sAppsflyerId == null ? "" : sAppsflyerId;
    }

    public static String getAppInstanceId() {
        if (TextUtils.isEmpty(sAppInstanceId)) {
            sAppInstanceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_APP_INSTANCE_ID, "");
        }
        return sAppInstanceId == null ? "" : sAppInstanceId;
    }

    public static void setAppInstanceId(String id) {
        if (!TextUtils.isEmpty(id)) {
            sAppInstanceId = id;
            FunSPref.putStr(FunSdk.getAppContext(), KEY_APP_INSTANCE_ID, id);
        }
    }


    public static String getAnonId() {
        if (TextUtils.isEmpty(sAnonId)) {
            // Unlike the other lazy getters, no "" default is passed here, so the null check on
            // the return handles the missing case.
            sAnonId = FunSPref.getStr(FunSdk.getAppContext(), KEY_FB_ANON_ID);
        }
        return sAnonId == null ? "" : sAnonId;
    }

    public static void setAnonId(String id) {
        if (!TextUtils.isEmpty(id)) {
            sAnonId = id;
            FunSPref.putStr(FunSdk.getAppContext(), KEY_FB_ANON_ID, id);
        }
    }

    /**
     * Memory-only. Empty labels are ignored, and getAdPackageLabel falls back to "" until one is
     * set.
     */
    public static void setAdPackageLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            sAdPackageLabel = label;
        }
    }

    public static String getAdPackageLabel() {
        return sAdPackageLabel == null ? "" : sAdPackageLabel;
    }
}
