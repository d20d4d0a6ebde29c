/*
 * An ImageSpan that centres its drawable vertically within the line instead of resting it on the
 * baseline. getSize reserves line height: a taller image spreads the extra height evenly above and
 * below the text metrics, and a shorter one sits with its bottom on the baseline. draw then
 * centres the drawable between the line's top and bottom. Both methods use one drawable, fetched
 * through a weak-reference cache.
 */
package com.lorlabex.giftstore.views.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * 图片对齐中间ImageSpan
 *
 */
public class CenteredImageSpan extends ImageSpan {
    /**
     * Held weakly, so the drawable can be collected; getCachedDrawable fetches it again when
     * cleared.
     */
    private WeakReference<Drawable> mDrawableRef;  // 防止重复创建Drawable
    private boolean isSmallImage;

    public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    public CenteredImageSpan(Activity activity, Bitmap bitmap) {
        super(activity, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        // Saving and restoring keeps the translation from shifting whatever is drawn after this
        // span.
        canvas.save();
        // 获取文本的基线信息
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int imagelineOrgin = drawable.getBounds().bottom;     // 图片底部位置
        // 将图片的中心位置调整到文本的中心位置
        int transY = top + (bottom - top) / 2 - drawable.getBounds().height() / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = rect.bottom - rect.top;
            int textHeight = fmPaint.bottom - fmPaint.top;
            // Example: image 60 tall, text 40 tall, so each metric moves outward by (60-40)/2 =
            // 10.
            if (fontHeight > textHeight) {
                isSmallImage = false;
                fm.ascent = fmPaint.ascent - (fontHeight-textHeight)/2;
                fm.top = fmPaint.top - (fontHeight-textHeight)/2;
                fm.bottom = fmPaint.bottom + (fontHeight-textHeight)/2;
                fm.descent = fmPaint.descent + (fontHeight-textHeight)/2;
            } else {
                isSmallImage = true;
                // The image's full height goes above the baseline and nothing below it.
                fm.ascent = -rect.bottom;// 锁定图片和文字底部
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }
        // The advance width is the bounds' right edge, so a left offset in the bounds widens the
        // span.
        return rect.right;
    }


    // Redefined locally because it is a private member from DynamicDrawableSpan
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Null either on first use or after the weakly held drawable was collected.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
