/*
 * Typed reads from a Map<String, Object> with defaults, plus a put that creates the map when
 * needed. Each getter returns the stored value directly when it already has the requested type,
 * otherwise tries to convert its text or JSON form, and falls back to the caller's default for a
 * null or empty map, a missing or null value, or a failed conversion. The class holds no state.
 */
package com.milavia.sdk.base.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunMapUtil {


    public static String getString(Map<String, Object> dataMap, String key) {
        return getString(dataMap, key, "");
    }

    /**
     * Non-string values use toString, e.g. Integer 5 gives "5"; a missing key or a key mapped to
     * null gives defaultValue.
     */
    public static String getString(Map<String, Object> dataMap, String key, String defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof String) {
            return (String) object;
        } else if (object != null) {
            return object.toString();
        } else {
            return defaultValue;
        }
    }


    /**
     * Other types are parsed from their text, so "42" gives 42, while Double 3.0 becomes "3.0",
     * which fails to parse and returns defaultValue, as does a Long outside int range.
     */
    public static Integer getInt(Map<String, Object> dataMap, String key, Integer defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof Integer) {
            return (Integer) object;
        } else if (object != null) {
            try {
                return Integer.parseInt(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }


    /**
     * Integer 7 becomes 7L through its text; fractional or out-of-range text falls back to
     * defaultValue.
     */
    public static Long getLong(Map<String, Object> dataMap, String key, Long defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof Long) {
            return (Long) object;
        } else if (object != null) {
            try {
                return Long.parseLong(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }


    /**
     * Any other value is parsed from its text, so Integer 2 gives 2.0 and "2.5" gives 2.5;
     * non-numeric text gives defaultValue.
     */
    public static Double getDouble(Map<String, Object> dataMap, String key, Double defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof Double) {
            return (Double) object;
        } else if (object != null) {
            try {
                return Double.parseDouble(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }


    /**
     * Boolean.parseBoolean does not throw: only text equal to "true" ignoring case gives true, so
     * a value such as 1 or "yes" gives false rather than defaultValue.
     */
    public static Boolean getBoolean(Map<String, Object> dataMap, String key, Boolean defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        } else if (object != null) {
            try {
                return Boolean.parseBoolean(object.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }


    /**
     * No type check: the unchecked cast returns a value of any type, which fails with
     * ClassCastException only where the caller uses it as T.
     */
    public static <T> T getData(Map<String, Object> dataMap, String key, T defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object != null) {
            return (T) object;
        } else {
            return defaultValue;
        }
    }

    /**
     * 获取json object数据，类型如果不一致或解析失败直接返回默认值
     */
    public static JSONObject getJSONObject(Map<String, Object> dataMap, String key, JSONObject defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        // Only JSONObject, String and Map values are handled; a string that does not parse, or any
        // other type, returns defaultValue without logging.
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        } else if (object != null) {
            try {
                if (object instanceof String) {
                    return new JSONObject(object.toString());
                } else if (object instanceof Map) {
                    return new JSONObject((Map<?, ?>) object);
                }
            } catch (Exception exception) {
            }
        }
        return defaultValue;
    }

    /**
     * 获取json array数据，类型如果不一致或解析失败直接返回默认值
     */
    public static JSONArray getJSONArray(Map<String, Object> dataMap, String key, JSONArray defaultValue) {
        Object object = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            object = dataMap.get(key);
        }
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        } else if (object != null) {
            try {
                if (object instanceof String) {
                    return new JSONArray(object.toString());
                } else if (object instanceof List) {
                    return new JSONArray((List<?>) object);
                }
            } catch (Exception exception) {
            }
        }
        return defaultValue;
    }

    /**
     * 向map存储数据，如果map为null直接新建并且返回
     */
    public static <T, V> Map<T, V> put(Map<T, V> map, T key, V object) {
        // Returns the map actually written, a new HashMap when map was null, so callers must keep
        // the return value; a null key skips the write but the map is still created.
        if (map == null) {
            map = new HashMap<>();
        }
        if (key != null) {
            map.put(key, object);
        }
        return map;
    }

}
