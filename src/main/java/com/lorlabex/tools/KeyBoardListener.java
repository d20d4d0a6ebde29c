/*
 * Reports soft-keyboard show and hide for an activity by watching its decor view with a global
 * layout listener and comparing the visible display frame height with the last height it recorded.
 * A drop of more than 200 pixels counts as show and a rise of more than 200 as hide, each reported
 * with the size of the change. register stores the callback and attaches the layout listener, and
 * unRegister clears the callback and detaches it.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

@Deprecated
public class KeyBoardListener {



    private View rootView;
    /**
     * Starts at 0, so the first layout pass always looks like a rise: with a visible height of
     * 1800 it calls keyBoardHide(1800) and records 1800.
     */
    private int rootViewVisibleHeight;
    private OnKeyBoardChangeListener mKeyBoardChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Reused on every layout pass and emptied before each measurement.
     */
    private Rect rect = new Rect();

    public KeyBoardListener(Activity activity) {

        this.rootView = activity.getWindow().getDecorView();
        this.mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rect.setEmpty();
                KeyBoardListener.this.rootView.getWindowVisibleDisplayFrame(rect);
                int mRootViewVisibleHeight = rect.height();
                // Layout passes that leave the visible height unchanged report nothing.
                if(rootViewVisibleHeight == mRootViewVisibleHeight) {
                    return;
                }

                //如果两次高度不一致
                if(rootViewVisibleHeight - mRootViewVisibleHeight > 200) {
                    if(mKeyBoardChangeListener != null) {
                        mKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - mRootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = mRootViewVisibleHeight;
                    return;
                }

                // Changes of 200 or less in either direction leave the stored height alone, so
                // later passes are still compared with the old baseline.
                if(mRootViewVisibleHeight - rootViewVisibleHeight > 200) {

                    if(mKeyBoardChangeListener != null) {
                        mKeyBoardChangeListener.keyBoardHide(mRootViewVisibleHeight -rootViewVisibleHeight);
                    }

                    rootViewVisibleHeight = mRootViewVisibleHeight;
                }
            }
        };
    }

    private void setKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        this.mKeyBoardChangeListener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        setKeyBoardChangeListener(listener);
    }

    public void unRegisterKeyBoardChangeListener() {
        this.mKeyBoardChangeListener = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    public interface OnKeyBoardChangeListener {

        void keyBoardShow(int height);
        void keyBoardHide(int height);

    }
}
