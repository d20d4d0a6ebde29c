/*
 * Shrinks a TextView's font until the given text fits a width-and-height box, then sets the text.
 * Each method first takes the view's padding off the box, and usually the fixed TEXT_SPACE margin
 * too. It skips resizing when the remaining room is not positive or the text is empty. Single-line
 * fitters lower the size on the view's own TextPaint, first by measured width and then by
 * glyph-bounds height. Multi-line fitters wrap the text with StaticLayout, shrink until the
 * wrapped height fits, and return the line count. A deprecated variant instead fits during
 * pre-draw passes.
 */
package com.lorlabex.tools;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TvUtil {
    /**
     * Extra margin in pixels, taken off both width and height besides padding. It is not scaled by
     * density, so it takes a larger share of the box on low-density screens.
     */
    public static final int TEXT_SPACE = 10;

    /**
     * Fits one line of text in maxWidth by maxHeight pixels. Example: a 400 px box with 10 px
     * padding on each side leaves 400 - 20 - 10 = 370 px. At a start size of 48 px with
     * scaledDensity 3, text measuring 420 px narrows roughly in proportion to the size, so the
     * loop tries 45 and then 42 px, where it measures about 368 px and stops. The new size stays
     * on the paint the view draws with.
     */
    public static void autoFitText(TextView tv, String string, float maxWidth, float maxHeight) {
        float availableWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float availableHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPaint = tv.getPaint();
            final float old = tv.getTextSize();
            // scaledDensity is the pixel size of one sp, so each step takes one sp off the font.
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;

            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            // The size stays above zero; the loop stops once measured width reaches the limit or
            // the size cannot fall further.
            while (measureWidth > availableWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }

            // The height check uses the tight glyph bounds of this exact string, not the font's
            // line height, so text without tall or descending glyphs can keep a larger size.
            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            while (textBounds.height() > availableHeight) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            }
            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, old, textFontSize, maxWidth, maxHeight);
        }
        // Runs even when fitting was skipped, so empty text or a box smaller than the padding
        // still updates the view, at its unchanged size.
        tv.setText(string);
    }

    /**
     * Same width-then-height fitting as autoFitText, but only padding is taken off the box,
     * without the TEXT_SPACE margin.
     */
    public static void autoFitTextWithNoPadding(TextView tv, String string, float maxWidth, float maxHeight) {
        float availableWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float availableHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPaint = tv.getPaint();
            final float old = tv.getTextSize();
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            while (measureWidth > availableWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }
            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            while (textBounds.height() > availableHeight) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            }
            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, old, textFontSize, maxWidth, maxHeight);
        }
        tv.setText(string);
    }

    /**
     * if tv using to show a HTML content
     * should parse html text by before on this method.
     * */
    public static void autoFitHtml(TextView tv, CharSequence charSequence, float maxWidth, float maxHeight) {
        // Measures only the plain characters of charSequence, so spans such as bold or relative
        // size do not affect the fitted size, while setText below shows the styled sequence
        // itself.
        float availableWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float availableHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(charSequence)) {
            final String string = charSequence.toString();
            TextPaint tvPaint = tv.getPaint();
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
            float old = tv.getTextSize();
            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            while (measureWidth > availableWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }

            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            while (textBounds.height() > availableHeight) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            }
            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, old, textFontSize, maxWidth, maxHeight);
        }

        tv.setText(charSequence);
    }

    /**
     * if tv using to show a HTML content
     * should parse html text by before on this method.
     * */
    public static void autoFitHtml(TextView tv, Spanned spanned, float maxWidth, float maxHeight) {
        // Overload for Spanned; a Spanned argument selects this one at compile time, and the
        // fitting steps match the CharSequence version.
        float availableWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float availableHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(spanned)) {
            final String string = spanned.toString();
            TextPaint tvPaint = tv.getPaint();
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
            float old = tv.getTextSize();
            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            while (measureWidth > availableWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }
            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            while (textBounds.height() > availableHeight) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            }
            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, old, textFontSize, maxWidth, maxHeight);
        }

        tv.setText(spanned);
    }

    /**
     * Unlike the other fitters, this one sets the text first and fits it afterwards: the listener
     * added below runs before each draw after layout, when the wrapped line count is known.
     */
    @Deprecated
    public static void moreLineAutoFitText(TextView tv, CharSequence text, float maxWidth, float maxHeight) {
        final float availableWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        final float availableHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(text)) {
            final float scaledDensity = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
            final float old = tv.getTextSize();
            // shrink the text before each draw until all lines fit the available height
            tv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Estimated text height is line height times line count, compared with the
                    // padded box; the size floor is one sp.
                    if (tv.getLineHeight() * tv.getLineCount() > availableHeight && tv.getTextSize() > scaledDensity) {
                        // Setting the size in px lays the text out again, and returning false
                        // cancels this frame, so the next pre-draw checks the new size. Example:
                        // with scaledDensity 3, a 36 px font goes to 33, 30 and so on, one step
                        // per frame, until the lines fit.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() - scaledDensity);
                        return false;
                    } else {
                        // The listener removes itself once the text fits or cannot shrink further,
                        // so the size is never changed again by later redraws.
                        tv.getViewTreeObserver().removeOnPreDrawListener(this);
                        KGLog.v_F("[sdk-log]", "[TvUtil|moreLineAutoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                                text, old, tv.getTextSize(), maxWidth, maxHeight);
                        return true;
                    }
                }
            });
        }
        tv.setText(text);
    }

    /**
     * if tv using to show a HTML content
     * should parse html text by before on this method.
     *@return the line-count.
     * */
    public static int autoFitMoreLineHtml(TextView tv, Spannable spannable, float w, float h) {
        // Wraps the plain text of spannable to lines of availableW pixels and shrinks it until the
        // wrapped block fits availableH. Returns the line count at the final size, or 1 when
        // fitting is skipped. Measurement ignores the spans, but setText shows them.
        String string = spannable.toString();
        int lineCount = 1;
        float availableW = w - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float availableH = h - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableW > 0 && availableH > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPP = tv.getPaint();
            float scaleDen = tv.getContext().getResources().getDisplayMetrics().scaledDensity;

            float tvFontSize = tv.getTextSize();
            float test_measureH;
            float FONT_SIZE_BEGIN_POINT = tvFontSize;
            // The step is at most 1.5 px: one sp on screens with scaledDensity up to 1.5,
            // otherwise a fixed 1.5 px. For example, scaledDensity 3 gives 1.5 px steps and 0.75
            // gives 0.75 px steps.
            float FONT_SIZE_STEP_LEN = Math.min(scaleDen, 1.5f);
            // StaticLayout gets the view's line spacing and font-padding settings so that its
            // height matches how the view wraps the text; availableW is truncated to whole pixels.
            test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
            ).getHeight();
            // Each pass puts the smaller size on the view's paint and rebuilds the layout. It ends
            // when the height fits or the size is no larger than one step.
            while (test_measureH > availableH && FONT_SIZE_BEGIN_POINT > FONT_SIZE_STEP_LEN) {
                FONT_SIZE_BEGIN_POINT -= FONT_SIZE_STEP_LEN;
                tvPP.setTextSize(FONT_SIZE_BEGIN_POINT);
                test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                        tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
                ).getHeight();
            }
            // Built once more at the final size, only to read its line count.
            StaticLayout staticLayout = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            lineCount = staticLayout.getLineCount();


            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLineHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, tvFontSize, FONT_SIZE_BEGIN_POINT, w, h);
        }

        tv.setText(spannable);
        return lineCount;
    }

    /**
     * Same as autoFitMoreLineHtml for a plain String: shrinks by StaticLayout height in steps of
     * min(scaledDensity, 1.5) px and returns the final line count, or 1.
     */
    public static int autoFitMoreLine(TextView tv, String string, float w, float h) {
        int lineCount = 1;
        float availableW = w - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float availableH = h - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (availableW > 0 && availableH > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPP = tv.getPaint();
            float scaleDen = tv.getContext().getResources().getDisplayMetrics().scaledDensity;

            float tvFontSize = tv.getTextSize();
            float test_measureH;
            float FONT_SIZE_BEGIN_POINT = tvFontSize;
            float FONT_SIZE_STEP_LEN = Math.min(scaleDen, 1.5f);
            test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
            ).getHeight();
            while (test_measureH > availableH && FONT_SIZE_BEGIN_POINT > FONT_SIZE_STEP_LEN) {
                FONT_SIZE_BEGIN_POINT -= FONT_SIZE_STEP_LEN;
                tvPP.setTextSize(FONT_SIZE_BEGIN_POINT);
                test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                        tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
                ).getHeight();
            }
            StaticLayout staticLayout = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            lineCount = staticLayout.getLineCount();


            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLine]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, tvFontSize, FONT_SIZE_BEGIN_POINT, w, h);
        }

        tv.setText(string);
        return lineCount;
    }

    /**
     * Like autoFitMoreLine, but only padding is taken off the box, and the loop tests height
     * alone.
     */
    public static int autoFitMoreLineWithNoPadding(TextView tv, String string, float w, float h) {
        int lineCount = 1;
        float availableW = w - tv.getPaddingLeft() - tv.getPaddingRight();
        float availableH = h - tv.getPaddingTop() - tv.getPaddingBottom();
        if (availableW > 0 && availableH > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPP = tv.getPaint();
            float scaleDen = tv.getContext().getResources().getDisplayMetrics().scaledDensity;

            float tvFontSize = tv.getTextSize();
            float test_measureH;
            float FONT_SIZE_BEGIN_POINT = tvFontSize;
            float FONT_SIZE_STEP_LEN = Math.min(scaleDen, 1.5f);

            test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
            ).getHeight();
            while (test_measureH > availableH) {
                FONT_SIZE_BEGIN_POINT -= FONT_SIZE_STEP_LEN;
                tvPP.setTextSize(FONT_SIZE_BEGIN_POINT);
                test_measureH = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                        tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding()
                ).getHeight();
            }
            StaticLayout staticLayout = new StaticLayout(string, tvPP, (int) availableW, Layout.Alignment.ALIGN_NORMAL,
                    tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            lineCount = staticLayout.getLineCount();

            KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLine]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}",
                    string, tvFontSize, FONT_SIZE_BEGIN_POINT, w, h);
        }

        tv.setText(string);
        return lineCount;
    }


    /**
     * Applies autoFitText's width-then-height shrink to the view's paint but never calls setText,
     * so the caller sets the text. The parameters are reused to hold the available room.
     */
    public static void autoFitTextSize(TextView tv, String string, float maxWidth, float maxHeight) {
        maxWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        maxHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (maxWidth > 0 && maxHeight > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPaint = tv.getPaint();
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;

            float old = tvPaint.getTextSize();
            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            while (measureWidth > maxWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }
            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            while (textBounds.height() > maxHeight) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                tvPaint.getTextBounds(string, 0, string.length(), textBounds);
            }
        }
    }

    /**
     * Width-only version: shrinks one sp at a time until the measured width fits or the size is
     * down to one sp, then sets the text.
     */
    public static void autoWidthFitTextSize(TextView tv, String string, float maxWidth) {
        maxWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        if (maxWidth > 0 && !TextUtils.isEmpty(string)) {
            TextPaint tvPaint = tv.getPaint();
            final float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;

            float old = tvPaint.getTextSize();
            float textFontSize = old;
            float measureWidth = tvPaint.measureText(string);
            while (measureWidth > maxWidth && textFontSize > scaledDensity) {
                textFontSize -= scaledDensity;
                tvPaint.setTextSize(textFontSize);
                measureWidth = tvPaint.measureText(string);
            }
            Rect textBounds = new Rect();
            tvPaint.getTextBounds(string, 0, string.length(), textBounds);
        }

        tv.setText(string);
    }


}
