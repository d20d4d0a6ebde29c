/*
 * Builds PopPropHolder rows, each a fixed-size RelativeLayout, and binds each one with a flag that
 * marks the leading positions. updateAllData with an index replaces the list through the base
 * adapter, then stores how many leading positions get the flag.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public final class BigGiftPkgPropAdapter extends KGAdapter<PopPropHolder> {

    private final int mItemWidth;
    private final int mItemHeight;
    private final List<GiftPkgItemInfo> mData;
    /**
     * Number of leading positions bound with the flag; it starts at 0, so no item is flagged until
     * updateAllData sets it.
     */
    private int spcIndex;

    public BigGiftPkgPropAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public PopPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout root = new RelativeLayout(parent.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new PopPropHolder(root).setAdapter(this);
    }

    public void updateAllData(List<?> l, int spcIndex) {
        updateAllData(l);
        this.spcIndex = spcIndex;
    }

    /**
     * With spcIndex 2, positions 0 and 1 bind with true and position 2 onward with false.
     */
    @Override
    public void onBindViewHolder(PopPropHolder holder, int position) {
        // items before spcIndex are bound as special
        holder.bindHolder(mData.get(position), spcIndex > position);
    }



}
