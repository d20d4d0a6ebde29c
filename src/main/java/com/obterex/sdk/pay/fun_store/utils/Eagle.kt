/*
 * Builds analytics events for the store flow as JSON objects and hands each one to the host
 * through FunStore's back handler. Every public method fills its own fields, then sendEagle stamps
 * the event name, a fixed tag, the process-wide trace id and the SDK version onto that same object
 * before dispatch. Nothing is queued, so when FunStore has no handler the event is dropped.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import org.json.JSONObject
import java.util.UUID

object Eagle {

    /**
     * Created once when the object is first used, so every event sent during one process run
     * carries the same id and can be grouped together.
     */
    private val traceId = UUID.randomUUID().toString()

    fun initApi(
        success: Boolean,
        errCode: Int,
        errMsg: String,
        url: String,
        enable: String? = null,
        openType: String? = null,
        openMode: String? = null,
        openChannel: String? = null
    ) {
        // Null optional arguments are stored as empty strings so these four keys exist in every
        // init event; error code and message are added only when success is false.
        val data = JSONObject()
        data.put("url", url)
        data.put("enable", enable ?: "")
        data.put("openType", openType ?: "")
        data.put("openMode", openMode ?: "")
        data.put("openChannel", openChannel ?: "")
        if (success) {
            data.put("status", "success")
        } else {
            data.put("status", "fail")
            data.put("error_code", errCode)
            data.put("error_message", errMsg)
        }
        sendEagle("funstore_init", data)
    }

    fun showView(payInfo: PayInfo, isWeb: Boolean = false, openSuccess: Boolean = true) {
        val data = JSONObject()
        data.put("product_id", payInfo.productId)//字符串（商品id）
        data.put("order_id", payInfo.orderId)//字符串（订单id）
        data.put("display_price_1", payInfo.iapPrice)//字符串（gp/appstore价格）
        data.put("display_price_2", payInfo.funStorePrice)//字符串（funstore价格）
        data.put("display_price_2", payInfo.funStorePrice)//字符串（funstore价格）
        if (isWeb) {
            data.put("open_mode", "web")//字符串（pop：半弹框；web：网页）
        } else {
            data.put("open_mode", "pop")//字符串（pop：半弹框；web：网页）
        }
        // openSuccess defaults to true, so callers pass it only to report a view that failed to
        // open; no error details are attached in either case.
        if (openSuccess) {
            data.put("status", "success")
        } else {
            data.put("status", "fail")
        }
        sendEagle("funstore_show", data)
    }

    fun payType(payInfo: PayInfo, payType: Int, dontTips: Boolean = false, openChannel: String = "") {
        val data = JSONObject()
        data.put("product_id", payInfo.productId)//字符串（商品id）
        data.put("order_id", payInfo.orderId)//字符串（订单id）
        data.put("display_price_1", payInfo.iapPrice)//字符串（gp/appstore价格）
        data.put("display_price_2", payInfo.funStorePrice)//字符串（funstore价格）
        data.put("pay_type", payType)
        data.put("openChannel", openChannel)
        data.put("not_show_again", dontTips)
        sendEagle("funstore_pay_type", data)
    }

    fun productInfoApi(success: Boolean, errCode: Int, errMsg: String, url: String, payInfo: PayInfo) {
        val data = JSONObject()
        data.put("url", url)
        data.put("product_id", payInfo.productId)//字符串（商品id）
        data.put("order_id", payInfo.orderId)//字符串（订单id）
        data.put("display_price_1", payInfo.iapPrice)//字符串（gp/appstore价格）
        data.put("display_price_2", payInfo.funStorePrice)//字符串（funstore价格）
        if (success) {
            data.put("status", "success")
        } else {
            data.put("status", "fail")
            data.put("error_code", errCode)
            data.put("error_message", errMsg)
        }
        sendEagle("funstore_product_info", data)
    }

    fun downloadImageFail(key: String, url: String) {
        val data = JSONObject()
        // Key and URL are joined with a double bar into the single url field, e.g. key banner and
        // URL a.png give banner||a.png.
        data.put("url", "$key||${url}")
        sendEagle("funstore_download_image", data)
    }

    fun callSdkFailed(dataJson: String?, e: Throwable) {
        // Any error while building or sending this report is swallowed; a null dataJson is stored
        // as the text null by Kotlin's nullable toString.
        try {
            val data = JSONObject()
            data.put("data", dataJson.toString())
            data.put("throwable", e.stackTraceToString())
            sendEagle("funstore_call_sdk_failed", data)
        } catch (_: Throwable) {
        }
    }

    private fun sendEagle(event: String, dataJo: JSONObject) {
        FunJson.put(dataJo, "event", event)
        FunJson.put(dataJo, "bi_tag", "eagle")
        FunJson.put(dataJo, "trace_id", traceId)
        FunJson.put(dataJo, "lib_version", SdkInfo.sdkVersion())
        // The handler receives code 1, message ok, the channel name eagle and the finished
        // payload; the ?. skips dispatch when FunStore has no handler set.
        FunStore.get().backHandler?.invoke(1, "ok", "eagle", dataJo)
    }
}
