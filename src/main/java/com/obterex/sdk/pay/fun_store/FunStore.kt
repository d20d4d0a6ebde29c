/*
 * Routes payment-store requests from the host through one process-wide instance and sends every
 * outcome back through a single callback set at init. initSdk stores that callback, asks the
 * server for a Config through ApiUtil and probes the wallet environment. callSdk then dispatches
 * on the "method" field on the main thread. Opening the store branches on config.payOpenMode:
 * "web_mod" picks a Custom Tab, in-app web view or external browser by payOpenChannel, while
 * "pop_mod" picks a pay type or shows a native store view. Each path reports an "openFunStore"
 * result and "bi" events, so initSdk must finish before store calls, since several paths read
 * config.
 */
package com.obterex.sdk.pay.fun_store

import android.text.TextUtils
import android.view.View
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.ExtUtils
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunViewManager
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.obterex.sdk.h5.H5Util
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.ApiUtil
import com.obterex.sdk.pay.fun_store.utils.Eagle
import com.obterex.sdk.pay.fun_store.views.CustomTabsHelper
import com.obterex.sdk.pay.fun_store.views.FunStoreView
import com.obterex.sdk.pay.fun_store.views.IIapView
import com.obterex.sdk.pay.fun_store.views.IapWebView
import org.json.JSONObject

/**
 * The only instance is built in the companion init, so get() returns the same object to every
 * caller, and its config, handler and wallet flag are shared.
 */
class FunStore private constructor() {
    companion object {
        @JvmStatic
        fun get(): FunStore {
            return sInstance
        }

        /**
         * callSdk compares the request's method string against these values; any other string is
         * ignored.
         */
        const val METHOD_OPEN = "openFunStore"
        const val METHOD_CLOSE = "cleanAllView"
        const val METHOD_PRODUCT = "getFunStoreProductInfo"
        //sdk call back
        const val TYPE_OPEN_STORE = "openFunStore"
        const val TYPE_GET_PRODUCTS = "getFunStoreProductInfo"
        const val TYPE_INIT = "init"
        const val TYPE_BI = "bi"
        const val TYPE_EAGLE = "eagle"

        //1=google，2=平台，3=网页支付，4=浏览器，5=页内自定义Tabs
        const val PAY_BROWSER = 4
        /**
         * defPayType() is compared against PAY_IAP and PAY_FUNSTORE in funStorePopWindow, and
         * payType in open results carries one of these codes.
         */
        const val PAY_CUSTOM_TABS = 5
        const val PAY_WEB = 3
        const val PAY_FUNSTORE = 2
        const val PAY_IAP = 1
        const val PAY_CANCEL = 0


        const val TAG = "[funStore]"
        private val sInstance: FunStore

        /**
         * Runs on first companion access, printing SdkInfo before the instance exists.
         */
        init {
            SdkInfo.print()
            sInstance = FunStore()
        }
    }

    /**
     * Wraps the four-argument callback so the host gets one JSONObject with code, message, type
     * and data keys; a null handler still installs a lambda that does nothing.
     */
    fun initSdk(configJson: JSONObject, handler: ((JSONObject) -> Unit)?) {
        initSdk(configJson) { code, message, type, data ->
            handler?.let {
                val sdkResult = JSONObject()
                sdkResult.put("code", code)
                sdkResult.put("message", message)
                sdkResult.put("type", type)
                sdkResult.put("data", data)
                it(sdkResult)
            }
        }
    }

    /**
     * Replaces any earlier handler. The init result arrives later in handleInitApiRet.
     * walletEnvReady stays false until the wallet check reports back.
     */
    fun initSdk(configJson: JSONObject, handler: ((Int, String, String, JSONObject) -> Unit)?) {
        FunLog.d("$TAG >> FunStore::initSdk > config: {1}", configJson)
        backHandler = handler
        ApiUtil.askInit(configJson, this::handleInitApiRet)
        WalletHelper.checkWalletEnv {
            walletEnvReady = it
        }
    }

    fun callSdk(msgJson: JSONObject) {
        val method = FunJson.optString(msgJson, "method")
        callSdk(method, msgJson)
    }

