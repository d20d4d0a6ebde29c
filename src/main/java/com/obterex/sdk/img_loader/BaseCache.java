/*
 * Combines a process-wide in-memory bitmap LRU cache with a per-instance disk cache, and
 * deduplicates downloads. Each network request registers under its URL. Only the first request for
 * a URL downloads into a disk-cache entry, while later ones wait in the same list.
 * dispenseDownloadResult then hands every waiting request the resulting file, or null, and clears
 * the entry. The disk cache is opened lazily through diskCache(), and subclasses supply its
 * directory and version.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.obterex.sdk.img_loader.interfaces.ICache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {
    /**
     * Static, so every BaseCache instance shares one memory cache; keys are URLs and sizes are
     * counted in kilobytes.
     */
    private static LruCache<String, Bitmap> sMemoryCache;
    private DiskLruCache mDiskCache;
    /**
     * Maps each URL whose download is in progress to the requests waiting for it, in arrival
     * order; it is only touched inside synchronized methods.
     */
    private LinkedHashMap<String, List<Request>> mCurrentNetTasks;

    static {
        // Capacity is one sixteenth of the maximum heap, in KB: a 256 MB heap gives 262144 / 8 / 2
        // = 16384 KB.
        final int memorySize = (int) ((Runtime.getRuntime().maxMemory() / 1024 / 8) / 2);
        sMemoryCache = new LruCache<String, Bitmap>(memorySize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Reported in KB to match the capacity unit; a 100x100 ARGB_8888 bitmap has
                // 400-byte rows, so 40000 / 1024 = 39.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            }
        };
    }

    /**
     * Opening the disk cache here calls the abstract initDiskCacheDir and getDiskCacheVersion
     * before any subclass constructor body runs, so implementations must not depend on the
     * subclass's own instance fields.
     */
    protected BaseCache() {
        diskCache();
    }

    /**
     * Opens the disk cache on first use, and again on a later use while opening fails (before the
     * app's context is set, for example); until then the disk methods return null.
     */
    private synchronized DiskLruCache diskCache() {
        if (mDiskCache == null) {
            try {
                File cacheDir = initDiskCacheDir();
                // Long.MAX_VALUE means the disk cache never evicts by size.
                mDiskCache = DiskLruCache.open(cacheDir, getDiskCacheVersion(), Long.MAX_VALUE);
            } catch (Exception e) {
                FunLog.e("[BaseCache] create disk cache failed", e);
            }
        }
        return mDiskCache;
    }

    @Override
    public File getFileFromDisk(String url) {
        try {
            if (diskCache() == null) {
                FunLog.w("[BaseCache|getFileFromDisk] mDiskCache is null");
                return null;
            }
            return mDiskCache.getFile(url);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void getFileFromNet(String url, Request request) {
        // A URL that is already downloading just gains this request in its queue, and the running
        // download will deliver the file to it.
        if (!checkIsNewTaskAndAddToList(request, url)) {
            return;
        }

        File resultFile = null;
        try {
            // A null cache or a failed edit ends in the catch; the queued requests for this URL
            // then get no file.
            DiskLruCache.Editor editor = diskCache().edit(url);
            if (editor == null) {
                FunLog.d("[BaseCache|getFileFromNet] read disk cache failed: {0}", request.mImgPath);
                resultFile = null;
            } else {
                OutputStream out = editor.newOutputStream();
                if (ImgLoader.download(request.mImgPath, out)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                // The output file is read after commit or abort; after an abort there is none, so
                // the waiting requests get null.
                mDiskCache.flush();
                resultFile = editor.getOutputFile();
            }
        } catch (Throwable e) {
            FunLog.w("[BaseCache|getFileFromNet] {0}", request, e);
        }
        // Reached after both success and caught failures, so the URL's entry is removed and its
        // waiting requests are called back even when the download failed.
        dispenseDownloadResult(url, resultFile);
    }

    /**
     * Returns true only for the first request of a URL, which then owns the download; the map is
     * created on first use.
     */
    private synchronized boolean checkIsNewTaskAndAddToList(Request request, String url) {
        if (mCurrentNetTasks == null) {
            mCurrentNetTasks = new LinkedHashMap<>();
        }

        List<Request> reqList = mCurrentNetTasks.get(url);
        boolean fistTask = false;
        if (reqList == null) {
            reqList = new ArrayList<>();
            reqList.add(request);
            mCurrentNetTasks.put(url, reqList);
            fistTask = true;
        } else {
            reqList.add(request);
        }

        return fistTask;
    }

    private synchronized void dispenseDownloadResult(String url, File resultFile) {
        if (mCurrentNetTasks == null) {
            return;
        }

        // Removing the entry before the callbacks means a later request for the same URL starts a
        // fresh download instead of joining this finished one.
        List<Request> reqList = mCurrentNetTasks.remove(url);
        if (reqList == null || reqList.isEmpty()) {
            FunLog.w("[BaseCache|dispenseDownloadResult] not found task queue: {0}", url);
            return;
        }

        for (Request req : reqList) {
            req.downloadComplete(resultFile);
        }
    }

    @Override
    public Bitmap getBitmapFromDist(String url, Request req) {
        if (diskCache() == null) {
            FunLog.w("[BaseCache|getBitmapFromDist] mDiskCache is null");
            return null;
        }

        try {
            File decodeFile = mDiskCache.getFile(url);
            // A null file is treated as a cache miss.
            if (decodeFile == null) {
                return null;
            }

            FileInputStream in = new FileInputStream(decodeFile);
            FileDescriptor fd = in.getFD();
            // Decodes sampled down toward the request's width and height, in its bitmap config.
            Bitmap result = FPDecoder.decodeFD(fd, req.mBitmapConfig, req.mWidth, req.mHeight);
            FunIOUtil.close(in);

            return result;
        } catch (Exception e) {
            FunLog.w("[BaseCache|loadBitmapFromDisk] decode failed: {0}", req, e);
        }

        return null;
    }

    @Override
    public void addToMemoryCache(String url, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(url)) {
            return;
        }

        // An existing live bitmap for the URL is kept rather than replaced.
        if (getBitmapFromMemory(url) == null) {
            sMemoryCache.put(url, bitmap);
        }
    }

    @Override
    public Bitmap getBitmapFromMemory(String url) {
        if (TextUtils.isEmpty(url)) return null;

        Bitmap bitmap = sMemoryCache.get(url);
        // A recycled bitmap can no longer be drawn, so its entry is dropped and the lookup reports
        // a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            removeFromMemory(url);
            return null;
        }

        return bitmap;
    }

    @Override
    public Bitmap removeFromMemory(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return sMemoryCache.remove(url);
    }

    @Override
    public void clearAllMemory() {
        sMemoryCache.evictAll();
    }

    @Override
    public File getDiskCacheDir() {
        if (diskCache() == null) {
            return null;
        }

        return mDiskCache.getDirectory();
    }

    public abstract File initDiskCacheDir();

    public abstract String getDiskCacheVersion();
}
