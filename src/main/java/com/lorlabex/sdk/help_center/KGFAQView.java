package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.photo_picker.PhotoHelper;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Help-centre web window: a background, the web view (below a toolbar when one is shown), a
 * loading view until the page finishes, and the page's own actions (/close, /openFile). The
 * subclasses draw the background, the toolbar or close button and the failure hint.
 */
public abstract class KGFAQView extends KGViewGroup implements ICalRealScale {
    protected final float SCALE;
    protected KGWebView webView;
    private KGLoading loading;

    public KGFAQView(Activity activity, String url, boolean showToolbar) {
        super(activity);
        setWindowGroup(KGHelpCenter.GROUP_VIEW_ID);
        // KGCommonViewImpl windows get their own identifier. Every other subclass shares
        // KGFAQView's identifier.
        setWindowIdentifier(this instanceof KGCommonViewImpl ? KGCommonViewImpl.class.getName() : KGFAQView.class.getName());
        // SCALE must be set before realSize is first used below. A final float read earlier is
        // still 0, so every size would come out 0.
        SCALE = calculateScale();

        ImageView bgView = new ImageView(activity);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(bgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Children added later are drawn on top, so the background goes first and stays under the
        // web view and the loading view.
        setParentContainerBackground(bgView);

        // In landscape the cutout width is kept clear on both sides. In portrait it is added above
        // the toolbar: offset 40 and toolbar realSize(61) = 91 at SCALE 1.5 give a top margin of
        // 131.
        int offset = KGHelpCenter.Instance().getConfig().cutoutWidth;
        int toolbarHeight = showToolbar ? realSize(61) : 0;
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (isLandscape) {
            webParams.setMargins(offset, toolbarHeight, offset, 0);
        } else {
            webParams.topMargin = offset + toolbarHeight;
        }
        webView = new KGWebView(activity);
        // The background view shows through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        addView(webView, webParams);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i(KGHelpCenter._TAG, "[KGFAQView|onPageFinished]==> url: ", url);
                // Both finish and error call this. The null check in removeLoadingView makes every
                // call after the first do nothing.
                removeLoadingView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w(KGHelpCenter._TAG, "[KGFAQView|onReceivedError]==> " + errorCode + " " + description + " " + failingUrl);
                removeLoadingView();
                // Only when no local page takes over does the window close and show the failure
                // hint. The help centre is told before the window goes.
                if (!loadLocalH5(view, errorCode, description, failingUrl)) {
                    KGHelpCenter.Instance().closeView(KGFAQView.this);
                    closeCurrentWindow();
                    loadFailedHintView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads route to overrideUrl. The String one is the form that older
                // Android versions call.
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(view, Uri.parse(url));
            }
        });

