/*
 * Holds one purchasable gift package parsed from server JSON, together with its item lists, and
 * turns the package's product id into display prices. Prices come from the shared KGConfig lookup
 * `findPriceInfoByProductId`: index 4 of the returned array is used when diamond mode is on, index
 * 0 otherwise. The plain strings are cached in `price` and `originalPrice`. The spanned versions
 * (with a diamond icon) are cached separately and rebuilt only when their cache keys change. The
 * package can also be written back to JSON, or to a compact item-id-to-count string.
 */
package com.lorlabex.giftstore.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.utils.ComputingUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.component.CenteredImageSpan;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPkgInfo {
    /**
     * Cache key for `priceSpanned`, compared with `config.getIsUseDiamond()`; it works together
     * with `currentDiamond` so that a change of mode forces a rebuild.
     */
    private int                  useDiamond      = -1;           // -1表示未初始化
    /**
     * Diamond balance at the moment `priceSpanned` was built; a different balance forces a rebuild
     * so the over-balance colouring is re-evaluated.
     */
    private long                 currentDiamond;
    /**
     * Cached display price, filled by `price(...)` and also overwritten by `originalPrice(...)`.
     */
    private String               price;
    private SpannableString      priceSpanned;
    private String               originalPrice;
    private SpannableString      originalPriceSpanned;
    /**
     * Diamond mode at the moment `originalPriceSpanned` was built, its only cache key.
     */
    private boolean              originalUseDiamondStatus;
    private boolean              buyStatus;
    private int                  border_number;

    public String                id;
    public String                payId;
    public String                packageId;
    public String                productId;
    public String                mallGroup;
    public String                pkgGroupId;
    public String                discount;
    public int                   times;
    public String                needTimes;
    public String                gold;
    public String                bonusGold;
    public String                md5Code;
    public String                giftPool;
    public boolean               isDefault;
    public List<GiftPkgItemInfo> giftPkgItemInfos;
    public List<GiftPkgItemInfo> receivePkgItemInfos;
    public int                   index;
    public String                package_label;
    public int                   target_score;
    public int                   score;
    public int                   rec_status;
    public String                activity_task_id;

    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        parseJsonObject(jsonObject, 0);
    }

    /**
     * Keys read with `get*` (`package_id`, `product_id`, `mall_group`, `discount`, `times`,
     * `gold`, `bonus_gold`, `md5_code`) throw if absent, and the earlier fields stay assigned.
     * Keys read with `opt*` fall back to "", 0 or false. `position` is only stored in `index`.
     */
    public void parseJsonObject(JSONObject jsonObject, int position) throws Exception {
        id = jsonObject.optString("id");
        payId = jsonObject.optString("pay_id");
        packageId = jsonObject.getString("package_id");
        productId = jsonObject.getString("product_id");
        mallGroup = jsonObject.getString("mall_group");
        pkgGroupId = jsonObject.optString("package_group_id");
        discount = jsonObject.getString("discount");
        times = jsonObject.getInt("times");
        needTimes = jsonObject.optString("need_times");
        gold = jsonObject.getString("gold");
        bonusGold = jsonObject.getString("bonus_gold");
        md5Code = jsonObject.getString("md5_code");
        giftPool = jsonObject.optString("gift_pool");
        isDefault = jsonObject.optBoolean("is_default");
        package_label = jsonObject.optString("package_label");
        target_score = jsonObject.optInt("target_score");
        score = jsonObject.optInt("score");
        rec_status = jsonObject.optInt("rec_status");
        activity_task_id = jsonObject.optString("activity_task_id");
        border_number = jsonObject.optInt("border_number", 0);

        JSONArray giftPkgItemArray = jsonObject.optJSONArray("gift_package_item");
        JSONArray receivePkgItemArray = jsonObject.optJSONArray("receive_package_item");
        // Both item lists are always replaced by new non-null lists, even when the JSON arrays are
        // absent, so a re-parse drops earlier items.
        giftPkgItemInfos = new ArrayList<>();

        if (giftPkgItemArray != null) {
            for (int i = 0, size = giftPkgItemArray.length(); i < size; i++) {
                GiftPkgItemInfo itemInfo = new GiftPkgItemInfo();
                // An item without `item_id` throws here and aborts the whole package parse.
                itemInfo.parseJsonObject(giftPkgItemArray.getJSONObject(i));
                giftPkgItemInfos.add(itemInfo);
            }
        }

        receivePkgItemInfos = new ArrayList<>();
        if (receivePkgItemArray != null) {
            for (int i = 0; i < receivePkgItemArray.length(); i++) {
                GiftPkgItemInfo itemInfo = new GiftPkgItemInfo();
                itemInfo.parseJsonObject(receivePkgItemArray.getJSONObject(i));
                receivePkgItemInfos.add(itemInfo);
            }
        }
        buyStatus = jsonObject.optBoolean("buy_status", false);
        this.index = position;
    }

    /**
     * Returns the cached price unless it is still null or `isOriginalConfig` asks for a fresh
     * lookup. If the lookup finds no entry, any previous value is kept. A null result is returned
     * as "". Example: in diamond mode with an info array whose index 4 is "500", this returns
     * "500".
     */
    public String price(boolean isOriginalConfig) {
        if (price == null || isOriginalConfig) {
            KGConfig config = KGGiftStore.get().getConfig();
            String[] info = config.findPriceInfoByProductId(productId);

            if (info != null) {
                if (config.isUseDiamond()) {
                    price = info[4];
                } else {
                    price = info[0];
                }
            }
        }
        if (price == null) {
            return "";
        }
        return price;
    }

    /**
     * 返回一个带钻石的价格
     */
    public Spanned priceSpanned() {
        KGConfig config = KGGiftStore.get().getConfig();
        int curUseDiamond = config.getIsUseDiamond();

        // Reuse is allowed only when the mode and the diamond balance both match the values
        // recorded at the last build.
        if (priceSpanned != null && curUseDiamond == useDiamond && currentDiamond == config.diamond) {
            return priceSpanned;
        }

        currentDiamond = config.diamond;
        useDiamond = curUseDiamond;
        // The icon is decoded at a scaled 24 size and then resized to a scaled 30 size for
        // display.
        Bitmap diamondIcon = GiftImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__gift_diamond.png", null, KGGiftStore.realSize(24.0F), KGGiftStore.realSize(24.0F));
        diamondIcon = AnimationUtil.changeBitmapSize(diamondIcon, KGGiftStore.realSize(30.0F), KGGiftStore.realSize(30.0F));
        if (config.isUseDiamond()) {
            // The two leading spaces give the icon span a character to cover at index 0. Index 1
            // stays as a gap, which is why the colour span starts at 1.
            priceSpanned = new SpannableString("  " + price(true));
            CenteredImageSpan span = new CenteredImageSpan(KGTools.getActivity(), diamondIcon);
            priceSpanned.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // `diamond(true)` parses the freshly looked-up price. For example, a price of "500"
            // against a balance of 300 colours the digits with the fixed highlight colour. A
            // non-numeric price yields 0 and is never highlighted.
            if (diamond(true) > config.diamond) {
                priceSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#e45050")), 1, priceSpanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            priceSpanned = new SpannableString(price(true));
        }
        return priceSpanned;
    }

    /**
     * Returns the raw lookup array, or whatever the config returns for an unknown product id,
     * which may be null.
     */
    public String[] getProductInfo() {
        KGConfig config = KGGiftStore.get().getConfig();
        return config.findPriceInfoByProductId(productId);
    }

    /**
     * 返回免费字段
     */
    public String free() {
        return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__free);
    }

    /**
     * 是否是免费
     */
    public boolean isFree() {
        // Free only when `payId` equals this exact constant; a null `payId` gives false.
        return "com.obterex.free".equals(payId);
    }

    /**
     * 原价
     */
    public String originalPrice() {
        return originalPrice(false);
    }

    /**
     * Works like `price(...)`, but also refreshes `price` as a side effect. In diamond mode the
     * original price is computed from index 4 and `discount`. Otherwise `calculateOriginalPrice`
     * combines indexes 1 and 2 with `discount`.
     */
    public String originalPrice(boolean isOriginalConfig) {
        if (originalPrice == null || isOriginalConfig) {
            KGConfig config = KGGiftStore.get().getConfig();
            String[] info = config.findPriceInfoByProductId(productId);

            if (info != null) {
                if (config.isUseDiamond()) {
                    price = info[4];
                    originalPrice = ComputingUtil.calPkgOriginalPrice(info[4], discount) + "";
                } else {
                    price = info[0];
                    originalPrice = config.calculateOriginalPrice(info[1], discount, info[2]);
                }
            }
        }
        if (originalPrice == null) {
            return "";
        }
        return originalPrice;
    }

    /**
     * Returns the numeric price only in diamond mode. In normal mode it returns 0, and it also
     * returns 0 when the price is "" or not a number, because the parse exception is swallowed.
     */
    public long diamond(boolean isOriginalConfig) {
        try {
            KGConfig config = KGGiftStore.get().getConfig();
            if (config.isUseDiamond()) {
                return Long.parseLong(price(true));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public Spanned originalPriceSpanned() {
        KGConfig config = KGGiftStore.get().getConfig();
        // Unlike `priceSpanned`, this cache depends only on the mode, and no colour span is added.
        if (originalPriceSpanned != null && originalUseDiamondStatus == config.isUseDiamond()) {
            return originalPriceSpanned;
        }
        originalUseDiamondStatus = config.isUseDiamond();
        if (config.isUseDiamond()) {
            Bitmap diamondIcon = GiftImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__gift_diamond.png", null, KGGiftStore.realSize(24.0F), KGGiftStore.realSize(24.0F));
            diamondIcon = AnimationUtil.changeBitmapSize(diamondIcon, KGGiftStore.realSize(30.0F), KGGiftStore.realSize(30.0F));
            originalPriceSpanned = new SpannableString("  " + originalPrice(true));
            CenteredImageSpan span = new CenteredImageSpan(KGTools.getActivity(), diamondIcon);
            originalPriceSpanned.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            originalPriceSpanned = new SpannableString(originalPrice(true));
        }
        return originalPriceSpanned;
    }

    public boolean buyStatus() {
        return buyStatus;
    }

    /**
     * 额外奖励文案
     */
    public String bonusGold() {
        // Fills the "{0}" placeholder of the localized template with `bonusGold` formatted by
        // `Util.formatGold`.
        String text = UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__reward_worths_gold_coins);
        return StrUtil.format(text, "{0}", Util.formatGold(bonusGold, ""));
    }

    /**
     * `times` of 1 gives the "only once" text, and 2 to 99 give the remaining-count text (for
     * example, 5 yields the template with "5"). 0, negative values and 100 or more give "".
     */
    public String timesHint() {
        if (times == 1) {
            return UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__only_once);
        } else if (times > 1 && times < 100) {
            return StrUtil.format(UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__remaining_count), "{0}", Integer.toString(times));
        }
        return "";
    }

    /**
     * Writes the parsed core fields and `gift_package_item` under the same keys `parseJsonObject`
     * reads. Score, label, border, buy status and `receive_package_item` are not written.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "id", id);
        JsonUtil.put(json, "pay_id", payId);
        JsonUtil.put(json, "package_id", packageId);
        JsonUtil.put(json, "product_id", productId);
        JsonUtil.put(json, "mall_group", mallGroup);
        JsonUtil.put(json, "package_group_id", pkgGroupId);
        JsonUtil.put(json, "discount", discount);
        JsonUtil.put(json, "times", times);
        JsonUtil.put(json, "need_times", needTimes);
        JsonUtil.put(json, "gold", gold);
        JsonUtil.put(json, "bonus_gold", bonusGold);
        JsonUtil.put(json, "md5_code", md5Code);
        JsonUtil.put(json, "gift_pool", giftPool);
        JsonUtil.put(json, "is_default", isDefault);

        JSONArray itemArray = new JSONArray();
        if (giftPkgItemInfos != null) {
            for (GiftPkgItemInfo itemInfo : giftPkgItemInfos) {
                itemArray.put(itemInfo.toJsonObject());
            }
        }
        JsonUtil.put(json, "gift_package_item", itemArray);
        return json;
    }

    /**
     * 生成 {"item_id":"nums", ...} 形式的字符串
     */
    public String toJsonIdAndNums() {
        // Needs `giftPkgItemInfos` to be set, which `parseJsonObject` does. Items with ids a and b
        // and counts 1 and 2 produce {"a":"1","b":"2"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (GiftPkgItemInfo itemInfo : giftPkgItemInfos) {
            sb.append("\"");
            sb.append(itemInfo.itemId);
            sb.append("\":");

            sb.append("\"");
            sb.append(itemInfo.nums);
            sb.append("\",");
        }

        // Removes the trailing comma; with no items the builder holds only "{" and the result is
        // "{}".
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        sb.append('}');
        return sb.toString();
    }

    public int getBorder_number() {
        return border_number;
    }
}
