/*
 * Contract for turning a request's source bitmap into another Bitmap that is identified by a key
 * string.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

public interface ITransformBitmap {


    public Bitmap transform(Request request, Bitmap src);

    public String getKey(Request request);//实现对这个方法，来获取新的key
}
