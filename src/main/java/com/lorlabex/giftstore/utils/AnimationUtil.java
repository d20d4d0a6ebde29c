/*
 * Holds two view helpers: one sets a slide-and-fade entry animation on a container's children, and
 * one resizes a bitmap to exact pixel sizes.
 */
package com.lorlabex.giftstore.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    public static void setBelowAnimation(ViewGroup group) {
        // Y moves from one child height below its slot (1.0 relative to self) up to 0, with no
        // horizontal movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(200);
        LayoutAnimationController controller = new LayoutAnimationController(set);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Delay is a fraction of the 200 ms duration, so each child starts 0.2 × 200 = 40 ms after
        // the previous one, in order.
        controller.setDelay(0.2f);
        group.setLayoutAnimation(controller);
    }

    public static Bitmap changeBitmapSize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //先算出缩放的比率
        float scaleW = (float) newWidth / width;
        float scaleH = (float) newHeight / height;
        Matrix m = new Matrix();
        //缩放变换，比例为scaleW,scaleH
        m.postScale(scaleW, scaleH);
        // Returns a new filtered bitmap and leaves the source bitmap untouched.
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return newbmp;
    }

}
