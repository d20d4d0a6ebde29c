/*
 * Shows a CMS popup page in a web view centred over the activity, with a loading spinner and a
 * close button pinned to the web view container's top-right corner. The constructor builds the
 * layout, attaches the chrome and page clients, then loads the URL built from the config's CMS
 * base URL and the window id. Page navigations are routed through overrideUrlLoading, which turns
 * certain paths into native actions: opening the gift or activity views, calling back into the
 * game, reloading after an error, or passing on sound status. onReceivedError stores the failing
 * URL in lastUrl for the error page's refresh link. Closing, finish and onDetached tear the web
 * view down through KGTools.destroyWebView, and the returned value replaces the webView field.
 */
package com.lorlabex.cms.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.cms.PreloadViews;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.widget.KGLoading;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public class KGPopWebView extends KGViewGroup {


    /**
     * Replaced by the return value of KGTools.destroyWebView whenever the page is torn down, so
     * later code sees whatever that call hands back instead of the old view.
     */
    protected KGWebView webView;
    private RelativeLayout rl_web_container;
    private Activity mActivity;

    /**
     * Set only in onReceivedError and read by the refresh-URL branch of overrideUrlLoading, so a
     * retry reloads the page that failed.
     */
    private String lastUrl;
    private KGLoading kg_loading;

    /**
     * The popup window id passed at construction; it is used to build the page URL and in the
     * close report.
     */
    public String mPopWindId;

    /**
     * Callers should create popups through this method: when KGCMS.GAME_NAME is "gog" or "koa" it
     * returns the KGTransparentPopWebView variant, and for any other name it returns this class.
     */
    public static KGPopWebView getPopWebView(Activity activity, String windId) {
        if ("gog".equals(KGCMS.GAME_NAME) || "koa".equals(KGCMS.GAME_NAME)){
            return new KGTransparentPopWebView(activity, windId);
        }
        return new KGPopWebView(activity, windId);
    }

    /**
     * Any Throwable raised while the view is built is caught and logged at debug level and is not
     * rethrown.
     */
    public KGPopWebView(Activity activity, String windId) {
        super(activity);
        try {
            mActivity = activity;
            mPopWindId = windId;
            setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));
            // The bounds passed in are 90% of screen width and screen height minus 60dp, with
            // ratio 1.8481481. Element 0 of the result becomes the container width and element 1
            // its height.
            int[] container_size = UIUtil.calculateViewSize((int) (UIUtil.scWidth() * 0.9f), UIUtil.scHeight() - UIUtil.dp2px(activity, 60),
                    1.8481481f);
            rl_web_container = new RelativeLayout(activity);
            // The id lets the close button's ALIGN_RIGHT and ALIGN_TOP rules refer to this
            // container.
            rl_web_container.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
            rl_web_container.setBackgroundDrawable(null);
            RelativeLayout.LayoutParams lay_container = new RelativeLayout.LayoutParams(container_size[0], container_size[1]);
            lay_container.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(rl_web_container, lay_container);
            // Kept in a NotchWebView-typed local so setCloseView can be called once the close
            // button exists; the field only has the KGWebView type.
            NotchWebView notchWebView = new NotchWebView(activity);
            webView = notchWebView;
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
            // Black is shown until onPageFinished switches the background to transparent.
            webView.setBackgroundColor(Color.BLACK);
            rl_web_container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));

            // Added after the web view so it draws above it. It is hidden at progress 90 or when
            // the page finishes, whichever happens first.
            kg_loading = new KGLoading(activity);
            RelativeLayout.LayoutParams layParamsLoading = new RelativeLayout.LayoutParams(-2, -2);
            layParamsLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_web_container.addView(kg_loading, layParamsLoading);

            View close_bg = new View(activity);
            int close_bg_size = UIUtil.dp2px(activity, 40);
            RelativeLayout.LayoutParams lay_close = new RelativeLayout.LayoutParams(close_bg_size, close_bg_size);
            lay_close.addRule(RelativeLayout.ALIGN_RIGHT, rl_web_container.getId());
            lay_close.addRule(RelativeLayout.ALIGN_TOP, rl_web_container.getId());
            // The button goes into the outer group, not the container, so the alignment rules can
            // place it over the container's top-right corner.
            addView(close_bg, lay_close);
            close_bg.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_popup_close"));
            close_bg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | onClick | close] ==> close window");
                    KGPopWebView.this.closeCurrentWindow();
                    if (webView != null) webView.callJSApi("close", null);
                    // If more popups are queued in PreloadViews, the next one is shown 200 ms
                    // later through a runnable posted on this view. The BI close event is sent
                    // either way.
                    PreloadViews preloadViews = KGCMS.getInstance().getPreloadViews();
                    // show the next queued popup, if any
                    if (preloadViews.hasPopWebView() || preloadViews.hasPopViewIds()) {
                        KGPopWebView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KGCMS.getInstance().showPopWebView(mActivity);
                            }
                        }, 200l);
                    }
                    BiUtil.get().closePopupWindow(windId);
                }
            });
            notchWebView.setCloseView(close_bg);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webview, int progress) {
                    super.onProgressChanged(webview, progress);
                    // Progress runs from 0 to 100; from 90 on, the spinner is hidden without
                    // waiting for onPageFinished.
                    if (progress >= 90) {
                        if (kg_loading.getVisibility() == View.VISIBLE) kg_loading.setVisibility(View.INVISIBLE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | onPageStarted] ==> url: " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    KGLog.i("[sdk-log-cms]", "[KGPopWebView | onPageFinished]==> url: " + url);
                    // Replaces the black background set at construction once content is available.
                    view.setBackgroundColor(Color.TRANSPARENT);
                    if (kg_loading.getVisibility() == View.VISIBLE) kg_loading.setVisibility(View.INVISIBLE);

                    // Turns image auto-loading on after the first finished page if the settings
                    // had it off.
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    KGLog.w("[sdk-log-cms]", "[KGCmsView | initWebView | onReceivedError] ==> desc: " + description +
                            "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                    lastUrl = failingUrl;
                    try {
                        view.stopLoading();
                        view.clearView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // about:blank is loaded at once. The error page, whose path depends on the
                    // current view width, is loaded in a posted runnable, so it starts on a later
                    // message-loop pass.
                    view.loadUrl("about:blank");
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                        }
                    });
                    BiUtil.get().webLoadFailed("Popup");
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    KGLog.w("[sdk-log-cms]", "[KGPopWebView|onRenderProcessGone]");
                    // Returning true tells the platform the app has handled the renderer loss, so
                    // the app process is not killed. The dead view is destroyed and the field is
                    // replaced.
                    webView = KGTools.destroyWebView(rl_web_container, webView);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | shouldOverrideUrlLoading-1] ==> url: " + url);

                    if (overrideUrlLoading(view, null, url)) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    String url = uri.toString();
                    KGLog.d("[sdk-log-cms]", "[KGPopWebView | shouldOverrideUrlLoading-2] ==> url: " + url);

                    if (overrideUrlLoading(view, uri, url)) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            final KGCMSConfig config = KGCMS.getInstance().getConfig();
            // The page URL is built from config.cmsBaseUrl and this popup's window id.
            String url = config.buildUrl(config.cmsBaseUrl, windId);
            webView.loadUrl(url);

        } catch (Throwable th) {
            KGLog.d("[sdk-log-cms]", "[KGPopWebView|init error:] ==> " + th.getMessage());
        }
    }

    private boolean overrideUrlLoading(final WebView view, Uri uri, String url) {
        if (uri == null) {
            uri = Uri.parse(url);
        }

        KGLog.d("[sdk-log-cms]", "[overrideUrlLoading| url] ==> " + uri.toString());

        String path = uri.getPath();
        // The query parameter is read for every URL but used only by /paramsForFront.
        String query = uri.getQueryParameter("query");
        if ("/toGiftList".equals(path)) {
            // When a cms_gift window is already open nothing is shown, but true is still returned,
            // so the navigation is dropped either way.
            if (KGWindowManager.getNativeWindow("cms_gift") == null) {
                PreloadViews preloadViews = KGCMS.getInstance().getPreloadViews();
                // The gift view is created once, cached in PreloadViews and reused by later taps.
                if (preloadViews.mGiftView == null) {
                    preloadViews.mGiftView = new KGGiftView(mActivity);
                    preloadViews.mGiftView.setWindowIdentifier("cms_gift");
                }
                KGTools.showKGView(mActivity, preloadViews.mGiftView);
                preloadViews.mGiftView.refresh(KGCMS.getInstance().getConfig().getIapConfig());
                preloadViews.mGiftView.updateGoldCount();
                String popupButton = uri.getQueryParameter("popup_button");
                BiUtil.get().clickPopWindowButton(popupButton, "GiftWindow");
                BiUtil.get().openGiftWindow("pop_window");
            }
            return true;
        } else if ("/openActivity".equals(path)) {
            String type = uri.getQueryParameter("type");
            // Unlike type and popup_button, this parameter is taken from the raw url string
            // through KGHttp.
            String param = KGHttp.getQueryParameter(url, "query");
            String popupButton = uri.getQueryParameter("popup_button");
            PreloadViews preloadViews = KGCMS.getInstance().getPreloadViews();
            // An unknown type, or a view that PreloadViews does not hold, shows nothing but still
            // returns true. Only the anniversary branch sends a BI button click.
            if ("anniversary".equals(type) && preloadViews.mAnniversaryView != null) {
                preloadViews.mAnniversaryView.setEventFrom("SDK");
                preloadViews.mAnniversaryView.refresh(param);
                KGTools.showKGView(mActivity, preloadViews.mAnniversaryView);
                BiUtil.get().clickPopWindowButton(popupButton, "Anniversary");
            } else if ("activity".equals(type) && preloadViews.mActivityView != null) {
                preloadViews.mActivityView.setEventFrom("SDK");
                preloadViews.mActivityView.refresh(param);
                KGTools.showKGView(mActivity, preloadViews.mActivityView);
            }
            return true;
        } else if ("/paramsForFront".equals(path)) {
            OnCMSCallback onCMSCallback = KGCMS.getInstance().getKGCMSCallback();
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "type", "openGameUI");
            JsonUtil.put(jsonObject, "param", query);
            // onCMSCallback is null-checked here, as in /videoStatus. The popup closes once
            // the game is told which UI to open.
            if (onCMSCallback != null) onCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
            // Closes this popup and destroys its web view after the game has been told which UI to
            // open.
            finish();
            return true;
        } else if ("http://cms.example/refresh".equals(url)) {
            // retry button on the error page: reload the page that failed
            view.stopLoading();
            // Reloads the page recorded by onReceivedError.
            webView.loadUrl(lastUrl);
            BiUtil.get().clickWebErrorRefresh("Popup");
            return true;
        } else if ("/videoStatus".equals(path)) {
            try {
                // If soundStatus is missing or not numeric, parseInt throws. The exception is
                // logged, no callback is sent, and the URL is still reported as handled.
                int soundStatus = Integer.parseInt(uri.getQueryParameter("soundStatus"));
                OnCMSCallback onCMSCallback = KGCMS.getInstance().getKGCMSCallback();
                if (onCMSCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    JsonUtil.put(jsonObject, "type", "soundControl");
                    JsonUtil.put(jsonObject, "soundStatus", soundStatus);
                    onCMSCallback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
                }
            } catch (Exception e) {
                KGLog.e("[sdk-log-cms]", "[KGCmsView | videoStatus]==》", e);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDetached() {
        webView = KGTools.destroyWebView(rl_web_container, webView);
        KGTools.resetAndRecycle(mActivity);
    }

    /**
     * Closes the window and destroys the web view in one step.
     */
    public void finish() {
        this.closeCurrentWindow();
        webView = KGTools.destroyWebView(rl_web_container, webView);
    }

    @Override
    public String getWindowIdentifier() {
        return KGPopWebView.class.getName();
    }

}
