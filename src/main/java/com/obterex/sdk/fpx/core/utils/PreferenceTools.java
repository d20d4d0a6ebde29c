/*
 * Reads and writes strings in a preferences file named fpx_sdk, separate from FunSPUtil's file,
 * reached through ActivityStackManager's top activity.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import com.obterex.sdk.fpx.core.base.ActivityStackManager;

public class PreferenceTools {
    private static final String CONTENT_PRIVATE = "fpx_sdk";

    public static final String getString(String key, String defaultValue) {
        // With no top activity, the default is returned.
        if (ActivityStackManager.getInstance().getTopActivity() == null) return defaultValue;
        return ActivityStackManager.getInstance().getTopActivity().getSharedPreferences(CONTENT_PRIVATE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean saveString(String key, String value) {
        // Commits synchronously and returns its success; with no activity, returns false without
        // saving.
        if (ActivityStackManager.getInstance().getTopActivity() == null) return false;
        return ActivityStackManager.getInstance().getTopActivity().getSharedPreferences(CONTENT_PRIVATE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
