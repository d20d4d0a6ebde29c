/*
 * Declares a bitmap-to-bitmap transform for a request, with a key naming it.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

public interface ITransformBitmap {

    String getKey(Request request);

    Bitmap transform(Request request, Bitmap srcBitmap);
}
