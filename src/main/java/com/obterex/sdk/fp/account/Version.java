/*
 * Logs the account SDK's library coordinate, joined by a colon to BuildConfig.SDK_VERSION, as one
 * debug line tagged F+Sdk.
 */
package com.obterex.sdk.fp.account;

import android.util.Log;

public final class Version {
    /**
     * Dont MODIFY
     */
    public static void print() {
        String logTag = "F+Sdk";
        StringBuilder msgInfo = new StringBuilder();
        msgInfo.append("sdkVersion >>> ");
        msgInfo.append("com.obterex.sdk:obterex-account");
        msgInfo.append(":");
        msgInfo.append(BuildConfig.SDK_VERSION);
        Log.d(logTag, msgInfo.toString());
    }
}
