/*
 * Reads screen geometry from the SDK's current activity for the H5 layer. It gives the largest
 * display-cutout inset on any side, and a uniform scale that fits a fixed design size into the
 * content view. Both return 0 when no activity is available.
 */
package com.obterex.sdk.h5;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;

import java.util.Arrays;
import java.util.List;

public class ScreenUtils {

    public static int getMaxNotchWidth() {
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            return 0;
        }
        // Display cutouts exist only from API 28 (P), so older devices report no notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = activity.getWindow()
                    .getDecorView()
                    .getRootWindowInsets().getDisplayCutout();
            if (cutout == null) {
                return 0;
            }
            List<Integer> sizes = Arrays.asList(
                    cutout.getSafeInsetBottom(),
                    cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(),
                    cutout.getSafeInsetLeft());

            return findMaxCutout(sizes);
        }

        return 0;
    }

    /**
     * Starts from 0, so an empty list or all-zero insets yield 0.
     */
    private static int findMaxCutout(List<Integer> sizes) {
        int finalSize = 0;
        for (int size : sizes) {
            if (size > finalSize) {
                finalSize = size;
            }
        }

        return finalSize;
    }

    public static float calculateScale(int[] fixedInitSize) {
        if (FunSdk.getActivity() == null) {
            return 0;
        }

        ViewGroup contentView = FunSdk.getActivity().findViewById(android.R.id.content);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        // Index 0 is the design width and index 1 its height. Example: a 1080x2000 content view
        // with a 720x1280 design gives scaleX 1.5 and scaleY 1.5625, and the smaller value, 1.5,
        // keeps the whole design visible.
        float scaleX = width * 1.0f / fixedInitSize[0];
        float scaleY = height * 1.0f / fixedInitSize[1];
        return Math.min(scaleX, scaleY);
    }

}
