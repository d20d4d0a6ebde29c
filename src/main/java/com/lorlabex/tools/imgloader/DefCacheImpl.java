/*
 * Supplies BaseCache with its disk cache: a DiskLruCache opened in the app cache subdirectory
 * kg-tools-image, tagged with version 1.1.0, with Long.MAX_VALUE as its size limit.
 */
package com.lorlabex.tools.imgloader;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;

import java.io.File;

public final class DefCacheImpl extends BaseCache {
    @Override
    public DiskLruCache initDiskCache() throws Exception {
        File file = FileUtil.getAppCacheDir(KGTools.getActivity(), "kg-tools-image");
        String version = "1.1.0";
        long maxSize = Long.MAX_VALUE;
        return DiskLruCache.open(file, version, maxSize);
    }
}
