/*
 * Builds analytics ("bi") event payloads about web page loading and delivers them through the
 * community callback. Each of the two loadWebView overloads wraps its fields with
 * KGCommunity.buildCallbackJson under type "bi". Both do nothing when no callback is registered.
 * The failure overload also gathers a network description and the local IPv4 address. These come
 * from getNetworkTypeAndIP, which reads the active connection from the current activity's system
 * services.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public final class BiUtil {


    /**
     * LOAD_FAIL is the status the three-argument overload always writes; the one-argument overload
     * writes whatever status it is given.
     */
    public static final String LOAD_FAIL = "failed";
    public static final String LOAD_START = "webview_start";
    public static final String LOAD_END = "webview_end";


    /**
     * Reports only a status, with no network details or URL, so it is cheap enough to call at each
     * load phase.
     */
    public static void loadWebView(String status) {
        final OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();
        if (callback != null) {
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
            JsonUtil.put(jsonObject, "sdkEvent", "sdk_homepage_loading_failed");
            JsonUtil.put(jsonObject, "status", status);

            final JSONObject retJson = KGCommunity.buildCallbackJson(0, "bi", "ok", jsonObject);
            callback.onCallback(retJson);
        }
    }

    public static void loadWebView(String url, int errorCode, String msg) {
        final OnKGCommunityCallback callback = KGCommunity.Instance().getCallback();
        if (callback != null) {
            // Gathered before the payload is built; the helper's own outer catch turns any
            // Exception into an "unknown" type, so this call does not throw one.
            String[] networkTypeAndIP = getNetworkTypeAndIP();

            final JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "biTrackKey", KGCommunity.Instance().getConfig().biTrackKey);
            JsonUtil.put(jsonObject, "sdkEvent", "sdk_homepage_loading_failed");
            JsonUtil.put(jsonObject, "status", LOAD_FAIL);
            JsonUtil.put(jsonObject, "network", networkTypeAndIP[0]);
            JsonUtil.put(jsonObject, "userIp", networkTypeAndIP[1]);
            JsonUtil.put(jsonObject, "url", url);
            JsonUtil.put(jsonObject, "errorCode", errorCode);
            JsonUtil.put(jsonObject, "msg", msg);

            final JSONObject retJson = KGCommunity.buildCallbackJson(0, "bi", "ok", jsonObject);
            callback.onCallback(retJson);
        }
    }

    /**
     * Returns a two-element array {network description, local IPv4 text}. It starts from "wifi"
     * and "", so a branch that finds no address leaves the IP empty. An exception escaping the
     * inner handlers sets the type to "unknown" but keeps any IP already found.
     */
    private static String[] getNetworkTypeAndIP() {
        String netType = "wifi";
        String localIP = "";
        try {
            final Activity activity = KGTools.getActivity();
            final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                // With no active network the IP stays "", since neither lookup runs.
                netType = "no network";
            } else {

                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";

                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();

                        // WifiInfo gives the address as a packed int, converted by intIP2StringIP;
                        // a failure here is only logged, leaving type "wifi" and an empty IP.
                        localIP = intIP2StringIP(info.getIpAddress());
                    } catch (Exception e) {
                        KGLog.w("[sdk-log]", "[BiUtil|getNetworkTypeAndIP]==> get wifi ip failed", e);
                    }

                } else if (nType == ConnectivityManager.TYPE_MOBILE) {

                    try {
                        // localIP is overwritten on each match, so with several non-loopback IPv4
                        // addresses the last one enumerated wins; IPv6 addresses are skipped.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface networkInterface = en.nextElement();
                            for (Enumeration<InetAddress> enIp = networkInterface.getInetAddresses(); enIp.hasMoreElements(); ) {
                                InetAddress inetAddress = enIp.nextElement();
                                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                    localIP = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        KGLog.w("[sdk-log]", "[BiUtil|getNetworkTypeAndIP]==> get mobile ip failed", e);
                    } catch (Exception ignored) {
                        // other failures while reading the mobile ip leave the network type untouched
                    }

                    // Classification runs even when the IP lookup failed, and each label keeps the
                    // sub-type name and number, e.g. an LTE link gives "4G/LTE/13".
                    int subType = networkInfo.getSubtype();
                    String subTypeName = networkInfo.getSubtypeName();

                    if (subType == TelephonyManager.NETWORK_TYPE_NR
                    ) {
                        netType = "5G" + "/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE
                    ) {
                        netType = "4G" + "/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    ) {
                        netType = "3G" + "/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subType == TelephonyManager.NETWORK_TYPE_IDEN
                            || subType == TelephonyManager.NETWORK_TYPE_GSM
                    ) {
                        netType = "2G" + "/" + subTypeName + "/" + subType;
                    } else {
                        // Sub-types outside the lists above land here with their name and number
                        // still attached, so they remain identifiable in the event.
                        netType = "unknown" + "/" + subTypeName + "/" + subType;
                    }
                } else {
                    // Connections that are neither Wi-Fi nor mobile, such as Ethernet, get this
                    // fixed label and an empty IP.
                    netType = "unknown/-1/unknown";
                }
            }
        } catch (Exception e) {
            netType = "unknown";
        }

        return new String[]{netType, localIP};
    }

    /**
     * The packed int holds the first octet in its lowest byte, so bytes are read low to high; e.g.
     * 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF strips the sign bits that >> copies in, so a
     * top byte of 0xC0 still yields 192.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }


}
