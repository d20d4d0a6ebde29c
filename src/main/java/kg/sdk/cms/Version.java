/*
 * Logs this module's name, version and gcid at debug level, swallowing any Throwable raised.
 */
package kg.sdk.cms;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-cms; sdkVersion: 25.13.0; gcid: 01e60709c85862f05e5a6ed8c36c0cf80638071c");
        } catch (Throwable ignored) {
        }
    }
}
