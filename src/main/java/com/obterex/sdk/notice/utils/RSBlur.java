/*
 * Builds a blurred backdrop by capturing one view's pixels and setting a shrunk, blurred copy as
 * another view's background with the RenderScript blur intrinsic.
 */
package com.obterex.sdk.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

public class RSBlur {

    /**
     * Waits for the next pre-draw so that target has been laid out. The listener removes itself
     * first so the capture runs once, and returning true lets that frame draw.
     */
    public static void doBlur(final Context context, final View target, final View drawTarget) {
        final ViewTreeObserver vto = target.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                target.getViewTreeObserver().removeOnPreDrawListener(this);
                target.buildDrawingCache();
                Bitmap bm = target.getDrawingCache();
                doBlur(context, bm, drawTarget, true);
                return true;
            }
        });
    }


    public static void doBlur(final Context context, Bitmap sentBitmap, final View view,
                              boolean hasAlphaChannel) {
        // With hasAlphaChannel the image is shrunk 8 times and blurred with radius 2, so an
        // 800x1600 view gives a 100x200 bitmap. Without it, the image stays full size with radius
        // 20.
        float scaleFactor = 1;
        float radius = 20;
        if (hasAlphaChannel) {
            scaleFactor = 8;
            radius = 2;
        }
        // view must already be measured, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the scaled left and top, then scaling by 1/factor, maps the part of
        // sentBitmap behind view to the bitmap's origin.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0, 0, paint);

        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(bitmap);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        view.setBackground(drawable);
        // Releases the RenderScript context after the result has been copied back into the bitmap.
        rs.destroy();
    }
}
