/*
 * Wraps SharedPreferences with typed get and put helpers for string, int, boolean and long values.
 * Each helper opens either the default FILE_NAME file or a given file name in private mode. Puts
 * and removes use apply, which updates memory at once and writes to disk in the background. The
 * deprecated putSync writes with commit instead and returns whether it succeeded.
 */
package com.milavia.sdk.base.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sdk的SharedPreferences操作工具类.
 **/
public final class FunSPref {

    /**
     * Default file for every overload without a fileName; changing it leaves values written under
     * the old name unreachable.
     */
    public static final String FILE_NAME = "fun_sdk__base_pref";

    public static void putStr(Context context, String key, String value) {
        // apply returns nothing, so a failed disk write is never reported to the caller.
        context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void putStr(Context context, String key, String value, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        // An absent key yields null here.
        return getStr(context, key, null);
    }

    public static String getStr(Context context, String key, String defean) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).getString(key, defean);
    }

    public static String getStr(Context context, String key, String defean, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getString(key, defean);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putInt(Context context, String key, int value, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // The default of 0 cannot be told apart from a stored 0; use contains when that matters.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defean) {
        return context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).getInt(key, defean);
    }

    public static int getInt(Context context, String key, int defean, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getInt(key, defean);
    }

    public static void putBool(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static void putBool(Context context, String key, boolean value, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key) {
        // An absent key reads as false.
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean defean) {
        return context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).getBoolean(key, defean);
    }

    public static boolean getBool(Context context, String key, boolean defean, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getBoolean(key, defean);
    }

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void putLong(Context context, String key, long value, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // An absent key reads as 0L.
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defean) {
        return context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).getLong(key, defean);
    }

    public static long getLong(Context context, String key, long defean, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).getLong(key, defean);
    }

    @Deprecated
    public static boolean putSync(Context context, String key, Object value) {
        // Only String, Integer, Boolean, Long and Float values are written. Any other value, null
        // included, leaves the editor unchanged, but commit still runs and its result is returned.
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // commit writes synchronously on the calling thread and returns true when the write
        // succeeds.
        return editor.commit();
    }

    /**
     * Checks the default file only; use the fileName overload for other files.
     */
    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).contains(key);
    }

    public static boolean contains(Context context, String key, String fileName) {
        return context.getSharedPreferences(fileName, MODE_PRIVATE).contains(key);
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void remove(Context context, String key, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Drops every key in the named file; there is no overload for the default file, so pass
     * FILE_NAME to clear it.
     */
    public static void clear(Context context, String fileName) {
        context.getSharedPreferences(fileName, MODE_PRIVATE).edit().clear().apply();
    }

}
