/*
 * Receives pre-init and event-tracking calls and writes their tokens to an info log under one tag;
 * neither method does any other work.
 */
package com.obterex.sdk.unity3d;

import com.lorlabex.tools.KGLog;

public class ObterexAdjustWrapper {
    private static final String LOG_TAG = "ObterexAdjustWrapper";

    public static void adjustPreInit(String appToken, String firstLaunchEventToken, String trackerToken) {
        KGLog.i(LOG_TAG, "adjust wrapper preInit apptoken = "+appToken + " firstLaunchEventToken = "+firstLaunchEventToken + "trackerToken = "+trackerToken);
    }

    public static void adjustTrackEvent(String eventToken) {
        KGLog.i(LOG_TAG, "adjust wrapper trace event token = "+eventToken);
    }
}
