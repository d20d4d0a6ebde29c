package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns an image key from the server into a path the image loader reads: the file unzipped from a
 * resource package when there is one, otherwise the key's address on the image CDN. Answers are
 * kept until clearCache.
 */
public final class ImgToUrl {

    private static final Map<String, String> URLS = new ConcurrentHashMap<>();

    public static String keyToUrl(String key) {
        // Full URLs, asset paths and empty keys pass through unchanged and are never cached.
        if (TextUtils.isEmpty(key) || key.startsWith("http") || key.startsWith("android_asset://")) {
            return key;
        }
        String url = URLS.get(key);
        if (url == null) {
            File file = GiftImgLoader.getCache().findFileFromDisk(KGTools.md5(key));
            String cdn = KGGiftStore.get().getConfig().getCdnPath4Img();
            // With no file and no CDN, the result is the bare key.
            url = file != null && file.exists() ? file.getPath() : (cdn == null ? "" : cdn) + key;
            // The answer stays even if the file arrives later. clearCache makes the next call look
            // again.
            URLS.put(key, url);
        }
        return url;
    }

    public static void clearCache() {
        URLS.clear();
    }
}
