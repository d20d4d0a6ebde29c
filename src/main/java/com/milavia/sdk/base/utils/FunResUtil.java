/*
 * Looks up app resources by name through Resources.getIdentifier in the context's own package,
 * returning ids or values, with 0, "" or false when a name is not found. Most helpers without a
 * context use FunSdk.getAppContext(), while getString prefers the context from FunLanguageUtils.
 * It also checks whether the current locale reads right to left, generates view ids and hands out
 * increasing request codes.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取资源文件相关工具类.
 **/
public final class FunResUtil {

    /**
     * 根据资源名获取字符串
     * @param key string资源key
     * @return string字符串
     */
    public static String getString(String key) {
        // The FunLanguageUtils context is tried first so strings resolve against it; the app
        // context is the fallback, and with neither the result is "".
        Context context = FunLanguageUtils.getContext();
        if (context == null) context = FunSdk.getAppContext();
        if (context == null) return "";
        Resources resources = context.getResources();

        int stringResId = resources.getIdentifier(
                key, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing key gives "" after a debug log
        // rather than an exception.
        if (stringResId <= 0) {
            FunLog.d("[FunResUtil|getString]==> not found string: {0}", key);
            return "";
        } else {
            return resources.getString(stringResId);
        }
    }

    /**
     * 获取颜色
     * @param colorName 颜色名称
     * @return 颜色值
     */
    public static int getColor(String colorName) {
        return getColor(FunSdk.getAppContext(), colorName);
    }

    /**
     * 获取颜色
     * @param context 上下文
     * @param colorName 颜色名称
     * @return 颜色值
     */
    public static int getColor(Context context, String colorName) {
        Resources res = context.getResources();
        int colorId = res.getIdentifier(colorName, "color", context.getPackageName());
        // A missing color gives 0, the same int as fully transparent, so callers cannot tell the
        // two apart.
        if (colorId <= 0) {
            return 0;
        }
        // The one-argument Resources.getColor resolves the color without applying any theme.
        return res.getColor(colorId);
    }

    /**
     * 获取颜色id
     * @param context 上下文
     * @param colorName 颜色名称
     * @return 颜色资源id
     */
    public static int getColorId(Context context, String colorName) {
        return getResId(context, "color", colorName);
    }

    /**
     * gl获取图片
     * @param drawableName 图片名称
     * @return 图片资源id
     */
    public static int getDrawable(String drawableName) {
        return getDrawable(FunSdk.getAppContext(), drawableName);
    }

    /**
     * 获取图片
     * @param context 上下文
     * @param drawableName 图片名称
     * @return 图片资源id
     */
    public static int getDrawable(Context context, String drawableName) {
        // Returns the resource id, not a Drawable; 0 means the name was not found.
        return context.getResources().getIdentifier(
                drawableName, "drawable", context.getPackageName());
    }

    /**
     * gl获取bool值
     * @param boolKey bool资源key
     * @return 返回值
     */
    public static boolean getBool(String boolKey) {
        return getBool(FunSdk.getAppContext(), boolKey);
    }

    /**
     * 获取bool值
     * @param context 上下文
     * @param boolKey bool资源key
     * @return 返回值
     */
    public static boolean getBool(Context context, String boolKey) {
        Resources resources = context.getResources();
        int boolResId = resources.getIdentifier(
                boolKey, "bool", context.getPackageName());
        // A missing bool returns false, which looks the same as a real false value apart from the
        // debug log.
        if (boolResId <= 0) {
            FunLog.d("[FunResUtil|getBool] not found bool: {0}", boolKey);
            return false;
        } else {
            return resources.getBoolean(boolResId);
        }
    }

    // layout

    /**
     * gl获取layout资源id
     * @param layoutName layout名称
     * @return layout资源id
     */
    public static int getLayout(String layoutName) {
        return getLayoutId(FunSdk.getAppContext(), layoutName);
    }

    /**
     * 获取layout资源id
     * @param context 上下文
     * @param layoutName layout名称
     * @return layout资源id
     */
    public static int getLayoutId(Context context, String layoutName) {
        return getResId(context, "layout", layoutName);
    }

    /**
     * 获取id
     * @param context 上下文
     * @param idName id名称
     * @return id
     */
    public static int getId(Context context, String idName) {
        return getResId(context, "id", idName);
    }

    /**
     * Shared by the id helpers; the result is 0 when no resource of that type and name exists.
     */
    private static int getResId(Context context, String type, String resourceName) {
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    /**
     * Direction is derived from the configuration's primary locale, for example Arabic gives RTL;
     * the configuration's own layout direction is not read.
     */
    public static boolean isLayoutRtl(Activity context) {
        Configuration originC = context.getResources().getConfiguration();
        Locale locale = originC.locale;
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static int generateViewId() {
        // View.generateViewId returns ids that do not collide with build-time R.id values.
        return View.generateViewId();
    }

    private static AtomicInteger sReqCodeGenerator;

    /**
     * Lazily creates the counter with double-checked locking; codes start at 0 and rise by one per
     * call, so the first call returns 0 and the second 1, wrapping negative after
     * Integer.MAX_VALUE.
     */
    public static int buildRequestCode() {
        if (sReqCodeGenerator == null) {
            synchronized (FunResUtil.class) {
                if (sReqCodeGenerator == null) {
                    sReqCodeGenerator = new AtomicInteger();
                }
            }
        }
        return sReqCodeGenerator.getAndIncrement();
    }

    private static AtomicInteger sNextGeneratedId;

}
