/*
 * Shows a CMS web page full-screen in a KGWebView, with back, close and share buttons, a loading
 * spinner and a background image. The constructor builds the views, installs the chrome and web
 * clients, adds display-cutout insets to the URL and starts loading. Navigation requests pass
 * through overrideUrlLoading, which treats bridge-prefixed URLs and a set of paths as native
 * commands: pay, share, save picture, redirect, slogan, sound and front-end jumps. refresh and
 * refreshPayConfig calls made before the first onPageFinished are parked in refreshTask and
 * refreshPayConfigTask and run once that callback sets initLoadEnd; onDetached drops them. The
 * window identifier and activityType decide which BiUtil events fire and which KGCMS callbacks or
 * re-initialisations run when the window opens and closes.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.KGCmsInfo;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.utils.ShareUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGLoadingView;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kg.sdk.cms.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks (onAttached, onPause, onDetached), getWindowIdentifier, isDetached and
 * closeCurrentWindow come from KGViewGroup. Children are added with RelativeLayout.LayoutParams
 * and drawn in the order they are added, so later buttons and the spinner sit above the web page.
 */
public class KGBrowserView extends KGViewGroup {

    /** cms 页面桥接协议 */
    public static final  String    JS_BRIDGE_PEX    = "http://bridge.example/message";
    private static final String    TAG              = "[sdk-log-cms]";
    /**
     * URL as given by the caller, before the safe-area parameters are added. It is reported in
     * BiUtil events, and its host is the one /redirect requests must match.
     */
    private              String    openUrl;
    private              KGWebView webView;
    private              int       REQUEST_CODE_SDCARD = 1000;

    /**
     * Set by the page through /sendSlogan. It is used as both title and text for the top share
     * button and is reported when a cms_activity window closes.
     */
    private              String        mSlogan;
    /**
     * Set through setEventFrom and passed only to the cms_activity open, close and load-failure
     * events. It is null unless the caller sets it before those happen.
     */
    private              String        from;
    private              KGCmsInfo     cmsInfo;
    private              FrameLayout   fl_webview;
    private              KGLoading2    kg_loading;
    private              ImageView     iv_share;
    /**
     * One debounce timestamp shared by /shareActivity, /savePicture and /payForGift, so a tap on
     * one of them also delays the others.
     */
    private              long          lastClickTime;
    /**
     * Failing URL recorded by onReceivedError. The error page's refresh link reloads it through
     * the cms.example/refresh branch.
     */
    private              String        lastUrl;
    private              int           progress         = 0;
    /**
     * Deferred refresh created while the first page load is still running. onPageFinished posts it
     * once and clears it, and onDetached clears it so it never runs after the window closes.
     */
    private              Runnable      refreshTask;
    private              Runnable      runnable;
    /**
     * Deferred setPayConf call, handled the same way as refreshTask. Only the last params passed
     * before load end are kept.
     */
    private              Runnable      refreshPayConfigTask;
    /**
     * False from construction until the first onPageFinished, and never reset afterwards. An error
     * page finishing also sets it, so later refreshes go straight to JS.
     */
    private              boolean       initLoadEnd;
    private              Activity      mActivity;
    /**
     * Chooses button behaviour (koaExpansion202007, activity2, loss_activity, droprate) and
     * whether changeDiamondCount pushes the diamond count to the page.
     */
    private              String        activityType;
    /**
     * Posted 5 s after a load or refresh starts. It reports a timeout only if the view is still
     * attached and no page has finished loading by then.
     */
    private              Runnable      timeOut5Runnable = new Runnable() {
        @Override
        public void run() {
            if (!KGBrowserView.this.isDetached() && !KGBrowserView.this.initLoadEnd) {
                BiUtil.get().webViewTimeOut(KGBrowserView.this.openUrl, 5, KGCMS.getInstance().getConfig().trackKey);
            }
        }
    };
    /**
     * Same check as the 5 s task, fired at 10 s. A slow page therefore produces two timeout
     * events, one with 5 and one with 10.
     */
    private              Runnable      timeOut10Runnable = new Runnable() {
        @Override
        public void run() {
            if (!KGBrowserView.this.isDetached() && !KGBrowserView.this.initLoadEnd) {
                BiUtil.get().webViewTimeOut(KGBrowserView.this.openUrl, 10, KGCMS.getInstance().getConfig().trackKey);
            }
        }
    };

    /**
     * Passes a null cmsInfo, so the WebView keeps its default cache mode.
     */
    public KGBrowserView(Activity activity, String url, String activityType) {
        this(activity, null, url, activityType);
    }

