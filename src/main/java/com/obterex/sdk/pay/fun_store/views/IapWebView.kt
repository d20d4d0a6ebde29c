/*
 * Shows a payment page in a WebView that fills a full-screen SDK view group, with its own close
 * button and a spinner. The constructor builds the layout by orientation: in landscape the content
 * fills the view and the close button floats at the top right, and in portrait a title bar holding
 * the close button sits above the content. When the view is attached it shows the spinner, loads
 * payInfo.openUrl and sends an analytics event. WebClient hides the spinner when a page finishes,
 * hands non-http links to other apps, and closes the view when the renderer dies or the first load
 * fails. JsHandler forwards page calls to FunStore on the main thread, and on detach the bridge is
 * removed and the WebView destroyed.
 */
package com.obterex.sdk.pay.fun_store.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.`milavia`.sdk.base.utils.ExtUtils
import com.`milavia`.sdk.base.utils.ExtUtils.addToView
import com.`milavia`.sdk.base.utils.ExtUtils.removeSelf
import com.`milavia`.sdk.base.utils.ExtUtils.showFunView
import com.`milavia`.sdk.base.widget.fun_view.FunViewGroup
import com.`milavia`.sdk.base.widget.fun_view.FunWebView
import com.obterex.sdk.h5.H5Util
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Eagle

import org.json.JSONObject

import kotlin.math.max

