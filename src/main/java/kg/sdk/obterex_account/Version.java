/*
 * Logs module name, version and gcid at debug level; any Throwable from logging is ignored.
 */
package kg.sdk.obterex_account;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: obterex-account; sdkVersion: 26.7.2; gcid: ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8");
        } catch (Throwable ignored) {
        }
    }
}
