/*
 * Contract for turning a request's source bitmap into a Drawable, with a key string and an
 * isCreateBitmap flag.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

public interface ITransformDrawable {
    public Drawable transform(Request request,Bitmap src);
    public String getKey(Request request);
    public boolean isCreateBitmap();
}
