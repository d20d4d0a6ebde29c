/*
 * Holds the settings read at init together with two pieces of runtime state: the allowed event ids
 * and the queue of pending popups. PopupUniversalSDK checks requests with isShowEvent, uses the
 * queue's size as its busy flag, and calls getPopupUrl to build each popup page address from
 * config, popup, request and device values.
 */
package com.obterex.popupuniversal.bean;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.popupuniversal.PopupUniversalSDK;
import com.lorlabex.sdk.help_center.utils.DeviceData;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigInfo {
    private String baseUrl;
    private String appId;
    private String channel;
    private String subChannel;
    private String jsonData;
    /**
     * Null until the init event-list fetch succeeds. While null, every event is refused.
     */
    private JSONArray eventIds;
    /**
     * Null means no queue. A non-empty list means popups are pending or showing.
     */
    private LinkedList<EventDetails> details;

    /**
     * A null params leaves every field unchanged. jsonData becomes "{}" only when the key is
     * absent, so a present value is kept even if it is empty.
     */
    public void fromJson(JSONObject params) {
        if (null != params) {
            baseUrl = FunJson.optString(params, "baseUrl");
            appId = FunJson.optString(params, "appId");
            channel = FunJson.optString(params, "channel");
            subChannel = FunJson.optString(params, "subChannel");
            if (params.has("jsonData")) {
                jsonData = params.optString("jsonData");
            } else {
                jsonData = "{}";
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setEventIds(JSONArray eventIds) {
        this.eventIds = eventIds;
    }

    public JSONArray getEventIds() {
        return this.eventIds;
    }

    /**
     * Linear exact-string match. For example, with ids ["a","b"], "b" gives true and "B" gives
     * false; a null or empty list always gives false.
     */
    public boolean isShowEvent(String eventId) {
        if (null != this.eventIds && this.eventIds.length() > 0) {
            for (int i = 0; i < eventIds.length(); i++) {
                if (TextUtils.equals(eventId, eventIds.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the queue reference. Passing null drops every pending popup.
     */
    public void addTaskList(LinkedList<EventDetails> taskList) {
        this.details = taskList;
    }

    public LinkedList<EventDetails> getDetails() {
        return details;
    }

    /**
     * Keeps any query already in url and appends these parameters after it, with values encoded by
     * Uri.Builder.
     */
    public String getPopupUrl(String url, EventDetails eventDetails) {
        String lang = eventDetails.getLang();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("event_id", eventDetails.getEventId());
        builder.appendQueryParameter("event_type", eventDetails.getEventType());
        builder.appendQueryParameter("popups_id", eventDetails.getPopupsId());
        // The whole raw popup object from the server, serialized as a JSON string.
        builder.appendQueryParameter("popups_data", eventDetails.getPopupsData());
        builder.appendQueryParameter("game_project", getAppId());
        builder.appendQueryParameter("channel", getChannel());
        builder.appendQueryParameter("sub_channel", getSubChannel());
        builder.appendQueryParameter("lang", lang);
        // Milliseconds at build time, so each call gives a different URL.
        builder.appendQueryParameter("ts", String.valueOf(System.currentTimeMillis()));
        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("sdk_version", PopupUniversalSDK.VERSION);
        builder.appendQueryParameter("version", AppUtils.getVersionName(FunSdk.getActivity()));
        builder.appendQueryParameter("os_version", DeviceUtils.getOsVersion());
        // Manufacturer and model joined by a hyphen.
        builder.appendQueryParameter("device_type", Build.MANUFACTURER + "-" + Build.MODEL);
        builder.appendQueryParameter("rom_gb", String.valueOf(DeviceData.getRomGB()));
        builder.appendQueryParameter("remain_rom", DeviceUtils.getAvailableMemory(FunSdk.getActivity()));
        builder.appendQueryParameter("ram_mb", String.valueOf(DeviceData.getRamMB()));//Ram信息
        builder.appendQueryParameter("network_info", DeviceData.getNetworkType());//网络信息
        builder.appendQueryParameter("country", Locale.getDefault().getCountry());//国家
        builder.appendQueryParameter("account_id", eventDetails.getAccountId());//账号ID
        builder.appendQueryParameter("role_id", eventDetails.getRoleId());//角色ID
        builder.appendQueryParameter("server_id", eventDetails.getServerId());//区服ID
        builder.appendQueryParameter("json_data", eventDetails.getJsonData());//自定义数据
        return builder.build().toString();
    }
}
