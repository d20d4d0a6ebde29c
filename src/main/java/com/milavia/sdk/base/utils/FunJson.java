/*
 * Null-tolerant helpers around org.json that parse strings, maps and collections into JSONObject
 * or JSONArray, read typed fields with fallbacks, turn arrays into lists or typed arrays, and
 * merge or shallow-copy objects. Parse and write failures are logged through FunLog and become an
 * empty container, null or the caller's default instead of being thrown. The JsonSerialization
 * interface at the end is the contract that toList and toString(List) drive: fromJson builds an
 * item, isLegal filters it, and toJson writes it back. Every method is static and keeps no state
 * between calls.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunJson {
    /**
     * Private so the class is used only through its static methods.
     */
    private FunJson() {
    }

    /**
     * Null, empty or unparseable text yields a new empty JSONObject rather than null, so callers
     * can chain reads; parse errors are logged together with the input.
     */
    public static JSONObject toJObject(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jsonString, e);
            }
        }
        return new JSONObject();
    }

    /**
     * A null or empty map also gives an empty object; entries are converted by the JSONObject(Map)
     * constructor, and any exception it throws is logged and swallowed.
     */
    public static JSONObject toJObject(Map<?, ?> map) {
        if (map != null && !map.isEmpty()) {
            try {
                return new JSONObject(map);
            } catch (Exception e) {
                FunLog.w("[FunJson|mapToJson] build jsonObject failed: {0}", map, e);
            }
        }
        return new JSONObject();
    }

    /**
     * Same contract as toJObject(String): text that fails to parse, such as an object instead of
     * an array, is logged and gives an empty JSONArray.
     */
    public static JSONArray toJArray(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONArray(jsonString);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jsonString, e);
            }
        }
        return new JSONArray();
    }

    /**
     * Unlike the map overload, an empty collection still goes through the constructor; only null
     * skips it.
     */
    public static JSONArray toJArray(Collection<?> collection) {
        if (collection != null) {
            try {
                return new JSONArray(collection);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", collection, e);
            }
        }
        return new JSONArray();
    }

    /**
     * string转list
     */
    public static <T extends JsonSerialization<T>> List<T> toList(String jsonString, T jsonSerialization) {
        // Parsing goes through toJArray, so bad text produces an empty list rather than an
        // exception.
        return toList(FunJson.toJArray(jsonString), jsonSerialization);
    }

    /**
     * jsonArray转list，每次解析的结果作为下一次解析的对象
     */
    public static <T extends JsonSerialization<T>> List<T> toList(JSONArray jsonArray, T jsonSerialization) {
        List<T> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() != 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // fromJson is called on whatever the previous call returned, so the argument
                    // only seeds the first call and each parsed item is the receiver for the next
                    // element.
                    jsonSerialization = jsonSerialization.fromJson(jsonArray.optJSONObject(i));
                    // Items whose isLegal is false are dropped, so the list can be shorter than
                    // the array.
                    if (jsonSerialization.isLegal()) {
                        list.add(jsonSerialization);
                    }
                }
            } catch (Exception e) {
                // An exception from any element ends the loop; items added before it stay in the
                // returned list.
                FunLog.w("[FPJson|toList] jsonArray to list failed: " + jsonArray, e);
            }
        }
        return list;
    }

    /**
     * string转list
     */
    public static <T> ArrayList<T> toArrayList(String dataJsonArray) {
        // Elements are cast to T unchecked, so a wrong type is not caught here and shows up only
        // where the caller reads it; JSON null entries arrive as JSONObject.NULL.
        ArrayList<T> list = new ArrayList<>();
        if (!TextUtils.isEmpty(dataJsonArray)) {
            try {
                JSONArray jsonArray = new JSONArray(dataJsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add((T) jsonArray.opt(i));
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", dataJsonArray, e);
            }
        }
        return list;
    }

    /**
     * jsonArray转list
     */
    public static <T> ArrayList<T> toList(JSONArray jsonArray) {
        // Null or empty input returns a fresh list, never the input and never null.
        if (jsonArray == null || jsonArray.length() == 0) {
            return new ArrayList<T>(0);
        }
        ArrayList<T> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add((T) jsonArray.opt(i));
        }
        return list;
    }

    /**
     * Reuses array when its length equals the JSON length and fills it in place; otherwise
     * allocates a new array of the same component type sized to the JSON, e.g. a String[0] with a
     * three-element JSON array returns a new String[3].
     */
    public static <T> T[] toArray(JSONArray jsonArray, T[] array) {
        if (jsonArray == null || jsonArray.length() == 0) {
            // An array that is already empty is returned as is, so an empty T[] can be passed
            // without causing an allocation.
            if (array.length == 0) return array;
            return (T[]) Array.newInstance(array.getClass().getComponentType(), 0);
        }
        final int length = jsonArray.length();
        if (length != array.length) {
            final Class<?> type = array.getClass().getComponentType();
            array = (T[]) Array.newInstance(type, length);
        }
        for (int i = 0; i < length; i++) {
            // Storing an element whose runtime type differs from the component type throws
            // ArrayStoreException, which this method does not catch.
            array[i] = (T) jsonArray.opt(i);
        }
        return array;
    }

    /**
     * A null list serializes as "[]"; items whose toJson returns null or an empty object are
     * skipped, so the output can hold fewer entries than data.
     */
    public static <T extends JsonSerialization<T>> String toString(List<T> data) {
        JSONArray jArray = new JSONArray();
        if (data != null) {
            for (final T t : data) {
                JSONObject jObject = t.toJson();
                if (jObject != null && jObject.length() > 0) {
                    jArray.put(jObject);
                }
            }
        }
        return jArray.toString();
    }

    /**
     * 添加数据
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            // putOpt does nothing when key or value is null, so a null value leaves an existing
            // key untouched instead of removing it; any exception, including one from a null
            // jsonObject, is logged.
            jsonObject.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
    }

    /**
     * Returns the removed value, or null when jsonObject is null or the removal throws.
     */
    public static Object remove(JSONObject jsonObject, String key) {
        if (jsonObject == null) return null;
        try {
            return jsonObject.remove(key);
        } catch (Exception e) {
            FunLog.w("[FunJson|remove] key:[{0}]", key, e);
        }
        return null;
    }

    public static Object remove(JSONArray jsonArray, int index) {
        if (jsonArray == null) return null;
        try {
            return jsonArray.remove(index);
        } catch (Exception e) {
            FunLog.w("[FunJson|remove] index:[{0}]", index, e);
        }
        return null;
    }

    public static JSONObject optJObject(JSONObject jsonObject, String key) {
        JSONObject result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONObject(key);
        }
        // A missing key, a non-object value, a null object or an empty key all give a new empty
        // JSONObject that is not attached to jsonObject, so writes to it are not seen there.
        return result != null ? result : new JSONObject();
    }

    public static JSONObject optJObject(JSONObject jsonObject, String key, JSONObject defValue) {
        JSONObject result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONObject(key);
        }
        // Here the caller's defValue, which may be null, takes the place of that empty object.
        return result != null ? result : defValue;
    }

    public static JSONArray optJArray(JSONObject jsonObject, String key) {
        JSONArray result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONArray(key);
        }
        return result != null ? result : new JSONArray();
    }

    public static JSONArray optJArray(JSONObject jsonObject, String key, JSONArray defValue) {
        JSONArray result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            result = jsonObject.optJSONArray(key);
        }
        return result != null ? result : defValue;
    }

    public static String optString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // JSONObject.optString already yields "" for a missing key; the fallback below only
            // applies when jsonObject is null or key is empty.
            result = jsonObject.optString(key);
        }
        return result != null ? result : "";
    }

    public static String optString(JSONObject jsonObject, String key, String defValue) {
        String result = null;
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // defValue is also optString's fallback, so a missing key returns defValue, and a null
            // defValue gives null.
            result = jsonObject.optString(key, defValue);
        }
        return result != null ? result : defValue;
    }


    public static int optInt(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // optInt coerces numeric strings and doubles, e.g. "12" gives 12 and 3.9 gives 3, and
            // returns 0 when the key is absent or not convertible.
            return jsonObject.optInt(key);
        }
        return 0;
    }

    public static int optInt(JSONObject jsonObject, String key, int defValue) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optInt(key, defValue);
        }
        return defValue;
    }

    public static long optLong(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optLong(key);
        }
        return 0;
    }

    public static long optLong(JSONObject jsonObject, String key, long defValue) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optLong(key, defValue);
        }
        return defValue;
    }

    public static boolean optBool(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            // optBoolean accepts true or the string "true" in any case; anything else gives false.
            return jsonObject.optBoolean(key);
        }
        return false;
    }

    public static boolean optBool(JSONObject jsonObject, String key, boolean defValue) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            return jsonObject.optBoolean(key, defValue);
        }
        return defValue;
    }

    public static <T> T opt(JSONArray jsonArray, int index) {
        if (jsonArray != null) {
            try {
                // The cast is unchecked and cannot fail here, so a mismatched T fails at the
                // caller; opt returns null for an index outside the array.
                return (T) jsonArray.opt(index);
            } catch(Exception e) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
            }
        }
        return null;
    }

    /**
     * 合并json数据，后面的直接覆盖前面的数据
     *
     * @param preJObject 前面的json数据
     * @param curJObject 后面的json数据
     */
    public static JSONObject mergeNewJObject(JSONObject preJObject, JSONObject curJObject) {
        // Builds a new object and leaves both inputs unchanged. Keys from curJObject are written
        // second and overwrite equal keys, e.g. {a:1,b:2} then {b:3} gives {a:1,b:3}. Values are
        // copied by reference, so nested objects and arrays stay shared with the inputs.
        JSONObject newJObject = new JSONObject();
        if (preJObject != null) {
            Iterator<String> iterator = preJObject.keys();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                // Writing through FunJson.put means a failing entry is logged and skipped instead
                // of ending the merge.
                FunJson.put(newJObject, name, preJObject.opt(name));
            }
        }
        if (curJObject != null) {
            Iterator<String> iterator = curJObject.keys();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                FunJson.put(newJObject, name, curJObject.opt(name));
            }
        }
        return newJObject;
    }

    public static JSONObject clone(JSONObject jsonObject) {
        // Shallow copy: nested JSONObject and JSONArray values are the same instances as in the
        // source.
        JSONObject newJObject = new JSONObject();
        if (jsonObject != null) {
            try {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String name = (String)iterator.next();
                    // Unlike mergeNewJObject this calls put directly, so the first failure ends
                    // the copy and the partly filled object is returned.
                    newJObject.put(name, jsonObject.opt(name));
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|clone] clone JSONObject failed", e);
            }
        }
        return newJObject;
    }

    public static String toJson(JSONObject jsonObject) {
        // Null gives an empty string rather than "null" or "{}".
        if (jsonObject == null) return "";
        return jsonObject.toString();
    }

    public static String toJson(JSONObject jsonObject, String defValue) {
        if (jsonObject == null) return defValue;
        return jsonObject.toString();
    }

    public static String toJson(JSONArray jsonArray) {
        if (jsonArray == null) return "";
        return jsonArray.toString();
    }

    public static String toJson(JSONArray jsonArray, String defValue) {
        if (jsonArray == null) return defValue;
        return jsonArray.toString();
    }

    /**
     * Contract for model types used by toList and toString(List): fromJson returns the parsed
     * item, which toList also uses as the receiver for the next element, isLegal decides whether
     * it is kept, and toJson supplies the object written back.
     */
    public interface JsonSerialization<T> {

        /**
         * 转json object
         */
        JSONObject toJson();

        /**
         * 从json object转为实体对象
         */
        T fromJson(JSONObject jsonObject);

        /**
         * 转实体对象是否合法
         */
        boolean isLegal();
    }
}
