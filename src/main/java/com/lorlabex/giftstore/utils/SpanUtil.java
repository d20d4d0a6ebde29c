/*
 * String helpers for text spans and placeholder replacement, plus a builder for a filled, stroked
 * rectangle drawable with per-corner radii.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.tools.StrUtil;

public class SpanUtil {

    public static void appendSpan(Spannable spannable, String source, Object what) {
        if (spannable == null || TextUtils.isEmpty(source)) return;
        String text = spannable.toString();
        // Only the first occurrence of source gets the span.
        int start = text.indexOf(source);
        if (start > -1) {
            spannable.setSpan(what, start, start + source.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public static String format(String source, String[] placeholder, String... values) {
        // A length mismatch, no values or an empty source returns the source as is, with no
        // replacement.
        if (TextUtils.isEmpty(source) || values.length == 0 || placeholder.length != values.length) {
            return StrUtil.toString(source);
        }

        StringBuilder builder = new StringBuilder(source);
        for (int i = 0; i < placeholder.length; i++) {
            String element = placeholder[i];
            // Each placeholder replaces only its first occurrence, in array order. Text inserted
            // earlier can therefore be matched by a later placeholder. For example, "{a} of {b}"
            // with ["{a}","{b}"] and ["3","5"] gives "3 of 5".
            int location = builder.indexOf(element);
            if (location >= 0) {
                try {
                    builder.replace(location, location + element.length(), values[i]);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * @param corners 分别是左上, 右上, 右下, 左下点半径
     */
    public static GradientDrawable createRectangleDrawable(int fill, int stroke, int strokeWidth, float[] corners) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(fill);
            drawable.setStroke(strokeWidth, stroke);

            // GradientDrawable wants x/y radius pairs, so each corner value is doubled into eight
            // entries. Any other array length leaves square corners.
            if (corners != null && corners.length == 4) {
                float topLeft = corners[0];
                float topRight = corners[1];
                float bottomRight = corners[2];
                float bottomLeft = corners[3];
                drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
            }

            return drawable;
        } catch (Exception e1) {
            return new GradientDrawable();
        }
    }

    /**
     * 文本中含占位符时, 这里会修改占位符文本的颜色, 如果没有占位符则返回 null
     */
    public static Spannable spanFormat(String origin, int replaceColor, String placeholder, String replaceText) {
        // Returns null unless a non-empty placeholder is found in origin.
        if (TextUtils.isEmpty(origin) ||
                TextUtils.isEmpty(placeholder)
                || replaceText == null)
            return null;

        StringBuilder builder = new StringBuilder(origin);
        int location = builder.indexOf(placeholder);
        if (location < 0) return null;

        try {
            builder.replace(location, location + placeholder.length(), replaceText);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        Spannable span = new SpannableString(builder);
        // The color covers the inserted text, not the placeholder. For "Get {n} gold" with "50",
        // location is 4 and the span covers 4 to 6.
        span.setSpan(new ForegroundColorSpan(replaceColor), location, location + replaceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

}
