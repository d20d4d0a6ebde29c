/*
 * Computes one uniform factor, once at class load, that fits a 1920×1080 design into the
 * activity's content view, and multiplies design sizes by it.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

public class ScaleHelper {

    private static float scale;

    static {
        final Activity activity = KGTools.getActivity();
        ViewGroup contentView = KGTools.getActivityContentView(activity);
        int contentWidth = contentView.getWidth();
        int contentHeight = contentView.getHeight();
        // Taking the smaller ratio keeps the design fully inside the view. For a 2400×1080 view,
        // min(1.25, 1.0) gives 1.0.
        scale = Math.min(contentWidth * 1.0f / 1920.0f, contentHeight * 1.0f / 1080.0f);
    }

    public static int realSize(float template) {
        // The cast truncates toward zero, so 0.5 × 15 = 7.5 gives 7.
        return (int) (scale * template);
    }

    public static float realSizeF(float template) {
        return scale * template;
    }

    public static float getScale() {
        return scale;
    }
}
