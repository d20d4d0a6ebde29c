package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.BaseCache;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;

import java.io.File;

/**
 * The gift store's image loader: the tools loader with a disk cache of its own, into which the
 * resource zips are unpacked, each image under the md5 of its name.
 */
public final class GiftImgLoader {

    private static final String CACHE_DIR = "kg-gift-store-image";

    /**
     * setCachePath changes this directory, and GiftCache reads it when it opens its disk cache.
     */
    private static String sCacheDir = CACHE_DIR;
    private static BaseCache sCache;

    public static Request load(String imgPath) {
        return ImgLoader.load(imgPath).setDiskCache(cache());
    }

    public static ICache getCache() {
        return cache();
    }

    public static IDecoder getDecoder() {
        return ImgLoader.getDecoder();
    }

    /**
     * Each image CDN gets a cache directory of its own, so images of another CDN are not mixed in.
     */
    public static synchronized void setCachePath(String cdnPath4Img) {
        // An empty CDN path keeps the base directory. Any other path gets the subdirectory named
        // by its md5.
        sCacheDir = TextUtils.isEmpty(cdnPath4Img) ? CACHE_DIR : CACHE_DIR + "/" + KGTools.md5(cdnPath4Img);
        // A new cache object is made, so the following loads use the new directory.
        sCache = new GiftCache();
    }

    /**
     * The cache is made lazily on first use. The lock is shared with setCachePath.
     */
    private static synchronized BaseCache cache() {
        if (sCache == null) {
            sCache = new GiftCache();
        }
        return sCache;
    }

    private static final class GiftCache extends BaseCache {
        @Override
        public DiskLruCache initDiskCache() throws Exception {
            // Long.MAX_VALUE is given as the size limit.
            return DiskLruCache.open(FileUtil.getAppCacheDir(KGTools.getActivity(), sCacheDir), "1.1.0", Long.MAX_VALUE);
        }

        /** An unzipped resource is the file named by the key (the md5 of its name), else a download. */
        @Override
        public File findFileFromDisk(String key) {
            File dir = getDiskCacheDir();
            File unzipped = dir == null ? null : new File(dir, key);
            // An unzipped file stored directly under the key wins over a downloaded one.
            return unzipped != null && unzipped.isFile() ? unzipped : super.findFileFromDisk(key);
        }
    }
}
