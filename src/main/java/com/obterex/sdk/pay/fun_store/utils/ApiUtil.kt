/*
 * Sends the store's two HTTP calls: an init request that builds a Config, and a product request
 * that fills price and text fields on a PayInfo. askInit reads its inputs from a caller JSON
 * object and posts them to the init path on base_url, with backup domains and retries, and it
 * hands a Config to its callback on success and on failure. askProductInfo returns early unless
 * FunStore.get().config is set, and it takes the base URL, identity fields and backup domains from
 * that config. Each response path calls the handler first, then reports the outcome to Eagle and
 * to FunStore.get().biReport under a fixed event name.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunRequestBody
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.data.Preload
import com.obterex.sdk.pay.fun_store.data.UIRes
import org.json.JSONObject
import java.util.Locale

/**
 * Holds only constants, so every request's inputs come from arguments or FunStore, and results
 * leave only through the handler lambdas.
 */
object ApiUtil {
    const val API_INIT = "/api/direct/init"
    const val API_PRODUCT = "/api/direct/product"
    /**
     * Sent as sdk_version in both request bodies.
     */
    const val API_SDK_VERSION = "2.0.0"

    /**
     * The handler gets success only when the response code is 0, along with the response message,
     * a Config and the response data object; on transport failure it gets false and an empty
     * JSONObject.
     */
    fun askInit(config: JSONObject, handler: (success: Boolean, message: String, config: Config, data: JSONObject) -> Unit) {
        val baseUrl = FunJson.optString(config, "base_url")

        val isLandscape = FunSizeAdapter.isLandscape()
        val gameProject = FunJson.optString(config, "game_project")

        val source = FunJson.optString(config, "source", "android_fpstore")
        val openId = FunJson.optString(config, "openid")
        val uid = FunJson.optLong(config, "uid")
        val accountId = FunJson.optString(config, "account_id")
        // lang defaults to the locale language and also sets up FunLanguageUtils before the
        // request; runCatching discards any exception from that setup, so a failure there does not
        // stop the request.
        val lang = FunJson.optString(config, "lang", FunLanguageUtils.getLocaleLang())
        runCatching {
            FunLanguageUtils.setAPPGlobal(true)
            FunLanguageUtils.init(FunSdk.getActivity(), lang)
        }
        // Read with a null default so that a missing value falls back to the default locale's
        // country below.
        val deviceCountry = FunJson.optString(config, "device_country", null)
        // Identity, device and SDK fields are added to the caller's extend object; JSONObject.put
        // replaces any same-named keys already in it.
        val extend = FunJson.optJObject(config, "extend").apply {
            put("game_project", gameProject)
            put("source", source)
            put("openid", openId)
            put("uid", uid)
            put("account_id", accountId)
            put("city_level", FunJson.optInt(config, "city_level"))
            put("device_country", deviceCountry ?: Locale.getDefault().country)
            put("register_ip", FunJson.optString(config, "register_ip"))
            put("server", FunJson.optInt(config, "server"))
            put("lang", lang)
            // Orientation is sent as 1 for landscape and 2 otherwise.
            put("orientation", if (isLandscape) 1 else 2)
            put("sdk_version", API_SDK_VERSION)
        }
        val backupDomains: Array<String> =
            FunJson.toArray(FunJson.optJArray(config, "backup_domains", null), arrayOf<String>())
        // Each backup domain gets the init path appended, so a domain D becomes D +
        // "/api/direct/init", and these are tried as alternatives to the main URL.
        val backupUrls = backupDomains.map { it + API_INIT }.toTypedArray()
        // This request sets retryCount 3 and retryIntervalMs 500; the product request sets
        // neither.
        FunHttpHelper.send(
            FunRequest.Builder()
                .url("$baseUrl$API_INIT")
                .backupUrls(*backupUrls)
                .post(FunRequestBody.createJsonBody(extend.toString()))
                .retryCount(3)
                .retryIntervalMs(500)
                .build(),
            object : FunCallback {
                override fun onResponse(resp: FunResponse) {
                    FunLog.d("[funStore] >> ApiUtil::askInit > {1}", resp)
                    val bodyJson = resp.bodyJson()
                    FunLog.d("[funStore] >> ApiUtil::askInit > bodyJson: {1}", bodyJson)
                    // A body without code reads as -1, which counts as failure in the handler and
                    // in both reports.
                    val code = FunJson.optInt(bodyJson, "code", -1)
                    val msg = FunJson.optString(bodyJson, "message")
                    val data = FunJson.optJObject(bodyJson, "data")
                    val images = FunJson.optJObject(data, "images")
                    val primaryColor = FunJson.optInt(data, "primary_color")
                    val status = FunJson.optString(data, "status")
                    val isMJ = FunJson.optInt(data, "is_mj") == 1
                    val payOpenMode = FunJson.optString(data, "pay_open_mode", "pop_mod")
                    val payOpenChannel = FunJson.optString(data, "pay_open_channel")
                    val payOpenMethod = FunJson.optString(data, "pay_open_method")
                    val webModFailureType = FunJson.optString(data, "web_mod_failure_type")
                    val cctTabColor = FunJson.optString(data, "cct_tab_color", null)
                    val webPaymentMethodsDisplayType =
                        FunJson.optString(data, "web_payment_methods_display_type", null)
                    // The store counts as open only when the code is 0 and data.status is exactly
                    // "open"; code 0 with status "closed" gives false.
                    val isOpen = code == 0 && status == "open"
                    val popupMsg = FunJson.optString(data, "popup_msg")
                    val openType = FunJson.optString(data, "open_type")
                    // no_longer_tip is scaled by 1000, so 86400 becomes 86,400,000.
                    val noLongerTipInterval = FunJson.optLong(data, "no_longer_tip") * 1000
                    val noLongerTipLang = FunJson.optString(data, "no_longer_tip_lang")
                    val noLongerTipPopupLang = FunJson.optString(data, "no_longer_tip_popup_lang")
                    val uiRes = UIRes(images, primaryColor, isLandscape, isMJ)
                    val preloadData = FunJson.optJObject(data, "preload", null)
                    // A Preload is built only when a preload object exists and its enabled flag is
                    // true, with delay defaulting to 5 when absent; otherwise preload stays null.
                    val preload = if (preloadData != null && FunJson.optBool(preloadData, "enabled")) {
                        Preload(
                            true,
                            FunJson.optString(preloadData, "url"),
                            FunJson.optInt(preloadData, "delay", 5)
                        )
                    } else {
                        null
                    }
                    // The full constructor is used here; the failure path builds Config from only
                    // the seven caller-side values.
                    val cfg = Config(
                        baseUrl,
                        gameProject,
                        source!!, openId, uid, accountId, lang!!, isOpen,
                        popupMsg, openType, primaryColor, noLongerTipInterval, noLongerTipLang, noLongerTipPopupLang,
                        payOpenMode!!, payOpenChannel, payOpenMethod, webModFailureType,
                        uiRes, cctTabColor, webPaymentMethodsDisplayType, preload
                    ).also {
                        it.setStoreName(FunJson.optString(data, "store_name"))
                        it.setBackupDomains(backupDomains)
                        // Only when remote don't-tips is on is a cached record compared against
                        // the new dontTipsInterval; for example, a cache saved with 3,600,000
                        // against a new 7,200,000 is cleared. When it is off,
                        // onlyClearOnceDontTipsCache runs instead.
                        if (it.hasRemoteDontTips()) {
                            it.dontTipsCache()?.let { cache ->
                                val cacheObj = FunJson.toJObject(cache)
                                // 远程的间隔变了, 本地的缓存失效
                                if (it.dontTipsInterval != FunJson.optLong(cacheObj, "interval")) {
                                    it.clearDontTipsCache()
                                }
                            }
                        } else {
                            it.onlyClearOnceDontTipsCache()
                        }
                    }
                    // The handler runs before both reports and receives the Config even when the
                    // code is non-zero, so it still carries the base URL and backup domains.
                    handler(code == 0, msg, cfg, data)

                    // bi上报
                    Eagle.initApi(
                        code == 0,
                        code,
                        "200 | ${resp.bodyString()}",
                        resp.url(),
                        status,
                        cfg.openType,
                        payOpenMode,
                        payOpenChannel
                    )
                    // In this branch http_code is fixed at 200, because the HTTP call succeeded;
                    // the server's own result goes in error_code.
                    FunStore.get().biReport(
                        "funstore_init",
                        JSONObject().apply {
                            put("status", if (code == 0) "success" else "fail")
                            put("http_code", 200)
                            put("error_code", code)
                            put("error_message", msg)
                            put("url", resp.url())
                        })
                }

                // On transport failure, the exception's httpInfo serves as the handler message,
                // the Eagle message and the BI error_message.
                override fun onFailure(ex: FunHttpException) {
                    FunLog.e("[funStore] >> ApiUtil::askInit > fail: {1}", ex.httpInfo())
                    // The short constructor leaves out every server-derived field, but backup
                    // domains are still stored so later product requests can use them.
                    val cfg = Config(
                        baseUrl,
                        gameProject,
                        source!!, openId, uid, accountId, lang!!
                    ).apply {
                        this.setBackupDomains(backupDomains)
                    }
                    handler(false, ex.httpInfo(), cfg, JSONObject())
                    // -1 marks a failure with no server code, both here and in the error_code of
                    // the biReport event.
                    Eagle.initApi(false, -1, ex.httpInfo(), ex.url())
                    FunStore.get().biReport(
                        "funstore_init",
                        JSONObject().apply {
                            put("status", "fail")
                            put("http_code", ex.httpCode())
                            put("error_code", -1)
                            put("error_message", ex.httpInfo())
                            put("url", ex.url())
                        })
                }
            }
        )
    }

