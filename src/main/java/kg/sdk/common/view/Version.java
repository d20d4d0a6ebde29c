/*
 * Writes one debug log line naming this module, version and gcid; never throws.
 */
package kg.sdk.common.view;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-common-view; sdkVersion: 24.13.0; gcid: 901460838336d869653e61a28f4cc75d4efe01a8");
        } catch (Throwable ignored) {
        }
    }
}
