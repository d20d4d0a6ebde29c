/*
 * Holds one local notification's fields, built either from explicit values or from a JSON object.
 * The JSON form either reads a delay in seconds directly or, for timed notifications, asks
 * FPLocalPush.getNextSecond to turn an hour and minute into the seconds value.
 */
package com.obterex.notification.bean;

import com.obterex.notification.FPLocalPush;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class LocalNotification {

    public String name;
    public String title;
    public String message;
    public String data;
    public String soundName;
    public long seconds;
    public boolean isRepeat;

    public LocalNotification(String name, String title, String message, String data, String soundName, long second, boolean isRepeat) {
        this.name = name;
        this.title = title;
        this.message = message;
        this.data = data;
        this.soundName = soundName;
        this.seconds = second;
        this.isRepeat = isRepeat;
    }

    /**
     * Parses the string with JsonUtil.buildJSONObject and hands the result to the JSONObject
     * constructor below.
     */
    public LocalNotification(String json, boolean isTimed) {
        this(JsonUtil.buildJSONObject(json), isTimed);
    }


    public LocalNotification(JSONObject json, boolean isTimed) {
        name = JsonUtil.optStr(json, "name");
        title = JsonUtil.optStr(json, "title");
        message = JsonUtil.optStr(json, "message");
        data = JsonUtil.optStr(json, "data");
        soundName = JsonUtil.optStr(json, "soundName");
        isRepeat = JsonUtil.optBool(json, "isRepeat");
        // With isTimed false the "seconds" key is used as is; otherwise hour and minute are read
        // and converted, and any "seconds" key is ignored.
        if (!isTimed) {
            seconds = JsonUtil.optInt(json, "seconds");
        } else {
            int hour = JsonUtil.optInt(json, "hour");
            int minute = JsonUtil.optInt(json, "minute");
            seconds = FPLocalPush.getNextSecond(hour, minute);
        }
    }

}
