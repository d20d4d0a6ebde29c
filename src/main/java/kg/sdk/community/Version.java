/*
 * Emits this module's name, version and gcid under the sdk-log-version tag; never throws.
 */
package kg.sdk.community;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-community; sdkVersion: 25.13.2; gcid: 49b10a5522c2e6e6939a66e24fba6ecaabc9aaa1");
        } catch (Throwable ignored) {
        }
    }
}
