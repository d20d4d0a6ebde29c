/*
 * ImageSpan that centres its drawable on the middle of the text line rather than on the baseline
 * or bottom; only drawing changes, and the size reported for line layout comes from ImageSpan.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class VerticalAlignImageSpan extends ImageSpan {

    public VerticalAlignImageSpan(Drawable b) {
        super(b);
    }

    public VerticalAlignImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public VerticalAlignImageSpan(Activity activity,Bitmap b){
        super(activity,b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        // Example: baseline y = 100, ascent -30 and descent 10 give a midpoint of
        // (100+10+100-30)/2 = 90; a drawable with bounds bottom 20 gives transY = 90 - 10 = 80, so
        // it spans 80 to 100. This assumes the bounds start at top 0.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // center the drawable on the text's vertical midpoint
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
