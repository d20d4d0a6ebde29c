/*
 * Static helpers that build, fill and read org.json values while absorbing JSON errors: failures
 * are logged and an empty or partly filled result, or the given fallback, is returned instead of
 * an exception. The opt family adds a null check on the object, so callers can read from a
 * JSONObject that may be missing.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JsonUtil {

    /**
     * Returns a new empty object for empty text or text that fails to parse, never null.
     */
    public static JSONObject buildJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-tools]", "[JsonUtil|buildJSONObject]==> build jsonObject failed:", e);
            }
        }
        return new JSONObject();
    }

    public static JSONArray buildJSONArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                KGLog.w("[sdk-log-tools]", "[JsonUtil|buildJSONObject]==> build jsonArray failed:", e);
            }
        }
        return new JSONArray();
    }

    /**
     * A null array gives an empty JSONArray; each element is added by put(Object) without
     * conversion.
     */
    public static <T> JSONArray buildJSONArray(T[] array) {
        JSONArray jsonArray = new JSONArray();
        if (array != null) {
            for (T item : array) {
                jsonArray.put(item);
            }
        }
        return jsonArray;
    }

    @Deprecated
    public static JSONObject put(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[JsonUtil|put|2]==> key:{0} ,value:{1}", key, value);
        }
        return jsonObject;
    }

    /**
     * A null object is replaced by a new one, so the return value, not the argument, must be used;
     * null keys or values are skipped by putOpt.
     */
    public static JSONObject put(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[JsonUtil|put|3]==> key:{0} ,value:{1}", key, value);
        }
        return jsonObject;
    }

    /**
     * array must have at least jsonArray.length() slots; on a JSONException the loop stops with
     * the earlier slots already written.
     */
    public static <T> void toArray(JSONArray jsonArray, T[] array) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                T t = (T) jsonArray.get(i);
                array[i] = t;
            }
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "[JsonUtil|toArray]==> jsonArray to array failed: " + jsonArray, e);
        }
    }

    /**
     * Elements are cast without checks and keep their org.json types, such as Integer, String or
     * JSONObject.NULL; any exception ends the loop and returns the elements read so far.
     */
    public static <E> List<E> toList(JSONArray jsonArray) {
        List<E> list = new ArrayList<>(jsonArray.length());
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                E e = (E) jsonArray.get(i);
                list.add(e);
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[JsonUtil|toList]==> jsonArray to list failed: " + jsonArray, e);
        }
        return list;
    }

    /**
     * Null or empty input gives a new empty map; values keep their org.json types and a failure
     * returns the pairs read so far.
     */
    public static <V> HashMap<String, V> toMap(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return new HashMap<>();
        }
        HashMap<String, V> map = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                V value = (V) jsonObject.get(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "[JsonUtil|toMap]==> jsonObject to map failed: " + jsonObject, e);
        }
        return map;
    }

    @Deprecated
    public static JSONObject putType(String type) {
        return putType(new JSONObject(), type);
    }

    /**
     * Writes the pair under the key "type" via putOpt, creating the object when null.
     */
    @Deprecated
    public static JSONObject putType(JSONObject jsonObject, String type) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.putOpt("type", type);
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "[JsonUtil|putType]==> type: " + type);
        }
        return jsonObject;
    }

    public static String optStr(JSONObject object, String key) {
        return optStr(object, key, "");
    }

    public static String optStr(JSONObject object, String key, String val) {
        if (object == null) {
            return val;
        }
        return object.optString(key, val);
    }

    public static boolean optBool(JSONObject object, String key) {
        return optBool(object, key, false);
    }

    public static boolean optBool(JSONObject object, String key, boolean val) {
        if (object == null) {
            return val;
        }
        return object.optBoolean(key, val);
    }

    public static int optInt(JSONObject object, String key) {
        return optInt(object, key, 0);
    }

    /**
     * Returns val when object is null; otherwise optInt coerces where it can, e.g. {"n":"12"} read
     * with key "n" gives 12.
     */
    public static int optInt(JSONObject object, String key, int val) {
        if (object == null) {
            return val;
        }
        return object.optInt(key, val);
    }

    public static long optLong(JSONObject object, String key) {
        return optLong(object, key, 0L);
    }

    public static long optLong(JSONObject object, String key, long val) {
        if (object == null) {
            return val;
        }
        return object.optLong(key, val);
    }

    public static double optDouble(JSONObject object, String key) {
        return optDouble(object, key, 0.0);
    }

    public static double optDouble(JSONObject object, String key, double val) {
        if (object == null) {
            return val;
        }
        return object.optDouble(key, val);
    }

    public static JSONArray optJArray(JSONObject object, String key) {
        return optJArray(object, key, null);
    }

    /**
     * Falls back to val when the key is missing or holds something other than an array.
     */
    public static JSONArray optJArray(JSONObject object, String key, JSONArray val) {
        if (object == null) {
            return val;
        }
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : val;
    }

    public static JSONObject optJObject(JSONObject object, String key) {
        return optJObject(object, key, null);
    }

    public static JSONObject optJObject(JSONObject object, String key, JSONObject val) {
        if (object == null) {
            return val;
        }
        JSONObject result = object.optJSONObject(key);
        return result != null ? result : val;
    }

    public static Object optObj(JSONObject object, String key) {
        return optObj(object, key, null);
    }

    /**
     * Only a missing key yields val here; a JSON null comes back as JSONObject.NULL, which is not
     * a Java null.
     */
    public static Object optObj(JSONObject object, String key, Object val) {
        if (object == null) {
            return val;
        }
        Object result = object.opt(key);
        return result != null ? result : val;
    }
}
