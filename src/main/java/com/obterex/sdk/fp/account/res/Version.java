/*
 * Builds a summary of the module name, SDK version and build time from BuildConfig, logs it at
 * debug level under F+Sdk and returns the same text.
 */
package com.obterex.sdk.fp.account.res;

import android.util.Log;

public final class Version {
    public static String info() {
        String moduleName = "obterexAccountResMJ";
        StringBuilder info = new StringBuilder();
        info.append("module: ");
        info.append(moduleName);
        info.append("; ");
        info.append("version: ");
        info.append(BuildConfig.SDK_VERSION);
        info.append("; ");
        info.append("bt: ");
        info.append(BuildConfig.BUILD_TIME);
        Log.d("F+Sdk", info.toString());
        return info.toString();
    }
}
