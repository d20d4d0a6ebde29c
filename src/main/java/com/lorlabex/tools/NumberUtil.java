/*
 * Parses strings into int, float or long, returning 0 or a caller-given default when the text is
 * null, empty or cannot be parsed. Parse failures are logged as warnings with the failing text.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

public class NumberUtil {

    private static final String TAG = "[sdk-log-tools]";

    public static int toInt(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // Integer.parseInt rejects surrounding spaces, decimals and values outside the int
                // range, so " 12", "1.5" and "3000000000" all end in the catch and return 0.
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                KGLog.w(TAG, "[NumberUtil | toInt] ==> parse failed: str=" + str, e);
            }
        }
        return 0;
    }

    /**
     * Null or empty text returns defVal without logging anything.
     */
    public static int toInt(String str, int defVal) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                KGLog.w(TAG, "NumberUtil::toInt > parse failed: str=" + str, e);
            }
        }
        return defVal;
    }


    public static float toFloat(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" and
            // "NaN".
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException e) {
                KGLog.w(TAG, "[NumberUtil | toFloat] ==> parse failed: str=" + str, e);
            }
        }
        return 0F;
    }

    public static long toLong(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // Values outside the long range also throw here and return 0.
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                KGLog.w(TAG, "[NumberUtil | toLong] ==> parse failed: str=" + str, e);
            }
        }
        return 0;
    }


}
