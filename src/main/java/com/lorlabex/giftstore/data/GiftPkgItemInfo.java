/*
 * Represents one item inside a gift package, parsed from JSON. The parsed object is kept so it can
 * be written back unchanged. Its numeric `quality` is mapped to a colour, a default frame asset
 * path and a frame animation, with hero-card types getting their own asset set when the caller
 * asks for it. Two nested lists, `rate` and `alliance_gift`, are built by
 * `ItemPropInfo.parseJsonArray` with different flags.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * item_prop
 */
public class GiftPkgItemInfo {
    /**
     * Type values that select the hero asset set in `defQualityImg(boolean)`.
     */
    private static final String   HERO_CARD            = "parliament_hero_card";
    private static final String   HERO_CARD_CHIP       = "parliament_hero_card_chip";

    public String                 itemId;
    public int                    quality;
    public String                 nums;
    public String                 name;
    public String                 desc;
    public String                 type;
    public int                    tips;
    /**
     * The exact object passed to `parseJsonObject`; `toJsonObject` hands back this same instance,
     * so changes to it are shared.
     */
    public JSONObject             originData;
    private String                imgQuality;
    private String                img;
    private String                imgChip;
    private List<ItemPropInfo>    itemPropInfos;
    public String                 bannerText;
    public String                 imageCorner;
    /**
     * Threshold compared against `nums` in `isShowSend`.
     */
    public int                    sendNums;
    private List<ItemPropInfo>    alliance_gift;


    /**
     * Only `item_id` is required and throws if missing; every other key falls back to "", 0 or an
     * explicit default.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        originData = jsonObject;
        itemId = jsonObject.getString("item_id");
        imgQuality = jsonObject.optString("image_quality");
        img = jsonObject.optString("image");
        imgChip = jsonObject.optString("image_chip");
        nums = jsonObject.optString("nums");
        quality = jsonObject.optInt("quality");
        name = jsonObject.optString("name");
        desc = jsonObject.optString("desc");
        type = jsonObject.optString("type");
        tips = jsonObject.optInt("tips");
        bannerText = jsonObject.optString("banner_text", "");
        imageCorner = jsonObject.optString("image_corner", "");
        sendNums = jsonObject.optInt("send_nums", 0);
        // `rate` is parsed with flag true and `alliance_gift` with flag false; both may be absent
        // in the JSON.
        itemPropInfos = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("rate"), true);
        alliance_gift = ItemPropInfo.parseJsonArray(jsonObject.optJSONArray("alliance_gift"), false);
    }

    /**
     * Compares decimally so large or fractional counts work. Empty `nums` counts as 0. With `nums`
     * "5" and `sendNums` 3 the result is true, and with equal values it is false. Non-numeric
     * `nums` makes the `BigDecimal` constructor throw.
     */
    public boolean isShowSend() {
        BigDecimal have = new BigDecimal(TextUtils.isEmpty(nums)? "0" : nums);
        return have.compareTo(BigDecimal.valueOf(sendNums)) > 0;
    }

    public String imgQuality() {
        return imgQuality;
    }

    public String img() {
        return img;
    }

    public String imgChip() {
        return imgChip;
    }

    public List<ItemPropInfo> getItemPropInfos() {
        return itemPropInfos;
    }

    /**
     * Returns an empty object when nothing was parsed; otherwise the stored original.
     */
    public JSONObject toJsonObject() {
        if (originData == null) {
            return new JSONObject();

        }
        return originData;
    }

    /**
     * Qualities 1 to 6 have their own colour resource, and anything else, including 0 and 7 or
     * above, falls back to the colour 0 resource.
     */
    public int getQualityColor() {
        Activity activity = KGTools.getActivity();
        switch (quality) {
            case 1:
                return UIUtil.getColor(activity, "sdk__quality_color_1");
            case 2:
                return UIUtil.getColor(activity, "sdk__quality_color_2");
            case 3:
                return UIUtil.getColor(activity, "sdk__quality_color_3");
            case 4:
                return UIUtil.getColor(activity, "sdk__quality_color_4");
            case 5:
                return UIUtil.getColor(activity, "sdk__quality_color_5");
            case 6:
                return UIUtil.getColor(activity, "sdk__quality_color_6");
            default:
                return UIUtil.getColor(activity, "sdk__quality_color_0");
        }
    }

    /**
     * The hero set is used only when the caller passes true and the type is one of the two hero
     * constants. Qualities outside 1 to 5 fall back to the quality 1 image here, whereas the
     * generic set falls back to quality 0.
     */
    public String defQualityImg(boolean isHeroType) {
        if (isHeroType && (HERO_CARD.equals(type) || HERO_CARD_CHIP.equals(type))) {
            switch (quality) {
                case 1:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_1.png";
                case 2:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_2.png";
                case 3:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_3.png";
                case 4:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_4.png";
                case 5:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_5.png";
                default:
                    return "android_asset://kg-gift-store/sdk__props_hero_quality_1.png";
            }
        }
        return defQualityImg();
    }

    /**
     * Qualities 1 to 8 map to their own asset, and any other value maps to the quality 0 asset.
     */
    public String defQualityImg() {
        switch (quality) {
            case 1:
                return "android_asset://kg-gift-store/sdk__props_quality_1.png";
            case 2:
                return "android_asset://kg-gift-store/sdk__props_quality_2.png";
            case 3:
                return "android_asset://kg-gift-store/sdk__props_quality_3.png";
            case 4:
                return "android_asset://kg-gift-store/sdk__props_quality_4.png";
            case 5:
                return "android_asset://kg-gift-store/sdk__props_quality_5.png";
            case 6:
                return "android_asset://kg-gift-store/sdk__props_quality_6.png";
            case 7:
                return "android_asset://kg-gift-store/sdk__props_quality_7.png";
            case 8:
                return "android_asset://kg-gift-store/sdk__props_quality_8.png";
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    /**
     * Returns null for qualities outside 1 to 8, so callers must handle a missing animation.
     */
    public AnimationDrawable getQualityAnimation() {
        switch (quality) {
            case 1:
                return AnimationUtil.getQuality_1();
            case 2:
                return AnimationUtil.getQuality_2();
            case 3:
                return AnimationUtil.getQuality_3();
            case 4:
                return AnimationUtil.getQuality_4();
            case 5:
                return AnimationUtil.getQuality_5();
            case 6:
                return AnimationUtil.getQuality_6();
            case 7:
                return AnimationUtil.getQuality_7();
            case 8:
                return AnimationUtil.getQuality_8();
            default:
                return null;
        }
    }

    public List<ItemPropInfo> getAlliance_gift() {
        return alliance_gift;
    }

    public void setAlliance_gift(List<ItemPropInfo> alliance_gift) {
        this.alliance_gift = alliance_gift;
    }
}
