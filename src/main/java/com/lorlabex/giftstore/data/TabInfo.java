/*
 * Base type for one store tab; windowType is fixed at construction. parseJsonObject fills the
 * header fields, then turns the group_data, activity_growth_fund and map_group_data arrays into
 * lists of GiftPkgChainInfo. Each chain is built with the tab's template, window id and window
 * key. title and group_data are required, while the other two arrays and free_group_data are
 * optional. hasPkgChainsDot reports whether any regular chain carries a dot.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabInfo {

    /**
     * Window id that marks a default-point tab; PayParams then takes window id, key and point id
     * from the chain instead of the tab.
     */
    public static final String DEF_POINT_TAB_INFO = "-1000";

    public final int windowType;
    public int packageTpl;
    public String title;
    public String window_bg_img;

    public String windowId;
    public String windowKey;
    public String filterId;
    public String filterGroup;

    public int isRecommend;
    public boolean dot;
    public boolean isCurrent;
    public List<GiftPkgChainInfo> giftPkgChainInfos;
    public List<GiftPkgChainInfo> sortGiftPkgChainInfos;
    public List<GiftPkgChainInfo> mapGiftPkgChainInfos;
    public List<GiftPkgChainInfo> growthFundPkgChainInfos;

    public FreeGroupData freeGroupData;

    public TabInfo(int type) {
        this.windowType = type;
    }

    /**
     * windowId, windowKey and packageTpl are read first because every chain parse below receives
     * them. A missing title or group_data, or a malformed chain, throws out of this method with
     * the fields read so far already set.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        windowId = jsonObject.optString("window_id");
        windowKey = jsonObject.optString("window_key");
        title = jsonObject.getString("title");
        filterId = jsonObject.optString("filter_id");
        filterGroup = jsonObject.optString("filter_group");
        packageTpl = jsonObject.optInt("package_tpl");
        isRecommend = jsonObject.optInt("is_recommend");
        window_bg_img = jsonObject.optString("window_bg_img");
        dot = jsonObject.optBoolean("dot");

        JSONArray jsonArray = jsonObject.getJSONArray("group_data");
        int len = jsonArray.length();
        giftPkgChainInfos = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
            giftPkgChainInfo.parseJsonObject(jsonArray.getJSONObject(i), packageTpl, windowId, windowKey);
            giftPkgChainInfos.add(giftPkgChainInfo);
        }

        JSONArray growthFundObjectArray = jsonObject.optJSONArray("activity_growth_fund");
        // Optional arrays still yield an empty list rather than null, so callers can iterate both
        // lists without checks.
        growthFundPkgChainInfos = new ArrayList<>();
        if (growthFundObjectArray != null) {
            for (int i = 0; i < growthFundObjectArray.length(); i++) {
                GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
                giftPkgChainInfo.parseJsonObject(growthFundObjectArray.getJSONObject(i), packageTpl, windowId, windowKey);
                growthFundPkgChainInfos.add(giftPkgChainInfo);
            }
        }

        JSONArray jsonArrayMap = jsonObject.optJSONArray("map_group_data");
        mapGiftPkgChainInfos = new ArrayList<>();
        if (jsonArrayMap != null) {
            int len1 = jsonArrayMap.length();
            for (int i = 0; i < len1; i++) {
                GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
                giftPkgChainInfo.parseJsonObject(jsonArrayMap.getJSONObject(i), packageTpl, windowId, windowKey);
                mapGiftPkgChainInfos.add(giftPkgChainInfo);
            }
        }

        JSONObject free_group_data = jsonObject.optJSONObject("free_group_data");
        // Without free_group_data the field keeps its prior value, which is null on a fresh
        // object.
        if(free_group_data != null){
            freeGroupData =FreeGroupData.parseJsonObject(free_group_data);
        }
    }

    /**
     * Looks only at giftPkgChainInfos, not the growth-fund or map chains; a null or empty list
     * gives false.
     */
    public boolean hasPkgChainsDot(){
        if (     giftPkgChainInfos != null
            && !giftPkgChainInfos.isEmpty()){
            for (GiftPkgChainInfo info :giftPkgChainInfos){
                if (info.dot){
                    return true;
                }
            }
        }
        return false;
    }
}
