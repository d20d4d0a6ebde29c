/*
 * Shows a loading image and rotates it endlessly while the view is attached and visible. The image
 * and a linear interpolator are set up in initView. Each time the view becomes visible or is
 * attached, any running rotation is cancelled and a fresh one starts. Hiding or detaching clears
 * the rotation and drops its reference.
 */
package com.lorlabex.common.view.impl;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGLoadingImpl extends KGLoading {

    public KGLoadingImpl() {
        super(KGTools.getActivity());
    }

    public KGLoadingImpl(float scale) {
        super(KGTools.getActivity(), scale);
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    private Animation mAnimation;

    /**
     * Created once in initView and reused by every rotation built in initAnimationAndStart.
     */
    private LinearInterpolator mInterpolator;

    @Override
    protected void initView() {
        ImgLoader.load("android_asset://kg-common-view/sdk__loading.png")
                .asDrawable()
                .skipMemoryCache()
                .size(realSize(30))
                .into(this);

        this.mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // Rotates about the view's center from 0 to 359 degrees every 800 ms at a constant rate,
        // repeating without end.
        this.mAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mAnimation.setRepeatCount(Animation.INFINITE);
        this.mAnimation.setInterpolator(this.mInterpolator);
        this.mAnimation.setFillAfter(false);
        this.mAnimation.setDuration(800);
        startAnimation(this.mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports a 25 dp square, whatever size the
        // image was loaded at.
        final int width = UIUtil.dp2px(getContext(), 25f);
        setMeasuredDimension(width, width);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any other value, GONE or INVISIBLE, stops the rotation. Becoming visible again always
        // restarts it from 0 degrees.
        if (visibility == VISIBLE) {
            if (this.mAnimation != null) mAnimation.cancel();
            initAnimationAndStart();
        } else {
            if (this.mAnimation != null) {
                clearAnimation();
                this.mAnimation = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mAnimation != null) mAnimation.cancel();
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.mAnimation != null) {
            clearAnimation();
            this.mAnimation = null;
        }
    }
}
