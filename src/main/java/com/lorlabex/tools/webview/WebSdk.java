/*
 * Static entry point: openUrl shows an SdkWebView but drops calls within 800 ms of the last
 * accepted one, and closeWindow closes every window in the SdkWebView.VID group.
 */
package com.lorlabex.tools.webview;

import android.os.SystemClock;
import android.util.Log;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

public final class WebSdk {
    public static final String TAG = "sdk-log-WebView";
    private static long lastTime = 0;

    public static void openUrl(String openUrl, String extConfig, DataCallback callback) {
        long nTime = SystemClock.elapsedRealtime();
        // Example: accepted at 1000 ms, ignored at 1500 ms, accepted at 1900 ms, since only
        // accepted calls update lastTime.
        if (nTime - lastTime < 800) {
            Log.d(TAG, "Sdk: quick click, ignore...");
            return;
        }
        lastTime = nTime;
        KGTools.showKGView(new SdkWebView(openUrl, extConfig, callback));
    }

    public static void closeWindow() {
        KGWindowManager.closeWindowsByGroup(SdkWebView.VID);
    }

}
