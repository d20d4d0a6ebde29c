/*
 * Describes one prop item read from server JSON: drop chance level, min/max amount, name, images,
 * quality and type. It also turns those values into display forms. getItemPropMsgSpan builds a
 * colored message that combines the chance wording or the exact rate, the amount range and the
 * name. The quality field drives the name color, the default frame image and the frame animation.
 * Most display methods read the current Activity through KGTools and resources looked up by string
 * name.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropInfo {


    /**掉落概率：1-6 level */
    private int chance;

    /**道具id */
    private String item_id;

    /**最小掉落量 */
    private int min_value;

    /**最大掉落量 */
    private int max_value;

    /**道具名称 */
    private String name;

    /**道具图标 */
    private String image;

    /**道具碎片图标 */
    private String image_chip;

    /**道具品质图标 */
    private String image_quality;

    /**品质等级 0:普通, 1:优良, 2:精良, 3:稀有, 4:卓越, 5:史诗, 6:传说, 7:天命, 8:神话*/
    private int quality;

    /**
     * 道具类型，如
     * parliament_hero_card：碎片道具英雄 ***/
    private String type;

    /** 道具描述 */
    private String desc;

    /**掉率 */
    private String chanceRate;

    /**
     * Type values that make defQualityImg(true) choose the hero-specific frame images.
     */
    private static final String HERO_CARD = "parliament_hero_card";
    private static final String HERO_CARD_CHIP = "parliament_hero_card_chip";



    /**
     * constructor
     */
    public ItemPropInfo()
    {

    }

    /**
     * Missing keys leave ints at 0 and strings at the empty string. So an item without "chance"
     * falls into the default branch of getItemPropMsgSpan.
     */
    public static ItemPropInfo parseJsonObject(JSONObject serverDataObject){
        ItemPropInfo itemPropInfo = new ItemPropInfo();
        itemPropInfo.chance        = serverDataObject.optInt ("chance");
        itemPropInfo.item_id       = serverDataObject.optString("item_id");
        itemPropInfo.min_value     = serverDataObject.optInt ("min_value");
        itemPropInfo.max_value     = serverDataObject.optInt ("max_value");
        itemPropInfo.name          = serverDataObject.optString("name");
        itemPropInfo.image         = serverDataObject.optString("image");
        itemPropInfo.image_chip    = serverDataObject.optString("image_chip");
        itemPropInfo.image_quality = serverDataObject.optString("image_quality");
        itemPropInfo.quality       = serverDataObject.optInt ("quality");
        itemPropInfo.type          = serverDataObject.optString("type");
        itemPropInfo.chanceRate    = serverDataObject.optString("chance_rate");
        itemPropInfo.desc          = serverDataObject.optString("desc");
        return itemPropInfo;
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object makes getJSONObject
     * throw, which propagates and discards the partial list.
     */
    public static List<ItemPropInfo> parseJsonArray(JSONArray serverDataArray, boolean isDropItem) throws Exception {
        List<ItemPropInfo> itemPropInfoList = new ArrayList<ItemPropInfo>();
        if(serverDataArray!=null) {
            for (int j = 0; j < serverDataArray.length(); ++j) {
                JSONObject serverDataObject = serverDataArray.getJSONObject(j);
                ItemPropInfo itemPropInfo = ItemPropInfo.parseJsonObject(serverDataObject);
                if (isDropItem) {
                    // In drop mode, items whose chance is 0 or negative are skipped. Items with
                    // any positive chance, even above 6, are kept.
                    if(itemPropInfo.chance > 0) {
                        itemPropInfoList.add(itemPropInfo);
                    }
                } else {
                    itemPropInfoList.add(itemPropInfo);
                }
            }
        }
        return itemPropInfoList;
    }



    public int getChance() {
        return chance;
    }

    public String getItem_id() {
        return item_id;
    }

    public int getMin_value() {
        return min_value;
    }

    public int getMax_value() {
        return max_value;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_chip() {
        return image_chip;
    }

    public String getImage_quality() {
        return image_quality;
    }

    public int getQuality() {
        return quality;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Fills a format string with the amount and name, then removes the {color}…{/color} markers.
     * The text between the markers is colored by chance level, and the first occurrence of the
     * name is colored by quality.
     */
    public Spannable getItemPropMsgSpan(){
        Activity activity = KGTools.getActivity();

        String format = null;
        ForegroundColorSpan colorSpan = null;

        // Levels 1–6 each pick a wording resource and a color. Any other value gets the same
        // "definite" wording and white color as level 6.
        switch (chance){
            case 1:
                format = UIUtil.getString(activity, "kg_gift_store__very_low_chance");
                colorSpan = new ForegroundColorSpan(Color.parseColor("#E60E00"));
                break;
            case 2:
                format = UIUtil.getString(activity, "kg_gift_store__low_chance");
                colorSpan = new ForegroundColorSpan(Color.parseColor("#D27100"));
                break;
            case 3:
                format = UIUtil.getString(activity, "kg_gift_store__medium_chance");
                colorSpan = new ForegroundColorSpan(Color.parseColor("#A200A5"));
                break;
            case 4:
                format = UIUtil.getString(activity, "kg_gift_store__high_chance");
                colorSpan = new ForegroundColorSpan(Color.parseColor("#017EC8"));
                break;
            case 5:
                format = UIUtil.getString(activity, "kg_gift_store__very_high_chance");
                colorSpan = new ForegroundColorSpan(Color.parseColor("#437A0F"));
                break;
            case 6:
                format = UIUtil.getString(activity, "kg_gift_store__definite_chance");
                colorSpan = new ForegroundColorSpan(Color.WHITE);
                break;
            default:
                format = UIUtil.getString(activity, "kg_gift_store__definite_chance");
                colorSpan = new ForegroundColorSpan(Color.WHITE);
                break;
        }

        String count = null;
        // Builds the amount text, e.g. min 3 and max 3 give "3", while min 2 and max 5 give "2-5".
        if(min_value == max_value){
            count = min_value + "";
        }else{
            count = min_value + "-" + max_value;
        }

        String msg = null;

        // The exact rate is shown only when chanceRate is non-empty and the config exists with
        // isShowSpecificProbability set. That template takes {0} rate, {1} amount and {2} name.
        // The level template takes {0} amount and {1} name.
        if(!TextUtils.isEmpty(chanceRate) && KGGiftStore.get().getConfig() != null && KGGiftStore.get().getConfig().isShowSpecificProbability){
            // 显示具体掉率
            String ret = UIUtil.getString(activity, "kg_gift_store__darkness_megalosaurus");
            msg = SpanUtil.format(ret, new String[]{"{0}", "{1}", "{2}"}, chanceRate, count, name);
        }else{
            msg = SpanUtil.format(format, new String[]{"{0}", "{1}"}, count, name);
        }


        // 取出颜色 start end
        int sIndex = msg.indexOf("{color}");
        // Both marker positions are measured in msg before the markers are removed.
        int eIndex = msg.indexOf("{/color}");

        // Deleting the 7-character "{color}" in front of the end marker moves that marker 7 places
        // left, which is why eIndex is reduced by 7. E.g. in "ab{color}xy{/color}", sIndex is 2
        // and eIndex is 11; after the shift eIndex is 4, and in "abxy" the span 2..4 covers "xy".
        String msgColor = SpanUtil.format(msg, new String[]{"{color}", "{/color}"}, "", "");

        // 最终的end：去掉 "{color}" 的长度
        eIndex = eIndex - 7;

        SpannableString spanText = new SpannableString(msgColor);
        // With no markers sIndex is -1. With only a start marker eIndex becomes -8. Both cases
        // skip the chance color.
        if(sIndex != -1 && eIndex >= sIndex){
            spanText.setSpan(colorSpan, sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置道具名字颜色
        int nIndex = msgColor.indexOf(name);
        // Colors the first match of the name in the final text with the quality color.
        spanText.setSpan(new ForegroundColorSpan(getQualityColor()), nIndex, nIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    /**
     * Qualities 0–6 map to the matching sdk__quality_color_N resource. Any other value, including
     * 7 and 8, uses color 0.
     */
    public int getQualityColor(){
        Activity activity = KGTools.getActivity();

        int color;
        switch (quality){
            case 0:
                color = UIUtil.getColor(activity, "sdk__quality_color_0");
                break;
            case 1:
                color = UIUtil.getColor(activity, "sdk__quality_color_1");
                break;
            case 2:
                color = UIUtil.getColor(activity, "sdk__quality_color_2");
                break;
            case 3:
                color = UIUtil.getColor(activity, "sdk__quality_color_3");
                break;
            case 4:
                color = UIUtil.getColor(activity, "sdk__quality_color_4");
                break;
            case 5:
                color = UIUtil.getColor(activity, "sdk__quality_color_5");
                break;
            case 6:
                color = UIUtil.getColor(activity, "sdk__quality_color_6");
                break;
            default:
                color = UIUtil.getColor(activity, "sdk__quality_color_0");
                break;
        }

        return color;
    }

    /**
     * @param isUseHeroDefQuaImg 是否需要使用英雄的默认图片
     * @return 返回品质图片
     */
    public String defQualityImg(boolean isUseHeroDefQuaImg){
        // Applies only when the flag is set and the type is a hero card or hero card chip.
        // Qualities 2–5 get their own hero frame, and every other quality (0, 1, 6, 7, 8 or out of
        // range) gets hero frame 1.
        if(isUseHeroDefQuaImg && (HERO_CARD.equals(type) || HERO_CARD_CHIP.equals(type))){
            switch (quality){ // 0:普通, 1:优良, 2:精良, 3:稀有, 4:卓越, 5:史诗, 6:传说, 7:天命, 8:神话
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

        // Non-hero items, or calls with the flag off, use the general frame set.
        return defQualityImg();
    }

    /**
     * 默认的品质
     * @return 返回品质图片
     */
    public String defQualityImg() {
        // Qualities 1–8 each map to their own asset image. 0 and any out-of-range value share
        // image 0.
        switch (quality){ // 0:普通, 1:优良, 2:精良, 3:稀有, 4:卓越, 5:史诗, 6:传说, 7:天命, 8:神话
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
            case 0:
            default:
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
        }
    }

    /**
     * Qualities 1–8 each get their own animation from AnimationUtil. Quality 0 and any other value
     * return null, so callers must handle a null drawable.
     */
    public AnimationDrawable getQualityAnimation() { // 0:普通, 1:优良, 2:精良, 3:稀有, 4:卓越, 5:史诗, 6:传说, 7:天命, 8:神话
        switch (quality){
            case 0:
                return null;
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
        }

        return null;
    }
}
