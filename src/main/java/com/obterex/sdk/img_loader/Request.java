/*
 * Describes one image load as a chained builder: a source (path, Uri or resource id), target size,
 * output kind (bitmap, drawable or file), placeholder and error images, transforms and caches. A
 * load is started with into(View), into(IFileReady) or submit(); each checks the output kind and
 * hands this object to the WORKER shared by every request. into(View) works out the size first,
 * from explicit values, the measured view, its layout params or a post to the view after layout,
 * and removes the padding. The package-private helpers sort paths by prefix and build the keys the
 * worker uses.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.img_loader.interfaces.ICache;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;

public final class Request {
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;
    /**
     * Shared by every Request; cache() returns it whenever no disk cache was set with
     * setDiskCache.
     */
    static final DefCacheImpl DEF_CACHE = new DefCacheImpl();
    /**
     * Single worker for all requests; submit() passes each request to it.
     */
    static final IWorker WORKER = new FPWorker();

    /**
     * Zero means not yet known; into(View) fills these in before submitting.
     */
    int mWidth, mHeight;
    final Integer mImgId;
    final String mImgPath;
    final Uri mImgUri;
    Object mError;
    Object mPlaceholder;
    /**
     * The String and resource-id constructors default this to RGB_565; the Uri constructor leaves
     * it null unless config() is called.
     */
    Bitmap.Config mBitmapConfig;
    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    String mCustomKey;
    boolean mAutoMirrored;// 只有asDrawable才支持
    private int mCallbackType;// 0: bitmap 1: drawable 2: file
    private boolean mUseMemoryCache;
    /**
     * Built on the first memoryCacheKey() call and reused after that, so setters called later do
     * not change it.
     */
    private String mMemoryCacheKey;

    ICache mDiskCache;
    IFileReady mFileReady;
    private OnDownloadComplete mDownloadCompleteCallback;
    View mTargetView;

    public Request(String path) {
        this.mImgPath = path;
        this.mImgId = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
        this.mImgUri = null;
    }

    public Request(Uri uri) {
        this.mImgUri = uri;
        this.mImgPath = null;
        this.mImgId = null;
    }

    public Request(int resId) {
        this.mImgId = resId;
        this.mImgPath = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
        this.mImgUri = null;
    }

    //================================================
    //  ① net
    //  ② asset
    //  ③ file
    //  ④ id(Integer)
    //  Drawable/Bitmap/File
    //================================================
    // size
    public Request size(int size) {
        this.mHeight = size;
        this.mWidth = size;
        return this;
    }

    public Request size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    // file
    public Request asFile() {
        mCallbackType = 2;
        return this;
    }

    // bitmap
    public Request asBitmap() {
        mCallbackType = 0;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = 1;
        return this;
    }

    // placeholder可以是Asset/net/id
    public Request placeholder(String path) {
        this.mPlaceholder = path;
        return this;
    }

    public Request placeholder(File file) {
        this.mPlaceholder = file;
        return this;
    }

    public Request placeholder(Integer resId) {
        this.mPlaceholder = resId;
        return this;
    }

    /**
     * Also switches the output to drawable. A later asBitmap() or asFile() switches it back, and
     * submit() then throws.
     */
    public Request autoMirrored() {
        this.mAutoMirrored = true;
        mCallbackType = 1;
        return this;
    }

    // error可以是Asset/net/id
    public Request error(String path) {
        this.mError = path;
        return this;
    }

    public Request error(File file) {
        this.mError = file;
        return this;
    }

    public Request error(Integer resId) {
        this.mError = resId;
        return this;
    }

    public Request config(Bitmap.Config config) {
        this.mBitmapConfig = config;
        return this;
    }

    public Request useMemoryCache() {
        this.mUseMemoryCache = true;
        return this;
    }

    // path + custom cacheKey
    public Request setCustomKey(String cacheKey) {
        this.mCustomKey = cacheKey;
        return this;
    }

    public Request setDiskCache(BaseCache cache) {
        this.mDiskCache = cache;
        return this;
    }

    public Request transformBitmap(ITransformBitmap transformBitmap) {
        this.mTransformBitmap = transformBitmap;
        return this;
    }

    /**
     * Like autoMirrored(), this forces drawable output, and checkAsDrawable() rejects any later
     * change of type at submit time.
     */
    public Request transformDrawable(ITransformDrawable transformDrawable) {
        this.mTransformDrawable = transformDrawable;
        mCallbackType = 1;
        return this;
    }

    // 加载
    public void into(View view) {
        if (view == null) {
            return;
        }
        this.mTargetView = view;
        this.mTargetView.setTag(this);
        final int paddingW = mTargetView.getPaddingLeft() + mTargetView.getPaddingRight();
        final int paddingH = mTargetView.getPaddingTop() + mTargetView.getPaddingBottom();

        if (mWidth > 0 && mHeight > 0) {
            checkAndCalPaddingImpact(paddingW, paddingH);
            submit();
            return;
        }
        if (mTargetView.getWidth() > 0 && mTargetView.getHeight() > 0) {
            mWidth = mTargetView.getWidth();
            mHeight = mTargetView.getHeight();
            checkAndCalPaddingImpact(paddingW, paddingH);
            submit();
            return;
        }
        // WRAP_CONTENT passes isParamsValid but is not positive, so it falls through to the post
        // below. MATCH_PARENT fails the check and also ends in the post.
        if (isParamsValid(view.getLayoutParams())) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int pw = params.width;
            int ph = params.height;
            if (pw > 0 && ph > 0) {
                mWidth = pw;
                mHeight = ph;
                checkAndCalPaddingImpact(paddingW, paddingH);
                submit();
                return;
            }
            postCalWidthHeightAndStartLoad(paddingW, paddingH);
            return;
        }
        postCalWidthHeightAndStartLoad(paddingW, paddingH);
    }

    // 获取文件
    public void into(IFileReady fileReady) {
        this.mFileReady = fileReady;
        submit();
    }

    /**
     * Both checks run on the caller's thread before anything reaches the worker, so a bad type
     * combination throws IllegalArgumentException and nothing is loaded. Called directly, width
     * and height stay as size() left them, which may be zero.
     */
    public void submit() {
        checkAsDrawable();
        checkAutoMirrored();
        WORKER.startWork(this);
    }

    /**
     * Joins every field that affects the result, using '&' between parts and '*' between width and
     * height; null fields are added as "null". A path "a.png" at 100x50 gives
     * "null&a.png&null&null&100*50&null&null" before it goes to FunEncrypt.md5. Because the key is
     * built once, it must not be read before the size is final.
     */
    public String memoryCacheKey() {
        if (mMemoryCacheKey == null) {
            StringBuilder builder = new StringBuilder(512);
            builder.append(mCustomKey);
            builder.append('&');
            builder.append(mImgPath);
            builder.append('&');
            builder.append(mImgId);
            builder.append('&');
            builder.append(mImgUri);
            builder.append('&');
            builder.append(mWidth);
            builder.append('*');
            builder.append(mHeight);
            builder.append('&');
            builder.append(mPlaceholder);
            builder.append('&');
            builder.append(mError);
            if (mTransformBitmap != null) {
                builder.append('&');
                builder.append(mTransformBitmap.getKey(this));
            }
            if (mTransformDrawable != null) {
                builder.append('&');
                builder.append(mTransformDrawable.getKey(this));
            }
            mMemoryCacheKey = FunEncrypt.md5(builder.toString());
        }
        return mMemoryCacheKey;
    }

    // 当width/height大于paddings时, 减去paddings
    private void checkAndCalPaddingImpact(int paddingW, int paddingH) {
        // Subtracts only when both sides are larger than their padding. A width of 15 with 20 of
        // horizontal padding leaves both values unchanged.
        if (mWidth > paddingW && mHeight > paddingH) {
            mWidth = mWidth - paddingW;
            mHeight = mHeight - paddingH;
        }
    }

    private void postCalWidthHeightAndStartLoad(final int paddingW, final int paddingH) {
        if (mTargetView != null) {
            // The runnable runs on the view's thread after layout has had a chance to run. If the
            // view still measures zero, the request is submitted at 0x0.
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(paddingW, paddingH);
                submit();
            });
        }
    }

    /**
     * Only positive sizes or WRAP_CONTENT count; a null params object fails.
     */
    private boolean isParamsValid(ViewGroup.LayoutParams params) {
        return params != null
                && (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void checkAutoMirrored() {
        if (mAutoMirrored) {
            if (mCallbackType != 1) {
                throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
            }
        }
    }

    private void checkAsDrawable() {
        if (mTransformDrawable != null) {
            if (mCallbackType != 1) {
                throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
            }
        }
    }


    // ============================ tools =======================================

    boolean isFromNet(String path) {
        // The "http" prefix also matches "https" URLs.
        return path == null ? false : path.startsWith("http");
    }

    boolean isFromAssets(String path) {
        return path == null ? false : path.startsWith("android_asset://");
    }

    boolean isFromFile(String path) {
        return path == null ? false
                : !path.startsWith("android_asset://") && !path.startsWith("http") && !path.startsWith("content://");
    }

    boolean isFile(Object path) {
        return path instanceof File;
    }

    String toAssetsName(String assetsPath) {
        String name = null;
        try {
            // Removes the prefix length without checking that the prefix is there. A null or
            // too-short string throws, which is logged, and the method returns null.
            name = assetsPath.substring("android_asset://".length());
        } catch (Exception e) {
            FunLog.w("[Request|toAssetsName]==> not found assets file: {0}", assetsPath, e);
        }
        return name;
    }

    String toFileName(String sourcePath) {
        try {
            // A null path throws here; the catch logs it and returns the same null.
            if (sourcePath.startsWith("file://")) {
                return sourcePath.substring("file://".length());
            }
            return sourcePath;
        } catch (Exception e) {
            FunLog.w("[Request|toFileName]==> not found file: {0}", sourcePath, e);
            return sourcePath;
        }
    }

    boolean isFromId(Object resId) {
        return resId instanceof Integer;
    }

    String sourceKey() {
        // A non-empty custom key takes priority. Otherwise the resource id as a string is used,
        // falling back to the path. The Uri is not part of this key.
        return TextUtils.isEmpty(mCustomKey) ? FunEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath) : FunEncrypt.md5(mCustomKey);
    }

    String placeholderKey() {
        return FunEncrypt.md5(FunStrUtil.toString(mPlaceholder));
    }

    boolean isAsDrawable() {
        return mCallbackType == 1;
    }

    boolean isAsFile() {
        return mCallbackType == 2;
    }

    boolean isValidSource() {
        // 元素有效性
        return (mImgPath == null && mImgUri == null && (mImgId == null || mImgId <= 0)) ? false : true;
    }

    // ====================================
    // ⚠️internal call
    // ====================================
    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete callback) {
        this.mDownloadCompleteCallback = callback;
        return this;
    }

    /**
     * Does nothing when no callback has been registered.
     */
    void downloadComplete(File file) {
        if (mDownloadCompleteCallback != null) {
            mDownloadCompleteCallback.complete(this, file);
        }
    }

    void onFileReady(File file) {
        if (mFileReady != null) {
            // Passes the original path string; requests built from a Uri or a resource id pass
            // null here.
            mFileReady.onReady(file, mImgPath);
        }
    }

    ICache cache() {
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }
}
