/*
 * Logs this module's BuildConfig name, version and gcid at debug level, discarding any thrown
 * Throwable.
 */
package dw.sdk.payment.google_iab;

import android.util.Log;

public class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable t) {}
    }
}
