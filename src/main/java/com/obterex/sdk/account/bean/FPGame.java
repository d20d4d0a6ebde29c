/*
 * Maps one game entry from JSON to its app id, icon, name and role count. parseJson handles a
 * single object; parseJsonArray builds one fresh FPGame per array element, keeping the array
 * order.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGame {
    public String appId, icon, name;
    public int role_count;

    public FPGame parseJson(JSONObject jsonObject) {
        appId = jsonObject.optString("app_id");
        icon = jsonObject.optString("icon");
        name = jsonObject.optString("name");
        // role_count is 0 when the key is missing.
        role_count = jsonObject.optInt("role_count");
        return this;
    }


    public static List<FPGame> parseJsonArray(JSONArray jsonArray) {
        List<FPGame> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new FPGame().parseJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

}
