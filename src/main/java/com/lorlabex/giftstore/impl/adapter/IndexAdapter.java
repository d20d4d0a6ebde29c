/*
 * Maintains a row of dot indicators with one Boolean flag per position, at most one of them true,
 * marking the current index. The constructor seeds the flags from the starting index. updateView
 * moves the single true flag and redraws every row. onBindViewHolder hands each flag to its
 * holder, which draws a small centred dot and shows an overlay only for the true entry.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class IndexAdapter extends KGAdapter<IndexAdapter.IndexHodler>{


    /**
     * Position of the true flag; updateView clears this entry before setting the new one.
     */
    private int lastIndex;
    private int mSize;
    private List<Boolean> mData = new ArrayList<>();

    public IndexAdapter(int size, int lastIndex) {
        mSize = size;
        // With no positions the list stays empty and lastIndex keeps its default of 0.
        if (mSize <= 0) {
            return;
        }

        // For example, size 3 with lastIndex 1 gives [false, true, false]; a lastIndex outside
        // 0..size-1 leaves every flag false.
        for (int i = 0; i< size; i++) {
            if (i == lastIndex) {
                mData.add(true);
            } else {
                mData.add(false);
            }
        }
        this.lastIndex = lastIndex;
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    /**
     * index must lie in 0..size-1, or List.set throws IndexOutOfBoundsException.
     */
    public void updateView(int index) {
        // Clearing before setting matters when index equals lastIndex: the later set restores
        // true, whereas the reverse order would leave that flag false.
        mData.set(lastIndex, false);
        mData.set(index, true);
        this.lastIndex = index;
        // Redraws every row, so the old dot and the new dot both update.
        notifyDataSetChanged();
    }

    @Override
    public IndexHodler onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout v = new RelativeLayout(viewGroup.getContext());
        // Every row is a fixed box, 20 by 24 in realSize units.
        v.setLayoutParams(new RelativeLayout.LayoutParams(KGGiftStore.realSize(20), KGGiftStore.realSize(24)));
        return new IndexHodler(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(IndexHodler holder, int i) {
        holder.bindView(mData.get(i));
    }

    class IndexHodler extends KGHolder<IndexHodler> implements View.OnClickListener{
        private final ImageView iv_dot;
        private RelativeLayout mItemView;

        IndexHodler(View v) {
            super(v);
            mItemView = (RelativeLayout) v;
            mItemView.setOnClickListener(this);
            // Base layer: a 6 by 6 dot centred in the row, shown whatever the flag.
            ImageView iv_black_dot = new ImageView(mItemView.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(6), KGGiftStore.realSize(6));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mItemView.addView(iv_black_dot, lp);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__black_dot.png").into(iv_black_dot);

            // Overlay sized -1 by -1 (MATCH_PARENT); it is added after the base dot, so it draws
            // on top.
            iv_dot = new ImageView(mItemView.getContext());
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(-1, -1);
            mItemView.addView(iv_dot, lp1);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__dot_index.png").size(lp1.width, lp1.height).into(iv_dot);
        }

        public void bindView(Boolean select) {
            // Only the overlay is toggled; the base dot underneath stays visible in both states.
            if (select) {
                iv_dot.setVisibility(View.VISIBLE);
            } else {
                iv_dot.setVisibility(View.INVISIBLE);
            }
        }
    }

}
