package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation and size of a context, for the account views' layouts and animations.
 */
public class DensityUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight(Context context) {
        // Pixels in the current orientation, so the value changes when the screen rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
