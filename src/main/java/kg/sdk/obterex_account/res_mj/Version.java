/*
 * Logs this module's name, version and gcid at debug level, discarding any Throwable thrown.
 */
package kg.sdk.obterex_account.res_mj;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: obterex-account-res-mj; sdkVersion: 26.7.2; gcid: ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8");
        } catch (Throwable ignored) {
        }
    }
}
