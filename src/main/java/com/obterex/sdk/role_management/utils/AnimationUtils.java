/*
 * Static factories for the view animations used by the role screens. Each call builds a new
 * Animation with its duration and interpolator already set, and the caller starts it on a view.
 * The two right-side slides read the layout direction when called, so in right-to-left languages
 * they mirror to the opposite side.
 */
package com.obterex.sdk.role_management.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.milavia.sdk.base.utils.FunLanguageUtils;

public class AnimationUtils {
    /**
     * Fades from alpha a to alpha b over 400 ms with the default interpolator, so
     * setAlphaAnimation(0f, 1f) fades a view in.
     */
    public static Animation setAlphaAnimation(float a,float b){
        Animation animation = new AlphaAnimation(a,b);
        animation.setDuration(400);
        return animation;
    }

    public static Animation setRotateAnimation(){
        // Type 1 is Animation.RELATIVE_TO_SELF, so both 0.5F pivots put the axis at the view's own
        // centre and it spins in place, one full turn every 1000 ms.
        Animation rotateAnimation = new RotateAnimation(0,360,1,0.5F,1,0.5F);
        rotateAnimation.setDuration(1000);
        LinearInterpolator linearInterpolator = new LinearInterpolator();//设置均速
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置无限循环
        return rotateAnimation;
    }

    public static Animation inFromLeftAnimation() {
        // X offsets are fractions of the parent's width: the view starts one full parent width to
        // the left (-1.0) and ends at its laid-out spot (0.0), over 500 ms and speeding up as it
        // goes.
        TranslateAnimation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation outToLeftAnimation() {
        // Reverse of inFromLeftAnimation, moving from 0.0 out to one parent width to the left, but
        // over 1000 ms rather than 500.
        TranslateAnimation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
        outToLeft.setDuration(1000);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    public static Animation inFromRightAnimation() {
        // In left-to-right layouts the view enters from one parent width to the right (1.0);
        // otherwise it starts at -1.0, so it always comes in from the trailing edge.
        if (FunLanguageUtils.isLTR()){
            TranslateAnimation inFromLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
            inFromLeft.setDuration(500);
            // Eases in and out over 500 ms, unlike the one-way slides, which only speed up.
            inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromLeft;
        }else {
            TranslateAnimation inFromLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
            inFromLeft.setDuration(500);
            inFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromLeft;
        }
    }

    public static Animation outToRightAnimation() {
        // Mirror of inFromRightAnimation: it leaves toward +1.0 in left-to-right layouts and
        // toward -1.0 otherwise, over a shorter 300 ms.
        if (FunLanguageUtils.isLTR()){
            TranslateAnimation outToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
            outToLeft.setDuration(300);
            outToLeft.setInterpolator(new AccelerateInterpolator());
            return outToLeft;
        }else {
            TranslateAnimation outToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
            outToLeft.setDuration(300);
            outToLeft.setInterpolator(new AccelerateInterpolator());
            return outToLeft;
        }
    }
}
