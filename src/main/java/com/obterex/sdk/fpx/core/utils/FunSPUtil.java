/*
 * Wraps SharedPreferences access for one private preferences file, always opened through the
 * application context. Typed put methods write through the shared apply helper, which is
 * asynchronous, while putSync commits and reports the result. Getters return the caller's default,
 * or null, 0 or false, when a key is absent. clear is the only method that targets a file named by
 * the caller.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存存储
 *
 */
public final class FunSPUtil {

    /**
     * Name of the preferences file used by every method except clear.
     */
    public static final String FILE_NAME = "fp_sdk__core_pref";

    // falls back to commit once apply is found to be unavailable
    private static boolean useApply = true;

    public static void putStr(Context context, String key, String val) {
        // apply updates the in-memory value at once, so a getStr right after this sees the new
        // value even before the disk write finishes.
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, val);

        apply(editor);
    }

    public static String getStr(Context context, String key) {
        return getStr(context, key, null);
    }


    public static String getStr(Context context, String key, String defVal) {
        Context ctx = context.getApplicationContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defVal);
    }


    public static void putInt(Context context, String key, int val) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(key, val);
        apply(editor);
    }

    public static int getInt(Context context, String key) {
        // An absent key reads as 0, which looks the same as a stored 0; contains tells them apart.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defVal) {
        Context ctx = context.getApplicationContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defVal);
    }


    public static void putBool(Context context, String key, boolean val) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, val);

        apply(editor);
    }



    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }


    public static boolean getBool(Context context, String key, boolean defVal) {
        Context ctx = context.getApplicationContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defVal);
    }


    public static void putLong(Context context, String key, long val) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putLong(key, val);

        apply(editor);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }


    public static long getLong(Context context, String key, long defVal) {
        Context ctx = context.getApplicationContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, defVal);
    }

    public static boolean putSync(Context context, String key, Object val) {
        // Writes synchronously and returns commit's success flag. Only String, Integer, Boolean,
        // Long and Float are stored; any other type, or null, writes nothing but still commits the
        // empty edit and returns its result.
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();

        if (val instanceof String) {
            editor.putString(key, (String) val);

        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);

        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);

        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);

        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);

        }

        return editor.commit();
    }

    public static boolean contains(Context context, String key) {
        Context ctx = context.getApplicationContext();
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void remove(Context context, String key) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().remove(key);

        apply(editor);
    }

    public static void clear(Context context, String spName) {
        // Empties the file named spName, which need not be FILE_NAME; passing FILE_NAME wipes
        // every key these helpers store.
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear();
        apply(editor);
    }


    private static void apply(SharedPreferences.Editor editor) {
        try {
            // After apply has once been found missing, useApply stays false for the rest of the
            // process, and later writes go straight to commit, which blocks until the data is
            // written.
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError error) {
            // NoSuchMethodError signals that apply is unavailable, and the same edit is then
            // committed so the write is not lost.
            useApply = false;
            editor.commit();
        }
    }
}
