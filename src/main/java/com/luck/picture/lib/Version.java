/*
 * Logs one debug line naming this picture selector module with its SDK version and commit id, all
 * as fixed literals rather than BuildConfig values.
 */
package com.luck.picture.lib;

import android.util.Log;

public final class Version {
    /**
     * Dont MODIFY
     */
    public static void print() {
        // Any Throwable is swallowed, so print never throws to its caller.
        try {
            String tag = "sdk-log-version";
            StringBuilder msg = new StringBuilder();
            msg.append("module: ");
            msg.append("sdk-picture-selector");
            msg.append("; sdkVersion: ");
            msg.append("24.8.1");
            msg.append("; gcid: ");
            msg.append("44503a0b247acea619be1aebc0cd695dbed55156");
            Log.d(tag, msg.toString());
        } catch (Throwable e) {
            // Do nothing
        }
    }
}
