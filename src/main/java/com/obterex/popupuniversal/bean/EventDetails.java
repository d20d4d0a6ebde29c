/*
 * Describes one popup to show. forJson fills its server-provided fields from a popups_list entry,
 * and setters add the request context that showEvent copies into every entry. PopupUniversalSDK
 * reads the ids and showInterval to decide whether to show the popup, and ConfigInfo turns the
 * remaining fields into URL parameters.
 */
package com.obterex.popupuniversal.bean;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public class EventDetails {
    /* 展示间隔 单位是小时 */
    private String showInterval;
    private String content;
    /* 回调类型 */
    private int callbackType;
    /* 回调地址 */
    private String callbackUrl;
    private String popupsId;
    /**
     * The raw server object kept as a whole and sent serialized as popups_data.
     */
    private JSONObject popupsData;
    private String popupsUrl;
    private String eventId;
    private String lang;
    private String jsonData;
    private String eventType;
    private String accountId;
    private String serverId;
    private String roleId;

    /**
     * Keeps a reference to the given object and reads only server keys. The context fields are
     * untouched, so calling it before or after the setters gives the same result.
     */
    public void forJson(JSONObject jsonObject) {
        this.popupsData = jsonObject;
        // Kept as a string: nextShow treats "-1" as once only and "0" as unlimited, and parses any
        // other value as hours.
        this.showInterval = FunJson.optString(jsonObject, "show_interval");
        this.content = FunJson.optString(jsonObject, "content");
        this.callbackType = FunJson.optInt(jsonObject, "callback_type");
        this.callbackUrl = FunJson.optString(jsonObject, "callback_url");
        this.popupsId = FunJson.optString(jsonObject, "popups_id");
        this.popupsUrl = FunJson.optString(jsonObject, "popups_url");
    }

    public String getShowInterval() {
        return this.showInterval;
    }

    public void setShowInterval(String stringSI) {
        this.showInterval = stringSI;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getPopupsId() {
        return popupsId;
    }

    public void setPopupsId(String popupsId) {
        this.popupsId = popupsId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return this.jsonData;
    }

    /**
     * Gives "" until forJson has stored an object.
     */
    public String getPopupsData() {
        if (this.popupsData == null) {
            return "";
        }
        return this.popupsData.toString();
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAccountId(String id) {
        this.accountId = id;
    }

    public void setServerId(String id) {
        this.serverId = id;
    }

    public void setRoleId(String id) {
        this.roleId = id;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getPopupsUrl() {
        return popupsUrl;
    }

    public void setPopupsUrl(String popupsUrl) {
        this.popupsUrl = popupsUrl;
    }

    /**
     * Prefix check in three casings. For example, "ar-SA" and "AR" give true, while "aR" or a null
     * lang give false.
     */
    public boolean isArLang() {
        return this.lang != null && (this.lang.startsWith("ar") || this.lang.startsWith("AR") || this.lang.startsWith("Ar"));
    }
}
