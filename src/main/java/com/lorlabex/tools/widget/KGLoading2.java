/*
 * Draws a loading drawable as a fixed 25 dp square that spins about its centre, one turn every 800
 * ms at constant speed. A fresh rotation is created whenever the view is set VISIBLE or attached
 * to a window. The rotation is cleared and dropped whenever the view is set to any other
 * visibility or detached.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.tools.UIUtil;

import kg.sdk.tools.R;

@Deprecated
public class KGLoading2 extends View {

    /**
     * The current rotation, or null when none has been started or it has been cleared. Callers
     * check it before cancelling or clearing.
     */
    private Animation mAnimation;
    private LinearInterpolator mInterpolator;

    public KGLoading2(Context context) {
        super(context);
        init();
    }

    public KGLoading2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGLoading2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.kg_tools__loading);
        mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // Rotates from 0 to 359 degrees around the view's centre, at half its own width and
        // height.
        mAnimation = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(mInterpolator);
        // With fill-after off, the view does not keep the rotated angle once the animation ends or
        // is cleared.
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        startAnimation(mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view is always 25 dp square, for example 75 px at
        // a density of 3.
        int size = UIUtil.dp2px(getContext(), 25f);
        setMeasuredDimension(size, size);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            if (mAnimation != null) {
                clearAnimation();
                mAnimation = null;
            }
        } else {
            // Any running rotation is cancelled and a new one started, so each VISIBLE call
            // restarts from 0 degrees, even if the view was already visible.
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            initAnimationAndStart();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimation != null) {
            clearAnimation();
            mAnimation = null;
        }
    }
}
