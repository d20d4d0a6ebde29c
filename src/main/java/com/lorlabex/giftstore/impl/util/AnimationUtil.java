/*
 * Provides two stateless static helpers: one installs a slide-up-and-fade-in layout animation on a
 * container so its children appear one after another, and the other returns a copy of a bitmap
 * scaled to exact pixel dimensions.
 */
package com.lorlabex.giftstore.impl.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

   /**
    * @param parents   父控件
    */
    public static void setBelowAnimation(ViewGroup parents) {
        // animationSet
        AnimationSet animationSet = new AnimationSet(true);

        //位移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        //透明动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        //添加动画
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // The duration is set on the whole set, so the slide and the fade both run for 200 ms
        // together.
        animationSet.setDuration(200);

        //动画控制
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet);

        //控制的方式：一个一个控制
        layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation duration, so each later child starts 0.2 × 200
        // ms = 40 ms after the previous one, in child index order.
        layoutAnimationController.setDelay(0.2F);

        parents.setLayoutAnimation(layoutAnimationController);
    }

    public static Bitmap changeBitmapSize(final Bitmap bitmap, final int newWidth, final int newHeight) {
        // 记录src的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Each scale factor is target over source for its own axis, so resizing 200x100 to 100x100
        // gives 0.5 and 1.0 and can distort the aspect ratio.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }
}
