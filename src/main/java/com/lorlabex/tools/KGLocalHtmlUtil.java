/*
 * Builds URLs for a local error page, passing the WebView width, a language flag, the encoded
 * error code and a timestamp as query parameters.
 */
package com.lorlabex.tools;

import android.text.TextUtils;
import android.webkit.WebView;

import com.lorlabex.tools.http.KGHttp;

public final class KGLocalHtmlUtil {

    public static final String defErrorRefreshUrl = "local://sdk.default.html/error/refresh";

    /**
     * An empty path selects the default page under android_asset; path must carry no query, since
     * "?" is appended. Example: width 720 and isCn true give
     * ...?clientWidth=720&cn=1&errorCode=<encoded code>&timestamp=<current millis>.
     */
    public static String defErrorHtmlPath(WebView webView, String path, boolean isCn, String errorCode) {
        if (TextUtils.isEmpty(path)) {
            path = "file:///android_asset/kg_local_html/def_error.html";
        }
        int cn = isCn ? 1 : 0;
        errorCode = KGHttp.encode(errorCode);
        return path + "?" + "clientWidth=" + webView.getWidth() + "&cn=" + cn + "&errorCode=" + errorCode + "&timestamp=" + System.currentTimeMillis();
    }

    public static String defErrorHtmlPath(WebView webView, boolean isCn, String errorCode) {
        return defErrorHtmlPath(webView, null, isCn, errorCode);
    }

    @Deprecated
    public static String defErrorHtmlPath(WebView webView) {
        return defErrorHtmlPath(webView, false, "");
    }

    public static String defErrorHtmlPath(WebView webView, String errorCode) {
        return defErrorHtmlPath(webView, false, errorCode);
    }
}
