/*
 * Shows one loading window at a screen position given as fractions of the screen width and height,
 * and hides it by closing that window. The static show and hide methods post their work to the UI
 * thread; showInner either reuses an open LoadingImpl found through KGWindowManager, removing it
 * from its parent and resizing it before showing it again, or creates a new one. The delay
 * argument becomes the animation duration.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorlabex.common.view.impl.LoadingImpl;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGView;

import kg.sdk.common.view.Version;

public abstract class Loading extends KGView {

    static {
        Version.print();
    }


    public static void show(final float left, final float top, final long delay) {
        KGLog.i_F("[sdk-log]", "Loading.show l:{0}, t:{1}, d:{3}", left, top, delay);
        // No size is given, so showInner falls back to defaultSize.
        ThreadUtil.runOnUI(() -> showInner(left, top, 0, delay));
    }

    public static void show(final float left, final float top, final int size, final long delay) {
        KGLog.i_F("[sdk-log]", "Loading.show l:{0}, t:{1}, d:{3}", left, top, delay);
        ThreadUtil.runOnUI(() -> showInner(left, top, size, delay));
    }

    public static void hide() {
        KGLog.i("[sdk-log]", "Loading.hide");
        ThreadUtil.runOnUI(() -> KGWindowManager.closeWindow(LoadingImpl.class));
    }

    private static void showInner(float left, float top, int size, long delay) {
        try {
            Activity activity = KGTools.getActivity();

            LoadingImpl loading = KGWindowManager.getNativeWindow(LoadingImpl.class);

            if (loading == null) {
                loading = new LoadingImpl(activity);
                // Zero or negative sizes use the subclass default, since this base class returns
                // 0.
                if (size <= 0) {
                    size = loading.defaultSize();
                }
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(size, size);
                // A left of 0.5 on a screen 1080 wide gives a left margin of 540.
                layoutParams.leftMargin = (int) (UIUtil.scWidth() * left);
                layoutParams.topMargin = (int) (UIUtil.scHeight() * top);
                loading.setLayoutParams(layoutParams);
            } else {
                // Removes the existing view from its parent before its params change and it is
                // shown again.
                loading.closeCurrentWindow();

                if (size <= 0) {
                    size = loading.defaultSize();
                }
                // The cast holds for a view that was given MarginLayoutParams in the branch above.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
                layoutParams.height = size;
                layoutParams.width = size;
                layoutParams.leftMargin = (int) (UIUtil.scWidth() * left);
                layoutParams.topMargin = (int) (UIUtil.scHeight() * top);

                loading.setLayoutParams(layoutParams);
            }

            loading.setAnimDuration(delay);
            KGTools.showKGView(loading);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[Loading.showInner] show loading failed", e);
        }
    }

    protected long duration;

    public Loading(Activity activity) {
        super(activity);
        // The loading view takes neither clicks nor long clicks itself.
        setClickable(false);
        setLongClickable(false);
    }

    public void setAnimDuration(long duration) {
        this.duration = duration;
    }

    public long defaultAnimDuration() {
        return 0;
    }

    public int realSize(float size) {
        return 0;
    }

    public int defaultSize() {
        return 0;
    }

    @Override
    public void closeCurrentWindow() {
        // Stops any running animation before removing the view from its parent; a view without a
        // ViewGroup parent is left in place.
        clearAnimation();

        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(this);
        }
    }
}
