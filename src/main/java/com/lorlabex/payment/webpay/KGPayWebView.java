/*
 * Full-screen window that loads a web payment page for the configured channel and watches the
 * page's navigation to act on the native side. The constructor stacks a background image, a frame
 * holding the web view, a close button and a loading spinner, then builds the start URL from the
 * config map. Each navigation goes through overrideUrlLoading, which can close the window on a
 * success path, hand wallet deep links to other apps, reload after an error page, or show a
 * purchase mask and report a pay event through KGPay's callback. lastUrl links the error handler
 * to the refresh link.
 */
package com.lorlabex.payment.webpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.payment.KGPay;
import com.lorlabex.tools.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class KGPayWebView extends KGViewGroup {
    private Activity mActivity;
    /**
     * The map owned by KGWebPayImpl; it is read only while the constructor builds the start URL,
     * so later changes to it do not affect an open window.
     */
    private Map<String, String> mConfig;

    private FrameLayout fl_webview;
    private KGWebView webView;
    private KGLoading2 kg_loading;

    /**
     * Set by onReceivedError to the URL that failed and reloaded when the error page navigates to
     * the refresh link; it is null until an error has occurred.
     */
    private String lastUrl;

    public KGPayWebView(Activity activity, Map<String, String> config) {
        super(activity);
        setWindowGroup(KGPay.class.getName());

        this.mActivity = activity;
        this.mConfig = config;

        // -- bg
        ImageView bgView = new ImageView(activity);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgView.setBackgroundDrawable(null);
        // -1 is MATCH_PARENT, so the background fills the whole window behind the web view.
        addView(bgView, new RelativeLayout.LayoutParams(-1, -1));
        ImgLoader.load(UIUtil.getDrawableId(activity, "kg_pay__bg"), bgView);

        // -- 装在 webview 的 empty
        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        addView(fl_webview, new RelativeLayout.LayoutParams(-1, -1));

        // -- 关闭按钮
        ImageView kg_close = new ImageView(activity);
        kg_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        kg_close.setImageResource(UIUtil.getDrawableId(activity, "kg_pay__close"));
        int wh = UIUtil.dp2px(activity, 40);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(wh, wh);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(kg_close, lp2);
        kg_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // -- loading
        kg_loading = new KGLoading2(activity);
        // -2 is WRAP_CONTENT; the spinner keeps its own size and is centred above the web view.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(-2, -2);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, lp1);

        // -- 配置 webView
        webView = new KGWebView(activity);
        fl_webview.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        Paint paint = new Paint();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);


        // A transparent web view lets the background image show through until the page paints.
        webView.setBackgroundColor(0);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The spinner is hidden at 90% instead of waiting for the finish event;
                // onPageFinished hides it too, so whichever comes first removes it.
                if (newProgress >= 90) {
                    if (kg_loading.getVisibility() == View.VISIBLE) {
                        kg_loading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-Pay_Web]", "[KGPayWebView | onPageStarted] ==> url: " + url);

                // The error page and the blank page are loaded by the error handler itself, so
                // they skip the spinner; otherwise error recovery would show the loader over the
                // error page.
                if (url == null || url.startsWith("file:///android_asset/kg_pay__error_refresh.html")
                        || "about:blank".equals(url)) {
                    return;
                }
                kg_loading.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                // Automatic image loading is turned back on once a page finishes, in case it was
                // off during loading.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(final WebView webView, int errorCode, final String description, final String failingUrl) {
                KGLog.i("[sdk-log-Pay_Web]", "[KGPayWebView | onReceivedError] ==> desc: " + description +
                        "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                // The failing URL is kept so that the refresh link on the error page can retry it.
                lastUrl = failingUrl;
                try {
                    webView.stopLoading();
                    webView.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Loading the blank page first clears the failed content. The error page is then
                // posted so it loads after this callback returns, when getWidth holds a laid-out
                // size.
                webView.loadUrl("about:blank");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder refreshUrl = new StringBuilder(128);
                        refreshUrl.append("file:///android_asset/kg_pay__error_refresh.html");
                        // For a 1080 px wide view this gives
                        // ...?clientWidth=1080&time_stamp=<millis>; the timestamp makes each error
                        // URL distinct.
                        refreshUrl.append("?clientWidth=").append(webView.getWidth());
                        refreshUrl.append("&time_stamp=").append(System.currentTimeMillis());

                        webView.loadUrl(refreshUrl.toString());
                    }
                });
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-Pay_Web]", "[KGPayWebView|onRenderProcessGone]");
                // Returning true tells Android that the app has handled the renderer crash, so the
                // app process is not killed; this web view must not be used afterwards.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The older String overload has no Uri, so null is passed and overrideUrlLoading
                // parses the string itself.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // -- 拼接 url, 开启
        StringBuilder url = new StringBuilder();
        // Missing config values are appended by StringBuilder as the text "null", for example
        // gameid=null.
        String payChannel = config.get("payChannel");


        // "webpay" is KGPay's other name of the web_pay type; any other channel logs a warning and
        // loads an empty URL string, which leaves the page blank.
        if ("web_pay".equals(payChannel) || "webpay".equals(payChannel)) {
            url.append(config.get("baseUrl"));
            url.append("?gameid=").append(config.get("gameId"));
            url.append("&appservid=").append(config.get("appServId"));
            url.append("&uid=").append(config.get("gameUid"));
            url.append("&lang=").append(config.get("lang"));
            url.append("&fpid=").append(config.get("fpid"));
            url.append("&time_stamp=").append(System.currentTimeMillis());
        } else if ("web_pay_vn".equals(payChannel)) {
            // The web_pay_vn variant adds a /vnm path segment, replaces fpid with pkgChannel, and
            // passes the URL-encoded IAP list as iapConfig.
            url.append(config.get("baseUrl")).append("/vnm");
            url.append("?gameid=").append(config.get("gameId"));
            url.append("&appservid=").append(config.get("appServId"));
            url.append("&uid=").append(config.get("gameUid"));
            url.append("&lang=").append(config.get("lang"));
            url.append("&pkgChannel=").append(config.get("pkgChannel"));
            url.append("&iapConfig=").append(getEncodeIapConfig());
            url.append("&time_stamp=").append(System.currentTimeMillis());
        } else {
            KGLog.w("[sdk-log-Pay_Web]", "[KGPayWebView|KGPayWebView]==> no support pay channel: " + payChannel);
        }
        webView.loadUrl(url.toString());
    }

    /**
     * Prefers appStoreIapList over defaultIapList. Both are stored by
     * KGWebPayImpl.sendMessageToPayment, and "" is passed as the fallback when neither is set. The
     * one-argument URLEncoder.encode uses the platform default charset; for example {"a":1}
     * becomes %7B%22a%22%3A1%7D.
     */
    private String getEncodeIapConfig() {
        String defaultIapList = mConfig.get("appStoreIapList");
        if (TextUtils.isEmpty(defaultIapList)) {
            defaultIapList = mConfig.get("defaultIapList");
        }
        return URLEncoder.encode(StrUtil.toString(defaultIapList, ""));
    }

    /**
     * Returns true when the URL has been handled here, and false to let the web view load it. The
     * checks run in order, so a /success path matches before any scheme or host test.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        KGLog.i("[sdk-log-Pay_Web]", "[KGPayWebView | overrideUrlLoading] ==> url: " + url);

        if (uri == null) {
            uri = Uri.parse(url);
        }

        String path = uri.getPath();

        // Only the path is compared, so /success on any host closes the window.
        if ("/success".equals(path)) {
            KGLog.d("[sdk-log-Pay_Web]", "[KGPayWebView | overrideUrlLoading] ==> close pay web window");
            closeCurrentWindow();
            return true;
        } else if (url.startsWith("gojek:")) {
            //gojek的回调 gojek:// ，需要使用Intent 跳回gojek client
            try {
                // The link is passed to whichever app handles it. If no app can be started, the
                // failure is logged and true is still returned, so the web view does not try to
                // load the link itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            } catch (Exception ex) {
                KGLog.w("[sdk-log-Pay_Web]", "[KGPayWebView | overrideUrlLoading] ==> start activity failed:", ex);
            }
            return true;
        } else if (url.startsWith("https://web-pay.line.me")) {
            //line的回调，需要使用Intent 跳回line client
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            } catch (Exception ex) {
                KGLog.w("[sdk-log-Pay_Web]", "[KGPayWebView | overrideUrlLoading] ==> start activity failed:", ex);
            }
            return true;
        }else if ("http://lorlabex.payment.com/refresh".equals(url)) {
            view.stopLoading();
            view.loadUrl(lastUrl);
            return true;
        } else if ("/payForGift".equals(path)) { // 礼包购买mask
            // Only one mask can be open at a time. A second /payForGift while a mask is showing is
            // consumed without another callback. KGWebPayImpl closes the mask on its paySuccess
            // and payFailed messages.
            if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
                KGMaskView mMask = new KGMaskView(mActivity);
                mMask.setCancelable(false);
                mMask.showAndAutoClose(60L);

                if (KGPay.getInstance().getCallback() != null) {

                    JSONObject jData = new JSONObject();
                    JSONObject jTmp = new JSONObject();
                    JsonUtil.put(jTmp, "type", "pay");
                    // product_id is taken from the query of the intercepted URL and passed to the
                    // game in a type "pay" event with code 0.
                    JsonUtil.put(jTmp, "productId", uri.getQueryParameter("product_id"));
                    JsonUtil.put(jData, "code", 0);
                    JsonUtil.put(jData, "message", "No error");
                    JsonUtil.put(jData, "data", jTmp);
                    KGPay.getInstance().getCallback().onPayCallback(jData);
                }
            }

            return true;
        }

        // Any other URL loads normally inside the web view.
        return false;
    }

    @Override
    protected void onDetached() {
        // The web view is destroyed when the window detaches, and the field takes whatever
        // destroyWebView returns.
        webView = KGTools.destroyWebView(fl_webview, webView);
        KGLog.d("[sdk-log-Pay_Web]", "[KGPayWebView | onDetached] ==> detached from PayWeb window");
    }
}