    /**
     * Work is posted to the main thread. A Throwable thrown synchronously by a branch is logged
     * and reported to Eagle with the raw message instead of reaching the host. Errors inside later
     * async callbacks are outside this try.
     */
    fun callSdk(method: String, msgJson: JSONObject) {
        ExtUtils.mainThread {
            try {
                FunLog.d("$TAG >> FunStore::callSdk > method: {1}, msgJson: {2}", method , msgJson)
                when (method) {
                    METHOD_OPEN -> openFunStore(msgJson)
                    METHOD_CLOSE -> closeAllView()
                    METHOD_PRODUCT -> getFunStoreProductInfo(msgJson)
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                FunLog.e("$TAG >> UBridge::callSdk > callSdk err", e)
                Eagle.callSdkFailed(msgJson.toString(), e)
            }
        }
    }

    /**
     * Null until initSdk runs; until then every result and bi event is dropped.
     */
    internal var backHandler: ((Int, String, String, JSONObject) -> Unit)? = null

    /**
     * Null until the first init response; afterwards it is replaced only by a successful response.
     */
    internal var config: Config? = null
    internal var walletEnvReady = false

    /**
     * A null config or a payOpenMode other than the two below matches no branch, so nothing opens
     * and no result is sent.
     */
    private fun openFunStore(payJson: JSONObject) {
        val payInfo = PayInfo.fromJson(payJson)
        when (config?.payOpenMode) {
            "web_mod" -> funStoreWebView(payInfo)
            "pop_mod" -> funStorePopWindow(payInfo)
        }
    }

    internal fun funStorePopWindow(payInfo: PayInfo) {
        ExtUtils.logI("FunStore::funStorePopWindow")
        // Example: defPayType() of 1 sends payType 1 with an empty openType and logs "google" with
        // no_reminder 1. Any value other than 1 or 2, including a null config, fetches product
        // info first.
        when (config?.defPayType()) {
            PAY_IAP -> {
                backOpenFunStoreRet(PAY_IAP, "", payInfo.productId)
                Eagle.payType(payInfo, PAY_IAP, true)
                val biJson = JSONObject()
                biJson.put("pay_method", "google")
                biJson.put("iap_product", payInfo.productId)
                biJson.put("order_id", payInfo.orderId)
                biJson.put("base_price", payInfo.iapPrice)
                biJson.put("base_price_1", payInfo.funStorePrice)
                biJson.put("no_reminder", 1)
                biReport("select_payment_method", biJson)
            }
            PAY_FUNSTORE -> {
                // Falls back to "external" when the config has no openType.
                val openType = config?.openType ?: "external"
                backOpenFunStoreRet(PAY_FUNSTORE, openType, payInfo.productId)
                Eagle.payType(payInfo, PAY_FUNSTORE, true)
                val biJson = JSONObject()
                biJson.put("pay_method", "obterex_store")
                biJson.put("iap_product", payInfo.productId)
                biJson.put("order_id", payInfo.orderId)
                biJson.put("base_price", payInfo.iapPrice)
                biJson.put("base_price_1", payInfo.funStorePrice)
                biJson.put("no_reminder", 1)
                biReport("select_payment_method", biJson)
            }
            else -> ApiUtil.askProductInfo(payInfo) { isSuccess, _, product, _ ->
                if (isSuccess) {
                    // On success the native store view is shown and no open result is sent yet. On
                    // failure it falls back to IAP, logging no_reminder 0 and false to Eagle
                    // instead of true.
                    val curActivity = FunSdk.getActivity()
                    FunStoreView.show(curActivity, product)
                } else {
                    backOpenFunStoreRet(PAY_IAP, "", product.productId)
                    Eagle.payType(product, PAY_IAP, false)
                    val biJson = JSONObject()
                    biJson.put("pay_method", "google")
                    biJson.put("iap_product", product.productId)
                    biJson.put("order_id", product.orderId)
                    biJson.put("base_price", product.iapPrice)
                    biJson.put("base_price_1", product.funStorePrice)
                    biJson.put("no_reminder", 0)
                    biReport("select_payment_method", biJson)
                }
            }
        }
    }

    private fun funStoreWebView(payInfo: PayInfo) {
        ExtUtils.logI("FunStore::funStoreWebView")
        // Not null here, because openFunStore only reaches this method after matching
        // config.payOpenMode.
        val config = config!!
        when (config.payOpenChannel) {
            "internal_cct" -> {
                // A Custom Tab needs a non-empty URL and device support. The result is reported
                // before the tab opens. JS events are passed with a null view, so commands that
                // act on a view do nothing here.
                if (!TextUtils.isEmpty(payInfo.openUrl) && CustomTabsHelper.isSupport(ExtUtils.sdkActivity(), config.isCCTDef)) {
                    backOpenFunStoreRet(PAY_CUSTOM_TABS, config.payOpenChannel, payInfo.productId)
                    Eagle.payType(payInfo, PAY_CUSTOM_TABS, false, config.payOpenChannel)
                    CustomTabsHelper.show(
                        ExtUtils.sdkActivity(),
                        payInfo,
                        config.customTabsColor,
                        config.isCCTDef
                    ) { cmd, data ->
                        handleJSEvents(cmd, data, payInfo, null)
                    }
                } else {
                    // A webModeFailType other than these two sends no open result, but the failure
                    // is still logged.
                    when (config.webModeFailType) {
                        "open_iap" -> backOpenFunStoreRet(PAY_IAP, config.payOpenChannel, payInfo.productId)
                        "open_pop_mod" -> funStorePopWindow(payInfo)
                    }
                    Eagle.showView(payInfo, openSuccess = true, isWeb = false)
                    val bi = JSONObject()
                    bi.put("type", "direct_purchase_fail")
                    bi.put("sdk_version", SdkInfo.sdkVersion())
                    bi.put("fail_reason", "not support")
                    bi.put("iap_product", payInfo.productId)
                    bi.put("base_price", payInfo.iapPrice)
                    bi.put("order_id", payInfo.orderId)
                    biReport("payment_tripartite", bi)
                }
            }
            "internal_webview" -> {
                // One handler serves both precondition checks below and failures reported by
                // IapWebView itself, so all three fall back the same way.
                val errHandler = { failReason: String? ->
                    when (config.webModeFailType) {
                        "open_iap" -> backOpenFunStoreRet(PAY_IAP, config.payOpenChannel, payInfo.productId)
                        "open_pop_mod" -> funStorePopWindow(payInfo)
                    }
                    Eagle.showView(payInfo, openSuccess = true, isWeb = false)
                    val bi = JSONObject()
                    bi.put("type", "direct_purchase_fail")
                    bi.put("sdk_version", SdkInfo.sdkVersion())
                    bi.put("fail_reason", failReason)
                    bi.put("iap_product", payInfo.productId)
                    bi.put("base_price", payInfo.iapPrice)
                    bi.put("order_id", payInfo.orderId)
                    biReport("payment_tripartite", bi)
                }
                // Checks run in order. An empty URL fails first. Otherwise, any display type other
                // than "all" needs the wallet probe to have reported ready, and the fail reason
                // then includes that type.
                if (TextUtils.isEmpty(payInfo.openUrl)) {
                    errHandler.invoke("openUrl is empty")
                } else if (config.methodsDisplayType != "all" && !walletEnvReady) {
                    errHandler.invoke("Google wallet env not support and web_payment_methods_display_type:${config.methodsDisplayType}")
                } else {
                    IapWebView.show(ExtUtils.sdkActivity(), payInfo, errHandler)
                }
            }
            "external_browser" -> {
                // The browser result is reported before the open attempt is known; the callback
                // below only sends analytics.
                backOpenFunStoreRet(PAY_BROWSER, config.payOpenChannel, payInfo.productId)
                Eagle.payType(payInfo, PAY_BROWSER, false, config.payOpenChannel)
                H5Util.openBrowser(
                    ExtUtils.sdkActivity(), payInfo.openUrl
                ) { isSucc, failReason ->
                    val bi = JSONObject()
                    bi.put("sdk_version", SdkInfo.sdkVersion())
                    bi.put("order_id", payInfo.orderId)
                    bi.put("iap_product", payInfo.productId)
                    bi.put("base_price", payInfo.iapPrice)
                    // Success logs page details and orientation; failure logs only the reason.
                    if (isSucc) {
                        bi.put("type", "direct_purchase_call")
                        bi.put("pay_open_method", config.payOpenChannel)
                        bi.put("page_url", payInfo.openUrl)
                        bi.put("page_type", "browser")
                        bi.put("screen_orientation", if (ExtUtils.isVerScreen()) "vertical" else "horizontal")
                    } else {
                        bi.put("type", "direct_purchase_fail")
                        bi.put("fail_reason", failReason)
                    }
                    biReport("payment_tripartite", bi)
                }
            }
        }
    }

    private fun getFunStoreProductInfo(payJson: JSONObject) {
        val payInfo = PayInfo.fromJson(payJson)
        // The raw product data is forwarded with code 1 on success or 0 on failure; the product
        // object itself is not used.
        ApiUtil.askProductInfo(payInfo) { isSuccess, errorMsg, _, productsData ->
            backHandler?.invoke(if (isSuccess) 1 else 0, errorMsg, TYPE_GET_PRODUCTS, productsData)
        }
    }

    private fun closeAllView() {
        // Closes every view registered under this SDK's name.
        FunViewManager.closeAllView(SdkInfo.name())
    }

    private fun handleInitApiRet(isSuccess: Boolean, errMsg: String, config: Config, data: JSONObject) {
        // A failed response still installs its config when none exists yet, so config is non-null
        // after the first response. Later failures keep the earlier config.
        if (isSuccess || this.config == null) {
            this.config = config
            // bi report
            val biJson = JSONObject()
            biJson.put("type", "cct_check")
            biJson.put("is_support", CustomTabsHelper.isSupport(ExtUtils.sdkActivity(), config.isCCTDef))
            biReport("payment_tripartite", biJson)
            //do preload
            val preload = this.config?.preload
            if (preload?.enabled == true && !TextUtils.isEmpty(preload.url)) {
                // The delay is in seconds, so a delay of 3 schedules the preload after 3000 ms on
                // the UI thread.
                ThreadUtil.runOnUI(preload.delay * 1000L) {
                    CustomTabsHelper.preload(ExtUtils.sdkActivity().application, preload.url!!, config.isCCTDef)
                }
            }
        }
        // The init result is sent whether or not the config was applied.
        backHandler?.invoke(if (isSuccess) 1 else 0, errMsg, TYPE_INIT, data)
    }

    internal fun backOpenFunStoreRet(payType: Int, openType: String, productId: String) {
        // An open result always carries code 1 and "ok"; failures are told apart only by payType
        // and openType.
        backHandler?.invoke(1, "ok", TYPE_OPEN_STORE, JSONObject().apply {
            put("payType", payType)
            put("openType", openType)
            put("productId", productId)
        })
    }

    internal fun biReport(event: String, biJson: JSONObject) {
        // Adds the event name to the caller's object before sending it as a "bi" result.
        FunJson.put(biJson, "event", event)
        backHandler?.invoke(1, "ok", TYPE_BI, biJson)
    }

    /**
     * View commands use safe calls, so when the view is null, as with Custom Tabs, they are
     * skipped. Only the payment commands still act.
     */
    internal fun handleJSEvents(cmd: String?, data: String?, payInfo: PayInfo, v: IIapView?) {
        when (cmd) {
            "close_webview" -> v?.closeCurrentView()
            "show_webview_close" -> v?.setCloseVisibility(View.VISIBLE)
            "hide_webview_close" -> v?.setCloseVisibility(View.GONE)
            "close_loading" -> v?.hideLoading()
            "pay_success" -> {
                v?.closeCurrentView()
                handlePaySuccess(payInfo)
            }
            "sdk_process" -> {
                v?.closeCurrentView()
                val store = get()
                // Throws if config is null. Any other fail type only closes the view.
                when (store.config!!.webModeFailType) {
                    "open_iap" -> {
                        // openType is always "internal_webview" here, while Eagle receives the
                        // configured channel.
                        store.backOpenFunStoreRet(PAY_IAP, "internal_webview", payInfo.productId)
                        Eagle.payType(payInfo, PAY_IAP, false, store.config!!.payOpenChannel)
                    }
                    "open_pop_mod" -> store.funStorePopWindow(payInfo)
                }
            }
            "open_browser" -> {
                v?.closeCurrentView()
                // The data is read as JSON, and its "url" field is opened in the external browser.
                val jsonData = FunJson.toJObject(data)
                H5Util.openBrowser(ExtUtils.sdkActivity(), jsonData.optString("url"))
            }
            else -> {
                ExtUtils.logW("$TAG >> IapWebView::handleJSEvents > unknow event: $cmd")
            }
        }
    }

    private fun handlePaySuccess(payInfo: PayInfo) {
        // Throws if config is null. A paid web purchase is reported as PAY_WEB with the configured
        // channel as openType.
        val config = config!!
        backOpenFunStoreRet(PAY_WEB, config.payOpenChannel, payInfo.productId)
    }
}
