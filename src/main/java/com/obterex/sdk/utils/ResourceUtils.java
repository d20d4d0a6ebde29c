package com.obterex.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * ResourceUtils 类提供了一系列工具方法，用于获取 Android 资源的标识符。
 * 这个类的设计目的是在运行时动态获取应用程序中的资源的标识符，以便进行后续操作。
 */
public class ResourceUtils {

    /**
     * 获取指定布局文件的资源标识符。
     *
     * @param context 上下文。
     * @param name    布局文件的名称。
     * @return 布局文件的资源标识符。
     */
    public static int getLayoutId(Context context, String name) {
        // getIdentifier returns 0 when no resource has this name and type in the app's package.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * 获取指定字符串资源的标识符。
     *
     * @param context 上下文。
     * @param name    字符串资源的名称。
     * @return 字符串资源的标识符。
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * 获取指定可绘制资源的标识符。
     *
     * @param context 上下文。
     * @param name    可绘制资源的名称。
     * @return 可绘制资源的标识符。
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 获取指定样式资源的标识符。
     *
     * @param context 上下文。
     * @param name    样式资源的名称。
     * @return 样式资源的标识符。
     */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 获取指定 ID 类型资源的资源标识符。
     *
     * @param context 上下文。
     * @param name    ID 资源的名称。
     * @return ID 资源的标识符。
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 获取指定颜色资源的标识符。
     *
     * @param context 上下文。
     * @param name    颜色资源的名称。
     * @return 颜色资源的标识符。
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * 获取指定布尔资源的值。
     *
     * @param context     上下文。
     * @param name        布尔资源的名称。
     * @param defaultVal  如果资源不存在时返回的默认值。
     * @return 布尔资源的值。
     */
    public static boolean getBool(Context context, String name, boolean defaultVal) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "bool", context.getPackageName());
        // getIdentifier answers 0 for a missing resource, so that case yields defaultVal instead
        // of a Resources.NotFoundException.
        if (id <= 0) {
            return defaultVal;
        }
        return resources.getBoolean(id);
    }

    /**
     * 获取指定数组资源的标识符。
     *
     * @param context 上下文。
     * @param name    数组资源的名称。
     * @return 数组资源的标识符。
     */
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
