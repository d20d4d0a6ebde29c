/*
 * Declares a two-level image cache: files on disk found by URL or fetched from the network, and
 * bitmaps held in memory under string keys.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

public interface ICache {

    File findFileFromDisk(String url);

    void loadFileFromNet(Request request, String url);

    Bitmap loadBitmapFromDisk(Request request, String path);

    Bitmap getFromMemoryCache(String key);

    Bitmap removeFromMemoryCache(String key);

    void addToMemoryCache(String key, Bitmap bitmap);

    void clearAllMemoryCache();

    File getDiskCacheDir();
}
