package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

/**
 * position comes from getLayoutPosition() in KGHolder.onClick().
 */
public interface OnItemClickListener {
    /**
     * 点击事件回调
     * @param holder KGHolder
     * @param view 点击的item
     * @param position 点击的item的position值
     */
    void onItemClick(KGHolder holder, View view, int position);
}
