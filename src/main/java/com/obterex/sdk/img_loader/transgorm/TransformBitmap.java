/*
 * Base for bitmap transforms: subclasses write only transform, and all of them share the fixed key
 * "transform2bitmap" unless they override getKey.
 */
package com.obterex.sdk.img_loader.transgorm;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;

public abstract class TransformBitmap implements ITransformBitmap {
    @Override
    public String getKey(Request request) {
        return "transform2bitmap";
    }
    @Override
    public abstract Bitmap transform(Request request,Bitmap src);
}
