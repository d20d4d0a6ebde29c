/*
 * Declares the image cache contract: a string-keyed bitmap store in memory, disk lookups that
 * return a Bitmap or a File, a network fetch keyed the same way, and the disk cache directory.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

public interface ICache {
    void addToMemoryCache(String key, Bitmap bitmap);

    Bitmap getBitmapFromMemory(String key);

    Bitmap removeFromMemory(String key);

    void clearAllMemory();

    Bitmap getBitmapFromDist(String key, Request request);

    File getFileFromDisk(String key);

    void getFileFromNet(String key, Request request);

    File getDiskCacheDir();
}
