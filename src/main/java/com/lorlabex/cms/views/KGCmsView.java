/*
 * Builds a full-screen CMS panel: a background image, a centred tab bar, a close button (and a
 * back button on "as"), and a web view placed in a frame below the tabs. The constructor lays out
 * the views and sizes the tabs. It then calls initWebView, which creates the web view, loads the
 * start URL through setTabStatusAndReloadUrl, and attaches the web view once the frame has been
 * measured. Navigations go through overrideUrlLoading, which handles special paths in native code:
 * red dots, sharing, external links, activity windows and sound status. mCurrentTabIndex is shared
 * by tab selection, URL loading and red-dot updates, and onDetached releases the downloader, the
 * animations and the web view.
 */
package com.lorlabex.cms.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.KGCmsInfo;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.cms.PreloadViews;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.utils.ScaleUtil;
import com.lorlabex.cms.utils.ShareUtil;
import com.lorlabex.tools.DownloadHelper;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import kg.sdk.cms.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel is built in code for one Activity and needs that Activity for layout sizes, intents
 * and the share and hint windows.
 */
@SuppressLint("ViewConstructor")
public class KGCmsView extends KGViewGroup implements CusTabLayout.OnTabSelectedListener {
    private CusTabLayout cus_tablayout;
    private FrameLayout fl_webview;
    private KGWebView webView;
    private KGLoading2 kg_loading;
    /**
     * Holds the URL of the last page that failed to load; the error page's refresh link reloads
     * it.
     */
    private String lastUrl;
    /**
     * The larger of the left and right safe insets. It is added to the close and back button
     * widths and stays 0 unless the game is "as" on API 28 or later.
     */
    private int mCutout = 0;
    /**
     * Zero-based index of the selected tab; red-dot messages from the page are applied to this
     * tab.
     */
    private int mCurrentTabIndex;
    private Activity activity;
    private ImageView iv_game_activity,iv_game_activity_dot, iv_gift;
    /**
     * Final, so both branches of the constructor must assign it before it is passed to the tab
     * layout.
     */
    private final int tabHeight;

