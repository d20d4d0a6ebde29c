/*
 * Turns an image Request into a bitmap, drawable, GIF movie or downloaded file and posts the
 * result to the target view on the UI thread. startWork handles as-file requests and memory-cache
 * hits directly and hands everything else to ImgLoader.startLoad, where handleDiffTypeImage
 * chooses the GIF or the still-image path. Still images try the memory cache, then the disk cache,
 * then a download for network sources or a local decode otherwise. Results pass through
 * loadSrcImageComplete (retry check, error fallback, transform, caching) into loadBitmapComplete.
 * A posted result is applied only if the view's tag is still the same Request object, and a set
 * mNeedRetry flag is cleared and restarts the request from startWork.
 */
package com.lorlabex.tools.imgloader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.interfaces.IWorker;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;
import com.lorlabex.tools.imgloader.widget.GifImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Worker implements IWorker {

    @Override
    public void startWork(final Request request) {
        if (request.isAsFile()) {
            ImgLoader.getDownloader().download(request, request.mSimpleTarget);
            return;
        }

        if (request.isUseRAMCache()) {
            Bitmap bitmap = request.cache().getFromMemoryCache(request.ramCacheKey());
            if (null != bitmap) {
                loadBitmapComplete(request, bitmap);
                return;
            }
        }
        
        ImgLoader.startLoad(new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable given to ImgLoader.startLoad, so decoding and disk
                // access below happen off the calling thread.
                handleDiffTypeImage(request);
            }
        });
    }

    private void handleDiffTypeImage(Request request) {
        // The GIF path needs all four conditions, and the ".gif" suffix check is case-sensitive; a
        // GIF aimed at a plain ImageView is decoded as a still image instead.
        if (request.isAsGif()
                && null != request.mImgPath
                && request.mImgPath.endsWith(".gif")
                && request.mTargetView instanceof GifImageView) {
            Movie movie = ((GifImageView) request.mTargetView).getMovieIfFromSrcPath(request.mImgPath);
            // If the view already holds a Movie for this path, nothing is loaded or posted, so the
            // view's tag is not cleared here.
            if (null == movie) {
                loadSrcGifOnThread(request);
            }
        } else {
            loadSrcImageOnThread(request);
        }
    }

    @Override
    public void loadSrcImageOnThread(final Request request) {
        // Checked again on the worker thread because another request may have filled this key
        // since startWork looked.
        if (request.isUseRAMCache()) {
            Bitmap bitmap = request.cache().getFromMemoryCache(request.ramCacheKey());
            if (null != bitmap) {
                loadBitmapComplete(request, bitmap);
                return;
            }
        }

        // Order for network sources: disk cache under sourceKey, then placeholder, then download;
        // a disk hit shows no placeholder.
        if (request.isFromNet(request.mImgPath)) {
            String key = request.sourceKey();
            Bitmap bitmap = request.cache().loadBitmapFromDisk(request, key);
            if (null != bitmap) {
                loadSrcImageComplete(request, bitmap);
                return;
            }

            // A placeholder is shown only when the image must still be downloaded and the path is
            // non-empty; local sources never get one.
            if (null != request.mPlaceholder && !TextUtils.isEmpty(request.mImgPath)) {
                String placeholderKey = request.placeholderKey();
                Bitmap placeholder = loadPlaceholder(request, placeholderKey);
                deliveryPlaceholderToUIThread(request, placeholder);
            }

            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {

                @Override
                public void onReady(File file, String errorKey) {
                    // A null file means the download failed; passing null lets
                    // loadSrcImageComplete fall back to mError. errorKey is not used.
                    if (null != file) {
                        loadSrcImageComplete(request, loadLocalFile(request, file.getPath()));
                    } else {
                        loadSrcImageComplete(request, null);
                    }
                }
            });

        } else {
            Bitmap bitmap = null;
            // A resource id takes precedence over mImgPath for local sources.
            if (null != request.mImgId) {
                bitmap = loadLocalId(request, request.mImgId);
            } else {
                bitmap = loadLocalResource(request, request.mImgPath);
            }

            loadSrcImageComplete(request, bitmap);
        }
    }

    @Override
    public void loadSrcImageComplete(Request request, Bitmap bitmap) {
        // Runs before anything is delivered: when a retry fires, this bitmap is discarded and the
        // request starts over.
        if (checkIsNeedRetry(request)) return;

        if (null == bitmap && request.isValidSource()) {
            if (KGLog.isLogI()) KGLog.i("[sdk-log]", "[Worker|loadSrcImageComplete]==> the original image could not be loaded: ", request);
        }

        // mError may be an Integer resource id, a File, or a String path; any other type fails the
        // String cast.
        if (null == bitmap && null != request.mError) {
            if (request.isFromId(request.mError)) {
                bitmap = loadLocalId(request, (Integer)request.mError);
            } else if (request.isFile(request.mError)) {
                bitmap = loadLocalFile(request, ((File)request.mError).getPath());
            } else {
                bitmap = loadLocalResource(request, (String)request.mError);
            }
        }

        // The transform also applies to the error bitmap, and the transformed bitmap is what gets
        // cached, which is why cache hits elsewhere go straight to loadBitmapComplete without
        // transforming.
        if (null != bitmap && null != request.mTransformBitmap) {
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }

        if (null != bitmap && request.isUseRAMCache()) {
            request.cache().addToMemoryCache(request.ramCacheKey(), bitmap);
        }

        loadBitmapComplete(request, bitmap);
    }

    @Override
    public void loadBitmapComplete(final Request request, Bitmap bitmap) {

        // A null bitmap still produces a post with a null drawable, so the view is cleared and its
        // tag reset rather than left waiting.
        if (request.isAsDrawable()) {
            Drawable drawable = null;
            if (null != bitmap) {
                if (null == request.mTransformDrawable) {
                    drawable = new BitmapDrawable(KGTools.getActivity().getResources(), bitmap);
                } else {
                    drawable = request.mTransformDrawable.transform(request, bitmap);
                }
            }
            // isClearTag is true for final results, so later posts for this request no longer
            // match the view's tag.
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true, request.autoMirrored));
        } else {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, true, request.autoMirrored));
        }
    }

    /**
     * load src gif
     *
     * for a net source, first judge the gif is exist on disk
     * yes, go parse gif and deliver to ui thread
     * no, go download and save to disk and parse
     * otherwise parse the local gif
     */
    private void loadSrcGifOnThread(final Request request) {
        // For network GIFs a disk file found under sourceKey is parsed directly; otherwise the
        // file is downloaded first.
        if (request.isFromNet(request.mImgPath)) {
            String key = request.sourceKey();
            File file = request.cache().findFileFromDisk(key);

            if (null != file) {
                loadSrcGifComplete(request, loadGifFromDisk(request, file));
                return;
            }

            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {

                @Override
                public void onReady(File file, String errorKey) {
                    // A failed download falls back to the still-image completion, so the error
                    // image arrives through UpdateViewRunnable, not the GIF runnable.
                    if (null == file) {
                        loadSrcImageComplete(request, null);
                        return;
                    }

                    loadSrcGifComplete(request, loadGifFromDisk(request, file));
                }
            });
        } else {
            loadSrcGifComplete(request, loadLocalGif(request));
        }
    }

    /**
     * gif load completed, when load gif is fail, use error to load image.
     */
    private void loadSrcGifComplete(Request request, Movie movie) {
        if (checkIsNeedRetry(request)) return;

        // Unlike the still-image path, the error bitmap is neither transformed nor cached, and it
        // is passed alongside the null movie.
        Bitmap errorBitmap = null;
        if (null == movie && null != request.mError) {
            if (request.isFromId(request.mError)) {
                errorBitmap = loadLocalId(request, (Integer)request.mError);
            } else if (request.isFile(request.mError)) {
                errorBitmap = loadLocalFile(request, ((File)request.mError).getPath());
            } else {
                errorBitmap = loadLocalResource(request, (String)request.mError);
            }
        }
        // The cast relies on handleDiffTypeImage entering the GIF path only for a GifImageView
        // target.
        ThreadUtil.runOnUI(new UpdateGifViewRunnable((GifImageView) request.mTargetView, movie, errorBitmap, request));
    }

    /**
     * only parse gif file from internet
     */
    private Movie loadGifFromDisk(Request request, File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            KGLog.w("[sdk-log]", "[Worker|loadGifFromDisk]==> open file failed from disk: " + file);
            return null;
        }

        // loadGifFromInputStream closes this stream whatever the outcome.
        return loadGifFromInputStream(request, is);
    }

    /**
     * parse gif from local
     */
    private Movie loadLocalGif(Request request) {
        InputStream is = null;

        // Only asset and file sources are handled; any other source, or an open failure, leaves
        // the stream null when it reaches the decoder.
        if (request.isFromAssets(request.mImgPath)) {
            String assetsName = request.toAssetsName(request.mImgPath);
            try {
                is = KGTools.getActivity().getAssets().open(assetsName, AssetManager.ACCESS_RANDOM);
            } catch (IOException e) {
                KGLog.w("[sdk-log]", "[Worker|loadLocalGif]==> open assets failed: " + request.mImgPath);
            }
        } else if (request.isFromFile(request.mImgPath)) {
            String path = request.toFileName(request.mImgPath);
            try {
                is = new FileInputStream(path);
            } catch (Exception e) {
                KGLog.w("[sdk-log]", "[Worker|loadLocalGif]==> open file failed: " + request.mImgPath);
            }
        }

        return loadGifFromInputStream(request, is);
    }

    /**
     * load bitmap from local resource
     */
    private Bitmap loadLocalResource(Request request, String srcImgPath) {
        if (request.isFromAssets(srcImgPath)) {
            String assetsName = request.toAssetsName(srcImgPath);
            return ImgLoader.getDecoder().decodeFromAssets(assetsName, request.mBitmapConfig, request.width, request.height);
        } else if (request.isFromFile(srcImgPath)) {
            // The extension is taken from the raw path, e.g. "file.mp4" gives "mp4", so its MIME
            // type is "video/mp4", which routes it to the video decoder.
            String extension = MimeTypeMap.getFileExtensionFromUrl(srcImgPath);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (isHasVideo(mimeType)) {
                // The video decoder receives the unconverted path, while still images go through
                // toFileName first.
                return ImgLoader.getDecoder().decodeVideoFromUri(srcImgPath);
            } else {
                String fileName = request.toFileName(srcImgPath);
                return loadLocalFile(request, fileName);
            }
        } else if (null != request.mImgUri) {
            String mimeType = KGTools.getAppContext().getContentResolver().getType(request.mImgUri);
            if (isHasVideo(mimeType)) {
                return ImgLoader.getDecoder().decodeVideoFromUri(request.mImgUri);
            } else {
                return ImgLoader.getDecoder().decodeFromUri(request.mImgUri, request.mBitmapConfig, request.width, request.height);
            }
        }

        return null;
    }

    public boolean isHasVideo(String mimeType) {
        // For example, "video/mp4" gives true, while "image/png" or a null type gives false.
        return null != mimeType && mimeType.startsWith("video");
    }

    /**
     * load bitmap from a local file path
     */
    private Bitmap loadLocalFile(Request request, String file) {
        // A null or empty path returns null without logging.
        if (TextUtils.isEmpty(file)) return null;

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(file);
            // Decodes through the file descriptor, with the requested config and size; the stream
            // is closed in finally only after decoding.
            bitmap = ImgLoader.getDecoder().decodeFD(fis.getFD(), request.mBitmapConfig, request.width, request.height);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadLocalFile]==> load file failed: " + request, e);
        } finally {
            KGTools.closeIO(fis);
        }

        return bitmap;
    }

    /**
     * load gif
     */
    private Movie loadGifFromInputStream(Request request, InputStream is) {
        try {
            // The stream is closed in finally on success, failure, or a null stream.
            return Movie.decodeStream(is);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadGifFromInputStream]==> load gif failed: " + request, e);
        } finally {
            KGTools.closeIO(is);
        }

        return null;
    }

    /**
     * load local image from resId
     */
    private Bitmap loadLocalId(Request request, Integer srcImgId) {
        return ImgLoader.getDecoder().decodeFromRes(srcImgId, request.mBitmapConfig, request.width, request.height);
    }

    private Bitmap loadPlaceholder(Request request, String placeholderKey) {
        // Placeholders are cached under placeholderKey, separate from the image key, so requests
        // sharing a placeholder reuse one bitmap. Any exception yields null, which is still
        // delivered as the placeholder.
        try {
            if (request.isUseRAMCache()) {
                Bitmap bitmap = request.cache().getFromMemoryCache(placeholderKey);
                if (null == bitmap) {
                    if (request.isFromId(request.mPlaceholder)) {
                        bitmap = loadLocalId(request, (Integer)request.mPlaceholder);
                    } else if (request.isFile(request.mPlaceholder)) {
                        bitmap = loadLocalFile(request, ((File)request.mPlaceholder).getPath());
                    } else {
                        bitmap = loadLocalResource(request, (String)request.mPlaceholder);
                    }

                    if (null != bitmap) {
                        request.cache().addToMemoryCache(placeholderKey, bitmap);
                    }
                }
                return bitmap;
            }

            if (request.isFromId(request.mPlaceholder)) {
                return loadLocalId(request, (Integer)request.mPlaceholder);
            } else if (request.isFile(request.mPlaceholder)) {
                return loadLocalFile(request, ((File)request.mPlaceholder).getPath());
            } else {
                return loadLocalResource(request, (String)request.mPlaceholder);
            }

        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadPlaceholder]==> load placeholder failed, placeholder: " + request.mPlaceholder, e);
            return null;
        }
    }

    private boolean checkIsNeedRetry(Request request) {
        // The flag is cleared before restarting so the next completion delivers normally; the
        // restart goes back through startWork, including its cache checks.
        if (request.mNeedRetry) {
            request.mNeedRetry = false;
            ImgLoader.getWorker().startWork(request);
            return true;
        }
        return false;
    }

    private void deliveryPlaceholderToUIThread(Request request, Bitmap placeholder) {
        // isClearTag is false, so the view keeps its tag and the final result posted later can
        // still match it.
        if (null == request.mTargetView) return;

        if (request.mTargetView instanceof ImageView) {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, placeholder, request, false, request.autoMirrored));
        } else {
            // Non-ImageView targets get a drawable because the runnable sets it as the view's
            // background.
            BitmapDrawable placeholderDrawable = new BitmapDrawable(request.mTargetView.getResources(), placeholder);
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, placeholderDrawable, request, false, request.autoMirrored));
        }
    }

    /**
     * update imageview or other view in main thread
     */
    private static class UpdateViewRunnable implements Runnable {
        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        /**
         * The Request the view's tag must equal, compared by reference, for this update to apply.
         */
        private final Request tag;
        private final boolean isBitmap;
        private final boolean isClearTag;
        private boolean autoMirrored;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag, boolean autoMirrored) {
            this.target = target;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = tag;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag, boolean autoMirrored) {

            this.target = target;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        @Override
        public void run() {
            // A view reused for another request carries a different tag, so a stale result is
            // dropped here.
            if (null == target || target.getTag() != tag) return;

            if (isClearTag) {
                target.setTag(null);
            }

            try {
                if (!isBitmap) {
                    if (null != drawable && autoMirrored) {
                        drawable.setAutoMirrored(true);
                    }

                    if (target instanceof ImageView) {
                        ((ImageView) target).setImageDrawable(drawable);
                    } else {
                        target.setBackground(drawable);
                    }
                } else {
                    // Bitmap mode casts the target to ImageView; a failure there is caught and
                    // logged below after the tag has already been cleared.
                    if (autoMirrored) {
                        BitmapDrawable d = new BitmapDrawable(KGTools.getActivity().getResources(), bitmap);
                        d.setAutoMirrored(true);
                        ((ImageView) target).setImageDrawable(d);
                    } else {
                        ((ImageView) target).setImageBitmap(bitmap);
                    }
                }

                // Logs when nothing was displayed even though the request had a valid source.
                if (null == bitmap && null == drawable && tag.isValidSource()) {
                    KGLog.w("[sdk-log]", "[Worker|NotFoundResource]==> " + this);
                }
            } catch (Exception e) {
                KGLog.e("[sdk-log]", "[Worker|UpdateViewRunnable]==> failed", e);
            }
        }

        @Override
        public String toString() {
            return "UpdateViewRunnable {" +
                    "bitmap=" + bitmap +
                    ", drawable=" + drawable +
                    ", tag=" + tag +
                    ", isBitmap=" + isBitmap +
                    ", isClearTag=" + isClearTag +
                    '}';
        }
    }

    /**
     * Posts the parsed movie, or the error bitmap when parsing failed, to a GifImageView, together
     * with the requested width and height.
     */
    private static class UpdateGifViewRunnable implements Runnable {
        private final GifImageView target;
        private final Movie movie;
        private final Bitmap error;
        private final Request tag;

        private UpdateGifViewRunnable(GifImageView target, Movie movie, Bitmap error, Request tag) {
            this.target = target;
            this.movie = movie;
            this.error = error;
            this.tag = tag;
        }

        @Override
        public void run() {
            // Clears the tag unconditionally, since a GIF result is always final and is never a
            // placeholder.
            if (null == target || target.getTag() != tag) return;

            target.setTag(null);
            target.setGifResource(movie, tag.mImgPath, error, tag.width, tag.height);
        }
    }
}
