/*
 * Parses a free package group. It reads the identifiers and text with optString, then turns each
 * element of the required gift_package array into a GiftPkgInfo, kept in array order.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeGroupData {

    private String groupId, name, desc;
    public List<GiftPkgInfo> giftPkgInfos;

    public static FreeGroupData parseJsonObject(JSONObject jsonObject) throws Exception {
        FreeGroupData freeGroupData = new FreeGroupData();
        freeGroupData.groupId = jsonObject.optString("group_id");
        freeGroupData.name = jsonObject.optString("name");
        freeGroupData.desc = jsonObject.optString("desc");
        // getJSONArray throws when gift_package is missing or is not an array. The exception
        // reaches the caller rather than producing an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("gift_package");
        freeGroupData.giftPkgInfos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(jsonArray.getJSONObject(i));
            freeGroupData.giftPkgInfos.add(giftPkgInfo);
        }
        return freeGroupData;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

}
