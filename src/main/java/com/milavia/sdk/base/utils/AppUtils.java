package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.milavia.sdk.base.log.FunLog;

/**
 * The app's own icon and version, and the full-screen window flags.
 */
public class AppUtils {

    /**
     * Hides the status bar: the window lays out over the whole screen.
     */
    public static void fullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The versionName of the app's package, "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; callers always get a String.
            return name == null ? "" : name;
        } catch (Exception e) {
            FunLog.w("AppUtils.getVersionName fail", e);
            return "";
        }
    }

    /**
     * The app's launcher icon, or null when it can't be read.
     */
    public static Drawable getIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Looks the icon up by the app's own package name.
            return pm.getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            FunLog.w("AppUtils.getIcon fail", e);
            return null;
        }
    }

    /**
     * The app's icon as a bitmap; null when the icon is not a bitmap (an adaptive or vector icon):
     * callers then show getIcon.
     */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        // instanceof is false for null, so a failed getIcon also gives null here.
        return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
    }
}
