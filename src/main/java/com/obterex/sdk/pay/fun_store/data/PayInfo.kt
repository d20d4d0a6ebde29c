/*
 * A purchase offer parsed from a message JSON, plus display fields for the other store that are
 * set later. Because those fields sit in the class body, they are left out of equals, hashCode,
 * toString and copy.
 */
package com.obterex.sdk.pay.fun_store.data

import com.`milavia`.sdk.base.utils.FunJson
import org.json.JSONObject

data class PayInfo(
    val productId: String,
    val iapPrice: String,
    val orderId: String,
    val openUrl: String,
    private val extend: JSONObject,
) {

    companion object {
        /**
         * Reads every field by its JSON key through FunJson, taking the price from display_price
         * and the link from url.
         */
        fun fromJson(msgJson: JSONObject): PayInfo {
            return PayInfo(
                productId = FunJson.optString(msgJson, "product_id"),
                iapPrice = FunJson.optString(msgJson, "display_price"),
                orderId = FunJson.optString(msgJson, "order_id"),
                openUrl = FunJson.optString(msgJson, "url"),
                extend = FunJson.optJObject(msgJson, "extend")
            )
        }
    }

    /**
     * 其他三方支付价格
     */
    var funStorePrice: String? = null

    var funStoreLine1: String? = null
    var funStoreLine1Style: String? = null

    var funStoreLine2: String? = null
    var funStoreLine2Style: String? = null

    /**
     * Hands out a FunJson clone rather than the private extend object itself.
     */
    val extendJson: JSONObject
        get() = FunJson.clone(extend)


}
