/*
 * Declares a transform that turns a request's bitmap into a Drawable, with a key naming it.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.imgloader.Request;

public interface ITransformDrawable {

    String getKey(Request request);

    Drawable transform(Request request, Bitmap srcBitmap);
}
