/*
 * Writes one debug line under sdk-log-version with this module's name, version and gcid; errors
 * are swallowed.
 */
package kg.sdk.obterex_account.phone_quick_login;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: obterex-account-phone-quick-login; sdkVersion: 24.13.0; gcid: 5d648d8b6003ee124e796155d4d2aad369fb48ba");
        } catch (Throwable ignored) {
        }
    }
}
