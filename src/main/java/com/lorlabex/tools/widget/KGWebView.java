/*
 * Configures a clickable WebView with JavaScript, zoom, storage and caching settings when it is
 * constructed, and sends calls into the loaded page. callJSApi turns a method name and an optional
 * JSON string into a javascript: call expression. It logs that expression with the current URL and
 * evaluates it without a result callback. Over-scroll mode changes that throw are logged instead
 * of propagated.
 */
package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

/**
 * An extension of the core WebView class that provides additional functionality required for in-browser stuff.
 */
@SuppressLint("SetJavaScriptEnabled")
public class KGWebView extends WebView {

    public static final String JS_BRIDGE_PEX = "http://bridge.example/message";

    public KGWebView(Context context) {
        super(context);
        this.setClickable(true);
        // Settings are applied once here, so every instance starts with the same configuration.
        this.initWebViewSettings();
    }

    private void initWebViewSettings() {
        // JavaScript
        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        ws.setSupportZoom(true);
        ws.setTextZoom(100);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(true);
        ws.setLoadWithOverviewMode(true);

        ws.setDefaultTextEncodingName("utf-8");
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // setWebContentsDebuggingEnabled is static, so enabling it affects every WebView in the
        // process.
        if (KGLog.isLogI())
            setWebContentsDebuggingEnabled(true);
    }

    public void callJSApi(String method, String json) {
        int strLen = StrUtil.length(getUrl()) + StrUtil.length(method) + StrUtil.length(json) + 64;
        StringBuilder sb = new StringBuilder(strLen);
        sb.append("[KGWebView|callJSApi]==> url: ");
        sb.append(getUrl());
        sb.append("\n[Call_JS] --> ");

        // preLen marks where the call expression begins, so the substring below drops the log
        // prefix. For method "foo" and json "a'b" the message is javascript:foo('a\'b'), and with
        // empty json it is javascript:foo().
        int preLen = sb.length();
        sb.append("javascript:");
        sb.append(method);
        sb.append('(');
        if (!TextUtils.isEmpty(json)) {
            sb.append('\'');
            sb.append(escapeJsSingleQuoted(json));
            sb.append('\'');
        }

        sb.append(')');

        String message = sb.substring(preLen);
        KGLog.i("[sdk-log]", sb.toString());
        evaluateJavascript(message, null);
    }

    private static String escapeJsSingleQuoted(String s) {
        // Backslashes are doubled first, so the backslashes that later replacements add are not
        // doubled again. U+2028 and U+2029 are escaped because they end lines inside JavaScript
        // string literals.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Any exception here is logged as a warning and not rethrown.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGWebView|setOverScrollMode]", e);
        }
    }
}
