/*
 * Adds two optional top-of-window strings to a type-3 `TabInfo`, read after the parent's parsing
 * and defaulting to "" when absent.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONObject;

public class GoldPkgTabInfo extends TabInfo {
    public String window_top_img;//元宝商店的通配顶部banner
    public String window_top_title;//元宝商店的通配 标题


    public GoldPkgTabInfo() {
        super(3);
    }

    @Override
    public void parseJsonObject(JSONObject json) throws Exception {
        super.parseJsonObject(json);
        window_top_img = json.optString("window_top_img");
        window_top_title = json.optString("window_top_title");
    }

}
