/*
 * Builds ready-to-start view animations, and every method returns a new Animation for the caller
 * to apply. Vertical slides use absolute pixel offsets of one screen height from DensityUtils.
 * Horizontal slides use fractions of the view's own width. The right-side slides check
 * FunLanguageUtils.isLTR and mirror to the left in right-to-left layouts.
 */
package com.obterex.sdk.notice.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.account.utils.DensityUtils;

public class AnimationUtils {
    /***
     * 透明度动画
     */
    public static Animation setAlphaAnimation(float startAlpha, float endAlpha) {
        // Runs for 400 ms with the default interpolator; alpha goes from 0, transparent, to 1,
        // opaque, so (0f, 1f) fades a view in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(400);
        return alphaAnimation;
    }

    /***
     * 旋转动画
     */
    public static Animation setRotateAnimation() {
        // The pivots are 0.5 of the view's own size, so it spins about its centre at one turn per
        // 1000 ms. It repeats until the animation is cancelled or cleared.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    /**
     * 从上面移动到控件所在位置
     */
    public static Animation inFromTopAnimation(Context mContext) {
        // Y starts at minus the screen height, e.g. -1920 on a 1920 px tall screen, so the view
        // begins fully above the display and slides down in 500 ms.
        TranslateAnimation inFromTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, -DensityUtils.getScreenHeight(mContext), Animation.ABSOLUTE, 0.0f);
        // Fill-after keeps the final translation applied after the animation ends.
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.INFINITE);
        return inFromTop;
    }

    /**
     * 从当前位置往控件的顶部移动
     */
    public static Animation outToTopAnimation(Context context) {
        // The view ends one screen height above its position. With fill-after it stays drawn
        // off-screen until the animation is cleared, while its layout position is unchanged.
        TranslateAnimation outToTop = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context));
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.INFINITE);
        return outToTop;
    }

    /**
     * 从下面移动到控件所在位置
     */
    public static Animation inFromBottomAnimation(Context context) {
        // Starts one screen height below, e.g. +1920 px, and rises into place in 500 ms.
        TranslateAnimation inFromBottom = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, DensityUtils.getScreenHeight(context), Animation.ABSOLUTE, 0.0f);
        inFromBottom.setFillAfter(true);
        inFromBottom.setDuration(500);
        inFromBottom.setRepeatMode(Animation.RESTART);
        return inFromBottom;
    }

    /**
     * 从控件所在位置移动到控件的底部
     */
    public static Animation outToBottomAnimation(Context context) {
        // Slides down one screen height in 500 ms and stays below the screen because of
        // fill-after.
        TranslateAnimation outToBottom = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, DensityUtils.getScreenHeight(context));
        outToBottom.setFillAfter(true);
        outToBottom.setDuration(500);
        outToBottom.setRepeatMode(0);
        return outToBottom;
    }


    /**
     * 从它自身所在位置的左边（相对移动,移动本身宽度大小）移动到控件所在的位置
     */
    public static Animation inFromLeftAnimation() {
        // -1.0 is one view width, so a 300 px wide view starts 300 px to the left. The accelerate
        // interpolator makes it speed up as it arrives.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * 从控件所在位置移动到控件的左边（相对移动，移动本身宽度大小）
     *
     * @return Animation
     */
    public static Animation outToLeftAnimation() {
        // Runs for 1000 ms, twice as long as the matching entry, and has no fill-after, so the
        // view snaps back when it ends.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outToLeft.setDuration(1000);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    /**
     * 从它自身所在位置的右边（相对移动,移动本身宽度大小）移动到控件所在的位置
     */
    public static Animation inFromRightAnimation() {
        // In left-to-right layouts the view enters from one width to its right. The else branch
        // starts it one width to its left, so it always comes in from the layout's end side.
        if(FunLanguageUtils.isLTR()){
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }else{
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }
    }

    /**
     * 从控件所在位置移动到控件的右边（相对移动，移动本身宽度大小）
     *
     * @return Animation
     */
    public static Animation outToRightAnimation() {
        // Moves one width toward the end side, right (+1.0) or otherwise left (-1.0), over a
        // shorter 300 ms.
        if(FunLanguageUtils.isLTR()){
            Animation outToRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            outToRight.setDuration(300);
            outToRight.setInterpolator(new AccelerateInterpolator());
            return outToRight;
        }else{
            Animation outToRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            outToRight.setDuration(300);
            outToRight.setInterpolator(new AccelerateInterpolator());
            return outToRight;
        }
    }
}
