/*
 * Formats, masks, parses and compares strings through static methods that keep no state. The
 * parsing helpers return 0 or a caller default on null, empty or bad input and log the failure,
 * and isBigVersion builds on them. The hex pair turns bytes into text and back and is used as a
 * round trip elsewhere in the document, though leading zero bytes do not survive it.
 */
package com.milavia.sdk.base.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;

import java.math.BigInteger;

public final class FunStrUtil {
    /**
     * Fills each '{...}' pair in turn with the next value, and the text inside the braces is never
     * read, so "{1}{0}" still takes values[0] first. Tracing "a{0}b{1}" with X, Y: the '}' at 3
     * appends "a" and X and moves preIdx to 4, then the '}' at 7 appends "b" and Y, giving "aXbY".
     * An empty src or no values returns src as is. More pairs than values throws, and the catch
     * logs src and values and returns "".
     */
    public static String format(String src, Object... values) {
        try {
            if (!TextUtils.isEmpty(src) && values.length != 0) {
                StringBuilder sb = new StringBuilder(src.length() * 2);
                int preIdx = 0;
                int start = 0;
                int end = 0;
                int count = 0;
                int argIdx = 0;
                int len = src.length();
                for (int i = 0; i < len; i++) {
                    char c = src.charAt(i);
                    if (c == '{') {
                        start = i;
                    } else if (c == '}') {
                        end = i;
                        count++;
                    }
                    // A value is written only once a '}' follows the latest '{'. Resetting count
                    // and moving preIdx past the brace keeps the placeholder text out of the
                    // output.
                    if (count > 0 && end > start) {
                        sb.append(src, preIdx, start);
                        sb.append(values[argIdx]);
                        argIdx++;
                        count = 0;
                        preIdx = end + 1;
                    }
                }
                sb.append(src, preIdx, src.length());
                return sb.toString();
            }

            return src;
        } catch (Exception e) {
            StringBuilder message = new StringBuilder(src.length() * 2);
            message.append(src);
            message.append('#');
            for (Object value : values) {
                message.append(value);
                message.append('|');
            }

            FunLog.w("[StrUtil|format] str format failed: {0}", message, e);
            return "";
        }
    }

    /**
     * Replaces the first occurrence of each patterns[i] with replaceds[i] and skips patterns that
     * are not found. Every indexOf searches from the start of str, so the patterns go in the order
     * they appear in it. For example, "Hi NAME, code CODE" with {"NAME","CODE"} and {"X","42"}
     * gives "Hi X, code 42". An empty str, empty replacements or arrays of different lengths fall
     * back to toString(str).
     */
    public static String format(String str, String[] patterns, String... replaceds) {
        if (!TextUtils.isEmpty(str) && replaceds.length != 0 && patterns.length == replaceds.length) {
            StringBuilder sb = new StringBuilder();
            int p = 0;
            for (int i = 0; i < patterns.length; i++) {
                String pattern = patterns[i];
                int idx = str.indexOf(pattern);
                if (idx >= 0) {
                    sb.append(str, p, idx);
                    p = idx + pattern.length();
                    sb.append(replaceds[i]);
                }
            }
            sb.append(str, p, str.length());
            return sb.toString();
        } else {
            return toString(str);
        }
    }

    /**
     * Null input gives null, not an empty string, and is logged at debug level; the two-argument
     * form gives a fallback instead.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            FunLog.d("[FunStrUtil|toString] obj is null");
            return null;
        }
        return obj.toString();
    }

    public static String toString(Object obj, String defaultStr) {
        if (obj == null) {
            return defaultStr;
        }
        return obj.toString();
    }

    /**
     * Keeps all but the last eight characters, then four asterisks, then the last four, so the
     * four characters before the tail are hidden. For example, "13812345678" (11 chars) keeps
     * "138" and gives "138****5678", and exactly eight characters gives "****" plus the last four.
     * Null or fewer than eight characters returns "".
     */
    public static String encryptPhoneNumber(String phone) {
        if(phone==null) return "";
        StringBuilder sb = new StringBuilder();
        int length = phone.length();
        int adjustPosition = length - 8;
        if(adjustPosition < 0) {
            FunLog.w("[FunStrUtil|encryptPhoneNumber] phone number error");
            return "";
        }
        sb.append(phone, 0, adjustPosition);
        sb.append("****");
        sb.append(phone, length-4, length);
        return sb.toString();
    }

