/*
 * Keeps the gift store's session configuration: the user profile as a JSON string, the diamond
 * count, the game id, and a price table keyed by product id. initConfigDiff unwraps the nested
 * userInfo string, stores it through parseUserInfo, reads its fields and language, then loads
 * resources before setting layout direction. setIapConfig builds the price table, where an
 * app-store list always replaces a default one, and findPriceInfoByProductId reads it.
 * updateUserInfo merges fields into the stored JSON and re-stamps it through parseUserInfo.
 */
package com.lorlabex.giftstore.impl;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.utils.LayoutDirectionUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGConfigImpl extends KGConfig {

    public static final String FREE_PRODUCT_ID = "com.obterex.free";
    private static final String GOG_SDK_VERSION = "1.84";
    /**
     * Maps product_id to five strings: formatted price, price, currency, product id, diamond. It
     * is null until a list parses, and each parse swaps in a whole new map.
     */
    public ArrayMap<String, String[]> iapConfig;

    @Override
    public void initConfigDiff(JSONObject userInfo) throws JSONException {

        // userInfo arrives as a JSON string, not an object, so it is parsed again here; a missing
        // key throws JSONException to the caller.
        JSONObject userInfoJson = JsonUtil.buildJSONObject(userInfo.getString("userInfo"));
        // Encryption stays on when isDecrypt is absent or 0; any other number turns it off.
        KGApi.mEncrypt = userInfoJson.optInt("isDecrypt", 0) == 0;

        parseUserInfo(userInfoJson);

        diamond = userInfoJson.optLong("diamond", 0L);
        String lang = userInfoJson.optString("lang");
        if (!TextUtils.isEmpty(lang)) {
            KGTools.setLang(lang);
        }
        gameId = userInfoJson.optString("gameId");

        readResourceInfo();
        /**
         * 設置布局方向, 在加載資源信息之後弄
         * */
        LayoutDirectionUtil.setLayoutDirection(0);
    }

    @Override
    public void parseUserInfo(JSONObject userInfo) {
        // Null or empty input keeps the previously stored string.
        if (userInfo == null || userInfo.length() == 0) {
            return;
        }
        // Writes into the caller's object after all other keys are set, so a platform or
        // sdkVersion value passed through updateUserInfo is overwritten.
        JsonUtil.put(userInfo, "platform", "android");
        JsonUtil.put(userInfo, "sdkVersion", GOG_SDK_VERSION);
        this.userInfo = StrUtil.toString(userInfo);
    }

    @Override
    public void setIapConfig(JSONObject data) {
        try {
            String method = data.optString("method", "");
            if ("setAppStoreIapList".equals(method)) {
                JSONArray iaps = data.getJSONObject("parameters").getJSONArray("iapConfig");
                // Built locally and assigned only after every entry parses, so a missing required
                // field throws into the catch below and the old table stays. A repeated product_id
                // keeps the later entry.
                ArrayMap<String, String[]> iapConfig = new ArrayMap<>(iaps.length());
                for (int i = 0; i < iaps.length(); i++) {
                    String[] source = new String[5];
                    JSONObject iap = iaps.getJSONObject(i);

                    String productId = iap.getString("product_id");
                    String price = iap.getString("price");
                    String currency = iap.getString("currency");
                    String formattedPrice = iap.getString("formattedPrice");

                    // formattedPrice, price, currency, productId, diamond
                    source[0] = formattedPrice;
                    source[1] = price;
                    source[2] = currency;
                    source[3] = productId;
                    source[4] = iap.optString("diamond", "");
                    iapConfig.put(productId, source);
                }
                this.iapConfig = iapConfig;
            } else if ("setDefaultIapList".equals(method)) {
                // A default list only fills an empty table, so it never replaces an app-store list
                // or an earlier default list.
                if (iapConfig != null && !iapConfig.isEmpty()) {
                    KGLog.i("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> already set app store iap config");
                    return;
                }
                JSONArray iaps = data.getJSONObject("parameters").getJSONArray("iapConfig");
                ArrayMap<String, String[]> iapConfig = new ArrayMap<>(iaps.length());
                for (int i = 0; i < iaps.length(); i++) {
                    String[] source = new String[5];
                    JSONObject iap = iaps.getJSONObject(i);

                    String productId = iap.getString("product_id");
                    String price = iap.getString("price");
                    String currency = iap.getString("currency");
                    String formattedPrice = iap.getString("formattedPrice");

                    // formattedPrice, price, currency, productId, diamond
                    source[0] = formattedPrice;
                    source[1] = price;
                    source[2] = currency;
                    source[3] = productId;
                    source[4] = iap.optString("diamond", "");
                    iapConfig.put(productId, source);
                }
                this.iapConfig = iapConfig;
            }
        } catch (Exception e) {
            // Failures are logged with the full input and swallowed. Method names other than the
            // two above change nothing.
            KGLog.e("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> parse iap config failed: " + StrUtil.toString(data), e);
        }
    }

    @Override
    public String[] findPriceInfoByProductId(String productId) {
        // Returns null both when no table exists and when the id is not in it.
        return iapConfig == null ? null : iapConfig.get(productId);
    }

    @Override
    public void updateUserInfo(JSONObject params) {
        // The given fields replace those of the current userInfo; the others stay.
        JSONObject userInfo = JsonUtil.buildJSONObject(this.userInfo);
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JsonUtil.put(userInfo, key, params.opt(key));
        }
        parseUserInfo(userInfo);
    }

    @Override
    public String calculateOriginalPrice(String d, String originalHundredThousands, String prefix) {
        // Multiplies the two decimal strings, divides by 100000000 and rounds half-up to one
        // decimal place before adding the prefix. For example, d "80", originalHundredThousands
        // "125000000" and prefix "$" give 10000000000 / 100000000 = 100.0, so the result is
        // "$100.0". Non-numeric input throws NumberFormatException.
        BigDecimal discount = new BigDecimal(d);
        BigDecimal originalHundredThousandsDecimal = new BigDecimal(originalHundredThousands);
        BigDecimal hundredThousands = new BigDecimal("100000000");
        return prefix + discount.multiply(originalHundredThousandsDecimal)
                .divide(hundredThousands, 1, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
    }
}
