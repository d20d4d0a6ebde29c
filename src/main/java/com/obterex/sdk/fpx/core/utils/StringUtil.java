/*
 * Converts any value to its toString text, with null becoming an empty string.
 */
package com.obterex.sdk.fpx.core.utils;

public class StringUtil {

    public static String toString(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }
}
