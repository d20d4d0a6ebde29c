/*
 * A WebView subclass that applies a fixed group of settings on construction and carries messages
 * in both directions. Pages call JsHandler.callSdk, which hops to the UI thread and reaches
 * callbackJsData through handleJSEvents. callbackJsData wraps the text in a JSON envelope and
 * passes it to the registered DataCallback. callJSApi goes the other way, building a javascript
 * call and running it with evaluateJavascript. The static destroyWebView helpers tear a WebView
 * down on the UI thread.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import org.json.JSONObject;

public class FunWebView extends WebView {
    public static final String JS_INTERFACE_NAME = "JsHandler";

    public interface DataCallback {
        void onPostData(String data);
    }

    /**
     * A callback that also receives the envelope as a JSONObject. callbackJsData calls the string
     * form first and then this one.
     */
    public static class DataHandler implements DataCallback {

        @Override
        public void onPostData(String data) {

        }

        public void onPostData(JSONObject data) {
        }
    }

    private static class JsInterface {
        private final DataCallback mCallback;

        private JsInterface(DataCallback callback) {
            mCallback = callback;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callSdk(final String data) {
            FunLog.d("JsInterface.callSdk: " + data);
            final DataCallback callback = mCallback;
            if (callback == null) {
                return;
            }
            ThreadUtil.runOnUI(() -> callback.onPostData(data));
        }
    }

    private DataCallback mDataCallback;

    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings(this);
    }

    public void setDataCallback(DataCallback callback) {
        if (callback != null) {
            mDataCallback = callback;
            // A null callback is ignored and the previous one is kept. The bridge wraps
            // handleJSEvents rather than the callback itself, so each message reaches whatever
            // mDataCallback holds when it arrives. Each call registers again under the same name.
            addJavascriptInterface(new JsInterface(this::handleJSEvents), JS_INTERFACE_NAME);
        }
    }

    public void setJsInterface(Object interface_, String name) {
        // Turns JavaScript on before exposing the object, because page scripts cannot call the
        // bridge without it.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(interface_, name);
    }

    /**
     * Applies to the WebView passed in, which need not be this one, and returns that view's
     * settings.
     */
    public WebSettings initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);

        //设置自适应屏幕，两者合用
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This later call overrides the LOAD_NO_CACHE set above, so LOAD_DEFAULT is the mode in
        // effect.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowUniversalAccessFromFileURLs(false);

        //webview只显示被动混合内容（如图片），不加载不安全的脚本
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLoadsImagesAutomatically(true);

        if (FunLog.isConfigDebug()) {
            // 这里开启了webView调试，需开发者注意
            Log.w("F+Sdk", "[FunWebView] open sdk webView debugging");
            // This is a static switch, so it affects every WebView in the app process and not only
            // this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        return settings;
    }

    private void handleJSEvents(String data) {
        callbackJsData(data);
    }

    private void callbackJsData(String data) {
        DataCallback callback = mDataCallback;
        if (callback != null) {
            // Envelope example: the data abc becomes {"from":"js","data":"abc"}.
            JSONObject object = new JSONObject();
            FunJson.put(object, "from", "js");
            FunJson.put(object, "data", data);

            callback.onPostData(object.toString());
            if (callback instanceof DataHandler) {
                ((DataHandler) callback).onPostData(object);
            }
        }
    }

    public void callJSApi(String method, String json) {
        // The capacity estimate is the three variable lengths plus 64 for the fixed text.
        StringBuilder sb = new StringBuilder(FunStrUtil.length(getUrl()) + FunStrUtil.length(method) + FunStrUtil.length(json) + 64);
        sb.append("FunWebView::callJSApi > url: ")
                .append(getUrl())
                .append("\n[Call_JS] --> ");
        // the script is the part after the log prefix
        int length = sb.length();
        sb.append("javascript:").append(method).append('(');
        if (!TextUtils.isEmpty(json)) {
            // JSONObject.quote turns the JSON into a JavaScript string literal, so the page
            // receives a string to parse. For example, method onReady with json {"a":1} gives
            // javascript:onReady("{\"a\":1}"), while empty or null json gives
            // javascript:onReady().
            sb.append(JSONObject.quote(json));
        }
        sb.append(')');
        // Only the script after the saved length is executed, while the whole builder, prefix
        // included, is logged.
        String script = sb.substring(length);
        FunLog.i(sb.toString());
        evaluateJavascript(script, null);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any failure from the framework here is logged and swallowed instead of reaching the
        // caller.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            FunLog.w("FunWebView::setOverScrollMode > an error occurred", e);
        }
    }

    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public static <T extends WebView> T destroyWebView(final WebView webView) {
        if (webView != null) {
            ThreadUtil.runOnUI(() -> {
                // The steps sit in three separate try blocks, so a failure while clearing still
                // lets removal from the parent and destroy run. destroy comes last, after the view
                // has left the hierarchy.
                try {
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.freeMemory();
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > clear webView fail", t);
                }
                try {
                    final ViewParent parent = webView.getParent();
                    if (parent instanceof ViewGroup) {
                        FunLog.d("FunWebView::destroyWebView > remove webView");
                        ((ViewGroup) parent).removeView(webView);
                    }
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > remove webView fail", t);
                }
                try {
                    webView.destroy();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > destroy webView fail", t);
                }
            });
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "RedundantSuppression", "unused"})
    @Deprecated
    public static FunWebView destroyWebView(final ViewGroup viewParent, final FunWebView webView) {
        // Removal from the given parent and the teardown are posted as two separate tasks on the
        // UI thread.
        if (viewParent != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    viewParent.removeView(webView);
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > remove WebView fail", t);
                }
            });
        }
        if (webView != null) {
            ThreadUtil.runOnUI(() -> {
                // One try block covers every step, so a failure anywhere skips the rest, destroy
                // included.
                try {
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.freeMemory();
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    final ViewParent parent = webView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(webView);
                    }
                    webView.destroy();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > destroy WebView fail", t);
                }
            });
        }
        return null;
    }
}
