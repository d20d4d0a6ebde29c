/*
 * Reads and writes typed values in a single private SharedPreferences file named by FILE_NAME,
 * always opened through the application context. Single-value writes go through apply, which
 * prefers the asynchronous Editor.apply and falls back to commit, while putSync commits on the
 * calling thread and returns whether the write succeeded. Readers return the caller's default, or
 * null, 0 or false, when the key is absent. clear works on whatever file name it is given.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtil {

    /**
     * All getters and putters use this file name, so changing it hides every previously stored
     * value.
     */
    public static final String FILE_NAME = "com.lorlabex.sdk.tools.kg_pref";

    public static void putStr(Context context, String key, String value) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value));
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getStr(Context context, String key) {
        return getStr(context, key, null);
    }

    public static String getStr(Context context, String key, String defValue) {
        return context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value));
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static void putBool(Context context, String key, boolean value) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value));
    }

    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value));
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getLong(key, defValue);
    }

    /**
     * Only String, Integer, Boolean, Long and Float values are written; any other type or a null
     * value leaves the editor empty, and commit still runs and returns its result.
     */
    public static boolean putSync(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit();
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

        // commit writes to disk before returning, so this blocks the calling thread.
        return editor.commit();
    }

    public static boolean contains(Context context, String key) {
        return context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .contains(key);
    }

    public static void remove(Context context, String key) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(key));
    }

    /**
     * Uses the fileName argument rather than FILE_NAME, so pass FILE_NAME to wipe the values this
     * class stores.
     */
    public static void clear(Context context, String fileName) {
        apply(context
                .getApplicationContext()
                .getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit()
                .clear());
    }

    /**
     * Static and only ever switched from true to false, so after one fallback every later write in
     * the process uses commit.
     */
    private static boolean useApply = true;

    /**
     * Editor.apply updates memory at once and writes to disk in the background; if the runtime has
     * no apply method, the NoSuchMethodError switches useApply off and the same edit is committed
     * instead.
     */
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError e) {
            useApply = false;
            editor.commit();
        }
    }
}
