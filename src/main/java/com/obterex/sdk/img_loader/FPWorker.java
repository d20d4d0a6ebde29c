/*
 * Turns a Request into a bitmap and shows it on the request's target view. startWork runs on the
 * caller's thread and either hands file-only requests to the downloader or tries the memory cache;
 * on a miss it queues loadImage on the load limiter. loadImage tries memory again, then for
 * network paths tries the disk cache and otherwise shows a placeholder and downloads. Other
 * sources are decoded from a resource id, an asset, a file or a content Uri. loadImageComplete
 * applies the bitmap transform and caches the result, then updateUI builds what to show and posts
 * an UpdateViewRunnable, which only touches a view whose tag is still this request.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.img_loader.interfaces.IWorker;

import java.io.File;
import java.io.FileInputStream;

// 运行器
class FPWorker implements IWorker
{
    @Override
    public void startWork(@NonNull Request request)
    {
        // File-only requests never decode or touch a view; the downloader stores the file and
        // reports it through the request.
        if (request.isAsFile()) {   // 将图片下载到文件系统中，不设置视图
            ImgLoader.downloaderImpl().download(request);
            return;
        }

        // A memory hit is posted to the UI here, so no load task is queued for it.
        if (this.fromMemoryCacheLoadSuccess(request)) {     // 从缓存中成功获取到图片并显示到视图
            return;
        }

        ImgLoader.startLoadImage(() -> this.loadImage(request));
    }

    @Override
    public void loadImage(@NonNull Request request)
    {
        // The cache is checked again because another task may have cached the same key while this
        // one waited in the limiter queue.
        if (this.fromMemoryCacheLoadSuccess(request)) {     // 先检查内存中有没有图片
            return;
        }

        if (request.isFromNet(request.mImgPath)) {           // 从网络加载图片
            final String path = request.sourceKey();
            // 先从磁盘加载图片
            final Bitmap bitmap = request.cache().getBitmapFromDist(path, request);
            if (bitmap != null) {   // 从磁盘加载到图片
                // 完成后续操作·图片添加到内存缓存中，设置到视图
                this.loadImageComplete(request, bitmap);
                return;
            }

            // 设置占位图，防止未加载到图片时视图显示出错
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) { // 设置占位图
                final Bitmap pb = this.loadPlaceholder(request, request.placeholderKey());
                this.deliveryPlaceholderToUIThread(request, pb);
            }

            // 从网络下载文件并保存为本地文件，然后重新加载，返回
            ImgLoader.downloaderImpl().download(request, (req, file) ->
                    FPWorker.this.loadImageComplete(req, FPWorker.this.loadLocalFile(req, file)));
            return;
        }

        final Bitmap bitmap;
        // A resource id takes precedence over mImgPath; everything else goes through
        // loadLocalResource, which may return null.
        if (request.mImgId != null) {           // 加载资源文件中的图片
            bitmap = this.loadLocalId(request, request.mImgId);
        } else {
            bitmap = this.loadLocalResource(request, request.mImgPath);
        }
        this.loadImageComplete(request, bitmap);
    }

    @Override
    public void loadImageComplete(@NonNull Request request, Bitmap bitmap)
    {
        // The transform runs before caching, so the memory cache holds the transformed bitmap and
        // later memory hits skip the transform.
        if (bitmap != null && request.mTransformBitmap != null) {
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }

        // 将图片加入到内存缓存
        if (bitmap != null && request.isUseMemoryCache()) {
            request.cache().addToMemoryCache(request.memoryCacheKey(), bitmap);
        }

        // 显示到视图上
        this.updateUI(request, bitmap);
    }

    @Override
    public void updateUI(Request request, Bitmap bitmap)
    {
        // 创建 drawable
        Drawable drawable = null;
        // A bitmap is recycled only when it is not kept in the memory cache, because a cached
        // bitmap is shared with later requests.
        if (bitmap != null && request.mTransformDrawable != null) {
            drawable = request.mTransformDrawable.transform(request, bitmap);
            // Drawable 设置成功，且需要新建 bitmap, 并且当前 bitmap 都不再保存在内存内，则回收 Bitmap，节约内存
            if (drawable != null && request.mTransformDrawable.isCreateBitmap()
                    && !bitmap.isRecycled() && !request.isUseMemoryCache()) {
                bitmap.recycle();
            }
        }

        if (drawable == null) {
            // 设置出错的图片
            if (bitmap == null && request.mError != null) {
                if (request.isFromId(request.mError)) {
                    bitmap = this.loadLocalId(request, (Integer) request.mError);
                } else if (request.isFile(request.mError)) {
                    bitmap = this.loadLocalFile(request, ((File) request.mError).getPath());
                } else {
                    bitmap = this.loadLocalResource(request, (String) request.mError);
                }
            }

            final Bitmap finalBitmap = bitmap;
            if (request.isAsDrawable()) {
                // A null bitmap here gives a null drawable, which clears the view's image or
                // background. For example, a failed download with no error image set ends with an
                // empty view.
                final Drawable fd = finalBitmap == null ? drawable : new BitmapDrawable(FunSdk.getActivity().getResources(), finalBitmap);
                // 设置图片完成，如果使用自定义动画，不会进行动画效果
                ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, fd, request, true));
            } else {
                // This bitmap form is set with setImageBitmap only when the request is not
                // as-drawable, and run() then casts the target to ImageView.
                ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, finalBitmap, request, true));
            }
        } else {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true));
        }
    }

    // 从内存缓存中加载图片
    private boolean fromMemoryCacheLoadSuccess(Request request)
    {
        // 先从内存中加载
        if (request.isUseMemoryCache()) {
            // 查找到了直接返回
            final Bitmap otb = request.cache().getBitmapFromMemory(request.memoryCacheKey());
            if (otb != null) {
                this.updateUI(request, otb);
                return true;
            }
        }
        return false;
    }

    // 从资源中导入图片
    @Nullable
    private Bitmap loadLocalResource(@NonNull Request request, String url)
    {
        // The order of checks is asset path, then file path, then the request's content Uri; null
        // means no source matched.
        if (request.isFromAssets(url)) {        // 从 asset 资源中获取
            return FPDecoder.decodeFromAssets(request.toAssetsName(url),
                    request.mBitmapConfig, request.mWidth, request.mHeight);
        }

        if (request.isFromFile(url)) {          // 从文件中加载
            // For a path ending in "clip.mp4", the extension "mp4" maps to the MIME type
            // "video/mp4", so a video frame is decoded instead of an image.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (isHasVideo(mimeType)) {
                return FPDecoder.decodeVideoFromUri(url);
            }

            // toFileName turns the request path into a filesystem path before the file is read.
            return this.loadLocalFile(request, request.toFileName(url));
        }

        // 从 Uri 中加载
        if (request.mImgUri != null) {
            // The content resolver's MIME type decides between video and image decoding, the same
            // way the file branch does.
            String pathString = FunSdk.getAppContext().getContentResolver().getType(request.mImgUri);
            if (isHasVideo(pathString)) {
                return FPDecoder.decodeVideoFromUri(request.mImgUri);
            }
            return FPDecoder.decodeFromUri(request.mImgUri, request.mBitmapConfig, request.mWidth, request.mHeight);
        }

        return null;
    }

    //判断是否为视频类型
    public boolean isHasVideo(String pathString) {

        // It is true for "video/mp4", false for "image/png" and false for a null type, such as an
        // unknown extension.
        return pathString != null && pathString.startsWith("video");

    }
    // 从本地文件中导入图片
    private Bitmap loadLocalFile(@NonNull Request request, File file)
    {
        // A null File gives null, which lets the download callback pass a missing file straight
        // through.
        if (file == null) {
            return null;
        }
        return this.loadLocalFile(request, file.getPath());
    }

    // 从本地文件中导入图片
    private Bitmap loadLocalFile(@NonNull Request request, String path)
    {
        // An empty path gives null without opening anything. Open or decode failures are logged
        // and also give null, and the stream is closed in every case.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // The bitmap is decoded from the file descriptor with the request's config and target
            // size.
            bitmap = FPDecoder.decodeFD(fis.getFD(), request.mBitmapConfig, request.mWidth, request.mHeight);
        } catch (Exception e) {
            FunLog.w("[FPWorker|loadLocalFile] load file failed: {0}", request, e);
        } finally {
            FunIOUtil.close(fis);
        }
        return bitmap;
    }

    // 从资源文件中导入图片
    @Nullable
    private Bitmap loadLocalId(@NonNull Request request, Integer resId)
    {
        return FPDecoder.decodeFromRes(resId, request.mBitmapConfig, request.mWidth, request.mHeight);
    }

    // 加载备用图片
    private Bitmap loadPlaceholder(@NonNull Request request, @NonNull String key)
    {
        // A placeholder can come from the memory cache under placeholderKey; a loaded placeholder
        // is stored under that key so other requests reuse it. Any failure, including a cast of an
        // unexpected placeholder type, is logged and returns null.
        Bitmap ph = null;

        try {
            if (request.isUseMemoryCache()) {
                ph = request.cache().getBitmapFromMemory(key);
                if (ph == null) {   // 内存中无, 从资源中引入
                    if (request.isFromId(request.mPlaceholder)) {
                        ph = this.loadLocalId(request, (Integer) request.mPlaceholder);
                    } else {
                        ph = this.loadLocalResource(request, (String) request.mPlaceholder);
                    }
                    // 添加内存缓存
                    if (ph != null) {
                        request.cache().addToMemoryCache(key, ph);
                    }
                }
            } else {    // 不使用内存缓存
                if (request.isFromId(request.mPlaceholder)) {
                    ph = this.loadLocalId(request, (Integer) request.mPlaceholder);
                } else if (request.isFile(request.mPlaceholder)) {
                    ph = this.loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                }
                else {
                    ph = this.loadLocalResource(request, (String) request.mPlaceholder);
                }
            }
        } catch (Exception e) {
            FunLog.w("[FPWorker|loadPlaceholder] load placeholder failed, placeholder: {0}", request.mPlaceholder, e);
        }

        return ph;
    }

    // 切换到 UI 线程显示占位图片
    private void deliveryPlaceholderToUIThread(@NonNull Request request, Bitmap bitmap)
    {
        // Without a target view there is nothing to update, so the decoded placeholder is dropped.
        if (request.mTargetView == null) {
            return;
        }

        // ImageViews get the placeholder as a bitmap; other views get it wrapped in a
        // BitmapDrawable that uses the view's own resources.
        if (request.mTargetView instanceof ImageView) { // 是支持显示图片的视图
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, false));
        } else {
            Drawable db = new BitmapDrawable(request.mTargetView.getResources(), bitmap);
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, db, request, false));
        }
    }

    // UI 线程中实时设置新的图片（主线程中运行）
    private static class UpdateViewRunnable implements Runnable
    {
        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        private final Request tag;
        private final boolean isBitmap;              // 是否是 bitmap
        /**
         * It is true for a final image and false for placeholders, so the tag stays set until the
         * last result for the request arrives.
         */
        private final boolean isClearTag;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag)
        {
            this.target = target;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = tag;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag)
        {
            this.target = target;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
        }

        // 运行
        @Override
        public void run()
        {
            // view 对应的 tag 不再一致，说明当前 view 正在执行另外一次加载，直接停止当前过程
            if (this.target == null || this.target.getTag() != this.tag) {
                return;
            }

            // The tag is compared by identity with the request, so a view reused for a newer
            // request ignores older results. Clearing the tag after the final image stops any
            // later runnable for this request from landing.
            if (this.isClearTag) {
                this.target.setTag(null);
            }
            try {
                // The branch follows the request's as-drawable flag rather than which constructor
                // built this runnable.
                if (this.tag.isAsDrawable()) {          // 设置 drawable
                    if (this.drawable != null && this.tag.mAutoMirrored) {
                        this.drawable.setAutoMirrored(true);
                    }
                    if (this.target instanceof ImageView) {
                        ((ImageView)this.target).setImageDrawable(drawable);
                    } else {
                        this.target.setBackground(this.drawable);
                    }
                } else {        // 设置 bitmap
                    ((ImageView)this.target).setImageBitmap(this.bitmap);
                }
            } catch (Exception e) {
                // Any exception from setting the view is logged and swallowed so the UI thread
                // keeps running.
                FunLog.e("[FPWorker|UpdateViewRunnable] failed", e);
            }
        }

        @Override
        public String toString()
        {
            return "UpdateViewRunnable{" +
                    "target=" + target +
                    ", bitmap=" + bitmap +
                    ", drawable=" + drawable +
                    ", isBitmap=" + isBitmap +
                    ", isClearTag=" + isClearTag +
                    '}';
        }
    }
}
