/*
 * Builds a coupon description from JSON in its constructor. It reads the count and the multiple
 * from the top level, and the image, quality, name and description from a nested "item_info"
 * object. It exposes these through getters, setters and a spannable form of the description.
 */
package com.lorlabex.giftstore.data;

import android.text.SpannableString;

import org.json.JSONObject;

/**
 * 券信息
 */

public class CouponInfo {
    /**
     * 券数量
     */
    private int couponNum;
    /**
     * 倍数
     */
    private int multiple;
    /**
     * 招牌icon
     */
    private String image;
    /**
     * 品质
     */
    private String imageQuality;
    /**
     * 名字
     */
    private String name;
    /**
     * 券属性描述
     */
    private String desc;

    /**
     * Missing numeric keys give 0. When "item_info" is absent, the four nested fields stay null.
     * When it is present, each key missing inside it gives an empty string instead.
     */
    public CouponInfo(JSONObject dataObj) {
        couponNum = dataObj.optInt("coupon_num");
        multiple = dataObj.optInt("multiple");
        JSONObject itemInfoObj = dataObj.optJSONObject("item_info");
        if (itemInfoObj != null) {
            image = itemInfoObj.optString("image");
            imageQuality = itemInfoObj.optString("image_quality");
            name = itemInfoObj.optString("name");
            desc = itemInfoObj.optString("desc");
        }
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 券道具属性描述
     */
    public SpannableString getItemPropMsgSpan() {
        // A null desc, from an absent item_info or from setDesc(null), becomes an empty span. A
        // new SpannableString is made on every call.
        return new SpannableString(desc == null ? "" : desc);
    }
}
