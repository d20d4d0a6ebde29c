/*
 * Base class for bitmap transforms: subclasses write transform, and all of them share one fixed
 * key unless they override getKey.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;

public abstract class TransformBitmap implements ITransformBitmap {

    @Override
    public String getKey(Request request) {
        return "transform2bitmap";
    }

    @Override
    public abstract Bitmap transform(Request request, Bitmap srcBitmap);
}
