package com.lorlabex.common.view.interfaces;

import android.view.View;

import com.lorlabex.tools.widget.INativeWindow;

/**
 * Callback for clicks on views inside a native window; the window instance is passed so one
 * listener can serve several windows.
 */
public interface OnKGClickListener<T extends INativeWindow> {

    /**
     * View 被点击时回调
     *
     * @param inst Window实例
     * @param view 被点击的 View 的对象
     */
    void onClick(T inst, View view);

}
