package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A memory cache shared by all caches, and a disk cache of downloaded images that each subclass
 * places with initDiskCache. The disk cache is opened on first use, so a cache created before the
 * app's context is set still works once it is.
 */
public abstract class BaseCache implements ICache {

    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The size is counted in KB to match the budget's unit.
                    return value.getByteCount() / 1024;
                }
            };

    private DiskLruCache mDiskCache;
    private final Map<String, List<Request>> mNetTasks = new HashMap<>();

    public abstract DiskLruCache initDiskCache() throws Exception;

    /**
     * Synchronized so only one thread opens the cache. After a failure the field stays null, and
     * the next call tries again.
     */
    private synchronized DiskLruCache diskCache() {
        if (mDiskCache == null) {
            try {
                mDiskCache = initDiskCache();
            } catch (Exception e) {
                KGLog.w("[sdk-log]", "[BaseCache|diskCache] open disk cache failed", e);
            }
        }
        return mDiskCache;
    }

    @Override
    public File findFileFromDisk(String url) {
        DiskLruCache cache = diskCache();
        return cache == null ? null : cache.getFile(url);
    }

    /**
     * Downloads the url into the disk cache. Requests for a url already downloading wait for that
     * download; each gets the file, or null when it failed.
     */
    @Override
    public void loadFileFromNet(Request request, String url) {
        synchronized (mNetTasks) {
            List<Request> waiting = mNetTasks.get(url);
            // A repeat request for a url that is downloading joins its list and returns at once.
            // Only the first caller downloads.
            if (waiting != null) {
                waiting.add(request);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(request);
            mNetTasks.put(url, waiting);
        }

        File file = null;
        // When no disk cache opens, file stays null and every waiting request gets null.
        DiskLruCache cache = diskCache();
        if (cache != null) {
            try {
                DiskLruCache.Editor editor = cache.edit(url);
                if (com.obterex.sdk.img_loader.ImgLoader.download(request.mImgPath, editor.newOutputStream())) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                cache.flush();
                // After an abort this is whatever entry an earlier download left, or null.
                file = editor.getOutputFile();
            } catch (IOException e) {
                KGLog.w("[sdk-log]", "[BaseCache|loadFileFromNet] " + url, e);
            }
        }

        List<Request> done;
        synchronized (mNetTasks) {
            // The list is removed under the lock before the callbacks, so a request that arrives
            // after this starts a fresh download.
            done = mNetTasks.remove(url);
        }
        for (Request req : done) {
            OnDownloadComplete callback = req.downloadCompleteCallback();
            if (callback != null) {
                callback.complete(req, file);
            }
        }
    }

    @Override
    public Bitmap loadBitmapFromDisk(Request request, String path) {
        File file = findFileFromDisk(path);
        if (file == null) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return ImgLoader.getDecoder().decodeFD(in.getFD(), request.mBitmapConfig, request.width, request.height);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk] decode failed: " + path, e);
            return null;
        }
    }

    @Override
    public Bitmap getFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = sMemoryCache.get(key);
        // A recycled bitmap is dropped and reported as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            sMemoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public Bitmap removeFromMemoryCache(String key) {
        return TextUtils.isEmpty(key) ? null : sMemoryCache.remove(key);
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        // A live entry for the key is kept. A recycled one is removed by getFromMemoryCache first,
        // so the new bitmap replaces it.
        if (bitmap != null && !TextUtils.isEmpty(key) && getFromMemoryCache(key) == null) {
            sMemoryCache.put(key, bitmap);
        }
    }

    @Override
    public void clearAllMemoryCache() {
        // This clears the shared static cache, so every cache loses its bitmaps.
        sMemoryCache.evictAll();
    }

    @Override
    public File getDiskCacheDir() {
        DiskLruCache cache = diskCache();
        return cache == null ? null : cache.getDirectory();
    }
}
