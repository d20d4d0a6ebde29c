/*
 * Keeps one shared scale factor, taken from UIUtil.calculateScale for a preset pair, and converts
 * sizes by multiplying by it. It also reports the largest display-cutout safe inset of the current
 * activity. INSTANCE() creates the object on its first call and computes the default scale before
 * returning it, so the factor is always set before any conversion. update replaces the factor with
 * the value for another preset.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.Arrays;
import java.util.List;

public class ScaleUtil implements ICalRealScale {
    private static ScaleUtil instance;

    /**
     * Read by realSize and realSizeF; it changes only through calculateScale and update.
     */
    private float scale;

    public static ScaleUtil INSTANCE() {
        if (instance == null) {
            instance = new ScaleUtil();
            instance.calculateScale();
        }
        return instance;
    }

    @Override
    public float calculateScale() {
        scale = UIUtil.calculateScale(new int[]{1136, 640});
        return scale;
    }

    public void update(int[] preset) {
        scale = UIUtil.calculateScale(preset);
    }

    @Override
    public float currentScale() {
        return scale;
    }

    @Override
    public int realSize(float i) {
        // The result is truncated toward zero: with scale 1.5, realSize(5) gives 7 rather than
        // 7.5.
        return (int)(scale * i);
    }

    @Override
    public float realSizeF(float i) {
        return scale * i;
    }

    public static int getMaxNotchWidth() {
        Activity mActivity = KGTools.getActivity();
        int maxWidth = 0;
        // Below API 28 no cutout is queried, so the result stays 0.
        if (Build.VERSION.SDK_INT >= 28) {
            View decorView = mActivity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            List<Integer> notchWidths = Arrays.asList(
                    displayCutout.getSafeInsetBottom(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetLeft()
            );
            maxWidth = findMaxCutout(notchWidths);
        }
        return maxWidth;
    }

    private static int findMaxCutout(List<Integer> list) {
        // Because max starts at 0, an empty list or a list of only negative values gives 0.
        int max = 0;
        for (int item : list) {
            if (max < item) {
                max = item;
            }
        }
        return max;
    }

}
