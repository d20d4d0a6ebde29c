package com.obterex.sdk.tool.util;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers around org.json that never throw to the caller: parse and lookup failures are
 * logged and turned into empty objects, empty arrays, zero, false or a default.
 */
public final class FunJson {

    private FunJson(){}

    /**
     * Get json data from given string.
     * @return jsonObject
     */
    public static JSONObject toJObject(String jsonString) {
        // Null and "" skip parsing and fall through to a fresh empty object, so callers never get
        // null back.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                // Malformed input is logged together with the raw string, then the method still
                // returns an empty object below.
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jsonString, e);
            }
        }

        // A new instance on every call, so a caller that mutates the result cannot affect other
        // callers.
        return new JSONObject();
    }

    /**
     * Build new JSONArray by jsonArrayString, or an empty one if that fails.
     * @return JSONArray
     */
    public static JSONArray toJArray(String jsonArrayString) {
        // Same contract as toJObject: null, "" or unparsable text all yield a new empty array.
        if (!TextUtils.isEmpty(jsonArrayString)) {
            try {
                return new JSONArray(jsonArrayString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jsonArrayString, e);
            }
        }

        return new JSONArray();
    }

    /**
     * Get list or build new ArrayList if the input is empty or some error cause.
     * @return List
     */
    public static <T> ArrayList<T> toArrayList(String jsonArrayString) {
        // The list is created up front so an empty or failed parse still returns a usable, mutable
        // list.
        ArrayList<T> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonArrayString)) {
            try {
                JSONArray dataJsonArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    // Unchecked cast: elements are added as whatever type org.json produced, so a
                    // wrong T only fails later when the caller reads an element.
                    list.add((T) dataJsonArray.opt(i));
                }
            } catch (Exception e) {
                // If parsing fails partway, entries added before the failure stay in the returned
                // list.
                FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", jsonArrayString, e);
            }
        }
        return list;
    }

    /**
     * put action for JSONObject to avoid occur exception
     *
     * @return JSONObject
     */
    public static JSONObject put(JSONObject joTmp, String key, Object value) {
        try {
            // A null target is replaced by a new object, so callers must use the return value
            // rather than their original reference.
            if (joTmp == null) {
                joTmp = new JSONObject();
            }
            // putOpt does nothing when key or value is null, so a null value leaves any existing
            // entry in place instead of removing it.
            joTmp.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
        return joTmp;
    }

    /**
     * Get JSONObject result from a parent JSONObject, if anything wrong, will return an empty JSONObject.
     *
     * @return JSONObject
     */
    public static JSONObject optJObject(JSONObject joTmp, String key) {
        JSONObject value = null;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            value = joTmp.optJSONObject(key);
        }
        // Missing keys, keys holding a non-object value and a null parent all yield a new empty
        // object.
        return (null == value ? new JSONObject() : value);
    }

    /**
     * Get JSONArray result from a parent JSONObject, if anything wrong, will return an empty JSONArray.
     *
     * @return JSONArray
     */
    public static JSONArray optJArray(JSONObject joTmp, String key) {
        JSONArray value = null;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            value = joTmp.optJSONArray(key);
        }
        return (null == value ? new JSONArray() : value);
    }

    /**
     * Get String result from a parent JSONObject, if anything wrong, will return "".
     *
     * @return String
     */
    public static String optString(JSONObject joTmp, String key) {
        String value = null;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            // org.json optString returns "" for a missing key and turns a JSON null into text, so
            // only the guard above leaves value null.
            value = joTmp.optString(key);
        }

        return null == value ? "" : value;
    }

    /**
     * Get String result from a parent JSONObject, if anything wrong, will return defaultValue.
     *
     * @return String
     */
    public static String optString(JSONObject joTmp, String key, String defaultValue) {
        String value = null;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            value = joTmp.optString(key, defaultValue);
        }
        // Returning defaultValue here covers only a null parent or an empty key; a missing key is
        // already handled by optString.
        return null == value ? defaultValue : value;
    }

    /**
     * Get int result from a parent JSONObject, if anything wrong, will return 0.
     *
     * @return int
     */
    public static int optInt(JSONObject joTmp, String key) {
        int value = 0;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            // A missing key or a value that cannot be read as a number gives 0, the same as a null
            // parent.
            value = joTmp.optInt(key);
        }
        return value;
    }

    /**
     * Get int result from a parent JSONObject, if anything wrong, will return default value.
     *
     * @return int
     */
    public static int optInt(JSONObject joTmp, String key, int defaultValue) {
        int value = defaultValue;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            // The default is passed through, so a missing key and a failed guard both return
            // defaultValue.
            value = joTmp.optInt(key, value);
        }
        return value;
    }

    /**
     * Get long result from a parent JSONObject, if anything wrong, will return 0.
     *
     * @return long
     */
    public static long optLong(JSONObject joTmp, String key) {
        long value = 0;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            value = joTmp.optLong(key);
        }
        return value;
    }

    /**
     * Get long result from a parent JSONObject, if anything wrong, will return default value.
     *
     * @return long
     */
    public static long optLong(JSONObject joTmp, String key, long defaultValue) {
        long value = defaultValue;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            value = joTmp.optLong(key, value);
        }
        return value;
    }

    /**
     * Get boolean value from a parent JSONObject, if anything wrong, will return false.
     *
     * @return boolean
     */
    public static boolean optBool(JSONObject joTmp, String key) {
        boolean value = false;
        if (joTmp != null && !TextUtils.isEmpty(key)) {
            // Only a real boolean or the strings "true"/"false" count; anything else reads as
            // false.
            value = joTmp.optBoolean(key);
        }
        return value;
    }

    /**
     * Get object value from a parent JSONArray, if anything wrong, will return null.
     *
     * @return value at the given index
     */
    public static <T> T opt(JSONArray jArray, int key) {
        Object obj = null;
        if (jArray != null) {
            try {
                // get throws for an out-of-range index or a stored JSON null; both are logged and
                // leave obj null.
                obj = jArray.get(key);
            } catch (Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        // Unchecked cast: a caller that asks for the wrong T gets a ClassCastException at its own
        // assignment.
        return (T) obj;
    }

    /**
     * If two JSONObject's keys are same, the later will replace the former.
     *
     * @return JSONObject
     */
    public static JSONObject mergeNewJObject(JSONObject preJsonObject, JSONObject postJsonObject) {
        // Always a new object; neither input is changed. Nested objects and arrays are shared, not
        // copied.
        JSONObject mergeJsonObject = new JSONObject();
        // put pre jsonObject
        if (null != preJsonObject) {
            for (Iterator it = preJsonObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                FunJson.put(mergeJsonObject, key, preJsonObject.opt(key));
            }
        }

        // put post jsonObject
        if (null != postJsonObject) {
            for (Iterator it = postJsonObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                FunJson.put(mergeJsonObject, key, postJsonObject.opt(key));
            }
        }

        return mergeJsonObject;
    }

    /**
     * Clone a jsonObject to a new jsonObject.
     *
     * @return JSONObject
     */
    public static JSONObject clone(JSONObject srcJsonObject) {
        // Shallow copy: nested JSONObject and JSONArray values are the same instances as in the
        // source.
        JSONObject desJsonObject = new JSONObject();
        try {
            if (null != srcJsonObject) {
                for (Iterator it = srcJsonObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    desJsonObject.put(key, srcJsonObject.get(key));
                }
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|clone] clone JSONObject failed", e);
        }
        return desJsonObject;
    }
}
