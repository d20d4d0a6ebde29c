/*
 * Logs the module name, version and gcid at debug level, swallowing any Throwable, and exposes the
 * version through sdkVersion.
 */
package dw.sdk.bi;

import android.util.Log;

public final class SdkInfo {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
        }
    }

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }
}
