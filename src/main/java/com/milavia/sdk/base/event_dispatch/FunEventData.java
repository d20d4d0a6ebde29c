/*
 * Event payload map whose typed getters return a default when a key is missing or holds another
 * boxed type. No string parsing or general numeric conversion happens; the only widenings accepted
 * are Integer to long and Double to float. putAll ignores a null map instead of passing it on to
 * HashMap.
 */
package com.milavia.sdk.base.event_dispatch;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description FunHandler Data For get method
 */
public final class FunEventData extends HashMap<String, Object> {

    @Override
    public void putAll(Map<? extends String, ?> map) {
        if (map == null) {
            return;
        }
        super.putAll(map);
    }

    public <V> V get(String key) {
        // Unchecked cast whose type is picked by the caller, so a mismatch surfaces as
        // ClassCastException where the result is used.
        return (V) super.get(key);
    }

    public String getStr(String key) {
        // A missing key yields null, while a non-String value throws ClassCastException.
        return (String) super.get(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defVal) {
        Object obj = super.get(key);

        if (obj instanceof Integer) {
            return (int) obj;
        }
        return defVal;
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defVal) {
        Object obj = super.get(key);

        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return defVal;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double defVal) {
        Object obj = super.get(key);

        // Only Double matches here, so a stored Float or Integer returns defVal; for example, 1.5f
        // gives 0.0 from getDouble(key).
        if (obj instanceof Double) {
            return (double) obj;
        }
        return defVal;
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float defVal) {
        Object obj = super.get(key);

        if (obj instanceof Double) {
            return (float) (double) obj;
        } else if (obj instanceof Float) {
            return (float) obj;
        }
        return defVal;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defVal) {
        Object obj = super.get(key);

        // An Integer is widened, so 7 stored as Integer reads back as 7L; any other type falls
        // through to defVal.
        if (obj instanceof Integer) {
            return (long) (int) obj;
        } else if (obj instanceof Long) {
            return (long) obj;
        }
        return defVal;
    }
}
