/*
 * Shared helpers for BI reporting. Per-process values (launch id, country code, app version) are
 * fixed when the class loads. It also provides a counter for Eagle events, timestamps, user and
 * device ids with null turned into empty strings, MD5 request signing and a coarse network label.
 */
package com.obterex.sdk.bi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.device_level.DeviceLevel;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class BiTool {
    private static String sDeviceId;

    public static final String APP_VERSION;
    public static String LaunchID;
    public static String CountryCode;
    /**
     * Starts at 0; eagleIndexAndIncrement returns the current value and advances it atomically, so
     * concurrent callers get distinct indexes, while eagleIndex only reads it.
     */
    private static final AtomicInteger sEagleIndex = new AtomicInteger();

    public static int eagleIndexAndIncrement() {
        return sEagleIndex.getAndIncrement();
    }

    public static int eagleIndex() {
        return sEagleIndex.get();
    }

    public static long currentTime() {
        // App live time is preferred; a zero or negative value falls back to wall-clock
        // milliseconds.
        long ms = SystemUtil.getAppLiveTime();
        if (ms <= 0) {
            ms = System.currentTimeMillis();
        }

        return ms;
    }

    public static String currentUid() {
        UserInfo user = ContextUtils.getCurrentUser();
        return fixNull(user == null ? null : user.getUid());
    }

    public static String gameUid() {
        UserInfo user = ContextUtils.getCurrentUser();
        return fixNull(user == null ? null : user.getGameUserId());
    }

    public static String deviceId() {
        // Cached after the first lookup through the current activity; a null result is looked up
        // again on the next call.
        if (sDeviceId == null) {
            sDeviceId = DeviceUtils.getDeviceUUID(KGTools.getActivity());
        }

        return sDeviceId;
    }

    public static String sign(String tag, long timestamp, String appKey) {
        // Tag "t", timestamp 5 and key "k" hash the string "t:5:k".
        return DeviceUtils.md5(tag + ":" + timestamp + ":" + appKey);
    }

    public static String fixNull(String str) {
        return str == null ? "" : str;
    }

    public static String currentNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) KGTools.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The first connected wifi or mobile network found wins, so the order of
            // getAllNetworks decides when both are up. Any mobile link is labelled "4G", failures
            // give "error", and nothing connected gives "unknown".
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    return "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                    return "4G";
                }
            }
        } catch (Throwable t) {
            KGLog.w("sdk-bi", "get current network type failed", t);
            return "error";
        }

        return "unknown";
    }

    public static void specialHandlingBIData(JSONObject msg) {
        try {
            // do not override the `device_level`
            if (DeviceLevel.hasConfig()) {
                msg.remove("device_level");
            }
        } catch (Throwable ignore) {
        }
    }

    static {
        // Runs once on first use of the class, so every report in one process shares this launch
        // id.
        LaunchID = UUID.randomUUID().toString();
        CountryCode = Locale.getDefault().getCountry();

        // Read from the current activity at class load, for example version name "1.2" and code 34
        // give "1.2.34".
        APP_VERSION = appVersion();
    }

    private static String appVersion() {
        return DeviceUtils.getGameVersionName(KGTools.getActivity()) + "." + DeviceUtils.getGameVersionCode(KGTools.getActivity());
    }

}
