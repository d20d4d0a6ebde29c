/*
 * Click callback that receives both the group view and the inner view that was tapped.
 */
package com.obterex.sdk.role_management.interfaces;

import android.view.View;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

public interface FPClickListener<T extends FunViewGroup<T>> {
    void onClick(T view, View clickView);
}
