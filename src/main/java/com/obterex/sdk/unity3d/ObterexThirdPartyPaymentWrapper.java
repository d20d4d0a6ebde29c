/*
 * Keeps a game object name set from Unity and logs each call, while show writes a log line and
 * sends nothing back.
 */
package com.obterex.sdk.unity3d;

import android.util.Log;

public class ObterexThirdPartyPaymentWrapper {
    private static final String LOG_TAG = "ObterexThirdPartyPaymentWrapper";
    private static String gameObject;

    public static void setGameObject (String s) {
        Log.i(LOG_TAG, "ObterexThirdPartyPaymentWrapper setGameObject");
        gameObject = s;
    }

    public static void show(String params) {
        Log.i(LOG_TAG, "ObterexThirdPartyPaymentWrapper show");
    }
}
