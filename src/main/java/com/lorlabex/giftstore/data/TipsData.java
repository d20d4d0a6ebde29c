/*
 * Holds a tip message with its display limits; toJsonObject emits only the type "tips", the text
 * and tipsTimes, and leaves id, max count, end time and interval out.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class TipsData {

    public String tips;
    public long   tipsTimes;
    public String id;
    public int    tipsMaxCount;
    public long   endTime;
    public long   tipsInterval;

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "type", "tips");
        JsonUtil.put(jsonObject, "tips", tips);
        JsonUtil.put(jsonObject, "tips_times", tipsTimes);
        return jsonObject;
    }
}
