/*
 * Persists key/value data in one private SharedPreferences file named by PREF_NAME, opened on
 * every read and write through the Activity returned by ContextUtils.getCurrentActivity. save and
 * the typed retrieve methods are the core, and the GUID, first-launch, serialized-object,
 * subscription and push-token helpers sit on the same file, so they all share one key namespace.
 * Writes use commit, so the data is written before the method returns. Readers turn a stored value
 * of the wrong type into the caller's default, or null, instead of throwing.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * LocalStorageUtils 类提供了在 Android 设备上存储和检索键值对的实用方法。
 * 该类使用 SharedPreferences 来实现数据的持久化存储。
 */
public class LocalStorageUtils {
    /**
     * first_launch stays absent until saveFirstLaunchIfNeed stores false, and first_launch_ts
     * holds the millisecond wall-clock time written in that same step.
     */
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";
    private static final String KEY_GUID = "guid";
    /**
     * Every method opens this one file in mode 0 (Context.MODE_PRIVATE), so keys from all helpers
     * collide if reused: a key saved as a Long and read with retrieve yields the default.
     */
    private static final String PREF_NAME = "com.obterex.sdk";
    public static final String KEY_UID_CREATE_TS = "created_ts";
    public static final String KEY_SESSION_TS = "fp_session_ts";
    /**
     * Holds the push token string; clearGooglePushTokenCaffine overwrites it with an empty string
     * instead of removing the key.
     */
    public static final String GOOGLE_GMC_PUSH_TOKEN_CAFFINE = "google_gmc_push_token";

    /**
     * 将数据保存到存储中。
     *
     * @param key   要保存的数据的键。
     * @param value 要保存的数据的值。该方法支持 String、long、int、boolean 和 float 类型。
     */
    public static void save(String key, Object value) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(PREF_NAME, 0).edit();
        // Only these five boxed types are written; null or any other type, such as a Double,
        // matches no branch and commit then stores nothing new.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        }
        // commit writes synchronously and its boolean result is not passed back to the caller.
        editor.commit();
    }

    /**
     * 从存储中检索数据。
     *
     * @param key          要检索的数据的键。
     * @param defaultValue 如果未找到键，则返回的默认值。
     * @return 检索到的数据的值，如果未找到键，则返回默认值。
     */
    public static String retrieve(String key, String defaultValue) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            // getString throws ClassCastException when the key holds a non-String value; that
            // case, like a missing key, returns defaultValue.
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static long retrieveLong(String key, long defaultValue) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            // An Integer saved via save(key, 5) is not widened by getLong; the ClassCastException
            // leads to defaultValue.
            return preferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static float retrieveFloat(String key, float defaultValue) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            return preferences.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 从存储中删除数据。
     *
     * @param key 要删除的数据的键。
     */
    public static void wipe(String key) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(PREF_NAME, 0).edit();
        // Removing a missing key has no effect, and the next typed read returns its default.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 检索或创建 GUID（全局唯一标识符）。如果 GUID 不存在，则基于提供的 ID 或从 DeviceUtils.createUuid() 获取的 UUID 创建一个新的 GUID。
     *
     * @param id 如果提供，则基于该 ID 进行 GUID 的生成。
     * @return 生成或检索到的 GUID。
     */
    @Deprecated
    public static String retrieveOrCreateGuid(String id) {
        // A stored GUID wins over the id argument: after a first call with "a" saves the value
        // derived from "a", a later call with "b" still returns that value.
        String guid = retrieve(KEY_GUID, null);
        if (guid == null) {
            // 创建新的 GUID：有 ID 时使用其 MD5 散列，否则使用新的 UUID
            if (id != null) {
                guid = DeviceUtils.md5(id);
            } else {
                guid = DeviceUtils.createUuid();
            }
            // Persisting here keeps the GUID the same across calls and restarts until
            // wipe(KEY_GUID) removes it.
            save(KEY_GUID, guid);
        }
        return guid;
    }

    /**
     * 如果应用程序是首次启动，保存首次启动的时间戳。
     */
    public static void saveFirstLaunchIfNeed() {
        // isFirstLaunch reads true while first_launch is absent, so this runs until the flag is
        // saved; the timestamp is stored before the flag is cleared.
        if (isFirstLaunch()) {
            save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
            save(KEY_FIRST_LAUNCH, false);
        }
    }

    /**
     * 检查应用程序是否首次启动。
     *
     * @return 如果应用程序是首次启动，则返回 true；否则返回 false。
     */
    public static boolean isFirstLaunch() {
        return retrieveBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * 获取应用程序首次启动的时间戳。
     *
     * @return 应用程序首次启动的时间戳。
     */
    public static long getFirstLaunchTs() {
        // Returns 0 until saveFirstLaunchIfNeed has run once.
        return retrieveLong(KEY_FIRST_LAUNCH_TS, 0);
    }

    public static void writeObject(String key, Object object) {
        try {
            // The object graph must be Serializable; otherwise writeObject throws, the exception
            // is printed and nothing is saved.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Base64 DEFAULT adds line breaks, and readObject decodes with the same flags, so
            // values round-trip through a String preference.
            byte[] bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
            save(key, new String(bytes));
            oos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readObject(String key) {
        Object obj = null;
        try {
            // A missing key returns null without decoding; corrupt text or an unknown class also
            // ends as null through the catch.
            String text = retrieve(key, null);
            if (text != null) {
                byte[] bytes = Base64.decode(text.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                obj = ois.readObject();
                ois.close();
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The argument is the preference key itself; a missing or non-String value gives null.
     */
    public static String getSubscriptionLocalSave(String subs_needCheck) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            return preferences.getString(subs_needCheck, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将订阅信息保存到本地。
     *
     * @param subs_needCheck 需要检查的订阅。
     * @param subs_local_str 本地订阅字符串。
     */
    public static void saveSubscriptionToLocal(String subs_needCheck, String subs_local_str) {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(PREF_NAME, 0).edit();
        // Stores under the same key that getSubscriptionLocalSave reads, so the two are paired by
        // the subs_needCheck string.
        editor.putString(subs_needCheck, subs_local_str);
        editor.commit();
    }

    public static String getGoogleGmcPushTokenCaffine() {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, 0);
        try {
            // Catches any Exception, not only ClassCastException; a missing token gives null.
            return preferences.getString(GOOGLE_GMC_PUSH_TOKEN_CAFFINE, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearGooglePushTokenCaffine() {
        Activity activity = ContextUtils.getCurrentActivity();
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(PREF_NAME, 0).edit();
        // The key stays present, so getGoogleGmcPushTokenCaffine then returns an empty string
        // rather than null.
        editor.putString(GOOGLE_GMC_PUSH_TOKEN_CAFFINE, "");
        editor.commit();
    }
}
