/*
 * Static entry points that open a web page, run a JavaScript function in the SDK web window, or
 * close it. openUrl and callWebJS move their work onto the UI thread, while closeWindow calls
 * WebSdk on the caller's thread.
 */
package com.lorlabex.tools.webview.bridge;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.lorlabex.tools.webview.DataCallback;
import com.lorlabex.tools.webview.SdkWebView;
import com.lorlabex.tools.webview.WebSdk;
import com.lorlabex.tools.widget.INativeWindow;

public final class WebViewBridge {

    private static final String TAG = "sdk-log-WebView";

    public static void openUrl(String url, String ext, String go, String func) {
        KGLog.d_F(TAG, "WebViewBridge.go:{0}, func:{1}", go, func);
        ThreadUtil.runOnUI(() -> {

            DataCallback callback = null;

            // A result callback is built only when both the object name and the method name are
            // non-empty. Otherwise null is passed, and results are not forwarded through
            // KGUnityHelper.
            if (!TextUtils.isEmpty(go) && !TextUtils.isEmpty(func)) {
                callback = data -> KGUnityHelper.sendToUnity(go, func, data);
            }

            KGLog.d_F(TAG, "WebViewBridge.openUrl:{0}, ext:{1}", url, ext);
            WebSdk.openUrl(url, ext, callback);
        });
    }

    public static void callWebJS(String func, String data) {
        KGLog.d_F(TAG, "WebViewBridge.callWebJS:func: {0}, data:{1}", func, data);
        ThreadUtil.runOnUI(() -> {
            // The window is looked up by the SdkWebView class name. If none is registered, or it
            // is another type, the instanceof check fails and nothing runs.
            INativeWindow webView = KGWindowManager.getNativeWindow(SdkWebView.class.getName());

            if (webView instanceof SdkWebView) {
                ((SdkWebView) webView).callWebJS(func, data);
            }
        });
    }

    public static void closeWindow() {
        KGLog.d(TAG, "WebViewBridge.closeWindow");
        WebSdk.closeWindow();
    }
}
