/*
 * Treats the keyboard as open while the visible display frame is under 80% of the decor view's
 * height, and calls back only when that open or closed state flips. On opening it stores the
 * covered height in the static keyboardHeight and passes it to keyBoardShow; on closing it calls
 * keyBoardHide(0). The callback and the layout listener are attached and detached together by
 * register and unRegister.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyNewBoardListener {



    private View rootView;

    /**
     * Static, so every instance writes the same value; it keeps the last open height after the
     * keyboard closes.
     */
    public static int keyboardHeight = 0;
    private OnKeyBoardChangeListener mKeyBoardChangeListener;

    /**
     * Starts closed, so a first layout pass with no keyboard reports nothing.
     */
    boolean isVisiableForLast = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = () -> {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // Example: decor view height 2000 and visible height 1400 give 0.7, which is under 0.8, so
        // the keyboard is open and keyboardHeight becomes 600.
        int visibleFrameHeight = rect.bottom - rect.top;
        // If the view has not been laid out and its height is 0, the double division gives
        // Infinity or NaN, and both compare false with 0.8, so the keyboard counts as closed.
        int totalFrameHeight = rootView.getHeight();
        //当前可见区域高度小于窗口高度80%的时候，说明键盘打开了【根据实际情况设置值】
        boolean isVisiable = (((double) visibleFrameHeight / (double) totalFrameHeight) < 0.8);
        //判断可见区域和上次是否不一样
        if(isVisiableForLast != isVisiable) {
            if(isVisiable) {
                keyboardHeight = totalFrameHeight - visibleFrameHeight;
                KGLog.i("[sdk-log]", "KeyBoardListener - " + keyboardHeight);
                if(mKeyBoardChangeListener != null) {
                    mKeyBoardChangeListener.keyBoardShow(keyboardHeight);
                }
            }else {
                if(mKeyBoardChangeListener != null) {
                    mKeyBoardChangeListener.keyBoardHide(0);
                }
                KGLog.i("[sdk-log]", "KeyBoardListener - keyBoardHide");
            }
        }
        //保留当前可见区域，下次比较
        isVisiableForLast = isVisiable;
    };
    public KeyNewBoardListener(Activity activity) {

        this.rootView = activity.getWindow().getDecorView();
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
