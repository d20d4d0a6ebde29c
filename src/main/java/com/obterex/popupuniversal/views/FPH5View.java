/*
 * Shows a web page as a popup over a full-size backdrop, with a round close button in a top
 * corner. The constructor creates the web view, starts loading openUrl and keeps the whole group
 * GONE. The group turns visible in onPageFinished only if no main-frame HTTP error was flagged.
 * Load errors, SSL errors, a lost render process, a flagged HTTP error and the ten-second timeout
 * all end in closeView, as do certain close paths the page navigates to. onDetached does the
 * cleanup: it cancels the pending timeout, destroys the web view and reports onClosed to the
 * callback.
 */
package com.obterex.popupuniversal.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.popupuniversal.PopupUniversalSDK;
import com.obterex.popupuniversal.bean.EventDetails;
import com.obterex.popupuniversal.interfaces.FPNoticeCallback;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class FPH5View extends FunViewGroup<FPH5View> implements View.OnClickListener {

    /**
     * Milliseconds a page may take to finish before the popup closes; 10 * 1000L is ten seconds.
     */
    private static final long TIME_OUT = 10 * 1000L;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates this
     * view, and the timeout check runs on that thread.
     */
    private final Handler mHandler = new Handler();

    public static FPH5View create(final Context context, final String openUrl, final EventDetails eventDetails,
                                  final FPNoticeCallback callback) {
        return new FPH5View(context, openUrl, eventDetails, callback);
    }

    protected FPNoticeCallback fpNoticeCmsCallback;
    protected FunWebView mWebView = null;
    /**
     * Set when a main-frame request gets an HTTP error status; onPageFinished reads it to close
     * the popup instead of showing the page.
     */
    private boolean isWebHttpError = false;
    /**
     * Added first, so it sits beneath the web view and the close button and carries the backdrop
     * color; a click on it closes the popup.
     */
    protected final View mRootView;
    private final ImageView ivClose;
    private EventDetails eventDetails;
    private final String openUrl;

    protected FPH5View(final Context context, final String openUrl, final EventDetails eventDetails,
                       final FPNoticeCallback callback) {
        super(context);

        this.fpNoticeCmsCallback = callback;
        this.openUrl = openUrl;
        this.eventDetails = eventDetails;

        mRootView = new View(context);
        mRootView.setId(FunResUtil.generateViewId());
        addView(mRootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mRootView.setOnClickListener(v -> closeCurrentView());

        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(mSizeAdapter.realSize(50.0F), mSizeAdapter.realSize(50.0F));
        webViewLayoutParams.addRule(13);

        try {
            // Any throwable from creating or configuring the web view or starting the load goes to
            // the catch below, which closes the popup; the close button is still built afterwards.
            mWebView = FunH5SDK.getInstance().create();
            mWebView.setBackgroundColor(0);
            mWebView.setLayerType(2, null);

            mWebView.getSettings().setCacheMode(-1);

            FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Older String-based overload. Both overloads route to
                    // processOverrideUrlLoading, and its true result stops the web view from
                    // navigating.
                    return processOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The page finished in time, so the posted timeout Runnable still runs but
                    // does nothing.
                    isTimeOut = false;
                    if (!isWebHttpError) {
                        if (FPH5View.this.getVisibility() != View.VISIBLE) {
                            FPH5View.this.setVisibility(View.VISIBLE);
                        }
                        FPH5View.this.onWebViewPageFinished(view, url);
                    } else {
                        loadErrorPage("WebHttpError");
                    }
                }

                @Override
                public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                    loadErrorPage("onReceivedError");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // Only main-frame failures count; a failing image or script inside the page
                    // leaves the flag unset.
                    FunH5SDK.FunWebViewClient.super.onReceivedHttpError(view, request, errorResponse);
                    if (request.isForMainFrame()) {
                        isWebHttpError = true;
                    }
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // The render process is gone, so the popup closes and the crash is reported
                    // as handled; the web view is destroyed when the view detaches.
                    closeView();
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    loadErrorPage("onReceivedSslError");
                }

                @Override
                public void onJavaScriptCall(final String methodName, final Map<String, String> data) {
                    // Uses the callback captured from the constructor argument, not
                    // fpNoticeCmsCallback, so reassigning that field doesn't redirect calls from
                    // the page.
                    if (callback != null) {
                        callback.onJavaScriptCallback(methodName, data);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                    final Uri uri = request.getUrl();
                    // A null URL returns false, which leaves the navigation to the web view.
                    if (uri != null) {
                        return processOverrideUrlLoading(view, uri.toString());
                    }
                    return false;
                }
            });

            // Added after mRootView, so it draws above the backdrop.
            addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            FunLog.d("[FP Notice url:]" + openUrl);
            mWebView.loadUrl(openUrl);
            // The load keeps running while the group is GONE; onPageFinished reveals it.
            setVisibility(GONE);
            setRootViewBackground(mRootView);
            startTimeout();
        } catch (Throwable ex) {
            closeCurrentView();
            FunLog.e("FPNotice Error:" + ex.getMessage());
            ex.printStackTrace();
        }

        // Sizes pass through mSizeAdapter, which is built on a 750x1334 base; 144 is the button's
        // edge length in that base.
        final int ivLayoutSize = mSizeAdapter.realSize(144.0F);
        ivClose = new ImageView(context);
        ivClose.setForeground(getBgDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivLayoutSize, ivLayoutSize);
        // The layout mirrors for isArLang. Both side margins are set, so whichever edge is chosen
        // gets the 50-unit inset.
        if (eventDetails != null && eventDetails.isArLang()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.rightMargin = mSizeAdapter.realSize(50.0F);
        params.topMargin = mSizeAdapter.realSize(40.0F);
        params.leftMargin = mSizeAdapter.realSize(50.0F);
        addView(ivClose, params);
        ivClose.setOnClickListener(this);
        ImgLoader.load("android_asset://fp-popup/sdk__web_close.png").size(ivLayoutSize).asBitmap().into(ivClose);
    }

    @Override
    protected void onDetached() {
        // The null token removes every pending callback and message on this handler, so the
        // timeout can't fire after detach.
        mHandler.removeCallbacksAndMessages(null);
        // The field takes whatever destroyWebView returns; the reload paths check mWebView for
        // null before using it.
        mWebView = FunWebView.destroyWebView(FPH5View.this, mWebView);
        if (fpNoticeCmsCallback != null) {
            fpNoticeCmsCallback.onClosed();
        }
    }

    private void loadErrorPage(String reason) {
        FunLog.d("FPPopupUniversalSDK", "loadErrorPage --" + reason);
        // Closes only while attached to a ViewGroup parent; with no parent it only logs, so a late
        // timeout or error does nothing.
        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                FunLog.i("FPPopupUniversalSDK", "loadErrorPage --close," + reason);
                closeView();
            }
        }
    }

    /**
     * True while a load is pending. startTimeout sets it and onPageFinished clears it;
     * webViewTimeout closes the popup only while it is still true.
     */
    private volatile boolean isTimeOut;

    private void startTimeout() {
        isTimeOut = true;
        // Each call posts a fresh check. Earlier checks stay queued and read the same shared flag.
        mHandler.postDelayed(webViewTimeout, TIME_OUT);
    }

    private final Runnable webViewTimeout = new Runnable() {

        @Override
        public void run() {
            if (isTimeOut) {
                loadErrorPage("TimeOut");
            }
        }
    };

    protected Map<String, String> mTmpData = new HashMap<>();

    /**
     * Field initializers run after super(context) but before the constructor body, so the adapter
     * is ready there. A subclass override of initRealSize runs before that subclass's own fields
     * are set.
     */
    protected final FunSizeAdapter mSizeAdapter = initRealSize();

    protected FunSizeAdapter initRealSize() {
        return FunSizeAdapter.obtain(750, 1334);
    }

    /**
     * Sets the background color of the root view
     *
     * @param rootView the view behind the web page
     */
    protected void setRootViewBackground(View rootView) {
        rootView.setBackgroundColor(Color.parseColor("#50000000"));
    }

    protected void onWebViewPageFinished(final WebView view, final String url) {
        setVisibility(VISIBLE);
        requestLayout();
    }

    private boolean processOverrideUrlLoading(final WebView view, String url) {
        // http and https URLs match on the exact path. For example, a path of /fp_closeH5View
        // closes the popup, while /a/fp_closeH5View falls to default and loads. Other schemes
        // match by substring anywhere in the URL.
        if (url.startsWith("http")) {
            Uri uri = Uri.parse(url);

            switch (uri.getPath()) {
                case "/fp_closeH5View":
                    // Sends the same SDK event that the close button's onClick sends before it
                    // closes.
                    PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
                    return closeView();

                case "/fp_reloadH5View":
                    if (mWebView != null) {
                        // Reloads the original openUrl, not the clicked URL, and re-arms the
                        // timeout; returning true keeps the web view off the marker URL.
                        mWebView.loadUrl(openUrl);
                        startTimeout();
                    }
                    return true;

                case "/fp_closeLoading":
                    // Returning true only stops the marker URL from loading; nothing else happens.
                    return true;

                default:
                    break;
            }
        } else {
            if (url.contains("/fp_closeH5View")) {
                PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
                return closeView();
            }

            // Unlike the other two checks, this one has no leading slash, so fp_reloadH5View
            // matches even when no slash comes before it.
            if (url.contains("fp_reloadH5View")) {
                if (mWebView != null) {
                    mWebView.loadUrl(openUrl);
                    startTimeout();
                }
                return true;
            }

            if (url.contains("/fp_closeLoading")) {
                return true;
            }
        }
        // Any other URL returns false, and the web view loads it itself.
        return false;
    }

    protected boolean closeView() {
        closeCurrentView();
        // Returns true so the URL handlers can return its result as "handled".
        return true;
    }

    @Override
    public void onClick(final View v) {
        if (v == ivClose) {
            PopupUniversalSDK.getInstance().sdkPopupBiEvent(0, 1, eventDetails);
            closeView();
        }
    }

    protected Drawable getBgDrawable() {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(ovalShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#000000"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#30FFFFFF"));
        // The oval is passed as the ripple mask, not as content. It only clips the ripple to a
        // circle and is not drawn; set as the foreground, the ripple shows over the close image.
        return new RippleDrawable(colorStateList, null, shapeDrawable);
    }

}
