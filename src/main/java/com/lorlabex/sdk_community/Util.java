/*
 * Static helpers for device identifiers, screen orientation, display-cutout insets and URL
 * trimming. Every helper except formatUrl and findMaxCutout works on the activity returned by
 * KGTools.getActivity(). forceVerticalScreen and restoreScreenOrientation form a pair: the first
 * requests portrait, and the second reapplies the orientation declared for the activity in the
 * package's activity list. All the cutout getters return 0 below Android P or when the window
 * reports no cutout, and otherwise read the safe insets of the current window.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DisplayCutout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.Arrays;
import java.util.List;

public class Util {
    ///////////////////////////////////////////////////////////////////////////
    // 获取设备信息
    ///////////////////////////////////////////////////////////////////////////
    public static String getGoogleGaid() {
        Activity act = KGTools.getActivity();
        // The ID is looked up in a second preferences file when the first holds nothing, and the
        // result is an empty string when neither has it.
        String gaid = act.getSharedPreferences("com.lorlabex.sdk", Context.MODE_PRIVATE).getString("kg_googleplay_adid", "");
        if (TextUtils.isEmpty(gaid)) {
            gaid = act.getSharedPreferences("com.obterex.sdk", Context.MODE_PRIVATE).getString("OBTEREX_BI_GOOGLE_PLAY_AD_ID", "");
        }
        return gaid;
    }

    public static String getAndroidId() {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(KGTools.getActivity().getContentResolver(), "android_id");
        } catch (Exception error) {
            error.printStackTrace();
        }
        // Both a null value and a failed lookup end up as an empty string.
        android_id = android_id == null ? "" : android_id;
        return android_id;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 屏幕旋转相关
    ///////////////////////////////////////////////////////////////////////////
    public static void forceVerticalScreen() {
        Activity act = KGTools.getActivity();
        // Orientation is requested only when the current configuration is not already portrait.
        if (act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void restoreScreenOrientation() {
        Activity act = KGTools.getActivity();
        // SCREEN_ORIENTATION_USER is the fallback when no matching activity entry is found or the
        // lookup throws.
        int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        try {
            ActivityInfo[] activities = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo a : activities) {
                // The entry is matched by the running activity's fully qualified class name.
                if (a.name.equals(act.getClass().getName())) {
                    lastOrientation = a.screenOrientation;
                    break;
                }
            }
        } catch (Exception err) {
            KGLog.e("[sdk-log-community]", "toggleOrientation", err);
        }
        try {
            act.setRequestedOrientation(lastOrientation);
        } catch (Exception error) {
            KGLog.e("[sdk-log-community]", "setRequestedOrientation", error);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 刘海屏相关
    ///////////////////////////////////////////////////////////////////////////
    public static int getSafeInsetTop() {
        Activity activity = KGTools.getActivity();
        int SDK_INT = Build.VERSION.SDK_INT;
        int inset = 0;
        // Below API 28 the method skips the cutout query and returns 0.
        if (SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = activity.getWindow()
                .getDecorView()
                .getRootWindowInsets()
                .getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            inset = displayCutout.getSafeInsetTop();
        }
        return inset;
    }

    public static int getSafeInsetBottom() {
        Activity activity = KGTools.getActivity();
        int SDK_INT = Build.VERSION.SDK_INT;
        int inset = 0;
        if (SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = activity.getWindow()
                .getDecorView()
                .getRootWindowInsets()
                .getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            inset = displayCutout.getSafeInsetBottom();
        }
        return inset;
    }

    public static int getNotchWidth() {
        Activity activity = KGTools.getActivity();
        int SDK_INT = Build.VERSION.SDK_INT;
        int inset = 0;
        if (SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = activity.getWindow()
                .getDecorView()
                .getRootWindowInsets()
                .getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            // The larger side inset is used; left 0 and right 88 give 88.
            inset = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
        }
        return inset;
    }

    public static int getMaxNotchWidth() {
        Activity activity = KGTools.getActivity();
        int SDK_INT = Build.VERSION.SDK_INT;
        int inset = 0;
        if (SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = activity.getWindow()
                .getDecorView()
                .getRootWindowInsets()
                .getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            // The widest of the four safe insets is used, for example bottom 0, top 120, right 0,
            // left 0 gives 120.
            inset = findMaxCutout(
                Arrays.asList(
                    displayCutout.getSafeInsetBottom(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetLeft()));
        }
        return inset;
    }

    /**
     * Starts from 0, so an empty list or all-zero insets give 0.
     */
    private static int findMaxCutout(List<Integer> list) {
        int max = 0;
        for (int value : list) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 去除末尾的 "/" 这种路径拼接
    ///////////////////////////////////////////////////////////////////////////
    public static String formatUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                return (String) url.subSequence(0, url.length() - 1);
            }
        } else {
            url = "";
        }
        return url;
    }
}
