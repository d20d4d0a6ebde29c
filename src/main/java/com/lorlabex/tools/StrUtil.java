/*
 * String helpers for blank checks, null-tolerant conversion, placeholder replacement and null or
 * empty defaults. The format overloads replace literal targets, either the first match of one
 * target or several targets taken in order, and one overload returns a Spannable that colors each
 * replacement. formatStr fills brace pairs in order from a list of values.
 */
package com.lorlabex.tools;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;

public class StrUtil {

    public static final String EMPTY = "";

    /**
     * Only the space character ' ' counts as blank; a tab or newline makes the text non-blank.
     */
    public static boolean isBlank(CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (cs.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }


    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    /**
     * The null case is logged only when debug logging is enabled.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            if (KGLog.isLogD()) {
                KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null");
            }
            return null;
        }
        return obj.toString();
    }

    public static String toString(Object obj, String def) {
        if (obj == null) {
            if (KGLog.isLogD()) {
                KGLog.d("[sdk-log]", "[StrUtil|toString]==> obj is null, return defVal: " + def);
            }
            return def;
        }
        return obj.toString();
    }

    /**
     * Replaces only the first occurrence: format("a-b-c", "-", "+") gives "a+b-c", and a null
     * replace is added as the text "null".
     */
    public static String format(String origin, String target, String replace) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(target)) {
            return toString(origin);
        }

        int idx = origin.indexOf(target);
        if (idx < 0) {
            return origin;
        }

        return origin.substring(0, idx)
                + replace
                + origin.substring(idx + target.length(), origin.length());
    }

    /**
     * Each target is looked up from the cursor, after the previous match, so the targets must
     * appear in array order and not overlap. Otherwise a target is not found and is left
     * unreplaced.
     */
    public static String format(String origin, String[] target, String... replace) {
        // Example: origin "x=A,y=B", targets {"A", "B"} and replacements {"1", "2"} give
        // "x=1,y=2".
        if (TextUtils.isEmpty(origin) || replace.length == 0 || target.length != replace.length) {
            return toString(origin);
        }

        StringBuilder newStr = new StringBuilder();

        int cursor = 0;
        for (int idx = 0; idx < target.length; idx++) {
            String s = target[idx];
            int index = origin.indexOf(s, cursor);
            if (index >= 0) {
                newStr.append(origin, cursor, index);
                cursor = index + s.length();
                newStr.append(replace[idx]);
            }
        }
        // Whatever follows the last replaced target is copied unchanged.
        newStr.append(origin, cursor, origin.length());

        return newStr.toString();
    }

    public static Spannable format(String origin, String color, String[] target, String[] replace) {
        if (TextUtils.isEmpty(origin) || replace.length == 0 || target.length != replace.length) {
            return new SpannableString(origin);
        }

        ForegroundColorSpan span = null;
        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse;
            // a null or empty color gives uncolored replacements.
            span = new ForegroundColorSpan(Color.parseColor(color));
        }
        SpannableStringBuilder newStr = new SpannableStringBuilder();

        int cursor = 0;
        for (int idx = 0; idx < target.length; idx++) {
            String s = target[idx];
            int index = origin.indexOf(s, cursor);
            if (index >= 0) {
                newStr.append(origin, cursor, index);
                cursor = index + s.length();
                // The start is taken before the replacement is appended, so the color covers only
                // the replacement text.
                int start = newStr.length();
                newStr.append(replace[idx]);
                if (span != null) {
                    // A new span object with the same color is set on each replacement, since one
                    // span object covers only one range.
                    newStr.setSpan(new ForegroundColorSpan(span.getForegroundColor()), start,
                            newStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The returned builder is itself a Spannable, so no copy is needed.
        newStr.append(origin, cursor, origin.length());

        return newStr;
    }


    // formatStr("xxxx{}xx/s{}", 222, 555)  --> xxxx222xx/s555
    public static String formatStr(String origin, Object... values){
        try{
            if (TextUtils.isEmpty(origin) || values.length == 0) {
                return origin;
            }
            StringBuilder newStr = new StringBuilder();
            int cursor = 0;
            // sml holds the index of the latest '{' and big the latest '}', and a value is
            // inserted once a '}' appears after the latest '{'. Tracing "a{}b{}" with 1 and 2: the
            // first '}' copies "a" and adds 1, moving the cursor past the brace, and the second
            // copies "b" and adds 2, giving "a1b2".
            int big = 0, sml = 0;
            int count = 0;
            for (int i = 0; i < origin.length(); i++) {
                char c = origin.charAt(i);
                if (c == '{') {
                    sml = i;
                } else if (c == '}') {
                    big = i;
                    count++;
                }
                if (count > 0 && big > sml) {
                    // Any text between '{' and '}' is dropped; more placeholders than values, or
                    // stray braces that make the copy range run backwards, throw inside the loop,
                    // and the catch returns origin unchanged.
                    newStr.append(origin, cursor, sml);
                    newStr.append(values[0]);
                    // Removes the value just used by copying the rest of the array, so values[0]
                    // is always the next one and extra values are ignored.
                    values = Arrays.copyOfRange(values, 1, values.length);
                    cursor = big+1;
                    count = 0;
                }
            }
            newStr.append(origin, cursor, origin.length());
            return newStr.toString();
        }catch (Exception e){
            KGLog.e("[sdk-log]", "[StrUtil|formatStr] ==> ", e);
        }
        return origin;
    }

    public static String fixNull(String str) {
        return str == null ? EMPTY : str;
    }

    /**
     * Unlike fixNull, this also replaces an empty string with def.
     */
    public static String fixEmpty(String str, String def) {
        return TextUtils.isEmpty(str) ? def : str;
    }

    public static String fixNull(String str, String def) {
        return str == null ? def : str;
    }
}
