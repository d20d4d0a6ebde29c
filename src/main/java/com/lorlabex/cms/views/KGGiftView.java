/*
 * Builds a gift-shop window: a background image, a title strip with back and close buttons, a
 * gold-count badge, and a web view that loads the CMS gifts page with the encoded IAP
 * configuration and a preload flag. Navigation requests from the page go through
 * overrideUrlLoading, which turns special paths into native actions: starting a payment (directly
 * or through a pay-channel picker), retitling the window, opening an article window, or reloading
 * after the local error page. A payment ends in showMaskAndCallback, which shows a blocking mask
 * and reports a "pay" JSON object to the registered CMS callback. refresh calls a page JS API once
 * a page has finished loading; before that it parks a task that onPageFinished posts. onDetached
 * and finish handle teardown, and when the CMS is preloaded the first detach is skipped.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.net.URLEncoder;

import kg.sdk.cms.R;

import org.json.JSONObject;

public class KGGiftView extends KGViewGroup {

    private ImageView           iv_bg;
    private TextView            tv_title;
    private TextView            tv_gold;
    private FrameLayout         fl_webview;
    private KGLoading2          kg_loading;
    private KGWebView           webView;
    private Activity            ctx;
    /**
     * initLoadFlag turns true on the first onPageFinished and gates refresh; skipFirstClose starts
     * as the preload setting and is cleared by the first onDetached.
     */
    private boolean             initLoadFlag, skipFirstClose;
    /**
     * Time of the last accepted or rejected "/payForGift" request, used to throttle repeated taps.
     */
    private long                lastClickTime;
    /**
     * URL that last failed to load; the error page's refresh link reloads it.
     */
    private String              lastUrl;
    /**
     * Pending refresh queued while the page is still loading; onPageFinished posts it once and
     * clears it.
     */
    private Runnable            tempTask;

    public KGGiftView(Activity activity) {
        super(activity);

        ctx = activity;
        initLoadFlag = false;
        skipFirstClose = KGCMS.getInstance().getConfig().isPreloadCms;

        iv_bg = new ImageView(ctx);
        iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iv_bg, new LayoutParams(-1, -1));

        tv_title = new TextView(ctx);
        tv_title.setId(UIUtil.getId(ctx, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine(true);
        tv_title.setTextSize(18.0f);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTextColor(UIUtil.getColor(ctx, "kg_cms__gift_window_title"));
        Drawable titleBg = UIUtil.getDrawable(ctx, "kg_cms__gift_title_bg");
        int btnSize = UIUtil.dp2px(ctx, 35);
        // The title width comes from UIUtil.getRatioWidth on the title background at the 35 dp
        // button height; titleW and btnSize later bound the fitted title text.
        int titleW = UIUtil.getRatioWidth(titleBg, btnSize);
        LayoutParams titleLp = new LayoutParams(titleW, btnSize);
        titleLp.addRule(CENTER_HORIZONTAL);
        titleLp.bottomMargin = UIUtil.dp2px(ctx, 2);
        addView(tv_title, titleLp);
        tv_title.setBackgroundDrawable(titleBg);
        String defTitle = UIUtil.getString(ctx, R.string.kg_cms__gift_buy_page_default_title);
        // The text area leaves one button size free on each side, e.g. titleW 300 px and btnSize
        // 70 px give 160 px for the title text; "/sendSlogan" recomputes the same bound from the
        // layout params.
        TvUtil.autoFitText(tv_title, defTitle, titleW - btnSize * 2, btnSize);

        int backSize = UIUtil.dp2px(ctx, 35);
        View iv_back = new View(ctx);
        iv_back.setId(UIUtil.getId(ctx, "kg_tools__back"));
        Drawable backBg = UIUtil.getDrawable(ctx, "kg_cms__btn_back");
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(backBg, backSize), backSize);
        addView(iv_back, backLp);
        iv_back.setBackgroundDrawable(backBg);

        View iv_close = new View(ctx);
        iv_close.setId(UIUtil.getId(ctx, "kg_tools__close"));
        Drawable closeBg = UIUtil.getDrawable(ctx, "kg_cms__btn_close");
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(closeBg, backSize), backSize);
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        addView(iv_close, closeLp);
        iv_close.setBackgroundDrawable(closeBg);

        RelativeLayout gold = new RelativeLayout(ctx);
        gold.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams goldLp = new LayoutParams(-2, backSize);
        goldLp.addRule(RIGHT_OF, iv_back.getId());
        addView(gold, goldLp);

        tv_gold = new TextView(ctx);
        tv_gold.setTextSize(14.0f);
        tv_gold.setSingleLine(true);
        tv_gold.setTextColor(Color.WHITE);
        tv_gold.setText(KGCMS.getInstance().getConfig().getGoldCount());
        tv_gold.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The gold text is 80% of the button height and starts half that height from the left, so
        // the coin icon (goldSize square at the left edge) overlaps the badge's left end; e.g.
        // btnSize 70 gives goldSize 56 and a 28 px margin.
        int goldSize = (int) (btnSize * 0.8f);
        LayoutParams goldTvLp = new RelativeLayout.LayoutParams(-2, goldSize);
        goldTvLp.leftMargin = goldTvLp.height / 2;
        goldTvLp.addRule(CENTER_VERTICAL);
        gold.addView(tv_gold, goldTvLp);
        // Minimum badge width is the screen width left after title, back and close, divided by
        // 2.8; e.g. 1080 - 300 - 70 - 70 = 640, giving 228 px.
        int minW = (int) ((UIUtil.scWidth() - titleLp.width - backLp.width - closeLp.width) / 2.8f);
        tv_gold.setMinWidth(minW);
        // Left padding is the margin plus 5 px so the digits clear the coin, which reaches 28 px
        // past the badge's left edge in the example above.
        tv_gold.setPadding(goldTvLp.leftMargin + 5, 0, goldTvLp.leftMargin, 0);
        tv_gold.setBackgroundResource(UIUtil.getDrawableId(ctx, "kg_cms__gold_count_bg"));

        View iv_gold = new View(ctx);
        RelativeLayout.LayoutParams goldIvLp = new RelativeLayout.LayoutParams(goldSize, goldSize);
        goldIvLp.addRule(CENTER_VERTICAL);
        gold.addView(iv_gold, goldIvLp);
        iv_gold.setBackgroundResource(UIUtil.getDrawableId(ctx, "kg_cms__gold_coin"));

        fl_webview = new FrameLayout(ctx);
        fl_webview.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams flLp = new LayoutParams(-1, -1);
        // The web container sits below the title strip, so its fixed height defines the top bar.
        flLp.addRule(BELOW, tv_title.getId());
        addView(fl_webview, flLp);

        kg_loading = new KGLoading2(ctx);
        LayoutParams loadingLp = new LayoutParams(-2, -2);
        loadingLp.addRule(CENTER_IN_PARENT);
        addView(kg_loading, loadingLp);

        webView = new NotchWebView(ctx);
        // A transparent, hardware-layered web view lets the iv_bg image show through the page.
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, new Paint());
        webView.setBackgroundColor(Color.TRANSPARENT);
        fl_webview.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        ((NotchWebView) webView).setBackView(iv_back);
        ((NotchWebView) webView).setCloseView(iv_close);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden at 90% progress, before onPageFinished fires.
                if (newProgress >= 90 && kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                KGLog.d("[sdk-log-cms]", "[KGGiftView | onPageStarted] ==> " + "url: " + url);

                kg_loading.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-cms]", "[KGGiftView | onPageFinished]==> " + "url: " + url);

                // This also runs for about:blank and the local error page, so initLoadFlag turns
                // true after a failed load as well.
                initLoadFlag = true;
                if (tempTask != null) {
                    post(tempTask);
                    tempTask = null;
                }
                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                }
                // Turns automatic image loading back on if the settings had it off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-cms]", "[KGGiftView | onReceivedError] ==> " + "desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);

                // Kept so the "refresh" link on the error page can retry the failed URL.
                lastUrl = failingUrl;
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The blank page is loaded first; the error page is loaded in a posted task that
                // reads the view width when it runs.
                view.loadUrl("about:blank");
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // show the local error page sized to the web view
                        view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                    }
                });
                BiUtil.get().webLoadFailed("Window");
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-cms]", "[KGGiftView|onRenderProcessGone]");

                // Returning true tells the WebView the lost render process was handled, so the app
                // is not killed; the dead view is destroyed and the window closed, not recreated.
                finish();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.d("[sdk-log-cms]", "[KGGiftView | shouldOverrideUrlLoading-1] ==> " + "url: " + url);

                // The older string-only callback passes a null Uri; overrideUrlLoading parses it
                // from the string.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();

                KGLog.d("[sdk-log-cms]", "[KGGiftView | shouldOverrideUrlLoading-2] ==> " + "url: " + url);

                if (overrideUrlLoading(view, uri, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        KGCMSConfig config = KGCMS.getInstance().getConfig();
        String iapConfig = config.getIapConfig();
        // The IAP configuration is URL-encoded so it can travel as a single query value.
        iapConfig = URLEncoder.encode(iapConfig);
        String isPreLoad = config.isPreloadCms ? "1" : "0";
        String loadUrl = config.buildUrl(config.cmsBaseUrl, "/gifts", "iapConfig", iapConfig, "is_preload", isPreLoad);

        KGLog.i("[sdk-log-cms]", "[KGGiftView|KGGiftView]==> " + "openUrl: " + loadUrl);

        // Loading starts in the constructor, before the view is attached, so a preloaded window
        // can finish loading while hidden.
        webView.loadUrl(loadUrl);

        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KGLog.v("[sdk-log-cms]", "[KGGiftView | onClick | back] ==> close window");

                // Back and close both close the window; back does not step through web history.
                closeCurrentWindow();
            }
        });
        iv_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                KGLog.v("[sdk-log-cms]", "[KGGiftView | onClick | close] ==> close window");

                closeCurrentWindow();
            }
        });
    }

    /**
     * Returns true when the URL was handled natively, so the web view does not navigate; false
     * falls back to default loading. Actions match on the URI path, except the refresh link, which
     * matches the whole URL.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, final String url) {
        if (uri == null) {
            uri = Uri.parse(url);
        }

        String path = uri.getPath();
        if ("/payForGift".equals(path)) {
            long current = System.currentTimeMillis();
            // A request within 1000 ms of the previous one is dropped and still moves the
            // timestamp, so taps at 0, 900 and 1800 ms only act on the first.
            if (current - lastClickTime < 1000) {
                lastClickTime = current;
                return true;
            }
            lastClickTime = current;
            final String windowId = uri.getQueryParameter("window_id");
            final String cmsPid = uri.getQueryParameter("cms_product_id");
            final String iapId = uri.getQueryParameter("iap_id");
            final String pId = uri.getQueryParameter("product_id");
            final String groupName = uri.getQueryParameter("groupname");
            String quantity = uri.getQueryParameter("limited_purchase_quantity");

            // With no pay channels configured, payment proceeds at once with a null channel,
            // reported as "default".
            if (KGCMS.getInstance().getConfig().supportPayChannel.isEmpty()) {
                showMaskAndCallback(windowId, cmsPid, iapId, pId, groupName, null);

                BiUtil.get().clickPayForGift(getTitleText(), windowId, iapId, quantity);
            } else {

                // The channel picker opens only if none is already open; if one is, the request is
                // consumed without a payment or BI event.
                KGViewGroup channelWindow = KGWindowManager.getNativeWindow(KGPayChannelView.class);
                if (channelWindow == null) {
                    KGPayChannelView payChannelView = new KGPayChannelView(ctx);
                    payChannelView.setOnKGViewClosedListener(new OnKGViewClosedListener() {

                        @Override
                        public void onClosed(Object channel) {
                            // The picker's close result is cast to String and passed on as the pay
                            // channel.
                            showMaskAndCallback(windowId, cmsPid, iapId, pId, groupName, (String) channel);
                        }
                    });
                    KGTools.showKGView(ctx, payChannelView);

                    BiUtil.get().clickPayForGift(getTitleText(), windowId, iapId, quantity);
                }
            }
            return true;
        }
        if ("/sendSlogan".equals(path)) {
            String slogan = uri.getQueryParameter("slogan");
            ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
            // Same bound as the constructor: title width minus two title heights.
            int maxWidth = lp.width - lp.height * 2;
            TvUtil.autoFitText(tv_title, slogan, maxWidth, lp.height);
            return true;
        }
        if ("/toArticle".equals(path)) {
            final String articleId = uri.getQueryParameter("article_id");
            String tabId = uri.getQueryParameter("category_id");
            final String giftId = uri.getQueryParameter("gift_id");
            final String windowId = uri.getQueryParameter("window_id");

            KGCMSConfig config = KGCMS.getInstance().getConfig();
            String loadUrl = config.buildUrl(config.cmsBaseUrl, "/details/" + articleId, "category_id", tabId);

            KGCmsView cmsWindow = KGWindowManager.getNativeWindow(KGCmsView.class);
            // An open article window is reused by reloading it and bringing it to front; otherwise
            // a new one is shown.
            if (cmsWindow == null) {
                KGTools.showKGView(ctx, new KGCmsView(ctx, loadUrl, tabId));
            } else {
                cmsWindow.setTabStatusAndReloadUrl(loadUrl, tabId);
                KGWindowManager.bringToFront(cmsWindow);
            }

            BiUtil.get().clickStrategy(getTitleText(), windowId, giftId, articleId);
            return true;
        }
        if ("http://cms.example/refresh".equals(url)) {
            // Stops the error page and retries the URL stored by onReceivedError.
            view.stopLoading();
            view.loadUrl(this.lastUrl);
            BiUtil.get().clickWebErrorRefresh("Window");
            return true;
        }
        return false;
    }

    /**
     * Does nothing while a mask window is already open, which suppresses duplicate payment
     * callbacks. The mask cannot be cancelled and closes itself after maskCancelSeconds.
     */
    private void showMaskAndCallback(String windowId, String cmsPid, String iapId, String pId, String groupName, String payChannel) {
        KGMaskView maskWindow = KGWindowManager.getNativeWindow(KGMaskView.class);
        if (maskWindow == null) {
            KGMaskView maskView = new KGMaskView(ctx);
            maskView.setCancelable(false);
            maskView.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);

            // The callback is optional; with none registered only the mask is shown.
            if (KGCMS.getInstance().getKGCMSCallback() != null) {
                JSONObject data = JsonUtil.putType("pay");
                JsonUtil.put(data, "windowId", windowId);
                JsonUtil.put(data, "cmsProductId", cmsPid);
                JsonUtil.put(data, "iapId", iapId);
                JsonUtil.put(data, "pay_id", pId);
                JsonUtil.put(data, "groupName", groupName);
                JsonUtil.put(data, "payChannel", payChannel == null ? "default" : payChannel);
                KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(data));
            }
        }
    }

    /**
     * Posts to tv_gold so the text is set on the UI thread whatever thread calls this, reading the
     * count at run time.
     */
    public void updateGoldCount() {
        tv_gold.post(new Runnable() {

            @Override
            public void run() {
                tv_gold.setText(KGCMS.getInstance().getConfig().getGoldCount());
            }
        });
    }

    public String getTitleText() {
        return tv_title.getText().toString();
    }

    @Override
    protected void onAttached() {
        String bg = KGCMS.getInstance().getConfig().windowBg;
        // With no configured background the bundled asset is used; with one, the same asset is the
        // placeholder and error image.
        if (TextUtils.isEmpty(bg)) {
            ImgLoader.load("android_asset://kg_cms__gift_bg.png").into(iv_bg);
        } else {
            ImgLoader.load(bg).placeholder("android_asset://kg_cms__gift_bg.png").error("android_asset://kg_cms__gift_bg.png").into(iv_bg);
        }
    }

    @Override
    public void onDetached() {
        // A refresh still pending when the window detaches is dropped.
        this.tempTask = null;
        KGTools.resetAndRecycle(ctx);

        // Visibility is restored so the view shows again if it is attached later.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        // The first detach after a preload is ignored so the CMS status is not reset.
        if (this.skipFirstClose) {
            this.skipFirstClose = false;
            return;
        }

        KGViewGroup cmsView = KGWindowManager.getNativeWindow(KGCmsView.class);
        // The CMS status is reset only when no article window remains open.
        if (cmsView == null) {
            KGCMS.getInstance().initCmsStatus(false);
        }
    }

    /**
     * Does nothing once finish has destroyed the web view and left webView null.
     */
    public void refresh(final String params) {
        if (webView == null) {
            KGLog.w("[sdk-log-cms]", "[KGGiftView|refresh]==> " + "webView is null");
            return;
        }
        if (this.initLoadFlag) {
            // Once a page has loaded, the refresh is passed to the page's JS "refresh" API with
            // the given params.
            webView.callJSApi("refresh", params);
            kg_loading.setVisibility(View.GONE);
        } else {
            KGLog.w("[sdk-log-cms]", "[KGGiftView|refresh]==> " + "initLoadEnd == false");

            kg_loading.setVisibility(View.VISIBLE);
            // Replaces any earlier pending task, so only the latest params survive until the page
            // finishes; the task calls refresh again, which then takes the loaded branch.
            this.tempTask = new Runnable() {

                @Override
                public void run() {

                    KGLog.i("[sdk-log-cms]", "[KGGiftView|refresh|run]==> " + "run delayed refresh task");

                    kg_loading.setVisibility(View.GONE);
                    refresh(params);
                }
            };
        }
    }

    public void finish() {
        closeCurrentWindow();

        // The field takes destroyWebView's return value; refresh checks it for null.
        webView = KGTools.destroyWebView(fl_webview, webView);

        KGLog.i("[sdk-log-cms]", "[KGGiftView|finish]==> " + "finish window: " + getWindowIdentifier());
    }
}
