/*
 * Scales sizes from a design resolution to the current content view size, or to the display size
 * before layout. The factor is the smaller of the width and height ratios, so a scaled design fits
 * both axes. obtain reuses one static instance while the design size, orientation and measured
 * size are unchanged, and refresh always rebuilds it. toPx picks the landscape or portrait value
 * using the orientation fixed when the instance was built and never returns less than 1; toPxf
 * returns unrounded floats. toScale derives an uncached copy with a multiplied factor.
 */
package com.milavia.sdk.base.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;

public final class FunSizeAdapter {

    // 适应到屏幕的缩放比例
    private final float mScale;
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * Fixed when the instance is built; it does not follow later rotation unless obtain or refresh
     * builds a new instance.
     */
    public final boolean isLandscape;
    public final int width;
    public final int height;


    //缓存，避免重复计算
    private static FunSizeAdapter sCache;

    private FunSizeAdapter(int width, int height, boolean isLandscape, int screenWidth, int screenHeight) {
        this.width = width;
        this.height = height;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;

        // Example: design 1920x1080 on 2400x1080 gives min(1.25, 1.0) = 1.0; design 1280x720 on
        // 1920x1200 gives min(1.5, 1.67) = 1.5. A zero design size makes a ratio infinite, or NaN
        // when the screen size is also 0.
        mScale = Math.min((screenWidth * 1.0f / width), (screenHeight * 1.0f / height));
        this.isLandscape = isLandscape;
    }

    public float scaleFactor() {
        return mScale;
    }

    /**
     * 返回适应屏幕的大小值
     *
     * @param size 适应大小
     * @return 返回适应屏幕的大小值
     */
    public int toPx(float size) {
        return toPx(size, size);
    }

    /**
     * 返回根据横竖屏返回对应适应屏幕的大小值
     *
     * @param landSize    横屏适应大小
     * @param portraitSize 竖屏适应大小
     * @return 返回横竖屏对应适应屏幕的大小值
     */
    public int toPx(float landSize, float portraitSize) {
        float size = isLandscape ? landSize : portraitSize;
        // The cast truncates toward zero and the result is raised to at least 1. With scale 1.5, a
        // size of 0.5 gives 0.75, which becomes 0 and then 1; zero and negative sizes also become
        // 1.
        return Math.max(1, (int) (mScale * size));
    }

    public int toPx(int size) {
        return toPx(size, size);
    }

    public int toPx(int landSize, int portraitSize) {
        // Same rule as the float version; the int is widened to float before scaling.
        float size = isLandscape ? landSize : portraitSize;
        return Math.max(1, (int) (mScale * size));
    }

    public float toPxf(float size) {
        return toPxf(size, size);
    }

    public float toPxf(float landSize, float portraitSize) {
        float size = isLandscape ? landSize : portraitSize;
        // No floor is applied, so 0 stays 0 and negative sizes stay negative.
        return mScale * size;
    }

    public float toPxf(int size) {
        return toPxf(size, size);
    }

    public float toPxf(int landSize, int portraitSize) {
        float size = isLandscape ? landSize : portraitSize;
        return mScale * size;
    }

    public int scWidth() {
        return mScreenWidth;
    }

    public int scHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return "FunSizeAdapter{" +
                "mScale=" + mScale +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                ", landscape=" + isLandscape +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public static boolean isLandscape() {
        try {
            // Reads the activity's current configuration; any failure, for example when there is
            // no activity, is treated as landscape.
            return FunSdk.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Throwable throwable) {
            return true;
        }
    }

    public static FunSizeAdapter obtain(
            final int width, final int height) {
        return obtain(width, height, isLandscape());
    }

    public static FunSizeAdapter obtain(
            final int width, final int height, final boolean isLandscape) {
        // The size is measured on every call, so even a cache hit queries the content view.
        int[] screenSize = currentScreenSize();
        // Screen width and height are both compared, so any size change rebuilds; refresh
        // forces a rebuild.
        if (sCache != null &&
                sCache.width == width &&
                sCache.height == height &&
                sCache.isLandscape == isLandscape &&
                sCache.mScreenWidth == screenSize[0] &&
                sCache.mScreenHeight == screenSize[1]) {

            return sCache;
        }
        // Instances returned earlier stay usable but are no longer the cached one.
        sCache = new FunSizeAdapter(width, height, isLandscape, screenSize[0], screenSize[1]);
        return sCache;
    }

    public static FunSizeAdapter refresh(
            final int width, final int height, final boolean isLandscape) {
        int[] screenSize = currentScreenSize();
        // Always builds a new instance and replaces the cache, even when nothing changed.
        FunSizeAdapter cache = new FunSizeAdapter(width, height, isLandscape, screenSize[0], screenSize[1]);
        sCache = cache;
        return sCache;
    }

    private static int[] currentScreenSize() {
        ViewGroup contentView = FunViewManager.getActivityContentView();
        // The content view is preferred once it has been laid out with a non-zero width and
        // height.
        if (contentView.getWidth() > 0 && contentView.getHeight() > 0) {
            return new int[]{contentView.getWidth(), contentView.getHeight()};
        } else {
            //内容视图尚无尺寸时,fallback到屏幕尺寸
            int[] size = new int[2];

            // DisplayMetrics widthPixels and heightPixels describe the display, not the content
            // view.
            DisplayMetrics dm = FunSdk.getActivity().getResources().getDisplayMetrics();

            size[0] = dm.widthPixels;
            size[1] = dm.heightPixels;
            return size;
        }
    }

    public FunSizeAdapter toScale(float scale) {
        // The copy is not stored in the cache. Example: scale 1.5 with toScale(0.5) gives 0.75.
        return new FunSizeAdapter(this, scale);
    }

    private FunSizeAdapter(FunSizeAdapter source, float scale) {
        mScale = source.mScale * scale;
        mScreenWidth = source.mScreenWidth;
        mScreenHeight = source.mScreenHeight;
        isLandscape = source.isLandscape;
        width = source.width;
        height = source.height;
    }

    /**
     * 返回适应大小的真实缩放比例
     *
     * @return 返回适应大小的真实缩放比例
     * @deprecated 用{@link #scaleFactor()}代替
     */
    @Deprecated
    public float realScale() {
        return mScale;
    }

    /**
     * 获取适应大小的真实大小值
     *
     * @param size 适应大小
     * @return 返回真实的大小
     * @deprecated 用{@link #toPx(float)}代替
     */
    @Deprecated
    public int realSize(float size) {
        // Same arithmetic as toPx(float), including the floor of 1.
        return Math.max(1, (int) (mScale * size));
    }

    /**
     * 获取适应大小的真实大小值
     *
     * @param size 适应大小
     * @return 返回小数点的真实的大小
     * @deprecated 用{@link #toPxf(float)}代替
     */
    @Deprecated
    public float realSizeF(float size) {
        return mScale * size;
    }
}
