/*
 * Reads game role records from JSON into public fields. parseJson handles one object and returns
 * the same instance; parseJsonArray builds a new FPGameRole for each array element, keeping the
 * array order.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// role list
public class FPGameRole {
    public String channel_uid, channel_type, account_id, app_id, server_id, server_name, role_id, role_name, avatar, level, power, vip;
    public int fpid, lastlogin;
    public JSONObject extend;

    public FPGameRole parseJson(JSONObject jsonObject) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        FPGameRole r = this;
        r.channel_uid = jsonObject.optString("channel_uid");
        r.channel_type = jsonObject.optString("channel_type");
        r.account_id = jsonObject.optString("account_id");
        r.app_id = jsonObject.optString("app_id");
        r.fpid = jsonObject.optInt("fpid");
        r.server_id = jsonObject.optString("server_id");
        r.server_name = jsonObject.optString("server_name");
        r.role_id = jsonObject.optString("role_id");
        r.role_name = jsonObject.optString("role_name");
        r.avatar = jsonObject.optString("avatar");
        // level, power and vip are kept as strings even when the server sends numbers, because
        // optString turns any value into its string form.
        r.level = jsonObject.optString("level");
        r.power = jsonObject.optString("power");
        r.vip = jsonObject.optString("vip");
        // The key here is last_login, while the field is lastlogin; the value is 0 when missing.
        r.lastlogin = jsonObject.optInt("last_login");
        // extend is null when the key is absent or isn't an object, unlike the string fields,
        // which fall back to empty strings.
        r.extend = jsonObject.optJSONObject("extend");
        return r;
    }

    public static List<FPGameRole> parseJsonArray(JSONArray jsonArray) {
        List<FPGameRole> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new FPGameRole().parseJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

}
