/*
 * Builds ready-configured view animations: a 400 ms fade between two alpha values, an endless
 * one-second spin about the view's centre, vertical slides of one full screen height in absolute
 * pixels, and horizontal slides of one parent width. Each call returns a new, unstarted Animation
 * that the caller attaches to a view, and no state is shared between calls. The entry from the
 * right and the exit to the right reverse direction when FunLanguageUtils reports a right-to-left
 * layout, so "right" then means the other edge.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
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
     * before and after are alpha values from 0 (transparent) to 1 (opaque); for example (0f, 1f)
     * fades a view in over 400 ms.
     */
    public static Animation setAlphaAnimation(float before, float after) {
        Animation alphaAnimation = new AlphaAnimation(before, after);
        alphaAnimation.setDuration(400);
        return alphaAnimation;
    }

    public static Animation setRotateAnimation() {
        // A pivot of 0.5 relative to the view itself spins it about its own centre. The linear
        // interpolator keeps the speed constant, so each repeat joins the next without a pause,
        // and INFINITE keeps it running until the animation is cleared.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    public static Animation inFromTopAnimation(Context context) {
        // The start Y is minus the screen height in absolute pixels, so the view begins one screen
        // above its place; with a 1920 px tall screen it moves from -1920 to 0 over 500 ms.
        // setFillAfter keeps the end position once the animation finishes.
        Animation inFromTop = new TranslateAnimation(0.0f, 0.0f, -DensityUtils.getScreenHeight(context), 0.0f);
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(-1);
        return inFromTop;
    }

    public static Animation outToTopAnimation(Context context) {
        // This is the reverse slide and ends one screen height above the view's place. Fill-after
        // leaves the view there instead of snapping it back into view.
        Animation outtoTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, -DensityUtils.getScreenHeight(context));
        outtoTop.setFillAfter(true);
        outtoTop.setDuration(500);
        outtoTop.setRepeatMode(-1);
        return outtoTop;
    }

    public static Animation inFromBottomAnimation(Context context) {
        // This mirrors inFromTopAnimation with a positive offset, so the view rises from one
        // screen height below into its place.
        Animation inFromBottom = new TranslateAnimation(0.0f, 0.0f, DensityUtils.getScreenHeight(context), 0.0f);
        inFromBottom.setFillAfter(true);
        inFromBottom.setDuration(500);
        inFromBottom.setRepeatMode(Animation.RESTART);
        return inFromBottom;
    }

    public static Animation outToBottomAnimation(Context context) {
        // The view ends one screen height below its place and, because of fill-after, stays there
        // off-screen.
        Animation outtoBottom = new TranslateAnimation(0.0f, 0.0f, 0.0f, +DensityUtils.getScreenHeight(context));
        outtoBottom.setFillAfter(true);
        outtoBottom.setDuration(500);
        outtoBottom.setRepeatMode(0);
        return outtoBottom;
    }

    public static Animation inFromLeftAnimation() {
        // RELATIVE_TO_PARENT values are fractions of the parent's size, so -1.0 starts the view
        // one full parent width to its left. The accelerate interpolator starts slowly and
        // finishes fast.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft .setDuration(500);
        inFromLeft .setInterpolator(new AccelerateInterpolator());
        return inFromLeft ;
    }

    /**
     * The exit lasts 1000 ms, twice as long as the entry. Without fill-after the view returns to
     * its layout position when the animation ends, so the caller has to hide it.
     */
    public static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(1000);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    public static Animation inFromRightAnimation() {
        // In left-to-right layouts the view starts one parent width to the right (+1.0). Otherwise
        // it starts one width to the left (-1.0), so it enters from the trailing side.
        if(FunLanguageUtils.isLTR()) {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            // The accelerate-decelerate interpolator eases in and out, unlike the left-side
            // slides, which only accelerate.
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }else{
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }
    }

    public static Animation outToRightAnimation() {
        // This is the 300 ms exit. In left-to-right layouts the view ends one parent width to the
        // right; otherwise the target is -1.0, one width to the left.
        if(FunLanguageUtils.isLTR()) {
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(300);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }else{
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(300);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }
    }

}