/**
 * The constructor is private, so instances come only from show(), which reuses a registered
 * instance when one exists.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class IapWebView private constructor(
    activity: Activity,
    private val payInfo: PayInfo,
    private val errorHandler: (errMsg: String?) -> Unit
) : FunViewGroup<IapWebView>(activity), IIapView {

    /**
     * This spinner is nulled by hideLoading, so once it has been hidden, later calls to
     * showLoading or startLoadingAnim do nothing.
     */
    private var vLoading: View? = null
    private var ivClose: ImageView? = null

    /**
     * This flag becomes true on the first finished page. After that, load errors only get logged
     * and no longer close the view.
     */
    private var loadingSuccess = false
    /**
     * The same color is given to the group and to the WebView, so in full-screen mode both are
     * white.
     */
    private var backgroundColor = Color.TRANSPARENT

    private var funWebView: FunWebView? = null

    private val contentContainer: RelativeLayout

    /**
     * computeCutout fills these values, and the layout builders read them, so computeCutout has to
     * run before the builders in init.
     */
    private var topCutout = 0
    private var bothSidesCutout = 0

    private val btnCloseSize: Int

    /**
     * This only works on API 28 and later, reading the cutout from the SDK activity's root insets.
     * In landscape it keeps the larger side inset, so left 80 and right 0 gives 80. In portrait it
     * keeps the top inset. On older APIs, or when no insets are available yet, both values stay 0.
     */
    private fun computeCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            topCutout = 0
            bothSidesCutout = 0
            ExtUtils.sdkActivity().window?.decorView?.rootWindowInsets?.displayCutout?.let { displayCutout ->
                if (isLandscape) {
                    bothSidesCutout =
                        max(displayCutout.safeInsetLeft, displayCutout.safeInsetRight)
                } else {
                    topCutout = displayCutout.safeInsetTop
                }
            }
        }
    }

    init {
        isCancelable = false

        // A null config or any other open method gives a transparent background.
        backgroundColor =
            if (FunStore.get().config?.payOpenMethod == "webview_full_screen") Color.WHITE else Color.TRANSPARENT

        setBackgroundColor(backgroundColor)

        // Registering under the SDK name and VIEW_ID lets show() find this instance again.
        setGroupAndViewId(SdkInfo.name(), VIEW_ID)

        setDesignSize(
            1332, 750, 750, 1332
        )
        layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The size has to be set before the close-button builders below read it.
        btnCloseSize = toPx(CLOSE_SIZE)

        computeCutout()

        if (isLandscape) {
            contentContainer = RelativeLayout(context).apply {
                layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }.addToView(this)

            // horScreenCloseButton already stores the button in ivClose, so this assignment sets
            // the same reference again.
            ivClose = horScreenCloseButton().addToView(this)
        } else {
            // The title bar is built and given its id first, because the container's BELOW rule
            // refers to topBar.id.
            val topBar = verScreenTitleBar().addToView(this)
            contentContainer = RelativeLayout(context).apply {
                id = generateViewId()
                layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply {
                            addRule(RelativeLayout.BELOW, topBar.id)
                        }
            }.addToView(this)
        }

        // The WebView is created with the SDK activity, not the activity passed to the
        // constructor.
        funWebView = H5Util.create(ExtUtils.sdkActivity()).apply {
            id = generateViewId()

            // With multiple windows turned off, target=_blank links and window.open load in this
            // same WebView.
            settings.setSupportMultipleWindows(false)

            overScrollMode = View.OVER_SCROLL_NEVER

            setBackgroundColor(backgroundColor)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // The page reaches the bridge as window.JsHandler.callSdk(cmd, data). onDetached
            // removes it under the same name.
            setJsInterface(JsHandler { cmd, data ->
                FunStore.get().handleJSEvents(cmd, data, payInfo, this@IapWebView)
            }, "JsHandler")
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // WebClient holds this view so it can report page finishes, load errors and renderer
            // crashes back to it.
            webViewClient = WebClient(this@IapWebView)

            // Payment Request is enabled only when the installed WebView supports the feature.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PAYMENT_REQUEST)) {
                WebSettingsCompat.setPaymentRequestEnabled(this.settings, true)
            }
        }.addToView(contentContainer)

        // The spinner starts hidden and centered in the container. It is added after the WebView,
        // so it draws on top of it.
        vLoading = View(context).apply {
            visibility = View.GONE
            layoutParams = RelativeLayout.LayoutParams(toPx(64f), toPx(64f)).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }.addToView(contentContainer)

        ImgLoader
            .load("android_asset://fun_store/loading.png")
            .size(vLoading!!.layoutParams.width, vLoading!!.layoutParams.height)
            .asDrawable()
            .into(vLoading!!)
    }

    /**
     * The spinner is shown before the load starts, so it covers the page until WebClient's
     * onPageFinished hides it.
     */
    override fun onAttached() {
        showLoading()
        funWebView?.loadUrl(payInfo.openUrl)

        Eagle.showView(payInfo, true)
        FunStore.get().biReport(
            "payment_tripartite", JSONObject().apply {
                put("type", "direct_purchase_call")
                put("sdk_version", SdkInfo.sdkVersion())
                put("pay_open_method", FunStore.get().config?.payOpenChannel)
                put("page_url", payInfo.openUrl)
                put("screen_orientation", if (ExtUtils.isVerScreen()) "vertical" else "horizontal")
                put("page_type", "webview")
                put("iap_product", payInfo.productId)
                put("base_price", payInfo.iapPrice)
                put("order_id", payInfo.orderId)
            }
        )
    }

    /**
     * The JS interface is removed before the WebView is destroyed, and the field takes whatever
     * destroyWebView returns.
     */
    override fun onDetached() {
        funWebView?.removeJavascriptInterface("JsHandler")
        funWebView = FunWebView.destroyWebView(funWebView)
    }

    /**
     * Order matters here. Web history is used first, so a page one step deep goes back instead of
     * closing. A tag equal to the close button's id closes the view. Anything else returns false
     * and leaves the back press to the caller.
     */
    override fun onBackPressed(tag: Any?): Boolean {
        ExtUtils.logD("[funStore] >> IapWebView::onBackPressed: ${funWebView?.url}")
        val handler = when {
            funWebView?.canGoBack() == true -> {
                funWebView?.goBack()
                true
            }
            tag == ivClose?.id -> {
                closeCurrentView()
                true
            }
            else -> false
        }
        return handler
    }

    private class WebClient(val iapView: IapWebView?) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            ExtUtils.logD("[funStore] >> IapWebView::WebClient::onPageStarted: $url | ${view?.tag}")
        }

        /**
         * This runs for every finished page, not just the first. Later calls do no harm, because
         * hideLoading has already nulled the spinner.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            ExtUtils.logD("[funStore] >> IapWebView::WebClient::onPageFinished: $url | ${view?.tag}")
            iapView?.loadingSuccess = true
            iapView?.hideLoading()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            ExtUtils.logD("[funStore] >> IapWebView::WebClient::shouldOverrideUrlLoading: $url | ${view?.tag}")
            // This legacy overload and the request-based one below share the same interceptor.
            return handleWebUrlInterceptor(url) || super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            ExtUtils.logD("[funStore] >> IapWebView::WebClient::shouldOverrideUrlLoading: ${request?.url} | ${view?.tag}")
            return handleWebUrlInterceptor(request?.url?.toString(), request?.url) || super.shouldOverrideUrlLoading(
                view,
                request
            )
        }

        // Non-http links are handed to an external app
        private fun handleWebUrlInterceptor(urlStr: String?, url: Uri? = null): Boolean {
            // A null or empty URL returns false, so the WebView handles the load itself.
            if (urlStr.isNullOrEmpty()) return false
            return when {
                // Any URL beginning with "http", which includes https, stays in the WebView.
                // Others, such as "tel:123", go to ACTION_VIEW.
                urlStr.startsWith("http") -> false
                else -> {
                    try {
                        // The parsed request Uri is used when there is one. Otherwise the string
                        // is parsed.
                        ExtUtils.sdkActivity().startActivity(
                            Intent(Intent.ACTION_VIEW, url ?: Uri.parse(urlStr))
                        )
                    } catch (ignored: Throwable) {
                        // If no app can open the link, a toast is shown. The method still returns
                        // true, so the WebView never tries to load that scheme itself.
                        Toast.makeText(
                            ExtUtils.sdkActivity(),
                            "-999:" + ExtUtils.resString("fs__open_app_err"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    true
                }
            }
        }

        /**
         * Returning true tells the WebView that the crash was handled, which keeps the app process
         * alive, and the view is then closed.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            ExtUtils.logW("[funStore] >> IapWebView::WebClient::onRenderProcessGone")
            iapView?.handleRenderProcessGone()
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, eCode: Int, desc: String?, url: String?) {
            ExtUtils.logE("[funStore] >> IapWebView::WebClient::onReceivedError > code:$eCode,desc:$desc,url:$url")
            iapView?.handleLoadFails(eCode, desc)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame failures are passed on. A failing subresource, such as a script or
            // image, leaves the page open.
            if (request?.isForMainFrame == true) {
                ExtUtils.logE("[funStore] >> IapWebView::WebClient::onReceivedError(M) > code:${error?.errorCode},desc:${error?.description},url:${request.url}")
                iapView?.handleLoadFails(error?.errorCode, error?.description)
            }
        }
    }

    private fun handleRenderProcessGone() {
        closeCurrentView()
    }

    /**
     * A failure before the first page finishes closes the view and gives errorHandler the
     * description as a string. After a successful load, failures are only logged.
     */
    private fun handleLoadFails(code: Int?, msg: CharSequence?) {
        ExtUtils.logE("[funStore] >> IapWebView::handleLoadFails > code:$code, msg: $msg")

        if (loadingSuccess.not()) {
            closeCurrentView()
            errorHandler.invoke(msg?.toString())
        }
    }

    /**
     * The right margin is never smaller than the side cutout. If toPx(33f) is 50 px and the cutout
     * is 80 px, the margin becomes 80.
     */
    private fun horScreenCloseButton(): ImageView = btnClose().also {
        it.layoutParams = RelativeLayout.LayoutParams(btnCloseSize, btnCloseSize).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            topMargin = toPx(CLOSE_TOP_MARGIN)
            rightMargin = toPx(CLOSE_RIGHT_MARGIN).coerceAtLeast(bothSidesCutout)
        }

        ivClose = it

        ImgLoader
            .load("android_asset://fun_store/web_close.png")
            .size(ivClose!!.layoutParams.width, ivClose!!.layoutParams.height)
            .into(ivClose!!)
    }

    private fun verScreenTitleBar(): View = RelativeLayout(context).apply {
        val topMargin = toPx(CLOSE_TOP_MARGIN)
        // For example, with a 80 px button and a 36 px top margin, the height is 80 + 54 = 134. A
        // 150 px top cutout would raise it to 150.
        val toolBarHeight = (btnCloseSize + (1.5f * topMargin).toInt()).coerceAtLeast(topCutout)
        id = generateViewId()
        setBackgroundColor(Color.parseColor("#2D2F34"))
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        btnClose().also {
            it.layoutParams =
                RelativeLayout.LayoutParams(btnCloseSize, btnCloseSize).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    rightMargin = toPx(CLOSE_RIGHT_MARGIN)
                    // Setting the bottom margin to half the top margin leaves the remaining space
                    // above the button. Here that is 134 − 80 − 18 = 36, which equals the top
                    // margin.
                    bottomMargin = topMargin / 2
                }
            ivClose = it.addToView(this)

            ImgLoader
                .load("android_asset://fun_store/web_close.png")
                .size(ivClose!!.layoutParams.width, ivClose!!.layoutParams.height)
                .into(ivClose!!)
        }
    }

    /**
     * Clicking closes the view, reports result 0 with the open channel and product id, then logs
     * the pay type. FunStore's config must be set by the time of the click.
     */
    private fun btnClose(): ImageView = ImageView(context).apply {
        id = generateViewId()
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnClickListener {
            closeCurrentView()
            FunStore.get().backOpenFunStoreRet(
                0,
                FunStore.get().config!!.payOpenChannel,
                payInfo.productId
            )
            Eagle.payType(payInfo, 0, openChannel = FunStore.get().config!!.payOpenChannel)
        }
    }

    private fun showLoading() {
        vLoading?.visibility = View.VISIBLE
        startLoadingAnim()
    }

    /**
     * The spinner is detached and dropped for good, so repeated calls are harmless.
     */
    override fun hideLoading() {
        vLoading?.let {
            it.clearAnimation()
            it.visibility = View.GONE
            it.removeSelf()
        }
        vLoading = null
    }

    /**
     * This lets callers of IIapView hide or show whichever close button the current orientation
     * created.
     */
    override fun setCloseVisibility(visibility: Int) {
        ivClose?.visibility = visibility
    }

    /**
     * The spinner turns around its own center once per second, at a steady speed and without end,
     * until hideLoading clears the animation.
     */
    private fun startLoadingAnim() {
        RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            this.fillAfter = false
            this.duration = 1_000
        }.let {
            vLoading?.startAnimation(it)
        }
    }

    /**
     * callSdk is called on the WebView's JavaScript bridge thread, not the UI thread. That is why
     * the callback is posted to the main thread before FunStore handles it.
     */
    private class JsHandler(val iBack: (cmd: String?, data: String?) -> Unit) {
        @JavascriptInterface
        fun callSdk(cmd: String?, data: String?) {
            ExtUtils.logD("[funStore] >> IapWebView::JsHandler::callSdk > cmd:$cmd, data:$data")
            ExtUtils.mainThread {
                iBack.invoke(cmd, data)
            }
        }
    }

    companion object {
        /**
         * The class name serves as the view id inside the SDK's group.
         */
        val VIEW_ID = IapWebView::class.java.name

        /**
         * When a registered instance already exists, it is returned as is, and the new info and
         * errorHandler are ignored.
         */
        fun show(
            activity: Activity,
            info: PayInfo,
            errorHandler: (errMsg: String?) -> Unit
        ): IapWebView = (ExtUtils.findFunView(SdkInfo.name(), VIEW_ID) as IapWebView?) ?: IapWebView(
                activity,
                info,
                errorHandler
            ).showFunView()

        /**
         * These margin and size values are in design units and are turned into pixels through
         * toPx.
         */
        const val CLOSE_TOP_MARGIN = 25f

        const val CLOSE_SIZE = 55f

        const val CLOSE_RIGHT_MARGIN = 33f
    }
}
