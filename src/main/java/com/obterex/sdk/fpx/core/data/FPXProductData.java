/*
 * Describes a purchasable product, filled from JSON by parseJson. Identity for equals and hashCode
 * is productId alone, and FPXData.addProduct depends on this to replace entries with the same id.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.utils.FunJson;

import java.util.Objects;

import org.json.JSONObject;

public class FPXProductData {

    public String amount;
    public String currency;
    public String desc;
    public String outProductId;
    public String productId;

    /**
     * Null or empty input leaves every field unchanged. A key missing from the JSON also leaves
     * its field as it was, so parsing into a reused object merges old and new values. The outer id
     * is read from the key "outter_pid".
     */
    public void parseJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return;
        }
        JSONObject jsonObject = FunJson.toJObject(jsonStr);
        if (jsonObject.has("amount")) {
            amount = jsonObject.optString("amount");
        }
        if (jsonObject.has("currency")) {
            currency = jsonObject.optString("currency");
        }
        if (jsonObject.has("desc")) {
            desc = jsonObject.optString("desc");
        }

        if (jsonObject.has("outter_pid")) {
            outProductId = jsonObject.optString("outter_pid");
        }

        if (jsonObject.has("product_id")) {
            productId = jsonObject.optString("product_id");
        }

    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        FPXProductData that = (FPXProductData) object;
        // Two products whose productId is null compare equal, so id-less products replace one
        // another in FPXData's list.
        return Objects.equals(productId, that.productId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productId);
    }

    @Override
    public String toString() {
        return "FPXProductData{" +
                "amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", desc='" + desc + '\'' +
                ", outProductId='" + outProductId + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
