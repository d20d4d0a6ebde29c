/*
 * Turns a source bitmap into a nine-patch Drawable, rescaling it first when the scale is not near
 * 1. Subclasses supply the stretch divisions for the bitmap's final width and height. The
 * nine-patch is built by ImgLoader's decoder, using the resources of KGTools' current activity.
 * The key embeds the scale, so instances with different scales produce different keys.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

public abstract class TransformTo9Patch implements ITransformDrawable {

    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    @Override
    public Drawable transform(Request request, Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.getHeight() <= 0 || srcBitmap.getWidth() <= 0 || srcBitmap.isRecycled()) {
            return null;
        }
        try {
            Drawable drawable;
            // Scales within 0.05 of 1 skip the resize, e.g. 1.03 uses the source directly, while
            // 1.5 creates a new filtered bitmap 1.5 times larger.
            if (Math.abs(scale - 1) > 0.05) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                int[] divx = getDivX(newBitmap.getWidth());
                int[] divy = getDivY(newBitmap.getHeight());
                drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), newBitmap, divx, divy, null);
                // The source is recycled only when nothing is held in the memory cache under this
                // request's key, so a cached bitmap is left usable.
                if (!srcBitmap.isRecycled() && ImgLoader.getCache().getFromMemoryCache(request.ramCacheKey()) == null) {
                    srcBitmap.recycle();
                }
            } else {
                int[] divx = getDivX(srcBitmap.getWidth());
                int[] divy = getDivY(srcBitmap.getHeight());
                drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), srcBitmap, divx, divy, null);
            }
            return drawable;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getKey(Request request) {
        return "transform2drawable&scale=" + scale;
    }

    /**
     * Called with the width and height of the bitmap actually handed to the decoder, after any
     * scaling.
     */
    public abstract int[] getDivX(int width);

    public abstract int[] getDivY(int height);
}
