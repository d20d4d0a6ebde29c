/*
 * Logs this module's name ("sdk-guard"), version and GCID, read from the package's BuildConfig
 * constants, as one debug line under tag "sdk-log-version". Any Throwable raised while logging is
 * caught and dropped.
 */
package kg.sdk.guard;

import android.util.Log;

public final class Version {

    private static final String TAG = "sdk-log-version";
    private static final String SDK_NAME = BuildConfig.SDK_NAME;
    private static final String SDK_VERSION = BuildConfig.SDK_VERSION;
    private static final String GCID = BuildConfig.GCID;

    public static void print() {
        try {
            Log.d(TAG,
                    "module: " + SDK_NAME +
                            "; sdkVersion: " + SDK_VERSION +
                            "; gcid: " + GCID
            );
        } catch (Throwable ignore) {}
    }
}