    /**
     * openUrl and openTabIndex may be empty; initWebView then falls back to the current tab's URL
     * and a default one-based tab string.
     */
    public KGCmsView(Activity activity, String openUrl, String openTabIndex) {
        super(activity);
        this.activity = activity;

        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if ("as".equals(KGCMS.GAME_NAME)) {
            // The root insets are null until the decor view is attached, so the cutout lookup is
            // guarded and mCutout can stay 0.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
                if (null != displayCutout) {
                    // For example, a safe inset of 80 px on the left and 0 on the right gives
                    // mCutout = 80, which widens both side buttons by 80 px.
                    mCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                }
            }
        }
        // 0、背景
        ImageView iv_bg = new ImageView(activity);
        iv_bg.setScaleType(ScaleType.CENTER_CROP);
        iv_bg.setBackground(null);
        // Added first so that RelativeLayout draws it beneath every view added later.
        addView(iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if ("as".equals(KGCMS.GAME_NAME)) {
            iv_bg.setImageDrawable(UIUtil.getDrawable(activity, "kg_cms__bg_cms"));
        } else {
            ImgLoader.loadAsset("kg_cms__bg_cms.png", iv_bg);
        }

        // 1、tab 菜单
        cus_tablayout = new CusTabLayout(activity);
        // The id is required because the web view frame is positioned below the tab bar with a
        // BELOW rule that refers to it.
        cus_tablayout.setId(R.id.kg_cms__cus_tablayout);
        cus_tablayout.setOrientation(CusTabLayout.HORIZONTAL);
        LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp0.addRule(CENTER_HORIZONTAL);
        addView(cus_tablayout, lp0);

        // 2、 webview 布局
        fl_webview = new FrameLayout(activity);
        fl_webview.setBackground(null);
        if (!"as".equals(KGCMS.GAME_NAME)) {
            // This padding only applies until initWebView measures the frame and replaces it with
            // centring padding.
            fl_webview.setPadding(0, UIUtil.dp2px(activity, 15), 0, UIUtil.dp2px(activity, 20));
        }

        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp1.addRule(BELOW, cus_tablayout.getId());
        addView(fl_webview, lp1);

        kg_loading = new KGLoading2(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // The loading indicator sits in the same frame the web view is added to later. It is
        // hidden once progress reaches 99 or the page finishes.
        fl_webview.addView(kg_loading, lp);

        // 3、初始化tab
        int tabWidth = "as".equals(KGCMS.GAME_NAME) ? (int)ScaleUtil.realSizeF(1144) / config.getTabInfos().size() : (int) (UIUtil.scWidth() * 0.5F / config.getTabInfos().size());
        if ("as".equals(KGCMS.GAME_NAME)) {
            tabHeight = ScaleUtil.realSize(76);
        } else {
            Paint tPaint = new Paint();
            tPaint.setTextSize(UIUtil.sp2px(activity, 13));
            // The height is the text line height at 13sp, plus 13dp of padding above and below,
            // plus 1. The int cast truncates the float line height, and the extra pixel makes up
            // for that.
            tabHeight = (int)((tPaint.descent() - tPaint.ascent()) + UIUtil.dp2px(activity, 13)*2) + 1;
        }

        // 4、关闭按钮
        ImageView iv_close = new ImageView(activity);
        iv_close.setScaleType(ScaleType.FIT_CENTER);

        // The button height depends on the game: a scaled value on "as", 30dp on "koa", and 35dp
        // otherwise.
        int close_height = 0;
        if ("as".equals(KGCMS.GAME_NAME)) {
            close_height =  ScaleUtil.realSize(76);
        }else if ("koa".equals(KGCMS.GAME_NAME)) {
            close_height =  UIUtil.dp2px(activity, 30);
        } else {
            close_height =  UIUtil.dp2px(activity, 35);
        }
        Drawable drawable = UIUtil.getDrawable(activity, "kg_cms__btn_close");
        // The width comes from the drawable and the chosen height through getRatioWidth, and
        // mCutout is added so the button reaches past the notch area.
        LayoutParams _lp0 = new LayoutParams(UIUtil.getRatioWidth(drawable, close_height)+mCutout, close_height);
        _lp0.addRule(ALIGN_PARENT_RIGHT);
        addView(iv_close, _lp0);
        if ("as".equals(KGCMS.GAME_NAME)) {
            // 九宫格拉伸
            iv_close.setScaleType(ScaleType.FIT_XY);
            com.lorlabex.tools.imgloader.ImgLoader.load("android_asset://kg-cms/kg_cms__btn_close.png")
                    .asDrawable().transformDrawable(new TransformTo9Patch(ScaleUtil.getScale()) {
                @Override
                public int[] getDivX(int width) {
                    // Only the last pixel column is set as the horizontal stretch range, so the
                    // added width is taken up at the right edge.
                    return new int[]{width-1, width};
                }

                @Override
                public int[] getDivY(int height) {
                    return new int[]{0, height};
                }
            }).into(iv_close);
        } else {
            iv_close.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__btn_close"));
        }
        // The page is told to close through the JS API before the window closes. The null check
        // covers the time after onDetached has replaced webView.
        iv_close.setOnClickListener(view -> {
            KGLog.d("[sdk-log-cms]", "[KGCmsView | onClick | close] ==> close cms window");
            if (webView != null) {
                webView.callJSApi("close", null);
            }
            closeCurrentWindow();
        });

        ImageView iv_goback = null;
        if ("as".equals(KGCMS.GAME_NAME)) {
            // 返回按钮
            iv_goback = new ImageView(activity);
            iv_goback.setScaleType(ScaleType.FIT_XY);

            // Reuses close_height so that the back button matches the close button's height on
            // "as".
            close_height = ScaleUtil.realSize(76);
            Drawable drawable1 = UIUtil.getDrawable(activity, "kg_cms__btn_back");
            LayoutParams _lp1 = new LayoutParams(UIUtil.getRatioWidth(drawable1, close_height)+mCutout, close_height);
            _lp1.addRule(ALIGN_PARENT_LEFT);
            addView(iv_goback, _lp1);

            com.lorlabex.tools.imgloader.ImgLoader.load("android_asset://kg-cms/kg_cms__btn_back.png")
                    .asDrawable().transformDrawable(new TransformTo9Patch(ScaleUtil.getScale()) {
                @Override
                public int[] getDivX(int width) {
                    // The stretch range is the first pixel column, the mirror of the close button,
                    // because this button sits at the left edge.
                    return new int[]{0, 1};
                }

                @Override
                public int[] getDivY(int height) {
                    return new int[]{0, height};
                }
            }).into(iv_goback);

            iv_goback.setOnClickListener(view -> {
                KGLog.d("[sdk-log-cms]", "[KGCmsView | onClick | back] ==> back cms window");
                if (webView != null) {
                    webView.callJSApi("close", null);
                }
                closeCurrentWindow();
            });
        }

        // tabView状态初始化
        if ("as".equals(KGCMS.GAME_NAME)) {
            mCurrentTabIndex = 1;
        } else {
            mCurrentTabIndex = 0;
        }
        // The tab size is applied before the listener is registered; setTabStatusAndReloadUrl
        // later selects a tab on this layout.
        cus_tablayout.setData(tabWidth, tabHeight);
        cus_tablayout.setOnTabSelectedListener(this);

        // Called after all child views exist, because initWebView posts work to fl_webview and
        // selects tabs in cus_tablayout.
        initWebView(activity, openUrl, openTabIndex);

        // The notch-aware web view gets both button views; the back view is null unless the game
        // is "as".
        if (webView instanceof NotchWebView) {
            ((NotchWebView) webView).setBackView(iv_goback);
            ((NotchWebView) webView).setCloseView(iv_close);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context, String cmsUrl, String openTabIndex) {
        // The web view is built on the application context, so the web view itself does not refer
        // to the Activity.
        Context ctx = context.getApplicationContext();

        webView = new NotchWebView(ctx);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 99 or more counts as loaded, so the indicator can be hidden before
                // onPageFinished arrives.
                if (newProgress >= 99) {
                    if (kg_loading.getVisibility() == View.VISIBLE) {
                        kg_loading.setVisibility(View.GONE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.d("[sdk-log-cms]", "[KGCmsView | initWebView | onPageStarted] ==> url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-cms]", "[KGCmsView|initWebView | onPageFinished]==> url: " + url);

                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                }
                // If image loading was switched off for the first load, it is turned back on once
                // a page finishes.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @SuppressLint("ObsoleteSdkInt")
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-cms]", "[KGCmsView | initWebView | onReceivedError] ==> desc: " + description + "; failingUrl: "+ failingUrl+ "; errorCode: "+ errorCode);
                // Saves the failing URL so the refresh branch of overrideUrlLoading can retry it.
                lastUrl = failingUrl;
                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page is blanked right away, and the local error page is loaded in a posted
                // task after the current navigation; its path is chosen from the web view width.
                view.loadUrl("about:blank");
                view.post(() -> view.loadUrl(KGCMS.getInstance().getConfig().getErrorHtmlPath(view.getWidth())));
                BiUtil.get().webLoadFailed("Main");
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-cms]", "[KGCmsView|onRenderProcessGone]");
                // Returning true tells WebView the loss of the renderer was handled, so the app is
                // not terminated; the panel closes instead of showing a dead view.
                closeCurrentWindow();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.d("[sdk-log-cms]", "[KGCmsView | shouldOverrideUrlLoading-1] ==> url: " + url);
                // Both overloads go through overrideUrlLoading. This older one passes a null Uri,
                // which is then parsed from the string.
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @SuppressLint("ObsoleteSdkInt")
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                KGLog.d("[sdk-log-cms]", "[KGCmsView | shouldOverrideUrlLoading-2] ==> url: " + url);
                if (overrideUrlLoading(view, uri, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // 构建 cmsUrl
        if (TextUtils.isEmpty(cmsUrl)) {
            // When no URL is given, the URL of the tab chosen in the constructor is used (tab 1 on
            // "as", tab 0 otherwise).
            cmsUrl = KGCMS.getInstance().getConfig().getTabUrl(mCurrentTabIndex, true);
        }

        // 构建 openTabIndex
        if (TextUtils.isEmpty(openTabIndex)) {
            // The tab string is one-based: "2" maps to index 1 on "as" and "1" to index 0
            // elsewhere, which matches the constructor defaults.
            openTabIndex = "as".equals(KGCMS.GAME_NAME) ? "2" :"1";
        }
        setTabStatusAndReloadUrl(cmsUrl, openTabIndex);

        // Posted so that it runs after layout, when the frame has a real size. The null check
        // skips the work if onDetached ran first.
        fl_webview.post(() -> {
            if (webView == null) return;

            int w = fl_webview.getWidth();
            int h = fl_webview.getHeight();
            // The result is used as [width, height] and turned into centring padding by halving
            // the space left over. For example, 900 by 474 in a 1000 by 600 frame gives 50 px
            // padding left and right and 63 px top and bottom.
            int[] py = UIUtil.calculateViewSize((int) (w * 0.9F), h-UIUtil.dp2px(activity, 15), 1.9F);
            py[0] = (w - py[0]) / 2;
            py[1] = (h - py[1]) / 2;
            // On "as" the web view fills the frame with no padding; on other games the centring
            // padding replaces the earlier fixed padding.
            if (!"as".equals(KGCMS.GAME_NAME)) {
                fl_webview.setPadding(py[0], py[1], py[0], py[1]);
            }
            fl_webview.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        });
    }

    /**
     * Always loads openUrl into the existing web view, so initWebView must have run first. Only
     * "1" and "2" change the tab state, mapping to indexes 0 and 1; any other value loads the URL
     * and leaves the tab selection and red dots unchanged.
     */
    public void setTabStatusAndReloadUrl(String openUrl, String openTabIndex) {
        KGLog.d("[sdk-log-cms]", "[KGCmsView | setTabStatusAndReloadUrl] ==> openUrl: "+openUrl);
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        webView.loadUrl(openUrl);
        if ("1".equals(openTabIndex)) {
            mCurrentTabIndex = 0;
            CusTabView cusTabView = cus_tablayout.getTabView(0);
            cus_tablayout.selectedTabView(cusTabView);
            // Opening a tab clears its red dot both in the view and in the shared config.
            cusTabView.setHasRedDot(false);
            config.setTabDot(0, false);
            // The analytics event names are swapped between games, so on "as" the first tab
            // reports the recommend event and the second reports news.
            if ("as".equals(KGCMS.GAME_NAME)) {
                // 埋点
                BiUtil.get().clickCmsTabView("recommend_click_event");
            } else {
                // 埋点
                BiUtil.get().clickCmsTabView("news_click_event");
            }
        } else if ("2".equals(openTabIndex)) {
            mCurrentTabIndex = 1;
            CusTabView cusTabView = cus_tablayout.getTabView(1);
            cus_tablayout.selectedTabView(cusTabView);
            cusTabView.setHasRedDot(false);
            config.setTabDot(1, false);
            if ("as".equals(KGCMS.GAME_NAME)) {
                // 埋点
                BiUtil.get().clickCmsTabView("news_click_event");
            } else {
                // 埋点
                BiUtil.get().clickCmsTabView("recommend_click_event");
            }
        }
    }

    /**
     * 拦截url处理事件
     *
     * @param view 当前webView
     * @param uri  android.net.Uri
     * @param url  当前url
     * @return 如果此值为true, 则覆写事件消费完成；反之，则交回系统内部处理
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        // Most checks match on the URL path; only the refresh link is compared against the whole
        // URL string.
        if (uri == null) {
            uri = Uri.parse(url);
        }
        String path = uri.getPath();
        // The page reports red dots through query values of "1". The share dot is stored in config
        // and the news dot on the current tab, and the tab shows a dot if either is set. For
        // example, news=0&share=1 leaves the config tab dot off but shows the dot on the tab.
        if ("/submit_redpoint".equals(path)) {
            String newsRedDot = uri.getQueryParameter("news");
            String shareRedDot = uri.getQueryParameter("share");
            boolean hasShareDot = "1".equals(shareRedDot);
            boolean hasNewsDot = "1".equals(newsRedDot);
            KGCMSConfig config = KGCMS.getInstance().getConfig();
            config.hasShareRedDot = hasShareDot;
            config.setTabDot(mCurrentTabIndex, hasNewsDot);
            cus_tablayout.getTabView(mCurrentTabIndex).setHasRedDot(hasNewsDot | hasShareDot);
            return true;
        }else if ("http://cms.example/refresh".equals(url)) {
            // The current load is stopped before lastUrl is reloaded, so the refresh replaces the
            // error page.
            view.stopLoading();
            view.loadUrl(lastUrl);

            BiUtil.get().clickWebErrorRefresh("Main");
            return true;
        } else if ("/submit_share".equals(path)) {
            share(uri);
            return true;
        } else if ("/redirect".equals(path)) {
            // Opens the url query value with an external ACTION_VIEW intent. If no app can handle
            // it, the exception is only logged, and the link is still consumed.
            Uri browserUri = Uri.parse(uri.getQueryParameter("url"));
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(browserUri);
                activity.startActivity(intent);
            } catch (Exception e) {
                KGLog.w("[sdk-log-cms]", "[KGCmsView | overrideUrlLoading] ==> open browser failed");
            }
            return true;
        } else if ("/openActivity".equals(path)) {
            String type = uri.getQueryParameter("type");
            // The raw query value is read here; the anniversary branch passes it on as is, and the
            // activity branch uses the decoded form.
            String query = KGHttp.getQueryParameter(url, "query");
            String article_id = uri.getQueryParameter("article_id");
            String article_title = uri.getQueryParameter("article_title");

            PreloadViews previews = KGCMS.getInstance().getPreloadViews();
            String decode = URLDecoder.decode(query);
            KGCMSConfig cmsConfig = KGCMS.getInstance().getConfig();

            // The isPreloadActivity flag decides whether an already prepared view from
            // PreloadViews is refreshed and shown, or a new KGBrowserView is built from the
            // activity base URL.
            if ("anniversary".equals(type)) {
                if (cmsConfig.isPreloadActivity) {
                    if (previews.mAnniversaryView != null) {
                        previews.mAnniversaryView.setEventFrom("SDK");
                        previews.mAnniversaryView.refresh(query);
                        KGTools.showKGView(this.activity, previews.mAnniversaryView);
                        // 埋点
                        BiUtil.get().clickNewsLoop(article_title, article_id);
                    }
                } else {
                    KGCmsInfo cmsInfo = cmsConfig.activityInfos.get("cms_anniversary");
                    // The window identifier stops a second anniversary window from opening while
                    // one is already registered.
                    if (cmsInfo != null && KGWindowManager.getNativeWindow("cms_anniversary") == null) {
                        String cmsurl = cmsConfig.buildUrl(cmsConfig.activityBaseUrl, cmsInfo.path, "is_preload", "0");
                        KGBrowserView kgBrowserView = new KGBrowserView(KGTools.getActivity(), cmsurl,cmsInfo.type);
                        kgBrowserView.setWindowIdentifier("cms_anniversary");
                        kgBrowserView.setEventFrom("SDK");
                        // A new browser window covers the whole screen.
                        kgBrowserView.setLayoutParams(new LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                        KGTools.showKGView(KGTools.getActivity(), kgBrowserView);

                        // 埋点
                        BiUtil.get().clickNewsLoop(article_title, article_id);
                    } else {
                        KGLog.w("[sdk-log-cms]", "[KGCmsView|overrideUrlLoading]==> CMS_ANNIVERSARY is null");
                    }
                }
            } else if ("activity".equals(type)) {
                if (cmsConfig.isPreloadActivity) {
                    previews.mActivityView.setEventFrom("SDK");
                    // The decoded query is parsed as JSON and gets the user's city level before it
                    // is handed to the preloaded activity view.
                    JSONObject args = JsonUtil.buildJSONObject(decode);
                    JsonUtil.put(args, "city_level", KGCMS.getInstance().getConfig().userInfo.cityLevel);
                    previews.mActivityView.refresh(args.toString());
                    KGTools.showKGView(this.activity, previews.mActivityView);
                } else {
                    KGCmsInfo cmsInfo = cmsConfig.activityInfos.get("cms_activity");
                    if (cmsInfo != null && KGWindowManager.getNativeWindow("cms_activity") == null) {
                        String cmsurl = cmsConfig.buildUrl(cmsConfig.activityBaseUrl, cmsInfo.path, "is_preload", "0");
                        KGBrowserView kgBrowserView = new KGBrowserView(KGTools.getActivity(), cmsurl,cmsInfo.type);
                        kgBrowserView.setWindowIdentifier("cms_activity");
                        kgBrowserView.setEventFrom("SDK");
                        kgBrowserView.setLayoutParams(new LayoutParams(UIUtil.scWidth(), UIUtil.scHeight()));
                        KGTools.showKGView(KGTools.getActivity(), kgBrowserView);
                    } else {
                        KGLog.w("[sdk-log-cms]", "[KGCmsView|overrideUrlLoading]==> CMS_ACTIVITY is null");
                    }
                }
            }
            // Any other type value is still consumed, so the web view never navigates to an
            // openActivity URL.
            return true;
        } else if ("/videoStatus".equals(path)) {
            try {
                String status = uri.getQueryParameter("soundStatus");
                // A missing or non-numeric soundStatus throws here; the catch below only logs it,
                // and the URL is still consumed.
                int soundStatus = Integer.parseInt(status);

                OnCMSCallback kgcmsCallback = KGCMS.getInstance().getKGCMSCallback();
                if (kgcmsCallback != null) {
                    JSONObject args = new JSONObject();
                    JsonUtil.put(args, "type", "soundControl");
                    JsonUtil.put(args, "soundStatus", soundStatus);
                    // The host app gets a JSON message of type soundControl with the integer
                    // status, wrapped as a no-error result.
                    kgcmsCallback.onCMSCallback(KGCMSError.None.toJSONObj(args));
                }
            } catch (Exception e) {
                KGLog.e("[sdk-log-cms]","[KGCmsView | videoStatus]==》", e);
            }
            return true;
        }

        // False hands the URL back to the default WebViewClient handling.
        return false;
    }

    /**
     * Created lazily on the first share and reused for later ones; onDetached cancels any download
     * in progress.
     */
    private DownloadHelper helper;
    private void share(final Uri uri) {
        final String title = uri.getQueryParameter("title");
        final String image = uri.getQueryParameter("image");
        final String page = uri.getQueryParameter("page");
        final String eventId = uri.getQueryParameter("event");

        if (helper == null) {
            helper = new DownloadHelper();
        }

        // The image is saved in the app's "cms" files directory under a name built from its URL,
        // so the same image URL maps to the same file.
        File dir = FileUtil.getAppFilesDir(activity, "cms");
        String name = FileUtil.buildFileNameFromUrl(image);
        final File output = new File(dir, name);
        KGLog.d("[sdk-log-cms]", "[KGCmsView | share] ==> output:"+output.getPath());
        helper.url(image).output(output).doneListener(new DownloadHelper.DownloadDoneListener() {
                    @Override
                    public void onThreadDownloadDone(boolean isSuccess, File output) {
                        // This callback runs on the download thread, so share targets are queried
                        // here when still attached. All view work is posted to kg_loading.
                        final List pkgs = !isDetached() ? ShareUtil.getShareTargetInfo(activity, true) : null;
                        kg_loading.post(() -> {
                            kg_loading.setVisibility(View.INVISIBLE);

                            // Attachment is checked again on the UI thread, because the panel may
                            // have been detached after the download finished.
                            if (!isDetached()) {
                                List targets = pkgs == null ? ShareUtil.getShareTargetInfo(activity, true) : pkgs;
                                // When no share targets are available, a one-button hint explains
                                // this instead of opening the share window.
                                if (targets.isEmpty()) {
                                    KGHintView hintView = new KGHintView(activity);
                                    hintView.setTitleText(R.string.kg_cms__none_social_app_title)
                                            .setMessage(R.string.kg_cms__none_social_app_content)
                                            .setOnlyOneButton()
                                            .setFirstBtnText(R.string.kg_cms__ok)
                                            .setFirstBtnBackground(UIUtil.getDrawableId(activity, "kg_cms__btn_red"))
                                            .setOnFirstBtnClickListener(v -> hintView.close()).show();
                                } else {
                                    Class<KGShareView> aClass = KGShareView.class;
                                    // Only one share window may be open at a time; a second
                                    // request while one is showing does nothing.
                                    if (null == KGWindowManager.getNativeWindow(aClass)) {
                                        KGShareView shareView = new KGShareView(activity);
                                        shareView.setShareData(title, page, output, pkgs);
                                        KGShareView.showShareView(activity, shareView);
                                        // Closing the share window always requests the share gift
                                        // and reports the result value passed on close as a
                                        // String.
                                        shareView.setOnKGViewClosedListener(data -> {
                                            shareSendGift(eventId);
                                            BiUtil.get().clickCmsShare(title, image, page, eventId, (String)data);
                                        });
                                    }
                                }

                                // A failed download is only logged; the share flow above runs
                                // either way.
                                if (!isSuccess) {
                                    KGLog.i("[sdk-log-cms]", "[KGCmsView | overrideUrlLoading | download] ==> "+ KGCMSError.ImageDownloadFailed.getMessage());
                                }
                            }
                        });
                    }
                }).before(() -> kg_loading.setVisibility(View.VISIBLE))
                .start();
    }

    /**
     * Posts the user's game identity and the share event id as a request body. The outcome is only
     * logged and never shown to the user.
     */
    private void shareSendGift(String shareId) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        KGRequestBody body = new KGRequestBody().add( "game_id", config.userInfo.gameId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("share_id", shareId)
                .add("lang", config.userInfo.lang)
                .add("game_token", config.userInfo.gameToken);
                KGRequest request = new KGRequest().url(config.cmsBaseUrl + "/api/cms/shareSendGift").post().body(body).callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d("[sdk-log-cms]", "[KGCmsView | shareSendGift] ==> share send gift succeed: "+response.string());
                        JSONObject jresp = response.toJSONObject();
                        try {
                            // errCode 0 logs a first gift and 27 logs a repeat gift; any other
                            // code, a missing errCode, or a JSON error is logged as a failure.
                            if (jresp.has("errCode")) {
                                int errCode = jresp.getInt("errCode");
                                switch (errCode) {
                                    case 0:
                                        KGLog.i("[sdk-log-cms]", "[KGCmsView | onResponse] ==> first send gift");
                                        break;
                                    case 27:
                                        KGLog.i("[sdk-log-cms]", "[KGCmsView | onResponse] ==> once again send gift");
                                        break;
                                    default:
                                        KGLog.i("[sdk-log-cms]", "[KGCmsView | onResponse] ==> send gift other failed");
                                        break;
                                }
                            } else {
                                KGLog.w("[sdk-log-cms]", "[KGCmsView | onResponse-1] ==> share send gift response data parse failed");
                            }
                        } catch (JSONException e) {
                            KGLog.w("[sdk-log-cms]", "[KGCmsView | onResponse-2] ==> share send gift response data parse failed", e);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-cms]", "[KGCmsView | shareSendGift | onError] ==> share send gift failed: "+response.toString());
                    }
                });
        request.start();
    }

    /**
     * Stops the current load, clears the selected tab's red dot in the view and config, and loads
     * that tab's URL. Unlike setTabStatusAndReloadUrl, it sends no analytics event.
     */
    @Override
    public void onTabSelected(CusTabView itemView, int position) {
        webView.stopLoading();
        itemView.setHasRedDot(false);
        mCurrentTabIndex = position;
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        config.setTabDot(position, false);
        webView.loadUrl(config.getTabUrl(position));
    }

    @Override
    protected void onPause() {
        KGWindowManager.closeWindow(KGShareView.class);
    }

    private ObjectAnimator giftAnimator;
    private Runnable giftAnimRunnable;
    /**
     * Releases resources in order: the share download, the gift animation callbacks, then
     * analytics and CMS state reset, and the web view last.
     */
    @Override
    protected void onDetached() {
        if (helper != null) {
            helper.cancel();
        }
        if (giftAnimRunnable != null) {
            removeCallbacks(giftAnimRunnable);
            iv_gift.clearAnimation();
        }
        if (giftAnimator != null) {
            giftAnimator.cancel();
        }

        // 关闭 CMS 窗口触发埋点
        BiUtil.get().closeCmsWindow();
        KGCMS.getInstance().initCmsStatus(false);
        KGCMS.getInstance().initCmsActivity();
        // The returned value replaces webView, so later null checks in posted tasks and click
        // handlers see the destroyed state.
        webView = KGTools.destroyWebView(fl_webview, webView);
        KGLog.d("[sdk-log-cms]", "[KGCmsView | onDetached] ==> detached from cms view");
    }
}