    /**
     * Needs FunStore.get().config; when it is null, the handler and Eagle get "config is null"
     * with an empty URL, and no request is sent.
     */
    fun askProductInfo(payInfo: PayInfo, handler: (success: Boolean, message: String, payInfo: PayInfo, payData: JSONObject) -> Unit) {
        val config = FunStore.get().config
        if (config == null) {
            handler(false, "config is null", payInfo, JSONObject())
            Eagle.productInfoApi(false, -1, "config is null", "", payInfo)
            return
        }

        // Identity fields and product_id are written into the object returned by
        // payInfo.extendJson, overwriting any same-named keys it already holds.
        val extendJson = payInfo.extendJson.apply {
            put("game_project", config.project)
            put("source", config.source)
            put("openid", config.openId)
            put("uid", config.uid)
            put("account_id", config.accountId)
            put("lang", config.lang)
            put("product_id", payInfo.productId)
            put("sdk_version", API_SDK_VERSION)
        }

        // Backup URLs come from the domains stored on the Config by askInit, with the product path
        // appended to each.
        val backupUrls = config.getBackupDomains().map { it + API_PRODUCT }.toTypedArray()
        // Unlike init, this request sets toUIThread and leaves the retry count and interval unset.
        FunHttpHelper.send(
            FunRequest.Builder()
                .url(config.baseUrl + API_PRODUCT)
                .backupUrls(*backupUrls)
                .post(FunRequestBody.createJsonBody(extendJson.toString()))
                .toUIThread()
                .build(),
            object : FunCallback {
                override fun onResponse(resp: FunResponse) {
                    FunLog.d("[funStore] >> ApiUtil::askProductInfo > {1}", resp)
                    val bodyJson = resp.bodyJson()
                    FunLog.d("[funStore] >> ApiUtil::askProductInfo > bodyJson: {1}", bodyJson)
                    val code = FunJson.optInt(bodyJson, "code", -1)
                    val msg = FunJson.optString(bodyJson, "message")
                    val data = FunJson.optJObject(bodyJson, "data")
                    val langContent = FunJson.optJObject(data, "lang_contents")

                    // The display fields are copied onto payInfo before the handler runs, whatever
                    // the code, so a failing response still overwrites them from its data object.
                    payInfo.funStorePrice = FunJson.optString(data, "display_price")
                    payInfo.funStoreLine1 = FunJson.optString(langContent, "content_1")
                    payInfo.funStoreLine1Style = FunJson.optString(langContent, "content_1_style")
                    payInfo.funStoreLine2 = FunJson.optString(langContent, "content_2")
                    payInfo.funStoreLine2Style = FunJson.optString(langContent, "content_2_style")

                    // The same payInfo instance is passed back, now carrying the fields set above,
                    // together with the raw data object.
                    handler(code == 0, msg, payInfo, data)
                    // The Eagle message is prefixed "200 | " followed by the raw body, matching
                    // the format used for init.
                    Eagle.productInfoApi(
                        code == 0,
                        code,
                        "200 | ${resp.bodyString()}",
                        resp.url(),
                        payInfo
                    )
                    FunStore.get().biReport(
                        "funstore_product_info",
                        JSONObject().apply {
                            put("status", if (code == 0) "success" else "fail")
                            put("http_code", 200)
                            put("error_code", code)
                            put("error_message", msg)
                            put("url", resp.url())
                        })
                }

                // Failure leaves the funStore fields on payInfo untouched and passes an empty
                // payData object to the handler.
                override fun onFailure(ex: FunHttpException) {
                    FunLog.e("[funStore] >> ApiUtil::askProductInfo > fail: {1}", ex.httpInfo())
                    handler(false, ex.httpInfo(), payInfo, JSONObject())
                    Eagle.productInfoApi(false, -1, ex.httpInfo(), ex.url(), payInfo)
                    FunStore.get().biReport(
                        "funstore_product_info",
                        JSONObject().apply {
                            put("status", "fail")
                            put("http_code", ex.httpCode())
                            put("error_code", -1)
                            put("error_message", ex.httpInfo())
                            put("url", ex.url())
                        })
                }
            }
        )
    }
}
