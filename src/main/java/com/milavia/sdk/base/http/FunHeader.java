/*
 * Immutable list of header name/value pairs kept in one alternating array, with case-insensitive
 * lookup in which the last matching pair wins. Instances come from of, which trims and copies a
 * map, or from the Builder, which appends, replaces or removes pairs before build copies its list.
 * newBuilder goes the other way, so a copy can be edited without touching the original.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FunHeader {
    private final String[] namesAndValues;

    private FunHeader(String[] namesAndValues) {
        // Keeps the given array without copying it; only of calls this constructor, with an array
        // it has just filled.
        this.namesAndValues = namesAndValues;
    }

    private FunHeader(Builder builder) {
        this.namesAndValues = new String[builder.namesAndValues.size()];
        builder.namesAndValues.toArray(namesAndValues);
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    public String name(int index) {
        // index counts pairs, not array slots: index 1 reads slot 2 here and slot 3 in value. An
        // index out of range throws ArrayIndexOutOfBoundsException.
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    public String get(String name) {
        return get(namesAndValues, name);
    }

    public Builder newBuilder() {
        Builder result = new Builder();
        Collections.addAll(result.namesAndValues, namesAndValues);
        return result;
    }

    @Override
    public String toString() {
        int size = namesAndValues.length / 2;
        if (size == 0) {
            return "[]";
        }

        // Each pair is printed as name:value on its own line between brackets, with a comma ending
        // every line but the last.
        StringBuilder buff = new StringBuilder("[\n ");
        for (int i = 0, len = namesAndValues.length; i < len; i += 2) {
            if (i > 0) {
                buff.append(",\n ");
            }

            buff.append(namesAndValues[i]).append(':').append(namesAndValues[i + 1]);
        }
        return buff.append("\n]").toString();
    }

    // Returns the value of the last header with the given name, ignoring case
    private static String get(String[] namesAndValues, String name) {
        // Example: the pairs Accept:a then accept:b make get("ACCEPT") return b. A missing name
        // returns null.
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    public static FunHeader of(Map<String, String> headers) {
        FunChecker.checkNotNull(headers, "[FunHeader|of] headers is null");
        // Array size is fixed from the map, and pair order follows the map's iteration order. Keys
        // and values are trimmed first, so an all-blank key reaches the empty check as empty.
        String[] namesAndValues = new String[headers.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() == null || header.getValue() == null)
                throw new IllegalArgumentException("[FunHeader.of] Headers cannot be null");

            String key = header.getKey().trim();
            String value = header.getValue().trim();
            FunChecker.checkNotEmpty(key, "[FunHeader.of] name is empty");

            namesAndValues[i] = key;
            namesAndValues[i + 1] = value;
            i += 2;
        }

        return new FunHeader(namesAndValues);
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        /**
         * Appends without removing earlier pairs of the same name. The value is trimmed, a null
         * becoming empty, but the name is kept as passed.
         */
        public Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.add] name is empty");
            value = checkValue(name, value);

            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder set(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunHeader.Builder.set] name is empty");
            value = checkValue(name, value);

            // Removes every pair with this name, ignoring case, so the new pair ends up alone and
            // at the end.
            removeAll(name);
            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder removeAll(String name) {
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i); // name
                    namesAndValues.remove(i); // value
                    // Stepping back two makes the next pass recheck this index, which now holds
                    // the pair that followed. Example: A,1,a,2 with removeAll("a") removes both
                    // pairs.
                    i -= 2;
                }
            }
            return this;
        }

        private String checkValue(String name, String encodedValue) {
            if (encodedValue == null) {
                FunLog.d("[FunHeader.Builder.checkValue] {0} is null, auto converts to empty", name);
                return "";
            }
            return encodedValue;
        }

        public FunHeader build() {
            return new FunHeader(this);
        }
    }
}
