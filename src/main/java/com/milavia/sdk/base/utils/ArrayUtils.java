/*
 * Null-tolerant array helpers: fixNull swaps null for a shared empty array, and isEmpty treats
 * null and zero length alike.
 */
package com.milavia.sdk.base.utils;

public final class ArrayUtils {

    /**
     * These arrays have zero length, so sharing them cannot leak writes between callers.
     */
    public static final String[] EMPTY_STR_ARRAY = new String[0];
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static String[] fixNull(String[] a) {
        if (a == null) {
            return EMPTY_STR_ARRAY;
        }
        return a;
    }

    public static byte[] fixNull(byte[] a) {
        if (a == null) {
            return EMPTY_BYTE_ARRAY;
        }
        return a;
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }
}
