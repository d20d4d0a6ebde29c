/*
 * A spinning loading indicator: a loading image from the assets, rotated about its centre without
 * stopping. A fresh rotation starts each time the view becomes visible or is attached to a window.
 * Hiding or detaching the view clears the rotation and sets mAnimation to null, so a null
 * mAnimation means nothing is spinning.
 */
package com.lorlabex.sdk.help_center;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public class KGCommonLoadingImpl extends KGLoading {

    private Animation mAnimation;
    private LinearInterpolator mInterpolator;

    /**
     * Both constructors take their context from KGTools.getActivity().
     */
    public KGCommonLoadingImpl() {
        super(KGTools.getActivity());
    }

    public KGCommonLoadingImpl(float ratio) {
        super(KGTools.getActivity(), ratio);
    }

    @Override
    public float calculateScale() {
        // Sizes scale against a 1136x640 design resolution.
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        // The image is drawn into this view at realSize(30). The interpolator created below is
        // reused by every rotation that initAnimationAndStart builds.
        ImgLoader.load("android_asset://kg-common/sdk__loading.png")
                .asDrawable()
                .skipMemoryCache()
                .size(realSize(30f))
                .into(this);

        mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // Turns 0 to 359 degrees about the view's centre (0.5 of its own width and height). Each
        // turn takes 800 ms, repeats without end and runs at a constant linear speed. fillAfter is
        // false, so no rotated state is kept once the animation is cleared.
        mAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        startAnimation(mAnimation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always measures 25 dp square, converted to pixels, and ignores the parent's
        // measure specs.
        int size = UIUtil.dp2px(getContext(), 25);
        setMeasuredDimension(size, size);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any previous rotation is cancelled before a new one starts, so only one runs. Both
        // INVISIBLE and GONE clear the animation.
        if (visibility == View.VISIBLE) {
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            initAnimationAndStart();
        } else {
            if (mAnimation != null) {
                clearAnimation();
                mAnimation = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching follows the same cancel-then-restart rule as becoming visible.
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
