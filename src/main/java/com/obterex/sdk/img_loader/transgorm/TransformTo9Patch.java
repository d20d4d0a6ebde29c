/*
 * Scales a source bitmap by a fixed factor and wraps the result as a nine-patch Drawable whose
 * only stretchable region is the middle pixel row and column. The scale is part of the key, so
 * different factors give different keys. isCreateBitmap describes only the most recent transform
 * call, so it has meaning only after transform and is shared if one instance serves several
 * requests.
 */
package com.obterex.sdk.img_loader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.img_loader.FPDecoder;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class TransformTo9Patch implements ITransformDrawable {

    private final float mScale;
    private boolean mIsCreateBitmap ;
    public TransformTo9Patch(float scale) {
        mScale = scale;
    }

    @Override
    public Drawable transform(Request request,Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // Bitmap.createBitmap can hand back src itself when the matrix changes nothing (for
        // example, scale 1.0), so the flag records whether a separate bitmap now exists.
        if (src != bitmap){
            mIsCreateBitmap = true;
        }else {
            mIsCreateBitmap = false;

        }
        int[] xDivs = getDivX(bitmap.getWidth());
        int[] yDivs = getDivY(bitmap.getHeight());
        return FPDecoder.to9Patch(FunSdk.getActivity().getResources(), bitmap, xDivs, yDivs, null);
    }

    @Override
    public String getKey(Request request) {
        return "transform2drawable&scale=" + mScale;
    }

    @Override
    public boolean isCreateBitmap() {
        return mIsCreateBitmap;
    }

    public int[] getDivX(int length) {
        // For width 9 this gives {4, 5}, which makes pixel column 4 the stretch region; for width
        // 1 it gives {0, 1}.
        return new int[]{length / 2, length / 2 + 1};
    }

    public int[] getDivY(int length) {
        return new int[]{length / 2, length / 2 + 1};
    }

}
