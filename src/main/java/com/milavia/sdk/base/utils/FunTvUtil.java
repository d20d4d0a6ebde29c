/*
 * Shrinks a TextView's text size until the text fits a box, then sets the text on the view. Each
 * method subtracts padding from the box, then lowers the size in steps of scaledDensity capped at
 * 1.5 px, measuring again after every step. Single-line methods check width and then glyph height.
 * Multi-line methods rebuild a StaticLayout until its height, and in autoFitMoreLines its line
 * count, fit. All but adjustTextSize resize the view's own paint from tv.getPaint(), so the
 * smaller size stays on the view.
 */
package com.milavia.sdk.base.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

public class FunTvUtil {
    /**
     * Width is fitted first, then height, starting from the size the width loop reached. With
     * scaledDensity 3.0 each step is 1.5 px, so 30 px text that is a fifth too wide drops to
     * roughly 24 px in four steps. If nothing fits after padding, or src is empty, the size is
     * left unchanged but the text is still set.
     */
    public static void autoFitText(TextView tv, String src, float maxWidth, float maxHeight) {
        float contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float contentHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0 && !TextUtils.isEmpty(src)) {
            TextPaint textPaintClone = tv.getPaint();
            float textSize = tv.getTextSize();
            float adjustScaledDensity = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            float width = textPaintClone.measureText(src);
            while (width > contentWidth) {
                textSize -= adjustScaledDensity;
                textPaintClone.setTextSize(textSize);
                width = textPaintClone.measureText(src);
            }

            Rect rect = new Rect();
            textPaintClone.getTextBounds(src, 0, src.length(), rect);
            while (rect.height() > contentHeight) {
                textSize -= adjustScaledDensity;
                textPaintClone.setTextSize(textSize);
                textPaintClone.getTextBounds(src, 0, src.length(), rect);
            }
        }
        tv.setText(src);
    }

    /**
     * Leaves the view's size untouched: it shrinks a copy of the paint and returns the text
     * wrapped in a RelativeSizeSpan. The span's factor is the fitted size over the view's size, so
     * 30 px fitted to 24 px gives 0.8. Only width is checked, and a content width of 1 or less, or
     * empty text, returns the plain text.
     */
    public static CharSequence adjustTextSize(TextView tv, String text, int maxWidth) {
        int contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        if (contentWidth > 1 && !TextUtils.isEmpty(text)) {
            SpannableString ss = new SpannableString(text);
            TextPaint textPaintClone = new TextPaint(tv.getPaint());
            float textSize = tv.getTextSize();
            float adjustScaledDensity = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            float width = textPaintClone.measureText(text);
            while (width > contentWidth) {
                textSize -= adjustScaledDensity;
                textPaintClone.setTextSize(textSize);
                width = textPaintClone.measureText(text);
            }
            RelativeSizeSpan rss = new RelativeSizeSpan(textSize / tv.getTextSize()); // 获取默认textsize
            ss.setSpan(rss, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
        return text;
    }

    /**
     * Measures only the plain characters of src, so styling spans such as bold or size are not
     * counted, while the Spanned itself is what gets set.
     */
    public static void autoFitHtml(TextView tv, Spanned src, float maxWidth, float maxHeight) {
        float contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float contentHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0 && !TextUtils.isEmpty(src)) {
            String strFromHtml = src.toString();
            TextPaint textPaintClone = tv.getPaint();
            float textSize = tv.getTextSize();
            float adjustScaledDensity = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            float width = textPaintClone.measureText(strFromHtml);
            while (width > contentWidth) {
                textSize -= adjustScaledDensity;
                textPaintClone.setTextSize(textSize);
                width = textPaintClone.measureText(strFromHtml);
            }
            Rect rect = new Rect();
            textPaintClone.getTextBounds(strFromHtml, 0, strFromHtml.length(), rect);
            while (rect.height() > contentHeight) {
                textSize -= adjustScaledDensity;
                textPaintClone.setTextSize(textSize);
                textPaintClone.getTextBounds(strFromHtml, 0, strFromHtml.length(), rect);
            }
        }
        tv.setText(src);
    }

    @Deprecated
    public static int autoFitMoreLine(TextView tv, String src, float maxWidth, float maxHeight) {
        float contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float contentHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        // Stays 1 when no fitting runs; otherwise it is the line count at the final size.
        int fitHeightResultLineCount = 1;
        if (contentWidth > 0 && contentHeight > 0 && !TextUtils.isEmpty(src)) {
            TextPaint textPaint = tv.getPaint();
            float textSize = tv.getTextSize();
            float adjustScaledDensity = Math.min(tv.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);

            // Wraps at the content width with the view's line spacing and font padding. A new
            // layout is built after each size step, because an existing StaticLayout keeps its old
            // measurements.
            StaticLayout staticLayout = new StaticLayout(src, textPaint, (int) contentWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            while (staticLayout.getHeight() > contentHeight) {
                textSize -= adjustScaledDensity;
                textPaint.setTextSize(textSize);
                staticLayout = new StaticLayout(src, textPaint, (int) contentWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            fitHeightResultLineCount = staticLayout.getLineCount();
        }
        tv.setText(src);
        return fitHeightResultLineCount;
    }

    public static int autoFitMoreLineHtml(TextView tv, Spannable spn, float maxWidth, float maxHeight) {
        int fitHeightResultLineCount = 1;
        // Layout runs on the plain string of spn, so spans do not affect the fitted size, while
        // spn with its spans is what the view receives.
        String src = spn.toString();
        float contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float contentHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (contentWidth > 0 && contentHeight > 0 && !TextUtils.isEmpty(src)) {
            TextPaint textPaint = tv.getPaint();
            float textSize = tv.getTextSize();
            float adjustScaledDensity = Math.min(tv.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);

            StaticLayout staticLayout = new StaticLayout(src, textPaint, (int) contentWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            while (staticLayout.getHeight() > contentHeight) {
                textSize -= adjustScaledDensity;
                textPaint.setTextSize(textSize);
                staticLayout = new StaticLayout(src, textPaint, (int) contentWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            fitHeightResultLineCount = staticLayout.getLineCount();
        }
        tv.setText(spn);
        return fitHeightResultLineCount;
    }

    /**
     * Also shrinks while the layout has more lines than maxLineCount, and returns nothing. Sizes
     * here are ints, and both content dimensions must exceed 1.
     */
    public static void autoFitMoreLines(TextView tv, CharSequence src, int maxWidth, int maxHeight, int maxLineCount) {
        int contentWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        int contentHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (contentWidth > 1 && contentHeight > 1 && !TextUtils.isEmpty(src)) {
            TextPaint textPaint = tv.getPaint();
            float textSize = tv.getTextSize();

            float adjustScaledDensity = Math.min(tv.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            StaticLayout staticLayout = buildStaticLayout(tv, src, textPaint, contentWidth);
            while (staticLayout.getLineCount() > maxLineCount || staticLayout.getHeight() > contentHeight) {
                textSize -= adjustScaledDensity;
                textPaint.setTextSize(textSize);
                staticLayout = buildStaticLayout(tv, src, textPaint, contentWidth);
            }
        }
        tv.setText(src);
    }

    /**
     * Uses the view's current alignment if it already has a layout, otherwise normal alignment,
     * and passes the view's ellipsize setting with an ellipsized width of 0. The whole of src,
     * spans included, is laid out.
     */
    private static StaticLayout buildStaticLayout(TextView tv, CharSequence src, TextPaint textPaint, int contentWidth) {
        return new StaticLayout(src, 0, src.length(),
                textPaint, contentWidth,
                tv.getLayout() == null ? Layout.Alignment.ALIGN_NORMAL : tv.getLayout().getAlignment(),
                tv.getLineSpacingMultiplier(),
                tv.getLineSpacingExtra(),
                tv.getIncludeFontPadding(), tv.getEllipsize(), 0);
    }
}
