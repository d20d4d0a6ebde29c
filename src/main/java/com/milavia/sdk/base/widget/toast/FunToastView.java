/*
 * Shows a full-screen toast in the activity's content layout and removes it after a delay. A
 * static list holds the toasts currently attached: onAttachedToWindow adds to it and
 * onDetachedFromWindow removes from it. show first calls clearBeforeToast, which cancels every
 * toast in that list, so a new toast replaces those already on screen. Subclasses may set a show
 * and a cancel animation and may override the design size, which the constructor passes to
 * FunSizeAdapter.obtain.
 */
package com.milavia.sdk.base.widget.toast;

import android.content.Context;
import android.util.Size;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FunToastView extends LinearLayout {

    /**
     * Static, so it is shared by every instance of every subclass; it holds toasts in the order
     * they were attached.
     */
    private static final List<FunToastView> sCurrentList = new ArrayList<>(5);
    protected FunSizeAdapter mSizeAdapter;
    private Animation mShowAnim, mCancelAnim;

    public static void clearBeforeToast() {
        // cancel() removes views, and onDetachedFromWindow then removes them from this list, so a
        // copy of it is walked.
        if (!sCurrentList.isEmpty()) {
            for (FunToastView v : new ArrayList<>(sCurrentList)) {
                if (v != null) {
                    v.cancel();
                }
            }
        }
    }

    protected FunToastView(Context context) {
        super(context);
        // Called from the super constructor, so an override runs before the subclass's own field
        // initialisers and must not read those fields.
        Size size = initAxureSize();
        mSizeAdapter = FunSizeAdapter.obtain(size.getWidth(), size.getHeight());
    }

    protected Size initAxureSize() {
        // 项目设计尺寸
        return new Size(1334, 750);
    }

    public void show() {
        // Defaults to a 3000 ms display.
        show(3000);
    }

    public void show(long duration) {
        clearBeforeToast();
        // A cancel animation keeps this toast in its parent until the animation starts, so a
        // toast shown again is taken out, with that animation, before it is added.
        if (getParent() instanceof ViewGroup) {
            clearAnimation();
            ((ViewGroup) getParent()).removeView(this);
        }
        // A width and height of -1 are MATCH_PARENT, so the toast covers the whole content area.
        getActivityContentView().addView(this, new ViewGroup.LayoutParams(-1, -1));
        if (null != mShowAnim) {
            startAnimation(mShowAnim);
        }
        // The cancel is posted duration ms after adding; for example, show() removes the toast
        // 3000 ms later. A cancel on a toast that is already removed finds no parent and does
        // nothing.
        ThreadUtil.runOnUI(this::cancel, duration);
    }

    public void cancel() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            // With no cancel animation the view leaves at once; with one, it is removed in
            // onAnimationStart.
            if (mCancelAnim == null) {
                ((ViewGroup) parent).removeView(this);
            } else {
                startAnimation(mCancelAnim);
                mCancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((ViewGroup) parent).removeView(FunToastView.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    protected void setShowAnimation(Animation anim) {
        mShowAnim = anim;
    }

    protected void setCancelAnimation(Animation anim) {
        mCancelAnim = anim;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sCurrentList.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the list limited to toasts still on screen, whichever path removed them.
        sCurrentList.remove(this);
    }

    private ViewGroup getActivityContentView() {
        // Needs FunSdk.getActivity to return an activity; android.R.id.content is the container
        // that holds the activity's set content.
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }
}
