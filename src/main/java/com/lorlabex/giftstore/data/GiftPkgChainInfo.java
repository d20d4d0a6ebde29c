/*
 * Models one gift package chain shown in a store window. parseJsonObject fills it from JSON,
 * together with its packages, images and optional tips. Parsing also registers any point_id in the
 * shared store config, selects the starting package index and records whether any package reports
 * a buy status. The image accessors look up fixed keys in imgSrc, and clone makes a shallow copy.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgChainInfo implements Cloneable {

    /**
     * curGiftPkgIndex stays -1 until parsing picks a package, and it remains -1 when gift_package
     * is empty.
     */
    public int packageTpl, curGiftPkgIndex = -1, rec_status;
    public int defGiftPkgIndex;// 非变动数据
    public String groupId, algorithmName, label, name, slogan, desc, goto_type, event_id, event_value, coupon_id, point_id, sell_cycle, window_id, window_key;
    public long endTime, buffer_expired;
    public int card_expired;
    public boolean isCoupon, isBuy, isFront = true, isTips;
    public List<GiftPkgInfo> giftPkgInfos;
    /**
     * Filled from img_source. Each accessor below returns null for a key that was not sent.
     */
    public Map<String, String> imgSrc = new HashMap<>();
    public TipsData tips;
    private boolean optionalIsBuy;
    public OptionalGiftPack optionalGiftPack;
    public int weight;
    public int isRecommend;
    public int isPageTurn;
    public boolean dot;

    /**
     * name and gift_package are read with getString and getJSONArray, so a missing one throws.
     * Every other key falls back to an empty string, zero or false.
     */
    public void parseJsonObject(JSONObject jsonObject, int packageTpl, String windowId, String windowKey) throws Exception {
        this.packageTpl = packageTpl;
        groupId = jsonObject.optString("group_id");
        algorithmName = jsonObject.optString("algorithm_name");
        isPageTurn = jsonObject.optInt("is_page_turn");
        label = jsonObject.optString("label");
        isRecommend = jsonObject.optInt("is_recommend");
        name = jsonObject.getString("name");
        slogan = jsonObject.optString("slogan");
        desc = jsonObject.optString("desc");
        // Seconds are stored as milliseconds, e.g. 90 becomes 90000. A missing end_time gives 0.
        endTime = jsonObject.optLong("end_time") * 1000;
        isTips = jsonObject.optInt("is_tips") == 1;
        event_id = jsonObject.optString("event_id");
        event_value = jsonObject.optString("event_value");
        weight = jsonObject.optInt("weight");
        goto_type = jsonObject.optString("goto_type");
        sell_cycle = jsonObject.optString("sell_cycle");
        isCoupon = !TextUtils.isEmpty(jsonObject.optString("coupon_id"));
        coupon_id = jsonObject.optString("coupon_id");
        point_id = jsonObject.optString("point_id");
        dot = jsonObject.optBoolean("dot", false);
        // Side effect on the global store config: each non-empty point_id is added to its pointIds
        // on every parse.
        if (!TextUtils.isEmpty(point_id)) {
            KGGiftStore.get().getConfig().pointIds.add(point_id);
        }
        this.window_id = windowId;
        this.window_key = windowKey;
        // tips is built only when is_tips equals 1 and a tips object is present, so it can be null
        // even when isTips is true.
        if (isTips) {
            JSONObject tips_json = jsonObject.optJSONObject("tips");
            if (tips_json != null) {
                tips = new TipsData();
                tips.id = groupId;
                tips.tips = tips_json.optString("tips");
                tips.tipsInterval = tips_json.optLong("tips_interval");
                tips.tipsMaxCount = tips_json.optInt("tips_max");
                tips.tipsTimes = tips_json.optLong("tips_times");
            }
        }
        JSONObject jsonObject1 = jsonObject.optJSONObject("img_source");
        if (jsonObject1 != null) {
            Iterator<String> iterator = jsonObject1.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                imgSrc.put(key, jsonObject1.getString(key));
            }
        }
        JSONArray jsonArray = jsonObject.getJSONArray("gift_package");
        giftPkgInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(jsonArray.getJSONObject(i), i);
            // optionalIsBuy becomes true if any package reports a buy status, and it is not reset
            // to false here.
            if (giftPkgInfo.buyStatus()) {
                optionalIsBuy = true;
            }
            giftPkgInfos.add(giftPkgInfo);
            // The first package flagged isDefault wins, e.g. flags false, true, true select index
            // 1.
            if (curGiftPkgIndex < 0 && giftPkgInfo.isDefault){
                curGiftPkgIndex = i;
            }
        }
        // If no package is flagged, the first one is selected and flagged, so the list and the
        // index agree.
        if (curGiftPkgIndex < 0  && !giftPkgInfos.isEmpty()){
            curGiftPkgIndex = 0;
            giftPkgInfos.get(0).isDefault = true;
        }
        // Snapshot of the selection made during parsing.
        defGiftPkgIndex = curGiftPkgIndex;
    }

    public String icon() {
        return imgSrc.get("icon");
    }

    public String smallBanner() {
        return imgSrc.get("small_banner");
    }

    public String smallBg() {
        return imgSrc.get("small_item_bg");
    }

    public String smallBgMid() {
        return imgSrc.get("small_middle_bg");
    }

    public String smallLabel() {
        return imgSrc.get("small_label");
    }

    public String smallDiscountTag() {
        return imgSrc.get("small_discount_tag");
    }

    public String bigBg() {
        return imgSrc.get("big_bg");
    }

    public String bigBanner() {
        return imgSrc.get("big_banner");
    }

    public String bigLabel() {
        return imgSrc.get("big_label");
    }

    public String bigDiscountTag() {
        return imgSrc.get("big_discount_tag");
    }

    public String buy_n_send_m_gift_pkg_bg() {
        return imgSrc.get("package_background");
    }

    public String itemBg() {
        return imgSrc.get("item_bg");
    }

    public String discountBg() {
        return imgSrc.get("discount_bg");
    }

    public String button_bg() {
        return imgSrc.get("button_bg");
    }

    public String background() {
        return imgSrc.get("background");
    }

    public boolean isOptionalIsBuy() {
        return optionalIsBuy;
    }

    public String arrowImg(boolean bright) {
        if (bright) {
            return imgSrc.get("left_bright");
        } else {
            return imgSrc.get("left_dark");
        }
    }

    public String growthFundBanner() {
        return imgSrc.get("banner");
    }

    @Override
    public GiftPkgChainInfo clone() {
        try {
            return (GiftPkgChainInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            KGLog.e("[sdk-log-gift-store]", "GiftPkgChainInfo clone fail");
            return null;
        }
    }

}
