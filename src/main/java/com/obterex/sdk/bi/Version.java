/*
 * Logs one debug line under the sdk-log-version tag, built from this package's BuildConfig module
 * name, DW version, SDK version and commit id.
 */
package com.obterex.sdk.bi;

import android.util.Log;

public final class Version {

    public static void print() {
        // Throwables are swallowed so version logging can never break the caller.
        try {
            String tag = "sdk-log-version";
            StringBuilder msg = new StringBuilder();
            msg.append("module: ");
            msg.append(BuildConfig.SDK_NAME);
            msg.append("; dwVersion: ");
            msg.append(BuildConfig.DW_VERSION);
            msg.append("; sdkVersion: ");
            msg.append(BuildConfig.SDK_VERSION);
            msg.append("; gcid: ");
            msg.append(BuildConfig.GCID);
            Log.d(tag, msg.toString());
        } catch (Throwable e) {
            // Do nothing
        }
    }
}
