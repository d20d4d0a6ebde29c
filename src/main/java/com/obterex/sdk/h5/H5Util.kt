/*
 * Sets up Android WebViews for an H5 SDK. It creates the view, adds safe-area query parameters to
 * http URLs before loading them, and installs a WebViewClient that logs each callback and hands it
 * to the caller's FunH5SDK.FunWebViewClient. Navigation is first matched against the fp_ path
 * protocols, which either open an external browser or turn query parameters into onJavaScriptCall
 * invocations. Only URLs that match none of them reach the client's own override and then the
 * WebView default. Requests whose URL contains FONT_TOKEN are answered from the app's assets.
 */
package com.obterex.sdk.h5

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.ExtUtils
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.widget.fun_view.FunWebView

import org.json.JSONObject

/**
 * 【Util类】
 *  通用方法调用等
 *
 */
object H5Util {
    const val TAG = "[H5Util]"

    @JvmStatic
    fun create(context: Context?) = FunWebView(context ?: FunSdk.getActivity())

    @JvmStatic
    fun loadUrl(webView: WebView?, url: String) {
        // A null webView makes this a no-op; the URL always passes through addCommonParams first.
        webView?.loadUrl(addCommonParams(url))
    }

    /** 设置WebView通用事件监听 */
    @JvmStatic
    fun setWebClient(webView: WebView?, client: FunH5SDK.FunWebViewClient) {
        // Replaces any client set earlier on this view, so later calls here overwrite each other's
        // listener.
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                FunLog.d("[H5Util] >> H5Util::setWebClient > onPageStarted: {1}", url)
                client.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                FunLog.v("[H5Util] >> H5Util::setWebClient > onPageFinished: {1}", url)
                client.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                FunLog.w("[H5Util] >> H5Util::setWebClient > onReceivedError: {1}|{2}", description, failingUrl)
                client.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                val reqUrl = request?.url
                FunLog.w("[H5Util] >> H5Util::setWebClient > onReceivedHttpError: {1}", reqUrl)
                // Exceptions thrown by the client are caught and logged here and in the SSL
                // callback, but they propagate from the other forwarded callbacks.
                try {
                    client.onReceivedHttpError(view, request, errorResponse)
                } catch (e: Throwable) {
                    FunLog.e("[H5Util] >> H5Util::setWebClient > onReceivedHttpError", e)
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                FunLog.w("[H5Util] >> H5Util::setWebClient > onReceivedSslError: {1}", error)
                try {
                    // The handler goes to the client untouched and super is never called, so
                    // proceeding or cancelling is left entirely to the client.
                    client.onReceivedSslError(view, handler, error)
                } catch (e: Throwable) {
                    FunLog.e("[H5Util] >> H5Util::setWebClient > onReceivedSslError", e)
                }
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                // Per the WebView contract, returning true tells the system the app handled the
                // render crash, and false lets the app be terminated.
                return client.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {//老版本
                FunLog.d("[H5Util] >> H5Util::setWebClient > shouldOverrideUrlLoading: {1}", url)
                // The legacy path passes a null Uri, so overrideUrlLoading parses the string
                // itself; protocol URLs are consumed before the client sees them.
                if (overrideUrlLoading(client, null, url)) {
                    return true
                }
                // 客户端override
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {//新版本
                FunLog.v("[H5Util] >> H5Util::setWebClient > shouldOverrideUrlLoading: {1}", request?.url)
                val uri = request?.url
                // With a null request URL the protocol check is skipped and the decision goes
                // straight to the client.
                if (uri != null && overrideUrlLoading(client, uri, uri.toString())) {
                    return true
                }
                // 客户端override
                if (client.shouldOverrideUrlLoading(view, request)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                try {
                    if (!url.isNullOrEmpty() && url.contains(FONT_TOKEN)) {
                        //忽略其他路径，以android_asset_font/为起始的为特定file路径
                        val subUrl = url.substring(url.indexOf(FONT_TOKEN) + FONT_TOKEN.length)
                        val inputStream = view?.context?.assets?.open(subUrl)
                        // If opening the asset throws, the catch logs it and the request falls
                        // through to the default loader.
                        return WebResourceResponse(FONT_MIME_TYPE, "UTF8", inputStream)
                    }
                } catch (e: Throwable) {
                    FunLog.e("[H5Util] >> H5Util::setWebClient > shouldInterceptRequest", e)
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val url = request?.url?.toString()
                // Same asset lookup as the legacy overload; only the try scope differs, and the
                // outcome is the same.
                if (!url.isNullOrEmpty() && url.contains(FONT_TOKEN)) {
                    try {
                        //忽略其他路径，以android_asset_font/为起始的为特定file路径
                        val subUrl = url.substring(url.indexOf(FONT_TOKEN) + FONT_TOKEN.length)
                        val inputStream = view?.context?.assets?.open(subUrl)
                        return WebResourceResponse(FONT_MIME_TYPE, "UTF8", inputStream)
                    } catch (e: Throwable) {
                        FunLog.e("[H5Util] >> H5Util::setWebClient > shouldInterceptRequest", e)
                    }
                }

                return super.shouldInterceptRequest(view, request)
            }

        }
    }

    /** 默认空实现, 仅打印JS调用 */
    open class FunWebClient : FunH5SDK.FunWebViewClient {
        /**
         * Base class with no-op callbacks; its false returns let navigation proceed and leave
         * render-process crashes unhandled.
         */
        override fun onJavaScriptCall(funcName: String?, params: Map<String, String>?) {
            ExtUtils.logD("H5Util::FunWebClient > onJavaScriptCall, func:$funcName, params:$params")
        }

        override fun onPageFinished(view: WebView?, url: String?) {}

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?) = false

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = false

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = false
    }

    private fun overrideUrlLoading(client: FunH5SDK.FunWebViewClient, uri: Uri?, url: String?): Boolean {
        // The Uri comes from uri if given, otherwise from parsing url; a missing Uri or path, or
        // an unmatched path (the else branch's null), ends as false.
        return ((uri ?: if (url != null) Uri.parse(url) else null)?.takeIf { it.path != null })?.let { loadUri ->
            val urlPath = loadUri.path
            when {
                // navigationTo协议跳转系统浏览器
                urlPath!!.contains("/fp_systemBrowser") -> {
                    val fpUrl = loadUri.getQueryParameter("fp_url")
                    // Navigation is consumed even if fp_url is absent or no browser starts,
                    // because openBrowser catches the failure itself.
                    openBrowser(FunSdk.getActivity(), fpUrl)
                    true
                }
                urlPath.contains("/fp_commonProtocol_encode") -> {
                    //判断后缀 /fp_commonProtocol/config?fp_data=xxxxx
                    val paramNames = loadUri.queryParameterNames
                    val params = mutableMapOf<String, String>()
                    for (paramName in paramNames) {
                        if (paramName == "fp_data") {
                            val queryJsonString = loadUri.getQueryParameter(paramName)
                            // Each key of the fp_data JSON is flattened into params, where it
                            // shares space with plain query names. For example,
                            // ?fp_data={"a":"1"}&b=2 gives commonCallBack with {a=1, b=2}; a
                            // repeated key keeps whichever is written last.
                            val jsonParams: JSONObject = FunJson.toJObject(queryJsonString)
                            jsonParams.keys().forEach { jsonKey ->
                                params[jsonKey] = jsonParams.optString(jsonKey)
                            }
                        } else {
                            params[paramName] = loadUri.getQueryParameter(paramName) ?: ""
                        }
                    }
                    client.onJavaScriptCall("commonCallBack", params)
                    return@let true
                }
                urlPath.contains("/fp_commonProtocol") -> {
                    //判断后缀 /fp_commonProtocol/config?fp_func=fp_func1&key1=val1&key2=val2
                    val paramNames = loadUri.queryParameterNames
                    // Stays "undefined" when fp_func is absent; fp_func itself is never copied
                    // into params. For example, fp_func=fp_func1&key1=val1 gives
                    // onJavaScriptCall("fp_func1", {key1=val1}).
                    var funcName = "undefined"
                    val params = mutableMapOf<String, String>()
                    for (paramName in paramNames) {
                        if (paramName == "fp_func") {
                            funcName = loadUri.getQueryParameter(paramName) ?: ""
                        } else {
                            params[paramName] = loadUri.getQueryParameter(paramName) ?: ""
                        }
                    }
                    client.onJavaScriptCall(funcName, params)
                    return@let true
                }
                else -> null
            }
        } ?: false
    }

    /** 启动浏览器 */
    @JvmStatic
    fun openBrowser(context: Context, url: String?, error:((Boolean, String?)->Unit)? = null) {
        FunLog.d("[H5Util] >> H5Util::openBrowser > url: {1}", url)
        try {
            val intent = Intent(Intent.ACTION_VIEW, if (url != null) Uri.parse(url) else null)
            // NEW_TASK is required when context is not an Activity, such as the application
            // context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            // The callback gets (true, "ok") on success, or (false, exception message) when
            // startActivity throws, for example when no app handles the URL.
            error?.invoke(true, "ok")
        } catch (e: Throwable) {
            FunLog.w("[H5Util] >> H5Util::openBrowser > startActivity fail", e)
            error?.invoke(false, e.message)
        }
    }

    /**
     * The trailing slash keeps it out of the extracted asset path, so the remainder is relative to
     * the assets root.
     */
    const val FONT_TOKEN = "android_asset_font/"//注意结尾'/'
    const val FONT_MIME_TYPE = "application/octet-stream"

    @JvmStatic
    fun addCommonParams(url: String): String {
        // Only URLs starting with "http" (including https) are changed; anything else, such as
        // file URLs, is returned unchanged.
        if (url.startsWith("http")) {
            val space = (14 * ScreenUtils.calculateScale(intArrayOf(1280, 720))).toInt()
            val sb = StringBuilder(url)
            if (url.contains("?")) sb.append('&')
            else sb.append('?')
            sb.append("topSafe=${ScreenUtils.getMaxNotchWidth() + space}").append('&')
                .append("bottomSafe=0")
            return sb.toString()
        }
        return url
    }

    init {
        // Runs once, when the H5Util object is first accessed, so the version line is logged
        // before the first H5 call.
        SdkInfo.print()
    }
}
