/*
 * Adapts a FunWebView to app callbacks. loadUrl appends safe-area query parameters to http URLs.
 * setWebViewClient installs a WebViewClient that logs page events and forwards them to a
 * FunWebViewClient. Navigations whose path contains an fp_ marker are consumed before the client
 * sees them and become either a browser launch or an onJavaScriptCall with the query parameters.
 * Requests containing the asset token are served from the app's assets. init should run first,
 * because mContext is read by the browser launch and by the request-based asset lookup; create
 * falls back to FunSdk's activity when mContext is unset.
 */
package com.obterex.sdk.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FunH5SDK {
    /**
     * version
     */
    private static final String VERSION = "1.0.2";

    /**
     * Log TAG
     */
    private static final String TAG = "FunH5SDK";

    static {
        // Runs once when the class is loaded, logging this module's build identifiers before any
        // instance exists.
        FunLog.logVersion("fp.h5", BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }

    /**
     * Singleton
     */
    private static FunH5SDK instance;

    /**
     * Context
     */
    private Context mContext;

    /**
     * Creates the shared instance on first call. init must still be called on it to set mContext.
     */
    @Deprecated
    public static FunH5SDK getInstance() {
        if (instance == null) {
            instance = new FunH5SDK();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    public void init(Context context) {
        FunLog.d("[{0}] >> FunH5SDK::init > version: {1}", TAG, VERSION);
        // mContext is later used to start the browser and to open assets in the request-based
        // interceptor.
        this.mContext = context;
    }

    @Deprecated
    public FunWebView create() {
        // Without a prior init, the current FunSdk activity is taken and kept, so later browser
        // launches use it as well.
        if (mContext == null) {
            mContext = FunSdk.getActivity();
        }
        return new FunWebView(mContext);
    }

    /**
     * WebView 加载URL
     *
     * @param webView WebView
     * @param url     URL
     */
    @Deprecated
    public void loadUrl(FunWebView webView, String url) {
        // url must be non-null here even when webView is null, since addCommonParams calls
        // startsWith on it.
        url = addCommonParams(url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Deprecated
    public void setWebViewClient(FunWebView webView, FunWebViewClient webViewClient) {
        // A null client is logged and the WebView keeps whatever client it already had.
        if (webViewClient == null) {
            FunLog.e("[{0}] >> FunH5SDK::setWebViewClient > webViewClient is null", TAG);
            return;
        }
        // This anonymous client is the one installed on the WebView. It captures webViewClient, so
        // the FunWebViewClient stays reachable for as long as the WebView keeps this client. Most
        // callbacks call super first, then log, then forward.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FunLog.d("[{0}] >> FunH5SDK::setWebViewClient > onPageStarted: {1}", TAG, url);
                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FunLog.d("[{0}] >> FunH5SDK::setWebViewClient > onPageFinished: {1}", TAG, url);
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > onReceivedError: {1} | {2}", TAG, description, failingUrl);
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebViewClient's default here passes main-frame errors to the four-argument
                // overload above, which is how the client hears of them. Other errors are only
                // logged.
                super.onReceivedError(view, request, error);
                FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > onReceivedError", TAG);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > onReceivedHttpError", TAG);
                // If the client's runtime class has no body for this method, the call throws
                // AbstractMethodError. It is logged so the WebView callback carries on.
                try {
                    webViewClient.onReceivedHttpError(view, request, errorResponse);
                } catch (AbstractMethodError e) {
                    FunLog.e("{0} >> FunH5SDK::setWebViewClient > onReceivedHttpError", TAG, e);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > onReceivedSslError", TAG);
                try {
                    webViewClient.onReceivedSslError(view, handler, error);
                } catch (AbstractMethodError e) {
                    FunLog.e("{0} >> FunH5SDK::setWebViewClient > onReceivedSslError", TAG, e);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // There is no super call. The client's return value alone tells the WebView
                // whether the lost renderer was handled.
                return webViewClient.onRenderProcessGone(view, detail);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FunLog.d("[{0}] >> FunH5SDK::setWebViewClient > shouldOverrideUrlLoading: {1}", TAG, url);
                try {
                    // The built-in fp_ routes are tried before the client; a null Uri makes
                    // overrideUrlLoading parse the string. An exception from either step is
                    // logged, and the default decision from super is used instead.
                    if (overrideUrlLoading(webViewClient, null, url)) {
                        return true;
                    }
                    if (webViewClient.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                } catch (Throwable e) {
                    FunLog.e("{0} >> FunH5SDK::setWebViewClient > shouldOverrideUrlLoading", TAG, e);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    // A URL containing INJECTION_TOKEN is answered from the app's assets.
                    // Everything after the first occurrence of the token becomes the asset path,
                    // so a URL ending in android_asset_font/fonts/a.ttf opens asset fonts/a.ttf.
                    // If the asset cannot be opened, super returns its default and the WebView
                    // loads the URL normally.
                    if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
                        String subUrl = null;
                        try {
                            subUrl = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                            // This overload reads assets through the WebView's own context, not
                            // mContext.
                            InputStream is = view.getContext().getAssets().open(subUrl);
                            // The stream is handed over open, and the WebView reads it as the
                            // response body with a fixed octet-stream MIME type.
                            return new WebResourceResponse("application/octet-stream", "UTF8", is);
                        } catch (Exception e) {
                            FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > shouldInterceptRequest: {1}", TAG, url, e);
                        }
                    }
                } catch (Throwable e) {
                    FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > shouldInterceptRequest", TAG, e);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Uses the same token mapping as the string overload, but assets come from
                // mContext, so init or create must have set it. Only IOException is caught here.
                String url = request.getUrl().toString();
                if (url.contains(INJECTION_TOKEN)) {
                    String subUrl;
                    try {
                        subUrl = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                        InputStream is = mContext.getAssets().open(subUrl);
                        return new WebResourceResponse("application/octet-stream", "UTF8", is);
                    } catch (IOException e) {
                        FunLog.w("[{0}] >> FunH5SDK::setWebViewClient > shouldInterceptRequest exception: {1}", TAG, url);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FunLog.d("[{0}] >> FunH5SDK::setWebViewClient > shouldOverrideUrlLoading", TAG);
                Uri uri = request.getUrl();
                if (uri != null) {
                    // The request's Uri is passed in, so overrideUrlLoading does not reparse it.
                    // Unlike the string overload, exceptions here are not caught.
                    if (overrideUrlLoading(webViewClient, uri, uri.toString())) {
                        return true;
                    }
                }
                // The client sees the request only after the fp_ routes have declined it.
                if (webViewClient.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Marker inside a request URL that makes shouldInterceptRequest serve a local asset.
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";

    /**
     * 覆盖URL加载
     *
     * @param webViewClient WebViewClient
     * @param uri           URI
     * @param url           URL
     * @return boolean
     */
    private boolean overrideUrlLoading(FunWebViewClient webViewClient, Uri uri, String url) {
        FunLog.d("[{0}] >> FunH5SDK::overrideUrlLoading > url: {1}", TAG, url);
        // Routes on substrings of the URL path and returns true only when a route consumed the
        // URL. A null path, as for opaque URIs, is never claimed.
        if (uri == null) {
            uri = Uri.parse(url);
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // Paths are tested with contains, so a marker may sit anywhere in the path. The browser
        // route returns true even when fp_url is missing and the launch fails.
        if (path.contains("/fp_systemBrowser")) {
            // 跳转浏览器
            openBrowser(uri.getQueryParameter("fp_url"));
            return true;
        } else if (path.contains("/fp_commonProtocol_encode")) {
            Set<String> names = uri.getQueryParameterNames();
            Map<String, String> param = new HashMap<>();
            for (String key : names) {
                // fp_data is expanded into its JSON members with optString, so nested objects
                // become their JSON text and the fp_data key itself is not kept. For example,
                // fp_data={"a":1} with b=2 gives {a=1, b=2}. Missing or malformed JSON is logged;
                // its members are skipped while other parameters remain.
                if ("fp_data".equals(key)) {
                    //fp_data是个json字符串。 需要解析到param中
                    String fpData = uri.getQueryParameter(key);
                    try {
                        JSONObject jobj = new JSONObject(fpData);
                        Iterator<String> keys = jobj.keys();
                        while (keys.hasNext()) {
                            String name = keys.next();
                            param.put(name, jobj.optString(name));
                        }
                    } catch (Exception e) {
                        FunLog.w("{0} >> FunH5SDK::overrideUrlLoading > fp_commonProtocol_encode", TAG, e);
                    }
                } else {
                    param.put(key, uri.getQueryParameter(key));
                }
            }
            // Encoded calls always reach the client under the fixed method name commonCallBack.
            webViewClient.onJavaScriptCall("commonCallBack", param);
            return true;
        } else if (path.contains("/fp_commonProtocol")) {
            // fp_func 参数为方法名，其余参数原样转发
            Set<String> names = uri.getQueryParameterNames();
            // Stays empty when no fp_func parameter is present, and the call is still forwarded
            // with that empty name.
            String method = "";
            Map<String, String> param = new HashMap<>();
            // getQueryParameter returns only the first value of a key, so repeated parameters keep
            // only their first occurrence.
            for (String key : names) {
                if (key.equals("fp_func")) {
                    method = uri.getQueryParameter(key);
                } else {
                    param.put(key, uri.getQueryParameter(key));
                }
            }
            webViewClient.onJavaScriptCall(method, param);
            return true;
        }
        return false;
    }

    /**
     * 跳转浏览器
     *
     * @param pkgUrl url
     */
    private void openBrowser(String pkgUrl) {
        try {
            Uri browserUri = Uri.parse(pkgUrl);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
            // NEW_TASK lets the launch work when mContext is an application context rather than an
            // Activity. A null or missing URL, a null mContext, or no matching browser is caught
            // and printed.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加公共参数
     *
     * @param url URL
     * @return URL
     */
    private String addCommonParams(String url) {
        // Only strings starting with http get parameters. They are joined with & when a query
        // already exists, otherwise with ?, so a URL ending in /p?x=1 becomes
        // /p?x=1&topSafe=N&bottomSafe=0.
        if (url.startsWith("http")) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            // 全面屏高度+标题高度
            url += "topSafe=" + (ScreenUtils.getMaxNotchWidth() + (int) (ScreenUtils.calculateScale(new int[]{1280, 720}) * 14.0F));
            url += "&bottomSafe=0";
        }
        return url;
    }

    /**
     * WebViewClient
     */
    public interface FunWebViewClient {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        /**
         * Receives fp_ protocol calls parsed from intercepted URLs, which are never loaded as page
         * navigations.
         */
        void onJavaScriptCall(String method, Map<String, String> param);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        /**
         * The default empty bodies for HTTP and SSL errors let clients skip them. The wrapper
         * still guards both calls against AbstractMethodError.
         */
        default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

        default void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        /**
         * Has no default, so every client must decide the render-process-gone result.
         */
        boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail);
    }
}
