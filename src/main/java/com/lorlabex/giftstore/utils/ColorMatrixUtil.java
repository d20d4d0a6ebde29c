/*
 * Grays out an ImageView with one shared saturation-zero color filter, built on first use by
 * grayedOut or restore. restore clears the view's filter.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ColorMatrixUtil {
    /**
     * Shared by every grayed view; it is null until initColorFilter runs.
     */
    private static ColorMatrixColorFilter colorFilter;

    public static void grayedOut(ImageView imageView) {
        if (colorFilter == null) {
            initColorFilter();
        }
        imageView.setColorFilter(colorFilter);
    }

    public static void restore(ImageView imageView) {
        if (colorFilter == null) {
            initColorFilter();
        }
        imageView.clearColorFilter();
    }

    public static void initColorFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        colorMatrix.setSaturation(0);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
    }
}
