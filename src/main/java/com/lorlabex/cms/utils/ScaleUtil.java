/*
 * Scales sizes given for a 1920x1080 layout to the current activity's content view. It uses the
 * smaller of the two ratios, so scaled content fits both width and height.
 */
package com.lorlabex.cms.utils;

import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

public class ScaleUtil {
    private static float scale;

    static {
        final ViewGroup rootView = KGTools.getActivityContentView(KGTools.getActivity());
        // This runs once, when the class is first loaded, and scale is never updated afterward.
        scale = Math.min(rootView.getWidth() * 1f / 1920,
                rootView.getHeight() * 1f / 1080);
    }

    public static int realSize(float pixels) {
        // The cast truncates toward zero. With a scale of 0.5, realSize(25) returns 12.
        return (int) (scale * pixels);
    }

    public static float realSizeF(float pixels) {
        return scale * pixels;
    }

    public static float getScale() {
        return scale;
    }
}
