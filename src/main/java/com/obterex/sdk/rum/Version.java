/*
 * Logs one debug line under CI_Version with this library's package, version, commit id and build
 * time, all hardcoded rather than read from BuildConfig.
 */
package com.obterex.sdk.rum;

import android.util.Log;

public final class Version {
    /**
     * Dont MODIFY
     */
    public static void print() {
        try {
            Log.d("CI_Version", "DW SDK lib:" + "com.obterex.sdk.rum"
                    + ",Version:" + "local-build"
                    + ",commitId:" + "d400faacfd75ec2178b96f3410317a1bf1d2e419"
                    + ",buildTime:" + "2023.12.08-11:39:41");
        } catch (Throwable e) {
            // do nothing
        }
    }
}
