/*
 * Declares decoding of bitmaps from a file descriptor, resource id, asset name or URI, each given
 * a pixel config and target size, plus bitmap extraction from video URIs and nine-patch drawable
 * building.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileDescriptor;

public interface IDecoder {

    Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int reqWidth, int reqHeight);

    Bitmap decodeFromRes(int res, Bitmap.Config config, int width, int height);

    Bitmap decodeFromAssets(String assets, Bitmap.Config config, int width, int height);

    Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int width, int height);

    Bitmap decodeVideoFromUri(Uri uri);

    Bitmap decodeVideoFromUri(String uri);

    /**
     * divX and divY hold the stretchable x and y ranges; TransformTo9Patch passes null for
     * content.
     */
    Drawable to9Patch(Resources resources, Bitmap bitmap, int[] divX, int[] divY, Rect content);
}
