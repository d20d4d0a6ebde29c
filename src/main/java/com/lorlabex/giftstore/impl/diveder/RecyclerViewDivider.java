/*
 * Item decoration that insets every RecyclerView item by left on the left and width on the right,
 * with no vertical offset.
 */
package com.lorlabex.giftstore.impl.diveder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 自定义分割线
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private int left;
    private int width;

    public RecyclerViewDivider(int width) {
        this.width = width;
    }

    public void updateLeft(int left){
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // left stays 0 until updateLeft is called.
        outRect.set(left, 0, width, 0);
    }

}
