/*
 * Shows a web page inside a KGViewGroup window, first rotating the activity to the orientation the
 * JSON config asks for. The constructor reads the config and measures display-cutout insets.
 * onAttached then rotates if needed, and onScreenOrientationOK builds the views and loads the URL
 * with cutout and close-button offsets appended. It runs either directly or later from
 * onConfigurationChanged. Page script reaches handleJSEvents through "JsHandler": control strings
 * are handled here, and anything else goes to the DataCallback as {"from":"js"} JSON, while window
 * lifecycle events go out as {"from":"sdk","cmd":...}. Load and SSL failures swap in a local error
 * page whose refresh link reloads the original URL, and onDetached tears the web view down and
 * restores the original orientation.
 */
package com.lorlabex.tools.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLocalHtmlUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public final class SdkWebView extends KGViewGroup implements ICalRealScale {
    /**
     * Used as both the window group and the window id, so WebSdk.closeWindow closes these windows
     * by this group.
     */
    public static final String VID = "com.lorlabex.tools.webview.SdkWebView";
    private final String mErrorPagePath;
    private final DataCallback mCallback;
    private final JSONObject mExtConfig;
    private final boolean mIgnoreSslError;
    private final String mOpenUrl;
    /**
     * The activity's requested orientation captured at construction, before any forced rotation,
     * so onDetached can put it back.
     */
    private final int mOriginalScreenOrientation;
    /**
     * A Configuration.ORIENTATION_* value. Any value other than portrait or landscape skips
     * rotation and makes calculateCutoutSize keep both top and side insets.
     */
    private final int mTargetScreenOrientation;
    private final boolean hasCloseButton;
    /**
     * Fixed once in the constructor from isLandscape, so the layout keeps the scale of the
     * orientation the view was created in.
     */
    private final float SCALE;
    /**
     * Side cutout in pixels; it is sent to the page and used as the minimum right margin of the
     * close button. It stays 0 below API 28 or without a cutout.
     */
    private int mBothSidesCutout;
    /**
     * Bottom edge in pixels of the floating close button. It is set only by
     * createCloseButtonNoBar, so it stays 0 with a title bar or with show_close off.
     */
    private int mCloseBottom;
    private CloseClickListener mCloseClickListener;
    /**
     * Non-null only while waiting for a forced rotation to finish; onConfigurationChanged fires it
     * once the orientation matches the target.
     */
    private IScreenRotateDone mScreenRotateDone;
    private KGWebView mWebView;
    /**
     * Null unless "show_loading" is 1, which is why every loading helper checks it first.
     */
    private View mLoading;
    private int mTopCutout;
    private ImageView btnClose;
    private UrlInterceptor mUrlInterceptor;
    private WebViewClientCallback mWebViewClientCallback;
    /**
     * Path of the last error page loaded by loadFailed; onPageFinished compares against it so the
     * error page does not count as a finished load.
     */
    private String errorPagePath;

    private boolean hasPTitleBar;

    public SdkWebView(String openUrl, String extConfig, DataCallback callback) {
        this(openUrl, JsonUtil.buildJSONObject(extConfig), callback);
    }

    public SdkWebView(String openUrl, JSONObject extConfig, DataCallback callback) {
        super(KGTools.getActivity());
        setCancelable(false);
        setWindowGroupAndId(VID, VID);
        // Computed before the other fields; calculateScale reads only the inherited isLandscape.
        SCALE = calculateScale();
        mCallback = callback;
        mOpenUrl = openUrl;
        mExtConfig = extConfig;

        // Must be read before checkAndSetScreenOrientation may force a new orientation.
        mOriginalScreenOrientation = KGTools.getActivity().getRequestedOrientation();
        // The default keeps the current orientation: landscape when the screen is horizontal,
        // otherwise portrait, so no rotation happens unless the config says so.
        int defTargetScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
        if (UIUtil.isHorScreen(KGTools.getActivity())) {
            defTargetScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // Example: a portrait device with {"screen_orientation":2} targets ORIENTATION_LANDSCAPE,
        // and onAttached then forces landscape.
        mTargetScreenOrientation = extConfig.optInt("screen_orientation", defTargetScreenOrientation);

        mErrorPagePath = extConfig.optString("error_page_path");
        // Only the exact value 1 enables this; a missing key reads as 0.
        mIgnoreSslError = extConfig.optInt("ignore_ssl_error") == 1;

        // Defaults to 1, so the close button is shown unless the config sets another value.
        hasCloseButton = extConfig.optInt("show_close", 1) == 1;
        // The title bar is used only when this is 1 and the view is not in landscape; see
        // initView.
        hasPTitleBar = extConfig.optInt("has_portrait_title_bar", 0) == 1 ? true : false;

        // Runs before any rotation, so insets are read in the current orientation and remapped to
        // the target orientation.
        calculateCutoutSize();
        KGLog.d("sdk-log-WebView", "SdkWebView: mTopCutout -> " + mTopCutout);
        KGLog.d("sdk-log-WebView", "SdkWebView: mBothSidesCutout -> " + mBothSidesCutout);
    }

    public void setWebUrlInterceptor(UrlInterceptor urlInterceptor) {
        mUrlInterceptor = urlInterceptor;
    }

    public void setWebViewClientCallback(WebViewClientCallback webViewClientCallback) {
        mWebViewClientCallback = webViewClientCallback;
    }

    public void setCloseClickListener(CloseClickListener closeClickListener) {
        mCloseClickListener = closeClickListener;
    }

    /**
     * Reads the insets of the current orientation and reports them as they will lie after
     * rotation. For a portrait target the cutout becomes the top inset, taken from left/right if
     * the device is now landscape. For a landscape target it becomes the side inset, taken from
     * top/bottom if the device is now portrait. Both fields stay 0 below API 28 or when the decor
     * view has no insets or no cutout.
     */
    private void calculateCutoutSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = KGTools.getActivity().getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Landscape now but portrait later: a side cutout will end up at the top.
                        if (isLandscape) {
                            mTopCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                        } else {
                            mTopCutout = Math.max(displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom());
                        }
                    } else {
                        if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Already landscape: the side insets stay where they are.
                            if (isLandscape) {
                                mBothSidesCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                            } else {
                                mBothSidesCutout = Math.max(displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom());
                            }
                        } else {
                            // Orientation is not forced, so both axes are kept as they are.
                            mTopCutout = Math.max(displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom());
                            mBothSidesCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                        }
                    }
                }
            }
        }
    }

    private String loadUrl() {
        if (mOpenUrl == null) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder(mOpenUrl);
        if (mOpenUrl.contains("?")) {
            urlBuilder.append("&sdk_cts=").append(System.currentTimeMillis());
        } else {
            urlBuilder.append("?sdk_cts=").append(System.currentTimeMillis());
        }
        // Always uses "&" here, because the branch above has already added a query part.
        urlBuilder.append("&top=").append(mTopCutout);
        urlBuilder.append("&both_sides=").append(mBothSidesCutout);
        // Correct only after initView, which sets mCloseBottom; onScreenOrientationOK builds the
        // views before its first load.
        urlBuilder.append("&close_bottom=").append(mCloseBottom);
        return urlBuilder.toString();
    }

    /**
     * Handles every string the page sends through JsHandler.callSdk, matching known commands
     * case-insensitively. Unknown strings are forwarded unchanged as {"from":"js","data":...}.
     */
    private void handleJSEvents(String data) {
        if ("close_loading".equalsIgnoreCase(data)) {
            hideLoading();
        } else if ("close_webview".equalsIgnoreCase(data)) {
            closeCurrentWindow();
        } else if ("reload_page".equalsIgnoreCase(data)) {
            if (mWebView == null) {
                return;
            }

            // Stops the current load first; a failure here is only logged so the reload still
            // happens.
            try {
                mWebView.stopLoading();
            } catch (Throwable e) {
                Log.w("sdk-log-WebView", "WebViewClient.handleJSEvents exception", e);
            }

            // Posted so the reload runs after the stop has been processed, and loadUrl() gives it
            // a fresh sdk_cts.
            mWebView.post(() -> mWebView.loadUrl(loadUrl()));
        } else if ("close_webview_close".equalsIgnoreCase(data)) {
            // Lets the page remove the native close button, for example when it draws its own.
            hideCloseButton();
        } else {
            callbackJsData(data);
        }
    }

    @Override
    protected void onAttached() {
        KGLog.i("sdk-log-WebView", "SdkWebView.onAttached");
        // Views are not built here; onScreenOrientationOK builds them once the orientation matches
        // the target.
        checkAndSetScreenOrientation(this::onScreenOrientationOK);
    }

    /**
     * If the screen must turn, the callback is parked in mScreenRotateDone and runs from
     * onConfigurationChanged. Otherwise it runs at once, synchronously.
     */
    private void checkAndSetScreenOrientation(IScreenRotateDone callback) {
        Activity activity = KGTools.getActivity();
        if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && UIUtil.isVerScreen(activity)) {
            mScreenRotateDone = callback;
            UIUtil.forceLandscapeScreen(activity);
        } else if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT && UIUtil.isHorScreen(activity)) {
            mScreenRotateDone = callback;
            UIUtil.forcePortraitScreen(activity);
        } else {
            KGLog.d("sdk-log-WebView", "SdkWebView.checkAndSetScreenOrientation: no need to rotate");
            callback.done();
        }
    }

    /**
     * Clears the pending callback first, so later configuration changes cannot rebuild the views a
     * second time. initView must run before loadUrl(), because it creates mWebView and the loading
     * view and sets mCloseBottom.
     */
    private void onScreenOrientationOK() {
        mScreenRotateDone = null;
        initView();
        showLoading();
        mWebView.loadUrl(loadUrl());
        // Tells the callback the window is open, sent as {"from":"sdk","cmd":"open_window"}.
        callbackSdkData("open_window");
    }

    private void initView() {
        mWebView = new KGWebView(getContext());
        try {
            // The resource colour is applied first; a "bg_color" entry in the config, applied
            // further down, overrides it.
            int colorId = UIUtil.findColorId(getContext(), "sdk_webview__bg_color");
            if (colorId > 0) {
                int bgColor = getResources().getColor(colorId);
                mWebView.setBackgroundColor(bgColor);
            }
        } catch (Throwable t) {
            Log.d("sdk-log-WebView", "SdkWebView::initView: get color error...", t);
        }
        // The title bar is used only in portrait with has_portrait_title_bar set; otherwise the
        // web view fills the window and the close button floats over it.
        if (hasPTitleBar && !isLandscape) {
            RelativeLayout titleBar = createTitleBarAndClose();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Keeps the page below the bar by referring to the id set in createTitleBarAndClose.
            // Here the bar always gets a close button; show_close is not read on this path.
            layoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
            addView(mWebView, layoutParams);
        } else {
            addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the web view so it is drawn on top of it.
            createCloseButtonNoBar();
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setWebViewClient(createWebViewClient());
        // On by default; it lets the page call JsHandler.callSdk(string), which ends in
        // handleJSEvents.
        if (mExtConfig.optInt("support_js", 1) == 1) {
            mWebView.addJavascriptInterface(new JsInterface(this::handleJSEvents), "JsHandler");
        }

        String bgColor = mExtConfig.optString("bg_color");
        if (!TextUtils.isEmpty(bgColor)) {
            KGLog.d("sdk-log-WebView", "SdkWebView::initView: bg_color -> " + bgColor);
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB". An unparsable
                // string throws, is logged, and leaves the earlier background in place.
                int parseColor = Color.parseColor(bgColor);
                mWebView.setBackgroundColor(parseColor);
            } catch (Throwable t) {
                Log.d("sdk-log-WebView", "SdkWebView::initView: parse bg color error...", t);
            }
        }
        // Built last so the spinner sits above the web view.
        createLoadingView();
    }

    /**
     * The size starts at 64 design units, or the "sdk_webview__loading_size" resource if there is
     * one. "loading_size" in the config overrides it, and realSize scales the result. Example: 64
     * at SCALE 1.5 gives a 96 px square centred in the window.
     */
    private void createLoadingView() {
        if (mExtConfig.optInt("show_loading") == 1) {
            mLoading = new View(getContext());

            int loadingSizeId = UIUtil.findIntId(getContext(), "sdk_webview__loading_size");
            long defLoadingSize = 64;
            if (loadingSizeId > 0) {
                defLoadingSize = getResources().getInteger(loadingSizeId);
            }

            int loadingSize = realSize(mExtConfig.optLong("loading_size", defLoadingSize));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(loadingSize, loadingSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mLoading, layoutParams);
            ImgLoader.load(mExtConfig.optString("loading_icon", "android_asset://kg-sdk-webview/loading.png"))
                    .skipMemoryCache()
                    .size(loadingSize)
                    .asDrawable()
                    .into(mLoading);
        } else {
            mLoading = null;
        }
    }

    /**
     * The close size comes from config, then resource, then 60 units, scaled by realSize. Without
     * a cutout the bar is the button plus a margin above and below. Example at SCALE 1: 60 + 2 ×
     * 10 = 80 px.
     */
    private RelativeLayout createTitleBarAndClose() {
        int closeSizeId = UIUtil.findIntId(getContext(), "sdk_webview__close_size");
        long defCloseSize = 60;
        if (closeSizeId > 0) {
            defCloseSize = getResources().getInteger(closeSizeId);
        }
        int closeSize = realSize(mExtConfig.optLong("close_size", defCloseSize));
        int closeMargin = realSize(10);
        int barPadding = closeSize + closeMargin * 2;
        // With a top cutout the bar grows by the cutout height; the close button may overlap it by up to a third
        if (mTopCutout > closeMargin) {
            double oneThirdClose = closeSize / 3.0;
            // Example with closeSize 60 and closeMargin 10. mTopCutout 80: 70 > 20, so 40 + 10 +
            // 80 = 130 px. mTopCutout 25: 15 ≤ 20, so 60 + 10 + 25 = 95 px.
            if (mTopCutout - closeMargin > (int) oneThirdClose) {
                barPadding = (int) (oneThirdClose * 2) + closeMargin;
            } else {
                barPadding = closeSize + closeMargin;
            }
            barPadding += mTopCutout;
        }

        RelativeLayout titleBar = new RelativeLayout(getContext());
        // The bar needs an id so initView can place the web view BELOW it.
        titleBar.setId(VTools.getId());
        // Must be a numeric ARGB int in the JSON; a non-numeric value falls back to the dark
        // default.
        titleBar.setBackgroundColor(mExtConfig.optInt("title_bar_back_color", Color.parseColor("#2D2F34")));
        RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barPadding);
        titleBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        addView(titleBar, titleBarLayoutParams);

        btnClose = new ImageView(getContext());
        btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        // Bottom-right inside the bar, so the cutout-enlarged part of the bar stays above the
        // button.
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.bottomMargin = closeMargin;
        // The right margin is at least the side cutout, so the button stays clear of a side notch.
        closeLayoutParams.rightMargin = Math.max(closeMargin, mBothSidesCutout);

        titleBar.addView(btnClose, closeLayoutParams);

        ImgLoader.load(mExtConfig.optString("close_icon", "android_asset://kg-sdk-webview/close.png"))
                .skipMemoryCache()
                .size(closeSize)
                .asBitmap()
                .into(btnClose);

        btnClose.setOnClickListener(this::clickClose);

        return titleBar;
    }

    /**
     * Does nothing when show_close is off, leaving btnClose null and mCloseBottom 0. The margins
     * come from config in design units and are scaled, but never fall below the raw cutout pixels.
     */
    private void createCloseButtonNoBar() {
        if (hasCloseButton) {
            btnClose = new ImageView(getContext());
            btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int closeSizeId = UIUtil.findIntId(getContext(), "sdk_webview__close_size");
            long defCloseSize = 60;
            if (closeSizeId > 0) {
                defCloseSize = getResources().getInteger(closeSizeId);
            }
            int closeSize = realSize(mExtConfig.optLong("close_size", defCloseSize));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int marginTop = realSize(mExtConfig.optInt("close_top_margin", 10));
            int marginRight = realSize(mExtConfig.optInt("close_right_margin", 10));
            int deviceMarginSide = mBothSidesCutout;
            int deviceMarginTop = mTopCutout;
            // Example at SCALE 1.5: close_top_margin 10 becomes 15 px, and with mTopCutout 80 the
            // top margin is 80.
            layoutParams.topMargin = Math.max(marginTop, deviceMarginTop);
            layoutParams.leftMargin = layoutParams.rightMargin = Math.max(marginRight, deviceMarginSide);

            addView(btnClose, layoutParams);

            ImgLoader.load(mExtConfig.optString("close_icon", "android_asset://kg-sdk-webview/close.png"))
                    .skipMemoryCache()
                    .size(closeSize)
                    .asBitmap()
                    .into(btnClose);

            btnClose.setOnClickListener(this::clickClose);
            // Continuing the example with a 90 px button: 80 + 90 = 170, sent to the page as
            // close_bottom.
            mCloseBottom = layoutParams.topMargin + closeSize;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only while a rotation is pending. Configuration changes that do not yet match the
        // target are ignored, and the callback clears this field when it runs.
        if (mScreenRotateDone != null) {
            if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onConfigurationChanged: ORIENTATION_LANDSCAPE");
                mScreenRotateDone.done();
            } else if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onConfigurationChanged: ORIENTATION_PORTRAIT");
                mScreenRotateDone.done();
            }
        }
    }

    /**
     * Spins the loading view about its centre endlessly at a constant speed. One turn takes
     * "sdk_webview__loading_anim_duration" ms if that resource exists, otherwise 1000 ms.
     */
    private void startLoadingAnim() {
        if (mLoading == null) {
            return;
        }

        Animation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setFillAfter(false);

        int durationId = UIUtil.findIntId(getContext(), "sdk_webview__loading_anim_duration");
        long durationDef = 1000;
        if (durationId > 0) {
            durationDef = getResources().getInteger(durationId);
        }
        rotateAnim.setDuration(durationDef);
        mLoading.startAnimation(rotateAnim);
    }

    private void showLoading() {
        if (mLoading == null) {
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    private void hideLoading() {
        if (mLoading == null) {
            return;
        }
        // The animation repeats forever, so it must be cleared as well as hidden.
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Called by loadFailed so the user can leave the error page. It does nothing when show_close
     * is off or no button was built.
     */
    private void showCloseButton() {
        if (!hasCloseButton) {
            return;
        }
        if (btnClose != null) {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Triggered by the page command "close_webview_close"; same guards as showCloseButton.
     */
    private void hideCloseButton() {
        if (!hasCloseButton) {
            return;
        }
        if (btnClose != null) {
            btnClose.setVisibility(View.GONE);
        }
    }

    /**
     * mWebView is still null when detached before onAttached reached initView.
     */
    @Override
    protected void onDetached() {
        hideLoading();
        if (mWebView != null) {
            // Removes the bridge before destroying, so the page can no longer reach
            // handleJSEvents.
            mWebView.removeJavascriptInterface("JsHandler");
            mWebView = KGTools.destroyWebView(this, mWebView);
        }
        // Sent even when the web view was never built.
        callbackSdkData("destroy_window");
        // 强制还原旋转方向
        UIUtil.forceScreenOrientation(KGTools.getActivity(), mOriginalScreenOrientation);
    }

    /**
     * The listener runs first but cannot stop the close; the close event is reported and the
     * window closed afterwards.
     */
    private void clickClose(View v) {
        if (mCloseClickListener != null) {
            mCloseClickListener.onCloseClicked(this, v);
        }
        callbackSdkData("click_close_window");
        closeCurrentWindow();
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older string-only overload passes a null Uri, so interceptors must cope with
                // uri == null.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String urlStr = url.toString();
                if (overrideUrlLoading(view, url, urlStr)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onPageFinished: " + url);
                // Also hides the spinner when the error page finishes loading.
                hideLoading();
                if (mWebViewClientCallback != null) {
                    // onWebViewFinish is skipped when the finished URL is the error page path from
                    // loadFailed.
                    if (errorPagePath == null || !errorPagePath.equals(url)) {
                        mWebViewClientCallback.onWebViewFinish();
                    }
                }
                // Turns automatic image loading back on if the settings have it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.d_F("sdk-log-WebView", "SdkWebView.onReceivedError: {0} | {1} | {2}", errorCode, description, failingUrl);
                // The "1:" prefix marks a network error for the error page, as opposed to "2:" for
                // SSL errors.
                loadFailed(view, "1:" + errorCode);
                if (mWebViewClientCallback != null) {
                    mWebViewClientCallback.onWebViewError(errorCode, description);
                }
                // Sends an analytics event with the opened URL, error and failing URL.
                JSONObject biData = new JSONObject();
                JsonUtil.put(biData, "event", "sdk_web_error");
                JsonUtil.put(biData, "bi_tag", "custom");
                JsonUtil.put(biData, "sdk_method", "onReceivedError");
                JsonUtil.put(biData, "sdk_open_url", mOpenUrl);
                JsonUtil.put(biData, "sdk_error", errorCode + " | " + description);
                JsonUtil.put(biData, "sdk_fail_url", failingUrl);
                BiHelper.sendBi(biData);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells WebView the renderer crash was handled, so the app process
                // is not ended. Nothing else is done here.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                KGLog.d("sdk-log-WebView", "SdkWebView.onReceivedSslError: " + error);
                if (mIgnoreSslError) {
                    super.onReceivedSslError(view, handler, error);
                } else {
                    // Cancels the request, then shows the error page tagged "2:" plus the primary
                    // SSL error code.
                    handler.cancel();
                    loadFailed(view, "2:" + error.getPrimaryError());
                    if (mWebViewClientCallback != null) {
                        mWebViewClientCallback.onWebViewError(error.getPrimaryError(), error.toString());
                    }
                }
                // The analytics event is sent in both branches.
                JSONObject biData = new JSONObject();
                JsonUtil.put(biData, "event", "sdk_web_error");
                JsonUtil.put(biData, "bi_tag", "custom");
                JsonUtil.put(biData, "sdk_method", "onReceivedSslError");
                JsonUtil.put(biData, "sdk_open_url", mOpenUrl);
                JsonUtil.put(biData, "sdk_error", error.toString());
                BiHelper.sendBi(biData);
            }
        };
    }

    /**
     * Shared by both shouldOverrideUrlLoading overloads; returning true stops the WebView from
     * navigating. A registered UrlInterceptor gets first refusal.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String urlStr) {
        KGLog.d_F("sdk-log-WebView", "SdkWebView.overrideUrlLoading: {0}", urlStr);
        if (mUrlInterceptor != null && mUrlInterceptor.handle(this, view, uri, urlStr)) {
            return true;
        }
        // This is the refresh link of the local error page: it reloads the original URL with a new
        // timestamp and shows the spinner again.
        if ("local://sdk.default.html/error/refresh".equals(urlStr)) {
            showLoading();
            view.loadUrl(loadUrl());
            callbackSdkData("click_reload");
            return true;
        }
        return false;
    }

    private void loadFailed(WebView web, String error) {
        hideLoading();
        showCloseButton();
        // Builds the error page location from "error_page_path" in the config (possibly empty) and
        // the error tag. The location is kept in errorPagePath for onPageFinished.
        errorPagePath = KGLocalHtmlUtil.defErrorHtmlPath(web, mErrorPagePath, false, error);
        try {
            web.stopLoading();
        } catch (Throwable e) {
            Log.w("sdk-log-WebView", "WebViewClient.onReceivedError", e);
        }

        // Posted so the error page loads after stopLoading has taken effect.
        web.post(() -> web.loadUrl(errorPagePath));
        callbackSdkData("load_failed");
    }

    /**
     * Example: data "buy" is sent as {"from":"js","data":"buy"}.
     */
    private void callbackJsData(String data) {
        if (mCallback == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "from", "js");
        JsonUtil.put(jsonObject, "data", data);
        mCallback.onPostData(jsonObject.toString());
    }

    /**
     * cmd values used here: open_window, destroy_window, click_close_window, click_reload and
     * load_failed.
     */
    private void callbackSdkData(String cmd) {
        if (mCallback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "from", "sdk");
        JsonUtil.put(jsonObject, "cmd", cmd);
        mCallback.onPostData(jsonObject.toString());
    }

    /**
     * Does nothing before initView has run or after onDetached has destroyed the web view.
     */
    public void callWebJS(String event, String data) {
        if (mWebView != null) {
            mWebView.callJSApi(event, data);
        }
    }

    @Override
    public float calculateScale() {
        if (isLandscape) {
            KGLog.d("sdk-log-WebView", "SdkWebView.calculateScale: ORIENTATION_LANDSCAPE");
            return UIUtil.calculateScale(new int[]{1280, 720});
        } else {
            KGLog.d("sdk-log-WebView", "SdkWebView.calculateScale: ORIENTATION_PORTRAIT");
            return UIUtil.calculateScale(new int[]{720, 1280});
        }
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        return (int) (size * SCALE);
    }

    @Override
    public float realSizeF(float sizeF) {
        return sizeF * SCALE;
    }

    public interface UrlInterceptor {
        /**
         * Return true to consume the URL so neither the built-in handling nor the WebView loads
         * it.
         */
        boolean handle(SdkWebView sdkWebView, WebView webView, Uri uri, String urlStr);
    }

    private interface IScreenRotateDone {
        void done();
    }

    private interface IWebViewClientCallback {
        void onWebViewError(int errorCode, String errorMsg);

        void onWebViewFinish();
    }

    /**
     * The bridge object registered as "JsHandler"; its DataCallback here is
     * SdkWebView.handleJSEvents, not the user's callback.
     */
    private static class JsInterface {
        private final DataCallback mCallback;

        private JsInterface(DataCallback callback) {
            mCallback = callback;
        }

        @JavascriptInterface
        public void callSdk(String data) {
            KGLog.d("sdk-log-WebView", "JsInterface.callSdk: " + data);
            if (mCallback == null) {
                return;
            }
            ThreadUtil.runOnUI(() -> mCallback.onPostData(data));
        }
    }

    /**
     * Empty implementation, so callers override only the events they need.
     */
    public static class WebViewClientCallback implements IWebViewClientCallback {
        @Override
        public void onWebViewError(int errorCode, String errorMsg) {
        }

        @Override
        public void onWebViewFinish() {
        }
    }

    public interface CloseClickListener {
        void onCloseClicked(SdkWebView window, View v);
    }
}