        loading = getKGLoading();
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, loadingParams);

        initCloseView(activity, offset, showToolbar);
        // Loading starts last, so the client and the loading view are already in place when the
        // first callback comes.
        webView.loadUrl(url);
    }

    public void loadUrl(String url, boolean isFaqV2) {
        KGLog.i(KGHelpCenter._TAG, "[KGFAQView|loadUrl]==> isFaqV2: " + isFaqV2 + ", url: ", url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void removeLoadingView() {
        if (loading == null) return;
        removeView(loading);
        loading = null;
        // hideCloseView runs once, when the page first finishes or fails.
        hideCloseView();
    }

    private boolean overrideUrl(WebView view, Uri uri) {
        String url = uri.toString();
        String path = uri.getPath();
        KGLog.i(KGHelpCenter._TAG, "[KGFAQView|overrideUrlLoading]==> url: ", url);
        // Only the path is compared, so "/close" on any host closes every help-centre view.
        // Returning true keeps the web view from loading it.
        if ("/close".equals(path)) {
            KGHelpCenter.Instance().closeAllView(true);
            return true;
        } else if ("/openFile".equals(path)) {
            openFile(uri);
            return true;
        }
        // Any other path goes to the subclass, whose result decides whether the web view loads it.
        return overrideUrlLoading(view, uri, url, path);
    }

    /** Picks pictures and uploads them to the configured uploadUrl; the page gets the file urls. */
    private void openFile(Uri uri) {
        final String actionId = uri.getQueryParameter("actionId");
        final String storage = uri.getQueryParameter("storage");
        // Both values fall back to 1, the default passed to NumberUtil.toInt, when the page leaves
        // them out.
        int count = NumberUtil.toInt(uri.getQueryParameter("count"), 1);
        int albumType = NumberUtil.toInt(uri.getQueryParameter("albumType"), 1);
        KGPictureSelectorHelper.openAlbum(mAct, count, albumType, mediaInfoList -> {
            // An empty pick sends the page nothing: no chooseFinish, no upload, no report.
            if (mediaInfoList.isEmpty()) return;
            // The upload SDK is initialised on every pick, because storage can differ from one
            // request to the next.
            initUploadSDK(storage);
            List<String> paths = new ArrayList<>();
            for (PhotoHelper.MediaInfo info : mediaInfoList) {
                paths.add(info.file.getPath());
            }
            JSONObject chosen = new JSONObject();
            JsonUtil.put(chosen, "code", 0);
            JsonUtil.put(chosen, "actionId", actionId);
            JsonUtil.put(chosen, "count", paths.size());
            // The page learns how many files were picked before any upload result arrives.
            callJsApi("chooseFinish", chosen);
            // Report codes: (0, 0) when the upload starts, (1, 1) on success, (1, 0) on failure.
            KGHelpCenter.Instance().BiFileUploadReport(0, 0);
            KGPictureSelectorHelper.uploadFile(paths, new FunUploadListener() {
                @Override
                public void onComplete(List<FPUploadFile> list) {
                    JSONArray files = new JSONArray();
                    for (FPUploadFile file : list) {
                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "file_type", file.getType());
                        JsonUtil.put(data, "url", file.getUrl());
                        JsonUtil.put(data, "file_name", file.getName());
                        files.put(data);
                    }
                    KGHelpCenter.Instance().BiFileUploadReport(1, 1);
                    // callJsApi posts to the UI thread, so the listener may answer from any
                    // thread.
                    uploadEnd(actionId, files);
                }

                @Override
                public void onFail(String errorMessage) {
                    KGLog.w(KGHelpCenter._TAG, "[KGFAQView|openFile]==> upload failed: " + errorMessage);
                    KGHelpCenter.Instance().BiFileUploadReport(1, 0);
                    uploadEnd(actionId, null);
                }

                @Override
                public void process(double process) {
                }
            });
        });
    }

    private void initUploadSDK(String storage) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        // optString gives "" for a missing key. An empty fpid or uid is sent as "-1".
        String fpid = config.userInfo.optString("fpid");
        String uid = config.userInfo.optString("uid");
        FunUploadSDK.Builder builder = new FunUploadSDK.Builder()
                .setAppId(config.appId)
                .setApiKey(config.secretKey)
                .setServerUrl(config.uploadUrl)
                .setStorage(TextUtils.isEmpty(storage) ? "help_center" : storage)
                .setFpId(TextUtils.isEmpty(fpid) ? "-1" : fpid)
                .setUserId(TextUtils.isEmpty(uid) ? "-1" : uid)
                .setServerId(config.userInfo.optString("serverId"))
                .setGameId(config.userInfo.optString("gameId"))
                .setChannel(config.userInfo.optString("pkgChannel"))
                .setLang(config.userInfo.optString("lang"));
        FunUploadSDK.getInstance().init(mAct, builder);
    }

    private void uploadEnd(String actionId, JSONArray files) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "actionId", actionId);
        // Success sends result 1 and code 0 with the file list. Failure sends result 0 and code 1.
        JsonUtil.put(result, "result", files != null ? 1 : 0);
        JsonUtil.put(result, "code", files != null ? 0 : 1);
        JsonUtil.put(result, "data", files);
        callJsApi("backImgUrl", result);
    }

    private void callJsApi(String method, JSONObject data) {
        ThreadUtil.runOnUI(() -> {
            // webView is checked on the UI thread, just before the call.
            if (webView != null) webView.callJSApi(method, data.toString());
        });
    }

    /** Toolbar buttons show a light background while pressed. */
    protected void setBgDrawable(ImageView view) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The empty state set matches every
        // state, so it must stay last or the pressed colour never shows. 0x33FFFFFF is white at
        // 0x33/0xFF, about 20% opacity.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33FFFFFF));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(drawable);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first. The window closes only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            KGHelpCenter.Instance().closeView(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDetached() {
        // webView takes the value destroyWebView returns. The null checks in loadUrl, callJsApi
        // and onBackPressed cover what that leaves.
        webView = KGTools.destroyWebView(this, webView);
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // The cast truncates: SCALE 1.5 and size 61 give 91, not 91.5.
        return (int) (SCALE * size);
    }

    @Override
    public float realSizeF(float size) {
        return SCALE * size;
    }

    protected KGLoading getKGLoading() {
        return KGLoading.create(0f);
    }

    /** Shows a local page for a failed load; false lets the window close with the failure hint. */
    protected boolean loadLocalH5(WebView view, int errorCode, String description, String failingUrl) {
        // By default no local page is tried.
        return false;
    }

    protected abstract void setParentContainerBackground(ImageView bgView);

    protected abstract void initCloseView(Context context, int offset, boolean showToolbar);

    protected abstract void hideCloseView();

    protected abstract void loadFailedHintView();

    protected abstract boolean overrideUrlLoading(WebView view, Uri uri, String url, String path);
}