    /**
     * Null, empty and unparsable input all give 0, so a parsed zero looks the same as a failure.
     */
    public static int toInt(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toInt] parse failed, str:[{0}]", str, ignored);
            }
        }
        return 0;
    }

    public static Integer toInteger(String str, Integer defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toInteger] parse failed, str:[{0}]", str, ignored);
            }
        }
        return defaultValue;
    }

    public static int toInt(String str, int defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toInt] parse failed, str:[{0}]", str, ignored);
            }
        }
        return defaultValue;
    }

    public static long toLong(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, ignored);
            }
        }
        return 0;
    }

    public static long toLong(String str, long defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, ignored);
            }
        }
        return defaultValue;
    }

    /**
     * Numbers are narrowed with longValue (3.9 becomes 3), strings are parsed, and anything else
     * is cast to Long. For null or another type the cast or the unboxing throws, which ends at
     * defaultValue.
     */
    public static long parseLong(Object data, long defaultValue) {
        if (data instanceof Number) {
            return ((Number) data).longValue();
        }
        if (data instanceof String) {
            try {
                return Long.parseLong(data.toString());
            } catch (Exception ignored) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", data, ignored);
                return defaultValue;
            }
        }
        try {
            return (Long) data;
        } catch (Exception ignored) {
            FunLog.w("[FunStrUtil|toLong] convert failed, data:" + data);
        }
        return defaultValue;
    }

    public static float toFloat(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException ignored) {
                FunLog.w("[FunStrUtil|toFloat] parse failed, str:[{0}]", str, ignored);
            }
        }
        return 0;
    }

    public static int length(CharSequence sequence) {
        if (sequence == null) return 0;
        return sequence.length();
    }

    /**
     * byte转十六进制string
     */
    public static String encodeUsingBigIntegerToString(byte[] bytes) {
        // Signum 1 reads the bytes as a positive number, and toString(16) writes no leading zeros.
        // So {0x00,0xFF} and {0xFF} both give "ff", {0x0A} gives "a" and an empty array gives "0".
        return new BigInteger(1, bytes).toString(16);
    }

    /**
     * 十六进制string转byte
     */
    public static byte[] decodeUsingBigInteger(String encoded) {
        // toByteArray adds a 0x00 sign byte when the top bit is set, so "ff" yields {0x00,0xFF}
        // and the branch strips it to {0xFF}. As a result "0" decodes to an empty array.
        byte[] valueDecoded = new BigInteger(encoded, 16).toByteArray();
        if (valueDecoded[0] == 0) {
            byte[] tmp = new byte[valueDecoded.length - 1];
            System.arraycopy(valueDecoded, 1, tmp, 0, tmp.length);
            valueDecoded = tmp;
        }
        return valueDecoded;
    }

    /**
     * 比较版本号。
     * 返回bNewer是否比 aOlder更新版本
     */
    public static boolean isBigVersion(String aOlder, String bNewer) {
        // Compares dot-separated segments left to right, as numbers when both parse and by
        // String.compareTo otherwise, and returns at the first difference. If aOlder runs out
        // first, only B's next segment decides: "1.2" vs "1.2.1" is true, "1.2" vs "1.2.0" is
        // false, and a non-numeric segment maps to -1 and counts as newer. If bNewer runs out
        // first, or all segments are equal, the result is false.
        String[] splitA = aOlder.split("\\.");
        String[] splitB = bNewer.split("\\.");
        int maxLen = Math.max(splitA.length, splitB.length);
        int lenA = splitA.length - 1;
        int lenB = splitB.length - 1;
        for (int i = 0; i < maxLen; i++) {
            if (lenA < i) {
                return toInt(splitB[i], -1) != 0;
            }
            if (lenB < i) {
                return false;
            }
            Integer a = FunStrUtil.toInteger(splitA[i], null);
            Integer b = FunStrUtil.toInteger(splitB[i], null);
            if (a != null && b != null) {
                if (b > a) {
                    return true;
                }
                if (b < a) {
                    return false;
                }
            } else {
                int cmp = splitB[i].compareTo(splitA[i]);
                if (cmp > 0) {
                    return true;
                }
                if (cmp < 0) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 用户点击协议
     */
    public static SpannableString appendClickableSpan(final CharSequence sequence, final String clickText,
                                                      final int color, final ICommonCallback<String> listener) {
        // Reuses a caller's SpannableString so the span lands on that object; any other sequence
        // is copied.
        SpannableString spannableString = sequence instanceof SpannableString
                ? (SpannableString) sequence
                : new SpannableString(sequence);
        try {
            //处理隐私协议相关的点击
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.callback(clickText);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the colour is set; super is not called, so ClickableSpan's default link
                    // colour and underline are not applied.
                    ds.setColor(color);
                    ds.isUnderlineText();
                }
            };
            int indexOf = TextUtils.indexOf(sequence, clickText);
            // No match (-1) and a match at index 0 both leave the text unspanned.
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after the phrase join the span.
            if (indexOf > 0) {
                spannableString.setSpan(privacyClick, indexOf, indexOf + clickText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            FunLog.e("FPLoginBaseView|setPrivacyText", e);
        }
        return spannableString;
    }
}
