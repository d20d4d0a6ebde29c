/*
 * Hosts a web page inside an SDK window and links it to native code. The constructor puts a
 * loading indicator under a transparent WebView and installs a client that blocks listed URLs,
 * tracks load errors and arms a 45-second timeout before loading the URL. Links whose scheme and
 * host match the opened URL are read as commands by their path: close, save a picture, pick and
 * upload pictures, share, open a browser, set block rules, change the close mode or the
 * orientation. All other links go to the subclass. Results go back to the page through callJsApi
 * on the UI thread, and to the host app through the community callback.
 */
package com.lorlabex.sdk_community;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGCompressUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.photo_picker.PhotoHelper;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KGH5View extends KGViewGroup implements ICalRealScale, KeyBoardListener.OnKeyBoardChangeListener {
    /**
     * Preference key written by callbackSetOrientation: false after orientation code 1, true after
     * any other code.
     */
    public static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";

    private static final int REQUEST_CODE = 99998;

    /**
     * Computed once in the constructor. Both currentScale and realSize read it, so every size
     * derived from it stays consistent for the life of the view.
     */
    protected final float SCALE;
    protected KGWebView webView;
    private KGLoading loading;
    private final KeyBoardListener keyBoardListener;
    /**
     * Set to true when the timeout is armed and cleared by onPageFinished. The timeout runnable
     * acts only while it is still true, so a page that finishes in time disarms the timeout
     * without cancelling the posted runnable.
     */
    private volatile boolean isTimeOut;

    /**
     * Set only by main-frame HTTP errors. onPageFinished reads it to choose between the error
     * report and the normal end-of-load report.
     */
    private boolean isWebHttpError = false;

    /**
     * Fixed at construction. It is used for the first load, for error reports, and as the
     * reference scheme and host that decide whether a link is a native command.
     */
    private String openUrl;

    public KGH5View(Activity activity, String url) {
        super(activity);

        keyBoardListener = new KeyBoardListener(activity);
        openUrl = url;

        keyBoardListener.registerKeyBoardChangeListener(this);

        // The window group and identifier are set before any child view is added.
        setWindowGroup(KGCommunity.GROUP_VIEW_ID);
        setWindowIdentifier(KGH5View.class.getName());

        // SCALE is final and is assigned here, before anything that may call realSize. The
        // abstract hooks called later in the constructor therefore already see the final value.
        SCALE = calculateScale();
        // This abstract hook, and initCloseView at the end of the constructor, run before the
        // subclass constructor body and its field initializers. Overrides must not rely on the
        // subclass's own fields.
        setParentContainerBackground();

        loading = KGLoading.create(0f);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        KGConfig config = KGCommunity.Instance().getConfig();

        // The loading view is added before the WebView, so it sits underneath it. It shows through
        // because the WebView background is set to transparent below.
        addView(loading, params);

        webView = new KGWebView(activity);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Page scripts reach JsCallback.callSdk through the global object named JsHandler.
        webView.addJavascriptInterface(new JsCallback(), "JsHandler");
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, webViewParams);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String urlStr = request.getUrl().toString();
                if (isUrlInBlockList(urlStr)) {
                    KGLog.w("[sdk-log-community]", urlStr + " in Block list.");
                    // A response with null data gives the page an empty result, so the request is
                    // never sent to the network.
                    return new WebResourceResponse("text/html", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.i("[sdk-log-community]","[KGH5View|onPageStarted]==> url: ",url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-community]","[KGH5View|onPageFinished]");
                // Image loading is switched on once a page finishes, in case it was off during the
                // load.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                // Clearing the flag here means a pending 45-second timeout returns without doing
                // anything.
                isTimeOut = false;

                // This only takes effect on the first finished page, because the method nulls
                // loading and returns early afterwards.
                removeLoadingViewAndCloseView();

                // A main-frame HTTP error still ends in onPageFinished. The flag recorded earlier
                // turns that into the same close, report and failure-view sequence as the other
                // error paths.
                if (isWebHttpError) {
                    closeCurrentWindow();
                    BiUtil.loadWebView(url, -1, "WebHttpError");
                    loadFailedHintView();
                } else {
                    BiUtil.loadWebView("webview_end");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                KGLog.w_F("[sdk-log-community]", "[KGH5View|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", errCode, description, failingUrl);

                // Every failure path uses the same order: close the window, report with openUrl
                // and a code, then show the subclass failure view. Network errors report their own
                // code, SSL errors report -2 and timeouts report -1.
                closeCurrentWindow();

                BiUtil.loadWebView(openUrl, errCode, description);
                loadFailedHintView();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only the main frame counts. An HTTP error on an image or script does not mark
                // the page as failed.
                if (request.isForMainFrame()) {
                    isWebHttpError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                closeCurrentWindow();

                BiUtil.loadWebView(openUrl, -2, error.toString());
                loadFailedHintView();
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-community]", "[KGH5View|onRenderProcessGone]");
                closeCurrentWindow();
                loadFailedHintView();
                // Returning true tells the WebView that the app has handled the lost renderer, so
                // the app process is not ended with it.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both shouldOverrideUrlLoading overloads feed the same routine. The older one
                // passes a null Uri, which the routine parses from the string.
                if (overrideUrlLoading(view, null, url)) return true;

                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) return true;

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.loadUrl(openUrl);
        // The timeout is armed right after loadUrl, so the 45 seconds count from the start of the
        // load.
        startTimeout();
        BiUtil.loadWebView("webview_start");
        // cutoutWidth comes from the config read earlier. initCloseView is the last step of the
        // constructor.
        initCloseView(activity, config.cutoutWidth);
    }

    /**
     * Null until the page sends its first fp_setUrlBlockRule command. Each later command replaces
     * the whole list.
     */
    private List<UrlBlockRule> urlBlockRuleList;

    /**
     * A URL is blocked as soon as any single rule matches it. With no rules set, nothing is
     * blocked.
     */
    protected boolean isUrlInBlockList(String urlStr) {
        if (urlBlockRuleList == null || urlBlockRuleList.isEmpty()) {
            return false;
        }

        for (UrlBlockRule rule : urlBlockRuleList) {
            if (rule.isMatch(urlStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * It runs only once, because loading is nulled here. The close view is hidden together with
     * the loading indicator.
     */
    private void removeLoadingViewAndCloseView() {
        if (loading == null) return;

        loading.setVisibility(View.INVISIBLE);
        removeView(loading);
        loading = null;

        hideCloseView();
    }

    private void startTimeout() {
        isTimeOut = true;
        // The delay is in milliseconds. If onPageFinished has not cleared isTimeOut within 45
        // seconds, the runnable treats the load as failed.
        ThreadUtil.runOnUI(webViewTimeout, 45000);
    }

    /**
     * This is a field, so onDetached can remove exactly this runnable from the UI handler.
     */
    private Runnable webViewTimeout = new Runnable() {
        @Override
        public void run() {
            if (!isTimeOut) return;

            closeCurrentWindow();

            BiUtil.loadWebView(openUrl, -1, "timeOut");
            loadFailedHintView();
        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. The window's own back behaviour runs only when
        // there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    /**
     * The result is truncated, not rounded. For example, with SCALE 1.5 and size 7, 10.5 becomes
     * 10.
     */
    public int realSize(float size) {
        return (int) (SCALE * size);
    }

    /**
     * Setting the bottom margin to the keyboard height shrinks the WebView, so content stays above
     * the keyboard. keyBoardHide sets it back to 0.
     */
    public void keyBoardShow(int keyboardHeight) {
        if (webView != null) {
            LayoutParams layoutParams = (LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = keyboardHeight;
            webView.setLayoutParams(layoutParams);
        }
    }

    public void keyBoardHide(int keyboardHeight) {
        if (webView != null) {
            LayoutParams layoutParams = (LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDetached() {
        // The keyboard listener is unregistered first, so no keyboard event can reach the WebView
        // while it is being destroyed.
        keyBoardListener.unRegisterKeyBoardChangeListener();
        // The field takes the value returned by destroyWebView. If that value is null, later
        // callJsApi calls return early.
        webView = KGTools.destroyWebView(this, webView);
        KGApi.initApi();
        // The pending timeout is removed so it cannot close windows or report failure after the
        // view is gone.
        ThreadUtil.UIHandler().removeCallbacks(webViewTimeout);

        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "sdkEvent", "close_community_view");

        // The host app is told the view closed through the community callback, with code 0, action
        // "action", message "ok" and the close_community_view event.
        KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(
                0, "action", "ok", dataJson
        ));
    }

    /**
     * The path of the link, stored in the local named scheme, selects the command. An empty path
     * returns false, so the WebView loads the link normally.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        KGLog.i("[sdk-log-community]", "[KGH5View|overrideUrlLoading]==> url: ", url);
        if (uri == null) {
            uri = Uri.parse(url);
        }
        String scheme = uri.getPath();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        // Links from any other scheme or host skip the command table and go to the subclass. A
        // page from elsewhere therefore cannot trigger these native actions.
        if (!isFromOpenUrlHost(uri)) {
            return overrideUrlLoading(view, uri, url, scheme);
        }

        // Each known path is consumed with true. An unknown path on the same host falls through to
        // the subclass, just like a link from another host.
        switch (scheme) {
            case "/close":
                closeCurrentWindow();
                return true;
            case "/downFile":
                clickSavePictureToDcim(uri);
                return true;
            case "/openFile":
                clickOpenPhotoAlbum(uri);
                return true;
            case "/share":
                clickShare(uri);
                return true;
            case "/fp_systemBrowser":
                // The target address comes from the fp_url query parameter, not from the link
                // itself.
                String queryParameter = uri.getQueryParameter("fp_url");
                openBrowser(queryParameter);
                return true;
            case "/fp_setUrlBlockRule":
                setUrlBlockRule(uri.getQueryParameter("urlBlockRule"));
                return true;
            case "/changeCloseMode":
                changeCloseMode(uri.getQueryParameter("mode"));
                return true;
            case "/fp_setOrientation":
                setScreenOrientation(uri.getQueryParameter("screenOrientation"));
                return true;
            default:
                return overrideUrlLoading(view, uri, url, scheme);
        }
    }

    /**
     * Empty hook for the /changeCloseMode command. It receives the raw mode query value and does
     * nothing unless a subclass overrides it.
     */
    protected void changeCloseMode(String queryParameter) {
    }

    /**
     * Only scheme and host are compared. Port, path and query are ignored, and with no openUrl
     * nothing counts as the same host.
     */
    private boolean isFromOpenUrlHost(Uri uri) {
        if (TextUtils.isEmpty(openUrl)) return false;
        Uri openUri = Uri.parse(openUrl);
        return TextUtils.equals(uri.getScheme(), openUri.getScheme())
                && TextUtils.equals(uri.getHost(), openUri.getHost());
    }

    private void setUrlBlockRule(final String urlBlockRule) {
        KGLog.w("[sdk-log-community]", "setUrlBlockRule " + urlBlockRule);
        if (urlBlockRuleList == null) {
            urlBlockRuleList = new ArrayList<>();
        }
        // The list is cleared before parsing, so each command fully replaces the previous rules.
        // An empty array leaves nothing blocked.
        urlBlockRuleList.clear();

        JSONArray jsonArray = JsonUtil.buildJSONArray(urlBlockRule);
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsObj = jsonArray.optJSONObject(i);
            // Each array element becomes one UrlBlockRule, built from the JSON object at that
            // index.
            urlBlockRuleList.add(new UrlBlockRule(jsObj));
        }
    }

    private void setScreenOrientation(String screenOrientation) {
        // Code 1 restores the orientation and code 2 forces portrait. Any other code changes
        // nothing on screen, but it is still passed to callbackSetOrientation.
        final int intOrientation = NumberUtil.toInt(screenOrientation);
        if (intOrientation == 1) {
            Util.restoreScreenOrientation();
        } else if (intOrientation == 2) {
            Util.forceVerticalScreen();
        }
        callbackSetOrientation(intOrientation);
        keyBoardListener.unRegisterKeyBoardChangeListener();
        // The keyboard listener is detached and registered again 500 ms later on this view, so it
        // starts over after the orientation call.
        postDelayed(() -> keyBoardListener.registerKeyBoardChangeListener(KGH5View.this), 500);
    }

    private void openBrowser(final String queryParameter) {
        try {
            Uri uri = Uri.parse(queryParameter);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task. Any failure to parse or
            // start is caught and only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void clickShare(Uri uri) {
        String url = uri.getQueryParameter("url");
        String logInfo = uri.getQueryParameter("loginfo");
        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "sdkEvent", "share_url");
        JsonUtil.put(dataJson, "linkAddress", url);
        JsonUtil.put(dataJson, "logInfo", logInfo);

        // Sharing is handed to the host app. The url and loginfo query values go out as
        // linkAddress and logInfo.
        KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(
                0, "action", "ok", dataJson
        ));
    }

    private void clickOpenPhotoAlbum(Uri uri) {
        final String count = uri.getQueryParameter("count");
        final String actionId = uri.getQueryParameter("actionId");
        final String apiKey = uri.getQueryParameter("apiKey");
        final String apiSecret = uri.getQueryParameter("apiSecret");
        final String albumType = uri.getQueryParameter("albumType");
        final String fileUploadUrl = uri.getQueryParameter("fileUploadUrl");
        final String storage = uri.getQueryParameter("storage");

        // A non-empty fileUploadUrl selects the upload SDK path. Otherwise the pictures go through
        // KGApi.uploadImage with the apiKey and apiSecret from the link.
        final boolean useUploadSdk = !TextUtils.isEmpty(fileUploadUrl);
        if (useUploadSdk) {
            initUploadSDK(fileUploadUrl, storage);
        }
        // count defaults to 1. albumType is honoured only on the upload SDK path and is always 1
        // otherwise.
        int intCount = NumberUtil.toInt(count, 1);
        int intAlbumType = 1;
        if (useUploadSdk) {
            intAlbumType = NumberUtil.toInt(albumType, 1);
        }

        KGPictureSelectorHelper.openAlbum(KGTools.getActivity(), intCount, intAlbumType, mediaInfoList -> {
            KGLog.i("[sdk-log-community]", "KGH5View::clickOpenPhotoAlbum > openAlbum.size: ", mediaInfoList.size());
            // If nothing was picked, the page gets no callback at all.
            if (mediaInfoList.isEmpty()) return;

            // Encoding and uploading run on a worker thread. Each call back to the page moves to
            // the UI thread by itself.
            ThreadUtil.start(() -> {
                if (useUploadSdk) {
                    List<String> paths = new ArrayList<>();
                    boolean isSizeOk = true;
                    for (PhotoHelper.MediaInfo info : mediaInfoList) {
                        paths.add(info.file.getPath());
                        // The size cap applies only when albumType is "2". 50 << 20 is 52,428,800
                        // bytes, so one 60 MB video fails the whole batch.
                        if ("2".equals(albumType) && info.size > (50 << 20)) {
                            isSizeOk = false;
                        }
                    }
                    // The page is always told the selection is finished, with code 0 or 11000.
                    // When the cap is exceeded, the upload is skipped after this notice.
                    callJsStartUploadPicture(isSizeOk ? 0 : 11000, actionId, mediaInfoList.size());
                    if (!isSizeOk) {
                        return;
                    }
                    FunUploadSDK.getInstance().uploadFilesByUri(paths, new FunUploadListener() {
                        @Override
                        public void onComplete(List<FPUploadFile> list) {
                            JSONArray datas = new JSONArray();
                            // A null list still produces an empty array, which the page receives
                            // as a success with no entries.
                            if (list != null) {
                                for (FPUploadFile file: list) {
                                    JSONObject data = new JSONObject();
                                    JsonUtil.put(data, "file_type", file.getType());
                                    JsonUtil.put(data, "url", file.getUrl());
                                    JsonUtil.put(data, "file_name", file.getName());
                                    datas.put(data);
                                }
                            }
                            callJsUploadPictureEnd(actionId, datas);
                        }

                        @Override
                        public void onFail(String msg) {
                            // A failure sends null, which callJsUploadPictureEnd turns into result
                            // 0 and code 1.
                            callJsUploadPictureEnd(actionId, null);
                        }

                        @Override
                        public void process(double v) {

                        }
                    });
                } else {
                    handlePictureOnThread(useUploadSdk, actionId, apiKey, apiSecret, mediaInfoList);
                }
            });
        });
    }

    /**
     * Any missing config, URL or storage value stops initialisation with an error log. An empty
     * user id or fpid is sent as "-1".
     */
    private void initUploadSDK(String fileUploadUrl, String storage) {
        KGConfig config = KGCommunity.Instance().getConfig();
        if (config == null) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: config == null");
            return;
        }

        if (fileUploadUrl == null || fileUploadUrl.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: url == null || url.isEmpty");
            return;
        }

        if (storage == null || storage.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: storage == null || storage.isEmpty");
            return;
        }

        String uid = config.userInfo.gameUid;
        String fpid = config.userInfo.fpid;
        FunUploadSDK.Builder builder = new FunUploadSDK.Builder()
                .setAppId("YOUR_APP_ID")
                .setApiKey("YOUR_API_KEY")
                .setServerUrl(fileUploadUrl)
                .setFpId(TextUtils.isEmpty(fpid) ? "-1" : fpid)
                .setStorage(storage)
                .setUserId((TextUtils.isEmpty(uid) ? "-1" : uid))
                .setServerId(config.userInfo.serverId)
                .setGameId(config.userInfo.gameId)
                .setChannel(config.userInfo.pkgChannel)
                .setLang(config.userInfo.lang);

        FunUploadSDK.getInstance().init(KGTools.getActivity(), builder);
    }

    private void handlePictureOnThread(final boolean useUploadSdk, final String actionId, final String apiKey,
                                             final String apiSecret, final List<PhotoHelper.MediaInfo> mediaInfoList) {
        // The page hears about the start with code 0 and the picked count before compression
        // begins.
        callJsStartUploadPicture(0, actionId, mediaInfoList.size());
        final List<Object> compressPictureList = compressImageIfNeed(mediaInfoList);
        KGApi.uploadImage(apiKey, apiSecret, compressPictureList, (httpResponse) -> {
            callJsUploadPictureEnd(actionId, httpResponse);
            String packageName = getContext().getPackageName();
            // Only File entries whose absolute path contains the app package name are deleted, so
            // pictures outside the app's own directories are kept. Uri entries are never deleted.
            for (Object pic: compressPictureList) {
                if (pic instanceof File) {
                    File file = (File) pic;
                    if (file.getAbsolutePath().contains(packageName)) {
                        FileUtil.delete(file);
                    }
                }
            }
        });
    }

    private List<Object> compressImageIfNeed(List<PhotoHelper.MediaInfo> mediaInfoList) {
        final ContentResolver resolver = KGTools.getAppContext().getContentResolver();
        List<Object> compressPictureList = new ArrayList<>(mediaInfoList.size());
        try {
            for (final PhotoHelper.MediaInfo info: mediaInfoList) {
                String path = info.file.getPath();
                if (TextUtils.isEmpty(path)) continue;

                final ParcelFileDescriptor descriptor;
                if (path.startsWith("content://")) {
                    Uri uri = Uri.parse(path);
                    if (info.size <= 1024 * 1024) {
                        compressPictureList.add(uri);
                        continue;
                    }

                    descriptor = resolver.openFileDescriptor(uri, "r");
                } else {
                    File file = new File(path);
                    if (info.size <= 1024 * 1024) {
                        compressPictureList.add(file);
                        continue;
                    }

                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                FileInputStream fis = new FileInputStream(descriptor.getFileDescriptor());
                compressPictureList.add(KGCompressUtil.compressQuality(fis, (long) 1024 * 1024));
                KGTools.closeIO(fis, descriptor);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "[KGH5View|compressImageIfNeed] fail: ", e);
        }
        return compressPictureList;
    }

    private void clickSavePictureToDcim(Uri uri) {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // Below Android 10 (Q), storage permission must be granted before the download. From Q on,
        // the image is loaded straight away.
        if (SDK_INT < android.os.Build.VERSION_CODES.Q) {
            checkPermissions(success -> {
                if (success) {
                    String picUrl = uri.getQueryParameter("url");

                    KGLog.d("[sdk-log-community]", "[KGH5View|clickSavePictureToDcim] picUrl: " + picUrl);

                    // The loaded result is cast to File. A null or missing file reports failure to
                    // the page through saveToSystemAlbum.
                    ImgLoader.load(picUrl).asFile().into((file, errMsg) -> saveToSystemAlbum((File) file));
                } else {
                    callJsDownPictureFailed();
                }
            });
        } else {
            String picUrl = uri.getQueryParameter("url");
            KGLog.d("[sdk-log-community]", "[KGH5View|clickSavePictureToDcim] 不需要你权限，picUrl: " + picUrl);
            ImgLoader.load(picUrl).asFile().into((file, errMsg) -> saveToSystemAlbum((File) file));
        }
    }

    private interface BoolCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * The result is true only if every entry in the result map equals 1. An empty map also gives
     * true.
     */
    private void checkPermissions(BoolCallback boolCallback) {
        PermissionUtil.requestPermissions(KGTools.getActivity(), new PermissionParam(PermissionType.PERMISSION_STORAGE),
                new PermissionCallback() {
                    @Override
                    public void onPermission(Map<PermissionType, Integer> map) {
                        boolean isSuccess = true;
                        for (Integer result : map.values()) {
                            // 1 means the permission was granted
                            if (result != 1) {
                                isSuccess = false;
                                break;
                            }
                        }
                        boolCallback.onResult(isSuccess);
                    }
                });
    }

    /**
     * Each outcome reaches the page exactly once, either as downPicture "1" or as downPicture "0".
     */
    private void saveToSystemAlbum(File file) {
        if (file != null && file.exists()) {
            FileUtil.saveImageToSystemAlbum(file, new FileUtil.FileWriteCallback() {
                @Override
                public void onSuccess() {
                    callJsDownPictureSuccess();
                }

                @Override
                public void onFail(String msg) {
                    callJsDownPictureFailed();
                }
            });
        } else {
            callJsDownPictureFailed();
        }
    }

    private void callJsDownPictureSuccess() {
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "1"));
    }

    private void callJsDownPictureFailed() {
        ThreadUtil.runOnUI(() -> callJsApi("downPicture", "0"));
    }

    /**
     * Callable from any thread. The JSON is built on the calling thread and the script call runs
     * on the UI thread.
     */
    private void callJsStartUploadPicture(final int code, final String actionId, final int picCount) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "actionId", actionId);
        JsonUtil.put(json, "count", picCount);
        ThreadUtil.runOnUI(() -> callJsApi("chooseFinish", json.toString()));
    }

    /**
     * A non-null response gives result 1, code 0 and the data. Null gives result 0 and code 1,
     * with no data value.
     */
    private void callJsUploadPictureEnd(final String actionId, final JSONArray httpResponse) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "actionId", actionId);
        JsonUtil.put(json, "result", httpResponse != null ? 1 : 0);
        JsonUtil.put(json, "code", httpResponse != null ? 0 : 1);
        JsonUtil.put(json, "data", httpResponse);

        ThreadUtil.runOnUI(() -> callJsApi("backImgUrl", json.toString()));
    }

    protected void callbackSetOrientation(int intOrientation) {
        if (intOrientation == 1) {
            // Orientation restored: keep the SDK's orientation check
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, false);
        } else {
            // Any other value: skip the SDK's orientation check
            SPUtil.putBool(KGTools.getActivity(), IGNORE_CHECK_ORIENTATION, true);
        }
        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "screenOrientation", intOrientation);

        // The host app receives the code it was given, even one the screen ignored, under the
        // action setOrientation with an empty message.
        JSONObject finalResult = KGCommunity.buildCallbackJson(
                0, "setOrientation", "", dataJson
        );
        KGCommunity.Instance().getCallback().onCallback(finalResult);
    }

    /**
     * Its methods are called from the WebView's JavaScript bridge thread, not the UI thread, so
     * any work on the WebView is posted with runOnUI.
     */
    public class JsCallback {
        public static final String NATIVE_2_JS_METHOD = "Native2JS";

        @JavascriptInterface
        public void callSdk(String data) {
            KGLog.d("[sdk-log-community]", "jsCallSdk:data = " + data);

            // Only the exact string is_webview gets a reply. All other data is logged and ignored.
            if ("is_webview".equals(data)) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsInfo = new JSONObject();
                        JsonUtil.put(jsInfo, "is_webview", 1);

                        JSONObject result = new JSONObject();
                        JsonUtil.put(result, "action", "is_webview");
                        JsonUtil.put(result, "data", jsInfo);
                        // The reply goes back through the Native2JS function, with action
                        // is_webview and data {is_webview: 1}.
                        KGH5View.this.callJsApi(NATIVE_2_JS_METHOD, result.toString());
                    }
                });
            }
        }
    }

    /**
     * After the WebView has been destroyed in onDetached, this does nothing.
     */
    protected void callJsApi(String action, String data) {
        if (webView == null) return;
        webView.callJSApi(action, data);
    }

    protected abstract void setParentContainerBackground();

    protected abstract void initCloseView(Context context, int cutoutWidth);

    protected abstract void hideCloseView();

    /**
     * Called after closeCurrentWindow on every failure: an error, an SSL error, a main-frame HTTP
     * error, a lost renderer or the timeout.
     */
    protected abstract void loadFailedHintView();

    /**
     * Receives links from other hosts and unknown paths from the same host. The scheme argument
     * holds the link path, and returning true stops the WebView from loading the link.
     */
    protected abstract boolean overrideUrlLoading(WebView view, Uri request, String url, String scheme);

}