    /**
     * Builds the view tree in this stacking order: background, web container, back button, close
     * button, share button, spinner. It then wires the clients and starts loading immediately, so
     * the caller only needs to attach the view.
     */
    public KGBrowserView(Activity activity, final KGCmsInfo cmsInfo, final String url, final String activityType) {
        super(activity);
        mActivity = activity;
        this.activityType = activityType;
        initLoadEnd = false;
        openUrl = url;
        this.cmsInfo = cmsInfo;
        // A null background keeps this group transparent; the ImageView added next supplies the
        // visible backdrop.
        setBackgroundDrawable(null);

        ImageView bg_cms_img = new ImageView(activity);
        bg_cms_img.setBackgroundDrawable(null);
        bg_cms_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT for both width and height.
        addView(bg_cms_img, new RelativeLayout.LayoutParams(-1, -1));
        ImgLoader.loadAsset("kg_cms__bg_cms.png", bg_cms_img);

        fl_webview = new FrameLayout(activity);
        fl_webview.setBackgroundDrawable(null);
        addView(fl_webview, new RelativeLayout.LayoutParams(-1, -1));

        // The defaults are 35 dp buttons with zero margins. Game-specific branches override them;
        // for "ss" the close button keeps the 35 dp size and only its margins change.
        int btnBackWH, btnCloseWH, btnBackMarginLeft, btnBackMarginTop, btnCloseMarginRight, btnCloseMarginTop;
        btnBackWH = btnCloseWH = UIUtil.dp2px(activity, 35);
        btnBackMarginLeft = btnBackMarginTop = btnCloseMarginRight = btnCloseMarginTop = 0;
        if ("gog".equals(KGCMS.GAME_NAME)) {
            btnCloseWH = UIUtil.dp2px(activity, 25);
            btnBackWH = UIUtil.dp2px(activity, 25);
            btnBackMarginLeft = UIUtil.dp2px(activity, 5);
            btnBackMarginTop = UIUtil.dp2px(activity, 5);
            btnCloseMarginRight = UIUtil.dp2px(activity, 10);
            btnCloseMarginTop = UIUtil.dp2px(activity, 10);
        } else if ("koa".equals(KGCMS.GAME_NAME)) {
            btnCloseWH = UIUtil.dp2px(activity, 23);
            btnBackWH = UIUtil.dp2px(activity, 26);
            btnBackMarginLeft = UIUtil.dp2px(activity, 19);
            btnBackMarginTop = UIUtil.dp2px(activity, 4);
            btnCloseMarginRight = UIUtil.dp2px(activity, 16);
            btnCloseMarginTop = UIUtil.dp2px(activity, 7);
        } else if ("ss".equals(KGCMS.GAME_NAME)) {
            btnBackWH = UIUtil.dp2px(activity, 26);
            btnBackMarginLeft = UIUtil.dp2px(activity, 19);
            btnBackMarginTop = UIUtil.dp2px(activity, 4);
            btnCloseMarginRight = UIUtil.dp2px(activity, 2);
            btnCloseMarginTop = UIUtil.dp2px(activity, 3);
        }

        // btn_back stays null when the back button is hidden, and that null is then passed to
        // webView.setBackView.
        View btn_back = null;
        if ("gog".equals(KGCMS.GAME_NAME) && "anniversary".equals(activityType)) {
            //隐藏返回按钮
        } else {
            btn_back = new View(activity);
            final Drawable backDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_back");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(backDrawable, btnBackWH), btnBackWH);
            layoutParams.leftMargin = btnBackMarginLeft;
            layoutParams.topMargin = btnBackMarginTop;
            addView(btn_back, layoutParams);
            btn_back.setBackground(backDrawable);
            // For koaExpansion202007 the page gets a JS close and the window still closes. For
            // activity2 and loss_activity, back navigates the web history while history exists and
            // keeps the window open. Every other case closes the window.
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KGLog.d(TAG, "[KGBrowserView|onBack]==> click back button");
                    if (webView != null) {
                        if ("koaExpansion202007".equals(activityType)) {
                            webView.callJSApi("close", null);
                        } else if (("activity2".equals(activityType) || TextUtils.equals("loss_activity", activityType)) && webView.canGoBack()) {
                            webView.goBack();
                            return;
                        }
                    }
                    closeCurrentWindow();
                }
            });
            // The droprate button is still created and handed to the WebView; it is only hidden.
            if ("droprate".equals(activityType)) {
                btn_back.setVisibility(View.GONE);
            }
        }

        View btn_close = new View(activity);
        // A generated id lets other views use RelativeLayout rules relative to this button.
        btn_close.setId(VTools.getId());
        final Drawable closeDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_close");
        final RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(closeDrawable, btnCloseWH), btnCloseWH);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.rightMargin = btnCloseMarginRight;
        closeLayoutParams.topMargin = btnCloseMarginTop;
        addView(btn_close, closeLayoutParams);
        btn_close.setBackgroundDrawable(closeDrawable);
        // JS notifications run first and the window always closes afterwards. activity2 receives a
        // JS refresh on close, not a close call.
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d(TAG, "[KGBrowserView|onClick]==> click close window");
                if (webView != null) {
                    if ("koaExpansion202007".equals(activityType)) {
                        webView.callJSApi("close", null);
                    }
                    if (TextUtils.equals("activity2", activityType)) {
                        webView.callJSApi("refresh", null);
                    }
                }

                closeCurrentWindow();
            }
        });

        int btnShareWH = UIUtil.dp2px(activity, 35);
        int sharePadding = UIUtil.dp2px(activity, 3);

        iv_share = new ImageView(activity);
        iv_share.setBackgroundDrawable(null);
        iv_share.setPadding(sharePadding, sharePadding, sharePadding, sharePadding);
        iv_share.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Drawable shareDrawable = UIUtil.getDrawable(activity, "kg_cms__btn_share");
        final RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(shareDrawable, btnShareWH), btnShareWH);
        shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The share button is offset from the right edge by the close width plus its own width.
        // For example, with both at 70 px it sits 140 px from the edge, leaving a 70 px gap beside
        // the close button.
        shareLayoutParams.rightMargin = closeLayoutParams.width + shareLayoutParams.width;
        addView(iv_share, shareLayoutParams);
        iv_share.setImageDrawable(shareDrawable);
        // Stays hidden until the page sends /sendSlogan with share_switch=1.
        iv_share.setVisibility(GONE);
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTopShareView();
            }
        });

        NotchWebView webView = new NotchWebView(activity);

        this.webView = webView;
        // Colour 0 is fully transparent, so the background image shows through until the page
        // paints.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        fl_webview.addView(webView, new FrameLayout.LayoutParams(-1, -1));

        webView.setBackView(btn_back);
        webView.setCloseView(btn_close);

        // A cacheStrategySwitch of 0 forces every load to skip the HTTP cache; any other value, or
        // no cmsInfo, leaves the default.
        if (cmsInfo != null && cmsInfo.cacheStrategySwitch == 0) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        kg_loading = new KGLoading2(activity);
        RelativeLayout.LayoutParams loading_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loading_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, loading_params);

        // The spinner is hidden at 80 % progress so the page is shown before the last resources
        // arrive. onPageFinished repeats the same hide, in case progress never reaches 80.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
                // 进度达到80即隐藏加载框
                if (newProgress >= 80 && kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(GONE);
                    iv_share.setEnabled(true);
                    iv_share.clearColorFilter();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i(TAG, "[KGBrowserView|onPageStarted]==> url: ", url);
            }

            // Tasks are posted rather than run directly so they execute after this callback
            // returns. They are nulled right away, so a later page finish does not run them again.
            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i(TAG, "[KGBrowserView|onPageFinished]==> " + getWindowIdentifier() + " & url: " + url);
                initLoadEnd = true;
                if (refreshTask != null) {
                    post(refreshTask);
                    refreshTask = null;
                }
                if (refreshPayConfigTask != null) {
                    post(refreshPayConfigTask);
                    refreshPayConfigTask = null;
                }

                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(GONE);
                    iv_share.setEnabled(true);
                    iv_share.clearColorFilter();
                }

                // Turns automatic image loading back on if some other code disabled it for the
                // initial load.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                changeDiamondCount();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w(TAG, "[KGBrowserView|onReceivedError]==> desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                lastUrl = failingUrl;
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl("about:blank");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth()));
                    }
                });

                // The failure event carries errorCode, description and failingUrl joined by "|".
                // For example, -2, "net::ERR_NAME_NOT_RESOLVED" and a URL become
                // "-2|net::ERR_NAME_NOT_RESOLVED|<url>".
                BiUtil.get().loadFail(openUrl, errorCode + "|" + description + "|" + failingUrl, KGCMS.getInstance().getConfig().trackKey);
                //无网页停留埋点上报
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().webLoadFailed("Biography");
                } else if ("cms_activity".equals(getWindowIdentifier())) {
                    BiUtil.get().loadGameActivityFailed(openUrl, from);
                } else if ("droprate".equals(getWindowIdentifier())) {
                    JSONObject object = (JSONObject) KGTools.getProperties("droprate");
                    if (object != null) {
                        BiUtil.get().openProbabilityError(object.optString("targetKey"), object.optString("bi_track_key"));
                    }
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w(TAG, "[KGBrowserView|onRenderProcessGone]");
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.i(TAG, "[KGBrowserView|shouldOverrideUrlLoading|1]==> url: ", url);
                if (overrideUrlLoading(view, null, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri requestUri = request.getUrl();
                String url = requestUri.toString();
                KGLog.i(TAG, "[KGBrowserView|shouldOverrideUrlLoading|2]==> url: ", url);
                if (overrideUrlLoading(view, requestUri, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        KGLog.i(TAG, "[KGBrowserView]==> openUrl: " + openUrl);
        BiUtil.get().startLoad(openUrl, KGCMS.getInstance().getConfig().trackKey);

        // Loading starts inside the constructor, and the 5 s and 10 s timeout timers start with
        // it.
        webView.loadUrl(setSafeArea(url));
        timeOutBI();
    }

    private String setSafeArea(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int left = 0;
            int right = 0;

            View decorView = mActivity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    left = displayCutout.getSafeInsetLeft();
                    right = displayCutout.getSafeInsetRight();
                }
            }

            String lastStr = url.contains("?") ? "&" : "?";
            url += lastStr + "screen_safe_left=" + left;
            url += "&screen_safe_right=" + right;
        }
        return url;
    }

    public void setEventFrom(String from) {
        this.from = from;
    }

    /**
     * Posted so the screenshot is taken after the click has been handled. With no share targets it
     * shows a hint dialog. Otherwise it writes the current webView image to a file and opens one
     * share view, unless one is already showing; the slogan serves as both title and text.
     */
    private void clickTopShareView() {
        post(new Runnable() {
            @Override
            public void run() {
                List<ActivityInfo> infoList = ShareUtil.getShareTargetInfo(mActivity, true);
                if (infoList.isEmpty()) {
                    final KGHintView hintView = new KGHintView(mActivity);
                    hintView.setTitleText(R.string.kg_cms__none_social_app_title)
                            .setMessage(R.string.kg_cms__none_social_app_content)
                            .setOnlyOneButton()
                            .setFirstBtnText(R.string.kg_cms__ok)
                            .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_cms__btn_red"))
                            .setOnFirstBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintView.close();
                                }
                            }).show();
                } else {
                    File sharePic = saveViewDraw2File(webView);
                    if (sharePic != null && KGWindowManager.getNativeWindow(KGShareView.class) == null) {
                        final KGShareView shareView = new KGShareView(mActivity);
                        shareView.setPhotoPreferred();
                        shareView.setShareData(mSlogan, mSlogan, sharePic, infoList);
                        KGShareView.showShareView(mActivity, shareView);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the URL was handled as a native command, so the WebView does not load it.
     * Branch order matters: the bridge prefix is checked first, then each path in turn, with the
     * first match winning.
     */
    private boolean overrideUrlLoading(final WebView view, Uri requestUri, final String url) {
        Uri uri = requestUri == null ? Uri.parse(url) : requestUri;
        final String path = uri.getPath();
        String uriStr = uri.toString();
        long currentTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(uriStr) && uriStr.startsWith(JS_BRIDGE_PEX)) {
            String action = uri.getQueryParameter("action");
            // Any bridge URL is consumed, even when its action matches none of the cases.
            switch (action) {
                case "play":
                    String eventName = uri.getQueryParameter("event");
                    if ("gog4th".equals(eventName)) {
                        toGamePlayGC();
                    }
                    break;
                case "cms_game_pay":
                    String eventParam = uri.getQueryParameter("params");
                    showPayChannelSelectView(eventParam);
                    break;
                case "diamond_not_enough":
                    callbackObterexPay();
                    break;
            }
            return true;
        } else if ("/shareActivity".equals(path) && currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            clickWebShare(view, uri);
            return true;
        } else if ("/savePicture".equals(path) && currentTime - lastClickTime > 500) {
            final String type = uri.getQueryParameter("type");
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().savePicture("save_picture_event", type, null);
            }
            lastClickTime = currentTime;
            // Below Android Q, writing into the shared DCIM folder needs storage permission first.
            // Every result in the map must equal 1, otherwise a toast is shown and nothing is
            // saved.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                final Uri finalUri = uri;
                PermissionUtil.requestPermissions(mActivity, new PermissionParam(PermissionType.PERMISSION_STORAGE), new PermissionCallback() {
                    @Override
                    public void onPermission(Map<PermissionType, Integer> map) {
                        Collection<Integer> values = map.values();
                        for (int result : values) {
                            if (result != 1) {
                                CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_save_picture_permission_failed);
                                IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                                return;
                            }
                        }
                        KGLog.i(TAG, "[KGBrowserView|savePicture]==> get all permission succeed");
                        saveImageToSystemDcim(view, finalUri, type);
                    }
                });
            } else {
                saveImageToSystemDcim(view, uri, type);
            }
            return true;
        } else if ("/redirect".equals(path) && TextUtils.equals(uri.getHost(), Uri.parse(this.openUrl).getHost())) {
            String targetUrl = uri.getQueryParameter("url");
            String query = KGHttp.getQueryParameter(url, "query");
            // The decoded query string is appended as-is after the built parameters. For example,
            // query=a%3D1%26b%3D2 adds "&a=1&b=2".
            query = TextUtils.isEmpty(query) ? null : URLDecoder.decode(query);
            KGCMSConfig cmsConfig = KGCMS.getInstance().getConfig();
            StringBuilder sb = new StringBuilder();
            sb.append(targetUrl);
            sb.append("?").append("token=").append(cmsConfig.userInfo.anniToken);
            sb.append("&").append("kingdom=").append(cmsConfig.userInfo.serverId);
            sb.append("&").append("lordname=").append(KGHttp.encode(cmsConfig.userInfo.gameUserName));
            sb.append("&").append("lang=").append(cmsConfig.userInfo.lang);
            sb.append("&").append("platform=android&pkg_channel=").append(cmsConfig.userInfo.pkgChannel);
            sb.append("&").append("sdk=").append(cmsConfig.sdkVersion);
            sb.append("&").append("time_stamp=").append(System.currentTimeMillis());
            if (query != null) {
                sb.append("&").append(query);
            }
            String openUrl = sb.toString();
            KGLog.i(TAG, "[KGBrowserView|overrideUrlLoading]==> openUrl: ", targetUrl);
            Uri webUri = Uri.parse(openUrl);
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(webUri);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                KGLog.w(TAG, "[KGBrowserView|overrideUrlLoading]==> open browser failed");
            }
            //活动页面图片点击埋点
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().clickAnniversaryImageCollection(targetUrl);
            }
            return true;
        } else if ("http://cms.example/refresh".equals(url)) {
            view.stopLoading();
            view.loadUrl(lastUrl);
            //无网页点击埋点
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().clickWebErrorRefresh("Biography");
            }
            return true;
        } else if ("/sendSlogan".equals(path)) {
            mSlogan = uri.getQueryParameter("slogan");
            String shareSwitch = uri.getQueryParameter("share_switch");
            if ("1".equals(shareSwitch)) {
                iv_share.setVisibility(VISIBLE);
            }
            return true;
        } else if ("/payForGift".equals(path)) {
            // A tap within 1000 ms of lastClickTime is swallowed and moves the timestamp forward.
            // An accepted tap leaves the timestamp unchanged.
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 1000) {
                lastClickTime = now;
                return true;
            }
            String windowId = uri.getQueryParameter("window_id");
            String cms_product_id = uri.getQueryParameter("cms_product_id");
            String iap_id = uri.getQueryParameter("iap_id");
            String product_id = uri.getQueryParameter("product_id");
            String groupname = uri.getQueryParameter("groupname");
            String limit_purchase_quantity = uri.getQueryParameter("limited_purchase_quantity");
            String pos = uri.getQueryParameter("position");
            String biQuery = KGHttp.getQueryParameter(url, "bi");
            String bi = URLDecoder.decode(biQuery);
            // With no extra pay channels configured, payment is requested at once with the default
            // channel. Otherwise a channel picker is shown, unless one is already open, and
            // payment starts when it closes, with the picker's result as the channel.
            List<String> channelList = KGCMS.getInstance().getConfig().supportPayChannel;
            if (channelList.isEmpty()) {
                showMaskAndCallback(windowId, cms_product_id, iap_id, product_id, groupname, null);
                BiUtil.get().clickPayForPersonalizedGift(pos, bi);
            } else if (KGWindowManager.getNativeWindow(KGPayChannelView.class) == null) {
                final KGPayChannelView payChannelView = new KGPayChannelView(mActivity);
                payChannelView.setOnKGViewClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        showMaskAndCallback(windowId, cms_product_id, iap_id, product_id, groupname, (String) result);
                    }
                });
                KGTools.showKGView(mActivity, payChannelView);
                BiUtil.get().clickPayForPersonalizedGift(pos, bi);
            }
            return true;
        } else if ("/videoStatus".equals(path)) {
            OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
            if (callback != null) {
                // The soundStatus query text is converted with NumberUtil.toInt and forwarded to
                // the host as a soundControl callback.
                int soundStatus = NumberUtil.toInt(uri.getQueryParameter("soundStatus"));
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "type", "soundControl");
                JsonUtil.put(jsonObject, "soundStatus", soundStatus);
                callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
            }
            return true;
        } else if ("/paramsForFront".equals(path)) {
            //移动端跳转页面
            String query = uri.getQueryParameter("query");
            JSONObject paramJson = JsonUtil.buildJSONObject(query);
            String target_type = paramJson.optString("target_type", "");
            String dashboard_type = paramJson.optString("dashboard_type", "");
            OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(target_type)) {
                JsonUtil.put(jsonObject, "type", "openGameUI");
                KGWindowManager.cleanAllNativeWindow();
            } else if (!TextUtils.isEmpty(dashboard_type)) {
                JsonUtil.put(jsonObject, "type", "openGameScoreUI");
                KGWindowManager.hideWindow("cms_activity2");
            }
            JsonUtil.put(jsonObject, "param", query);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
            return true;
        }
        return false;
    }

    /**
     * Falls back to the default channel when no channels are configured or the request sets
     * isUseDiamond to 1. Otherwise the common channel picker closes itself on selection and passes
     * the chosen item on. Cancelling tells the page, through refreshPkg, that nothing was paid.
     */
    private void showPayChannelSelectView(String param) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        List<String> payChannels = config.supportPayChannel;
        JSONObject jsonObject = JsonUtil.buildJSONObject(param);
        int isUseDiamond = jsonObject.optInt("isUseDiamond", 0);
        if (payChannels == null || payChannels.isEmpty() || isUseDiamond == 1) {
            selectPayTypeCall("default", param);
        } else {
            final com.lorlabex.common.view.impl.KGPayChannelView channelView = new com.lorlabex.common.view.impl.KGPayChannelView();
            channelView.setPayChannel(payChannels)
                    .setOnClickItemListener(new OnKGViewClosedListener() {
                        @Override
                        public void onClosed(Object result) {
                            KGWindowManager.closeWindow(com.lorlabex.common.view.impl.KGPayChannelView.class);
                            selectPayTypeCall(result, param);
                        }
                    }).setOnCancelListener(view -> {
                        //pay结果状态为0表示用户没选择任何支付方式关闭界面
                        if (webView != null) {
                            JSONObject objectV2 = new JSONObject();
                            JsonUtil.put(objectV2, "pay_result", 0);
                            JsonUtil.put(objectV2, "iap_type", 0);
                            JsonUtil.put(objectV2, "amount_multiple", 1);
                            webView.callJSApi("refreshPkg", objectV2.toString());
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows a non-cancelable mask, unless one is already up, that closes by itself after
     * maskCancelSeconds. It then forwards the page's params with payChannel added. isUseDiamond is
     * taken from config only when the page did not supply it. The params go to the host as a JSON
     * string, not a nested object.
     */
    private void selectPayTypeCall(Object selectName, String param) {
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView maskView = new KGMaskView(mActivity);
            maskView.setCancelable(false);
            maskView.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);
        }
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject objectV1 = new JSONObject();
            JsonUtil.put(objectV1, "type", "cms_game_pay");
            JSONObject object = JsonUtil.buildJSONObject(param);
            JsonUtil.put(object, "payChannel", selectName);
            if (!object.has("isUseDiamond")) {
                JsonUtil.put(object, "isUseDiamond", KGCMS.getInstance().getConfig().isUseDiamond);
            }
            JsonUtil.put(objectV1, "params", object.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(objectV1));
        }
    }

    /**
     * Tells the host that the page reported too few diamonds, so it can open its own purchase
     * flow. Nothing happens when no callback is registered.
     */
    private void callbackObterexPay() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject objectV1 = new JSONObject();
            JsonUtil.put(objectV1, "type", "openObterexPay");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(objectV1));
        }
    }

    /**
     * Removing the pending tasks before reposting them means each load or refresh restarts both
     * timers instead of stacking extra timeout events.
     */
    private void timeOutBI() {
        ThreadUtil.UIHandler().removeCallbacks(timeOut5Runnable);
        ThreadUtil.UIHandler().removeCallbacks(timeOut10Runnable);
        ThreadUtil.runOnUI(timeOut5Runnable, 5 * 1000);
        ThreadUtil.runOnUI(timeOut10Runnable, 10 * 1000);
    }

    /**
     * On Android Q and later, the image is rendered into an app cache file and then copied into
     * MediaStore through an inserted row, in 1024-byte chunks. Earlier versions write straight
     * into the DCIM directory and ask the media scanner to index the file. If savePicture2File
     * fails, it has already shown its own toast and event.
     */
    private void saveImageToSystemDcim(final WebView view, Uri uri, String bi_share_type) {
        String name = FileUtil.buildPictureName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dir = FileUtil.getFilesCacheDir(getContext(), "cms");
            File temp = new File(dir, name);
            boolean saveSucceed = savePicture2File(view, uri, bi_share_type, temp, true);
            if (saveSucceed) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "");

                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContext().getContentResolver();
                // insert returns null when the row cannot be created. That case skips the copy and
                // falls through to the shared failure toast below.
                Uri insertUri = resolver.insert(external, contentValues);
                if (insertUri != null) {
                    OutputStream out = null;
                    FileInputStream in = null;
                    try {
                        out = resolver.openOutputStream(insertUri);
                        if (out == null) {
                            CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed);
                            IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                            if ("cms_anniversary".equals(getWindowIdentifier())) {
                                BiUtil.get().savePicture("save_picture_done_event", bi_share_type, "Failure");
                            }
                            return;
                        }
                        in = new FileInputStream(temp);
                        byte[] bytes = new byte[1024];
                        int length;
                        while ((length = in.read(bytes)) != -1) {
                            out.write(bytes, 0, length);
                        }
                        out.flush();
                        CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_succeed);
                        IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                        if ("cms_anniversary".equals(getWindowIdentifier())) {
                            BiUtil.get().savePicture("save_picture_done_event", bi_share_type, "Success");
                        }
                        // Returning here keeps the shared failure toast after the try block for
                        // the cases where insert returned null or the copy threw.
                        return;
                    } catch (Exception e) {
                        // 失败提示在下面统一处理
                    } finally {
                        KGTools.closeIO(in, out);
                    }
                }
                CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed);
                IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().savePicture("save_picture_done_event", bi_share_type, "Failure");
                }
            }
        } else {
            File target = new File(FileUtil.getSystemDcim(), name);
            boolean saveSucceed = savePicture2File(view, uri, bi_share_type, target, true);
            if (saveSucceed) {
                scanPicture2SystemDcim(target, bi_share_type);
            }
        }
    }

    /**
     * Runs only while no mask window exists, so a second pay request arriving while the mask is up
     * is dropped. A null payChannel is sent as "default".
     */
    private void showMaskAndCallback(String windowId, String cms_product_id, String iap_id, String product_id, String groupname, String payChannel) {
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView maskView = new KGMaskView(mActivity);
            maskView.setCancelable(false);
            maskView.showAndAutoClose(KGCMS.getInstance().getConfig().maskCancelSeconds);
            if (KGCMS.getInstance().getKGCMSCallback() != null) {
                JSONObject jsonObject = JsonUtil.putType("pay");
                JsonUtil.put(jsonObject, "windowId", windowId);
                JsonUtil.put(jsonObject, "cmsProductId", cms_product_id);
                JsonUtil.put(jsonObject, "iapId", iap_id);
                JsonUtil.put(jsonObject, "pay_id", product_id);
                JsonUtil.put(jsonObject, "groupName", groupname);
                JsonUtil.put(jsonObject, "payChannel", payChannel == null ? "default" : payChannel);
                KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(jsonObject));
            }
        }
    }

    /**
     * Decodes the whole URI so that uploadPath and callbackPath can be read even when they were
     * percent-encoded. When no SD-card directory is available, the image goes into the app files
     * directory without asking for permission. Below API 29 with an SD-card directory, storage
     * permission is requested first. Every path saves the picture and then uploads it.
     */
    private void clickWebShare(final WebView view, final Uri uri) {
        final String type = uri.getQueryParameter("type");
        final String userId = uri.getQueryParameter("user_id");
        final String giftId = uri.getQueryParameter("giftId");
        final String query = URLDecoder.decode(uri.toString());
        final String uploadPath = KGHttp.getQueryParameter(query, "uploadPath");
        final String callbackPath = KGHttp.getQueryParameter(query, "callbackPath");
        if ("cms_anniversary".equals(getWindowIdentifier())) {
            BiUtil.get().clickBrowserShare("click_share_event", "", "", "", type, "");
        }
        final File sdCArd = FileUtil.getSdCardDir(mActivity, "cms");
        if (sdCArd == null) {
            File cri = FileUtil.getAppFilesDir(mActivity, "cms");
            File temp = new File(cri, FileUtil.buildPictureName());
            // The save result is not checked here; uploadPicture shows the share-failed toast when
            // the file does not exist.
            savePicture2File(view, uri, type, temp, false);
            uploadPicture(uploadPath, callbackPath, temp, type, giftId, userId);
            return;
        }
        if (Build.VERSION.SDK_INT < 29) {
            PermissionUtil.requestPermissions(mActivity, new PermissionParam(PermissionType.PERMISSION_STORAGE), new PermissionCallback() {
                @Override
                public void onPermission(Map<PermissionType, Integer> map) {
                    Collection<Integer> values = map.values();
                    for (int result : values) {
                        if (result != 1) {
                            CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_save_picture_permission_failed);
                            IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                            return;
                        }
                    }
                    KGLog.i(TAG, "[KGBrowserView|clickWebShare]==> get all permission succeed");
                    File temp = new File(sdCArd, FileUtil.buildPictureName());
                    savePicture2File(view, uri, type, temp, false);
                    uploadPicture(uploadPath, callbackPath, temp, type, giftId, userId);
                }
            });
        } else {
            File temp = new File(sdCArd, FileUtil.buildPictureName());
            savePicture2File(view, uri, type, temp, false);
            uploadPicture(uploadPath, callbackPath, temp, type, giftId, userId);
        }
    }

    /**
     * Captures the WebView into an ARGB_8888 bitmap and writes it to temp. If any of screenWidth,
     * screenHeight, width, height, x or y is 0, the whole view is saved, so a region starting at
     * x=0 or y=0 is also saved full. Otherwise page coordinates are scaled to view pixels and
     * cropped. Any exception returns false, with an optional toast and an event.
     */
    private boolean savePicture2File(final WebView view, final Uri uri, String type, File temp, boolean needToast) {
        try {
            KGLog.i(TAG, "[KGBrowserView|savePicture2File]==> start save picture to file");
            final float screenWidth = NumberUtil.toFloat(uri.getQueryParameter("screenWidth"));
            final float screenHeight = NumberUtil.toFloat(uri.getQueryParameter("screenHeight"));
            final float width = NumberUtil.toFloat(uri.getQueryParameter("width"));
            final float height = NumberUtil.toFloat(uri.getQueryParameter("height"));
            final float x = NumberUtil.toFloat(uri.getQueryParameter("x"));
            final float y = NumberUtil.toFloat(uri.getQueryParameter("y"));

            if (screenWidth == 0 || screenHeight == 0 || width == 0 || height == 0 || x == 0 || y == 0) {
                // 保存全屏截图
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);
                FileUtil.createFile(temp);
                FileUtil.saveBitmap2File(bitmap, temp);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                // 保存适配后截图
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                // Origin is rounded up and size rounded down, which keeps the crop inside the
                // region. For example, screen 375x667, view 1080x1920, x=20, y=100, width=335,
                // height=400 gives saveX=ceil(57.6)=58, saveY=ceil(287.86)=288,
                // saveWidth=floor(964.8)=964, saveHeight=floor(1151.42)=1151.
                int saveX = (int) Math.ceil(x / screenWidth * viewWidth);
                int saveY = (int) Math.ceil(y / screenHeight * viewHeight);
                int saveWidth = (int) Math.floor(viewWidth * (width / screenWidth));
                int saveHeight = (int) Math.floor(viewHeight * (height / screenHeight));
                Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);
                // Bitmap.createBitmap throws IllegalArgumentException when the crop exceeds the
                // source bounds; that exception lands in the catch below and returns false.
                Bitmap sharePic = Bitmap.createBitmap(bitmap, saveX, saveY, saveWidth, saveHeight);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                FileUtil.createFile(temp);
                FileUtil.saveBitmap2File(sharePic, temp);
                if (!sharePic.isRecycled()) {
                    sharePic.recycle();
                }
            }
            return true;
        } catch (Exception e) {
            KGLog.w(TAG, "[KGBrowserView|savePicture2File]==> save picture failed", e);
            if (needToast) {
                CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_failed);
                IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
            }
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().savePicture("save_picture_done_event", type, "Failure");
            }
            return false;
        }
    }

    /**
     * The bitmap is sized from webView but draws the view passed in; the only caller passes
     * webView. It returns the written file, or null after showing a share-failed toast.
     */
    private File saveViewDraw2File(View view) {
        try {
            final Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            File sdCArd = FileUtil.getSdCardDir(mActivity, "cms");
            File temp = new File(sdCArd, FileUtil.buildPictureName());
            FileUtil.createFile(temp);
            FileUtil.saveBitmap2File(bitmap, temp);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return temp;
        } catch (Exception e) {
            CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed);
            IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
            return null;
        }
    }

    /**
     * The success toast and event wait for the media scanner's completion callback, not for the
     * file write.
     */
    private void scanPicture2SystemDcim(File temp, final String type) {
        FileUtil.scanFileToSystemDcim(mActivity, temp, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_biography_image_save_succeed);
                IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                if ("cms_anniversary".equals(getWindowIdentifier())) {
                    BiUtil.get().savePicture("save_picture_done_event", type, "Success");
                }
            }
        });
    }

    /**
     * Returns early with a toast when the file is missing. A shown KGLoadingView also serves as a
     * guard, so a second upload started while one is in flight does nothing. The multipart request
     * has a 60 s timeout. Both callbacks close the loading view first. Only errCode 0 with a
     * complete data object opens the share panel, and only while this view is still attached.
     */
    private void uploadPicture(final String url, final String callbackPath, final File file, final String shareType, final String giftId, final String userId) {
        if (!FileUtil.isExistsFile(file)) {
            KGLog.w(TAG, "[KGBrowserView|uploadPicture]==> no such file: " + file.getPath());
            CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed);
            IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
            return;
        }
        if (KGWindowManager.getNativeWindow(KGLoadingView.class) == null) {
            KGTools.showKGView(mActivity, new KGLoadingView(mActivity));
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            KGRequestBody body = new KGRequestBody()
                    .add("uid", config.userInfo.gameUid)
                    .add("share_type", shareType)
                    .add("pkg_channel", config.userInfo.pkgChannel)
                    .add("fpid", config.userInfo.fpid)
                    .add("lang", config.userInfo.lang)
                    .add("platform", "android")
                    .add("game_id", config.userInfo.gameId)
                    .addFile("share_img", file);
            KGRequest request = new KGRequest()
                    .body(body)
                    .url(config.cmsBaseUrl + url)
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse response) {
                            KGLog.i(TAG, "[KGBrowserView | uploadPicture | onResponse] ==> json:" + response.string());
                            KGWindowManager.closeWindow(KGLoadingView.class);
                            JSONObject jsonObject = response.toJSONObject();
                            try {
                                int errCode = jsonObject.getInt("errCode");
                                if (errCode == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String shareId = data.getString("share_id");
                                    String title = data.getString("title");
                                    String shareImg = data.getString("share_img");
                                    String shareUrl = data.getString("share_url");
                                    // By the time the response arrives, the window may have
                                    // closed; opening the share panel on a detached view is
                                    // skipped.
                                    if (isDetached()) return;
                                    openSharePanel(callbackPath, title, shareUrl, shareId, giftId, shareType, userId, shareImg, file);
                                } else {
                                    KGLog.w(TAG, "[KGBrowserView | uploadPicture] ==> errCode = " + errCode + " & errMsg:" + jsonObject.getString("errMsg"));
                                    CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed);
                                    IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                                }
                            } catch (JSONException e) {
                                KGLog.w(TAG, "[KGBrowserView | uploadPicture | catch] ==> upload picture response data parse failed:", e);
                                CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed);
                                IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                            }
                        }

                        @Override
                        public void onError(KGResponse response) {
                            KGLog.w(TAG, "[KGBrowserView | uploadPicture | onError] ==> " + response.toString());
                            KGWindowManager.closeWindow(KGLoadingView.class);
                            CharSequence text = UIUtil.getText(mActivity, R.string.kg_cms__toast_share_failed);
                            IToast.show(mActivity, text, UIUtil.getDrawableId(mActivity, "kg_cms__bg_toast"));
                        }
                    }).timeout(60000);
            request.start();
        }

    }

    /**
     * Shows the hint dialog when no share app is installed. Otherwise it opens one share view,
     * unless one is already open. When that view closes, the server is told about the share and,
     * for cms_anniversary, the result passed back by the view is reported.
     */
    private void openSharePanel(final String callbackPath, final String shareTitle, final String shareUrl, final String shareId, final String giftId, final String shareType, final String userId, final String shareImg, final File file) {
        List<ActivityInfo> infoList = ShareUtil.getShareTargetInfo(mActivity, true);
        if (infoList.isEmpty()) {
            final KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_cms__none_social_app_title)
                    .setMessage(R.string.kg_cms__none_social_app_content)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_cms__ok)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_cms__btn_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.close();
                        }
                    }).show();
        } else if (KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            final KGShareView shareView = new KGShareView(mActivity);
            shareView.setShareData(shareTitle, shareUrl, file, infoList);
            KGShareView.showShareView(mActivity, shareView);
            shareView.setOnKGViewClosedListener(new OnKGViewClosedListener() {
                @Override
                public void onClosed(Object param) {
                    shareAfterCallback(callbackPath, shareId, giftId, userId, shareType);

                    if ("cms_anniversary".equals(getWindowIdentifier())) {
                        BiUtil.get().browserShareResult(shareTitle, shareImg, shareUrl, shareType, shareId, (String) param);
                    }
                }
            });
            if ("cms_anniversary".equals(getWindowIdentifier())) {
                BiUtil.get().clickBrowserShare("start_share_event", shareTitle, shareImg, shareUrl, shareType, shareId);
            }
        }
    }

    /**
     * Reports the finished share to the activity server. The response and any error are only
     * logged, so a failure here is not shown to the user.
     */
    private void shareAfterCallback(String callbackPath, String shareId, String giftId, String userId, String shareType) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        KGRequestBody body = new KGRequestBody()
                .add("user_id", userId)
                .add("game_id", config.userInfo.gameId)
                .add("fpid", config.userInfo.fpid)
                .add("uid", config.userInfo.gameUid)
                .add("share_id", shareId)
                .add("gift_id", giftId)
                .add("lang", config.userInfo.lang)
                .add("task_type", shareType)
                .add("game_token", config.userInfo.gameToken);
        KGRequest request = new KGRequest()
                .body(body)
                .url(config.activityBaseUrl + callbackPath)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[KGBrowserView|shareAfterCallback]==> share after callback result: " + response.string());
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(TAG, "[KGBrowserView|shareAfterCallback]==> share after callback failed: " + response.toString());
                    }
                });
        request.start();
    }

    /**
     * Returns an empty string instead of null when the page has not sent a slogan.
     */
    public String getSloganText() {
        return mSlogan == null ? "" : mSlogan;
    }

    /**
     * Restarts the timeout timers and reports the refresh. Once the page has loaded, it calls the
     * page's JS refresh, resyncs diamonds and hides the spinner on the next frame. Before that, it
     * shows the spinner and stores a task that calls refresh again after onPageFinished; only the
     * last params are kept.
     */
    public void refresh(final String params) {
        if (webView == null) {
            KGLog.w(TAG, "[KGBrowserView|refresh]==> webView is null");
            return;
        }
        timeOutBI();
        BiUtil.get().refresh(openUrl, params, KGCMS.getInstance().getConfig().trackKey);
        if (initLoadEnd) {
            webView.callJSApi("refresh", params);
            changeDiamondCount();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    kg_loading.setVisibility(GONE);
                }
            });
        } else {
            KGLog.w(TAG, "[KGBrowserView|refresh]==> initLoadEnd == false & " + getWindowIdentifier());
            kg_loading.setVisibility(View.VISIBLE);
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    KGLog.i(TAG, "[KGBrowserView|refresh|run]==> run delayed refresh task");
                    kg_loading.setVisibility(GONE);
                    refresh(params);
                }
            };
        }

    }

    /**
     * Pushes pay configuration to the page through setPayConf. Before the first page finish, the
     * call is deferred, and a newer call replaces an older pending one.
     */
    public void refreshPayConfig(final String params) {
        if (webView == null) {
            KGLog.w(TAG, "[KGBrowserView|refreshPayConfig]==> webView is null");
            return;
        }
        if (initLoadEnd) {
            webView.callJSApi("setPayConf", params);
        } else {
            refreshPayConfigTask = new Runnable() {
                @Override
                public void run() {
                    KGLog.i(TAG, "[KGBrowserView|refreshPayConfig|run]==> run delayed refresh task");
                    refreshPayConfig(params);
                }
            };
        }

    }

    /**
     * Closes the window before tearing down the WebView. The field takes whatever destroyWebView
     * returns, and the other methods check webView for null before using it.
     */
    public void finish() {
        closeCurrentWindow();
        webView = KGTools.destroyWebView(fl_webview, webView);
        KGLog.i(TAG, "[KGBrowserView|finish]==> finish window: " + getWindowIdentifier());
    }

    @Override
    protected void onAttached() {
        // Fires the open event that matches the window identifier. The cms_lottery properties are
        // only read here, and are removed in onDetached.
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if ("gog".equals(KGCMS.GAME_NAME) && "cms_anniversary".equals(getWindowIdentifier())) {
            BiUtil.get().openAnniversaryWindow();
        }
        if ("cms_activity".equals(getWindowIdentifier())) {
            BiUtil.get().openGameActivity(from, openUrl);
        } else if ("cms_lottery".equals(getWindowIdentifier())) {
            JSONObject object = (JSONObject) KGTools.getProperties("cms_lottery");
            if (object != null) {
                BiUtil.get().openLotteryView(object.optString("bi_track_key"));
            }
        } else if ("gold_activity".equals(getWindowIdentifier())) {
            BiUtil.get().openGoldActivity("gold_activity", config.trackKey);
        }
    }

    @Override
    protected void onPause() {
        // Closes any open share view when the window pauses, so it does not outlive the page that
        // opened it.
        KGWindowManager.closeWindow(KGShareView.class);
    }

    @Override
    protected void onDetached() {
        // Clearing the deferred tasks keeps a late onPageFinished from running refresh or
        // setPayConf on a closed window.
        refreshTask = null;
        runnable = null;
        refreshPayConfigTask = null;
        KGCMSConfig cmsConfig = KGCMS.getInstance().getConfig();
        String windowIdentifier = getWindowIdentifier();
        if ("cms_activity".equals(windowIdentifier)) {
            BiUtil.get().closeGameActivity(from, openUrl, mSlogan);
        } else if ("gog".equals(KGCMS.GAME_NAME) && "cms_anniversary".equals(windowIdentifier)) {
            BiUtil.get().closeAnniversaryWindow();
        } else if ("cms_lottery".equals(windowIdentifier)) {
            // removeProperties both returns and discards the stored lottery or droprate
            // properties, so the close event uses them once.
            JSONObject object = (JSONObject) KGTools.removeProperties("cms_lottery");
            if (object != null) {
                BiUtil.get().closeLotteryView(object.optString("bi_track_key"));
            }
        } else if ("droprate".equals(windowIdentifier)) {
            JSONObject object = (JSONObject) KGTools.removeProperties("droprate");
            if (object != null) {
                BiUtil.get().closeProbability(object.optString("targetKey"), object.optString("bi_track_key"));
            }
        }
        if ("gold_activity".equals(windowIdentifier)) {
            BiUtil.get().closeGoldActivity(windowIdentifier, cmsConfig.trackKey);
        }
        // After one of these CMS windows closes, KGCMS re-initialises the matching entry: activity
        // windows reload activity data, and the personalized gift window reloads its package.
        if ("cms_activity".equals(windowIdentifier) || "cms_activity2".equals(windowIdentifier)  ||
                "cms_reservation".equals(windowIdentifier) || "cms_lottery".equals(windowIdentifier) ||
                "koaExpansion202007".equals(windowIdentifier) || "gold_activity".equals(windowIdentifier)) {
            KGCMS.getInstance().initCmsActivity();
        } else if ("cms_personalized_gift".equals(windowIdentifier)) {
            KGCMS.getInstance().initPersonalizedGiftPackage();
        }
        if ("cms_reservoir".equals(windowIdentifier)) {
            //通知游戏关闭Reservoir界面
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "type", "closeReservoirView");
            KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
        if (TextUtils.equals("loss_activity", windowIdentifier)) {
            KGCMS.getInstance().initLossActivityEntry();
        }
    }

    /**
     * The window closes only when a host callback is registered to receive playGog4thGC; otherwise
     * the bridge request changes nothing.
     */
    private void toGamePlayGC() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        JSONObject objectV1 = JsonUtil.putType("playGog4thGC");
        if (callback != null) {
            callback.onCMSCallback(KGCMSError.None.toJSONObj(objectV1));
            closeCurrentWindow();
        }
    }

    public KGWebView getWebView() {
        return webView;
    }

    /**
     * Only activity2 pages receive the diamond count, and only after the first page finish. The JS
     * call is posted, and webView is checked again inside the task because finish may have
     * replaced it in the meantime.
     */
    public void changeDiamondCount() {
        if (webView != null && TextUtils.equals("activity2", activityType)) {
            if (initLoadEnd) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            KGCMSConfig config = KGCMS.getInstance().getConfig();
                            JSONObject object = new JSONObject();
                            JsonUtil.put(object, "diamond", config.getDiamondCount());
                            webView.callJSApi("setInfo", object.toString());
                        }
                    }
                });
            }
        } else {
            KGLog.w(TAG, "[KGBrowserView|changeDiamondCount]==> webView is null");
        }
    }
}
