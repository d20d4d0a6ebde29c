package com.lorlabex.cms.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public class Utils {

    /**
     * The first bounding rect of the display cutout in the view's window, or null when the window
     * has none (or before API 28, or before the view is attached).
     */
    public static Rect getDisplayCutout(View view) {
        // DisplayCutout exists only from API 28 (P), so earlier devices always get null.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = view.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        List<Rect> rects = cutout.getBoundingRects();
        // Only the first rect is returned, even when the cutout reports several areas.
        return rects.isEmpty() ? null : rects.get(0);
    }
}
