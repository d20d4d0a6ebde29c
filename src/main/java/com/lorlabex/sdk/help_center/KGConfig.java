/*
 * Holds help-center settings filled from a JSON object and builds the tickets page URL.
 * parseConfig sets the URLs, keys, flags and userInfo, and picks the base URL and path. With FAQ
 * v2 and a non-empty baseUrlV2, that URL replaces baseUrl and the path becomes "main". A redirect
 * flag forces the path to "history". getTicketsUrl joins commonTicketsBaseUrl, a route and many
 * user and device parameters. Subclasses supply the SDK version, the path suffix handling and the
 * FAQ URLs. scene, payAmount, name, jsonData and biTrackKey are never set by parseConfig.
 */
package com.lorlabex.sdk.help_center;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.KGTools;

import java.util.Locale;

import org.json.JSONObject;

public abstract class KGConfig
{
    /**
     * getTicketsUrl chooses between the two routes using isUseSystemBrowser.
     */
    private static final String ROUTE_PATH = "/tickets";
	private static final String ROUTE_PC_PATH = "/pc/tickets";
    public String appId;
    public String baseUrl;
    public String baseUrlV2;
    public String secretKey;
    public boolean isFaqV2;
    public String path;
    public String name = "";
    public String avatar;
    public String portrait;
    public int cutoutWidth;
    public JSONObject userInfo;
    public String uploadUrl;
    public boolean isRedirect = false;
	/**
	 * -1 means unset. getTicketsUrl sends it as is ("-1").
	 */
	public int scene = -1;
    public int payAmount;
    public String jsonData;
    public String os = "android";
    public String serverTime;
    public String biTrackKey;
    public String commonTicketsBaseUrl;

    public void parseConfig(JSONObject data)
    {
        // org.json's optString returns "" for a missing key, so baseUrl is never null after
        // parsing.
        baseUrl = data.optString("baseUrl");
        baseUrlV2 = data.optString("baseUrlV2", "");
		// In system-browser mode "/pc" is appended to baseUrlV2, with only one slash whether or
		// not it already ends in "/". An empty value stays empty.
		if (KGHelpCenter.Instance().isUseSystemBrowser && !TextUtils.isEmpty(baseUrlV2)) {
			if (baseUrlV2.endsWith("/")) {
				baseUrlV2 += "pc";
			} else {
				baseUrlV2 += "/pc";
			}
		}

        // Changes only when the key is present: 1 gives true and any other number gives false.
        if (data.has("is_redirect")) {
            isRedirect = data.optInt("is_redirect") == 1;
        }

        // Assigned only when present. Without the key, the field stays null or keeps its earlier
        // value, and getTicketsUrl then returns "".
        if (data.has("ticketsBaseUrl")){
            commonTicketsBaseUrl = data.optString("ticketsBaseUrl");
        }

        isFaqV2 = data.optInt("isFaqV2", 0) == 1;
        appId = data.optString("appId");
        secretKey = data.optString("secretKey");

        // setPath runs before the redirect check, so "history" overrides whatever setPath set. For
        // example, isFaqV2=1 with a non-empty baseUrlV2 and is_redirect=1 replaces baseUrl, calls
        // setPath("main"), then sets the path to "history".
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            baseUrl = baseUrlV2;
            setPath("main");
        } else {
            setPath("");
        }

        if (isRedirect) {
            path = "history";
        }
        // A missing key gives NaN from optDouble, and casting NaN to int gives 0. A value such as
        // 88.7 truncates to 88.
        cutoutWidth = (int) data.optDouble("cutoutWidth");
        uploadUrl = data.optString("uploadUrl");
        this.userInfo = data.optJSONObject("userInfo");
        // After parsing, userInfo is never null. A non-empty lang is also applied through
        // KGTools.setLang.
        if (this.userInfo == null) {
            this.userInfo = new JSONObject();
        } else {
            String lang = this.userInfo.optString("lang", "");
            if (!TextUtils.isEmpty(lang)) {
                KGTools.setLang(lang);
            }
        }
    }

    public String getTicketsUrl()
    {
		if (TextUtils.isEmpty(commonTicketsBaseUrl)) {
			return "";
		}

        long ts = System.currentTimeMillis();
        // The channel value is sent three times, as channel, subchannel and pkgChannel. uid is
        // sent as both role_id and uid.
        String channel = userInfo.optString("pkgChannel", "");
        String uid = userInfo.optString("uid", "");
        final String route = KGHelpCenter.Instance().isUseSystemBrowser ? ROUTE_PC_PATH : ROUTE_PATH;
		// The route is added by plain string concatenation to the base URL.
		Uri.Builder builder = Uri.parse(commonTicketsBaseUrl + route).buildUpon();
        // Values are passed through encode, which only turns null into "", and appendQueryParameter
        // encodes them once. scene and pay_amount are not passed through encode.
        builder.appendQueryParameter("gameid", encode(userInfo.optString("gameId", "")))
                .appendQueryParameter("channel", encode(channel))
                .appendQueryParameter("subchannel", encode(channel))
                .appendQueryParameter("pkgChannel", encode(channel))
                .appendQueryParameter("lang", encode(userInfo.optString("lang", "")))
                .appendQueryParameter("os", encode(os))
                .appendQueryParameter("sdk_version", encode(sdkVersion()))
                .appendQueryParameter("app_version", encode(DeviceData.getVersionName()))
                .appendQueryParameter("os_version", encode(Build.VERSION.RELEASE))
                .appendQueryParameter("device_type", encode(Build.MANUFACTURER + "-" + Build.MODEL))
                .appendQueryParameter("rom_gb", encode(String.valueOf(DeviceData.getRomGB())))
                .appendQueryParameter("remain_rom", encode(String.valueOf(DeviceData.getRemainingStorageMB())))
                .appendQueryParameter("ram_mb", encode(String.valueOf(DeviceData.getRamMB())))
                .appendQueryParameter("network_info", encode(DeviceData.getNetworkType()))
                .appendQueryParameter("country_code", encode(Locale.getDefault().getCountry()))
                .appendQueryParameter("device_id", encode(DeviceData.getAndroidId()))
                .appendQueryParameter("track_key", encode(biTrackKey))
                .appendQueryParameter("role_id", encode(uid))
                .appendQueryParameter("role_name", encode(name))
                .appendQueryParameter("uid", encode(uid))
                .appendQueryParameter("fpid", encode(userInfo.optString("fpid", "")))
                .appendQueryParameter("sid", encode(String.valueOf(userInfo.optInt("serverId"))))
                .appendQueryParameter("ts", encode(String.valueOf(ts)))
                .appendQueryParameter("game_token", encode(userInfo.optString("gameToken", "")))
                .appendQueryParameter("scene", String.valueOf(scene))
                .appendQueryParameter("pay_amount", String.valueOf(payAmount))
                .appendQueryParameter("json_data", encode(jsonData));
        // sid is "0" when serverId is missing, because optInt defaults to 0. ts is the current
        // time in milliseconds.
        return builder.build().toString();
    }

    /**
     * Returns an empty string for null so optional fields such as biTrackKey, name and jsonData
     * still produce a parameter; other values are returned as they are, for appendQueryParameter
     * encodes them.
     */
    protected String encode(String s)
    {

        if (s == null){
            return "";
        }

        return s;
    }

    public abstract String sdkVersion();

    /**
     * parseConfig calls this with "main" or "", before the redirect override of path.
     */
    public abstract void setPath(String suffix);

    @Deprecated
    public abstract String getFAQUrl();

    public abstract String getEncodeFAQUrl();

}
