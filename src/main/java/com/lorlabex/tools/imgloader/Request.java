/*
 * Request describes one image load: a source given as a path, Uri or resource id, plus target
 * size, output type, placeholder and error images, caches, retries and transforms, all set through
 * chained methods that return this. A load starts through into(View), into(SimpleTarget) or
 * submit(), each of which hands the request to ImgLoader's worker. into(View) settles the size
 * from explicit values, the measured view, fixed layout params, or a posted read after layout,
 * then subtracts padding. The worker reads the package-private fields and helper methods to choose
 * the source kind, build cache keys and decide on retries.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public final class Request {
    /**
     * Output type codes kept in mCallbackType; a new int field starts at 0, so a request is
     * TYPE_BITMAP until an as* method changes it.
     */
    private static final int TYPE_BITMAP     = 0;
    private static final int TYPE_DRAWABLE   = 1;
    private static final int TYPE_FILE       = 2;
    private static final int TYPE_GIF        = 3;
    /**
     * Each constructor sets exactly one of these three source fields and leaves the other two
     * null.
     */
    final Integer mImgId;
    final String mImgPath;
    final Uri mImgUri;
    /**
     * mError and mPlaceholder hold a String, File or Integer depending on which overload was used.
     */
    String      mCustomKey;
    Object      mError;
    Object      mPlaceholder;
    boolean     autoMirrored;
    private boolean isSkipMemoryCache;
    private int     mCallbackType;
    /**
     * Filled on the first ramCacheKey() call and reused afterwards, so later setting changes do
     * not alter it.
     */
    private String  ramCacheKey;
    /**
     * Decremented by setRetryIfAllow, which is also the only place in this class that sets
     * mNeedRetry.
     */
    private int     mMaxRetryCount;
    boolean     mNeedRetry;
    /**
     * Zero means no size was given; into(View) fills these from the view when they are not both
     * positive.
     */
    int                       width;
    int                       height;
    ITransformBitmap          mTransformBitmap;
    ITransformDrawable        mTransformDrawable;
    SimpleTarget              mSimpleTarget;
    ICache                    mDiskCache;
    Bitmap.Config             mBitmapConfig;
    View                      mTargetView;
    private OnDownloadComplete mDownloadCompleteCallback;


    public Request(String path) {
        mImgPath = path;
        mImgId = null;
        mImgUri = null;
    }

    public Request(Uri uri) {
        mImgUri = uri;
        mImgPath = null;
        mImgId = null;
    }

    public Request(final int id) {
        mImgId = id;
        mImgPath = null;
        mImgUri = null;
    }

    /**
     * Sets a square size, so size(100) is the same as size(100, 100).
     */
    public Request size(final int size) {
        width = height = size;
        return this;
    }

    public Request size(final int w,
                        final int h) {
        this.width = w;
        this.height = h;
        return this;
    }

    public Request asFile() {
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request asGif() {
        mCallbackType = TYPE_GIF;
        return this;
    }

    public Request placeholder(final String imgPath) {
        mPlaceholder = imgPath;
        return this;
    }

    public Request placeholder(final File imgFile) {
        mPlaceholder = imgFile;
        return this;
    }

    public Request placeholder(final Integer id) {
        mPlaceholder = id;
        return this;
    }

    public Request setAutoMirrored(final boolean autoMirrored) {
        this.autoMirrored = autoMirrored;
        return this;
    }

    public Request error(final String imgPath) {
        mError = imgPath;
        return this;
    }

    public Request error(final File imgFile) {
        mError = imgFile;
        return this;
    }

    public Request error(final Integer id) {
        mError = id;
        return this;
    }

    public Request config(final Bitmap.Config config) {
        mBitmapConfig = config;
        return this;
    }

    public Request skipMemoryCache() {
        isSkipMemoryCache = true;
        return this;
    }

    /**
     * Zero or a negative count means setRetryIfAllow never marks the request for retry.
     */
    public Request retryCount(int maxRetryCount) {
        this.mMaxRetryCount = maxRetryCount;
        return this;
    }

    public Request setCustomKey(final String customKey) {
        this.mCustomKey = customKey;
        return this;
    }

    /**
     * Stored as an ICache; when none is set, cache() falls back to the loader-wide cache.
     */
    public Request setDiskCache(final BaseCache cache) {
        mDiskCache = cache;
        return this;
    }

    public Request transformBitmap(final ITransformBitmap transform) {
        mTransformBitmap = transform;
        return this;
    }

    public Request transformDrawable(final ITransformDrawable transform) {
        mTransformDrawable = transform;
        return this;
    }

    /**
     * A null view is ignored; otherwise the view is tagged with this request before loading
     * starts.
     */
    public void into(final View view) {
        if (view == null) return;

        mTargetView = view;
        view.setTag(this);

        // Total horizontal and vertical padding, later removed from the target size.
        final int tx = mTargetView.getPaddingLeft() + mTargetView.getPaddingRight();
        final int ty = mTargetView.getPaddingTop() + mTargetView.getPaddingBottom();

        // Size sources are tried in order: explicit size, the view's current size, positive
        // layout-param size, and finally a read posted to the view.
        if (width > 0 && height > 0) {
            checkAndCalPaddingImpact(tx, ty);
            submit();
        } else {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
                checkAndCalPaddingImpact(tx, ty);
                submit();
            } else {
                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (Util.isParamsValid(lp)) {
                    final int w = lp.width;
                    final int h = lp.height;
                    // Fixed layout sizes are positive, while MATCH_PARENT and WRAP_CONTENT are
                    // negative constants, so those cases wait for layout.
                    if (w > 0 && h > 0) {
                        width = w;
                        height = h;
                        checkAndCalPaddingImpact(tx, ty);
                        submit();
                    } else {
                        postCalWidthHeightAndStartLoad(tx, ty);
                    }
                } else {
                    postCalWidthHeightAndStartLoad(tx, ty);
                }
            }
        }

    }

    public void into(final SimpleTarget<?> target) {
        mSimpleTarget = target;
        submit();
    }

    /**
     * Every entry point ends here; the worker takes over the request from this point.
     */
    public void submit() {
        ImgLoader.getWorker().startWork(this);
    }

    /**
     * Memory-cache key: md5 of the settings joined with '&', with size written as width*height and
     * absent values appended as "null". For example, path "a.png" at 100x50 with nothing else set
     * hashes "null&a.png&null&null&100*50&null&null". Transform keys are added only when a
     * transform is set.
     */
    public String ramCacheKey() {
        if (ramCacheKey == null) {
            ramCacheKey = KGTools.md5(new StringBuilder(512).append(mCustomKey)
                                                          .append('&').append(mImgPath)
                                                          .append('&').append(mImgId)
                                                          .append('&').append(mImgUri)
                                                          .append('&').append(width)
                                                          .append('*').append(height)
                                                          .append('&').append(mPlaceholder)
                                                          .append('&').append(mError)
                                                          .append(mTransformBitmap == null ? "" : '&' + mTransformBitmap.getKey(this))
                                                          .append(mTransformDrawable == null ? "" : '&' + mTransformDrawable.getKey(this))
                                                          .toString());
        }
        return ramCacheKey;
    }

    /**
     * Padding is removed only when both sides exceed it: 200x100 with padding 20 and 10 becomes
     * 180x90, while a width of 15 against padding 20 leaves both values unchanged.
     */
    private void checkAndCalPaddingImpact(int tx, int ty) {
        if (width > tx && height > ty) {
            width = width - tx;
            height = height - ty;
        }
    }

    /**
     * The runnable runs from the view's message queue, so it reads the view's size after the
     * pending layout pass; with no target view nothing is submitted.
     */
    private void postCalWidthHeightAndStartLoad(final int tx, final int ty) {
        if (mTargetView != null) {
            mTargetView.post(new Runnable() {
                @Override
                public void run() {
                    width = mTargetView.getWidth();
                    height = mTargetView.getHeight();
                    checkAndCalPaddingImpact(tx, ty);
                    submit();
                }
            });
        }
    }


    /**
     * The "http" prefix also matches "https" addresses.
     */
    boolean isFromNet(String str) {
        return str != null && str.startsWith("http");
    }

    boolean isFromAssets(String str) {
        return str != null && str.startsWith("android_asset://");
    }

    boolean isFromFile(String str) {
        return str != null && !str.startsWith("android_asset://")
                && !str.startsWith("http")
                && !str.startsWith("content://");
    }

    boolean isFile(Object obj) {
        return obj instanceof File;
    }

    String toAssetsName(String str) {
        try {
            return str.substring(16);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Request|toAssetsName]==> not found assets file: " + str, e);
            return null;
        }
    }

    String toFileName(String obj) {
        try {
            return obj.startsWith("file://") ? obj.substring(7) : obj;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Request|toFileName]==> not found file: " + obj, e);
            return obj;
        }
    }

    boolean isFromId(Object str) {
        return str instanceof Integer;
    }

    /**
     * Disk-level key: md5 of the custom key when it is non-empty, otherwise of the id as text, or
     * of the path when no id is set.
     */
    String sourceKey() {
        if (TextUtils.isEmpty(mCustomKey)) {
            return KGTools.md5(mImgId != null ? mImgId.toString() : mImgPath);
        }
        return KGTools.md5(mCustomKey);
    }

    /**
     * StrUtil.toString turns the path, File or id placeholder into text before hashing.
     */
    String placeholderKey() {
        return KGTools.md5(StrUtil.toString(mPlaceholder));
    }

    boolean isAsBitmap() {
        return mCallbackType == TYPE_BITMAP;
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsGif() {
        return mCallbackType == TYPE_GIF;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    /**
     * With retryCount(2), the first two calls each set mNeedRetry and lower the count; later calls
     * change nothing.
     */
    void setRetryIfAllow() {
        if (mMaxRetryCount > 0) {
            mMaxRetryCount--;
            mNeedRetry = true;
        }
    }

    /**
     * A request built only from a Uri, or from an id of zero or below, fails this check.
     */
    boolean isValidSource() {
        return (mImgPath != null || (mImgId != null && mImgId > 0));
    }

    boolean isUseRAMCache() {
        return !isSkipMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete callback) {
        this.mDownloadCompleteCallback = callback;
        return this;
    }

    OnDownloadComplete downloadCompleteCallback() {
        return mDownloadCompleteCallback;
    }

    /**
     * The request's own disk cache takes precedence over the shared one from ImgLoader.
     */
    ICache cache() {
        if (null != mDiskCache) return this.mDiskCache;
        return ImgLoader.getCache();
    }

    @Override
    public String toString() {
        return "Request {" +
                "width=" + width +
                ", height=" + height +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", isSkipMemoryCache=" + isSkipMemoryCache +
                ", mCallbackType=" + mCallbackType +
                ", ramCacheKey=" + ramCacheKey +
                ", mNeedRetry=" + mNeedRetry +
                '}';
    }
}
