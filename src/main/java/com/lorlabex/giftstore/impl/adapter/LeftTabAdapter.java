/*
 * Supplies the rows of a tab column. Each row is a RelativeLayout fixed at itemWidth by
 * itemHeight, built into a LeftTabHolder and filled from the TabInfo at its position in mData.
 * getData returns that same list, so entries changed through it are what the next bind reads.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public final class LeftTabAdapter extends KGAdapter<LeftTabHolder> {

    private final int itemWidth;
    private final int itemHeight;
    /**
     * Extra left padding passed to every holder for its tab text.
     */
    private final int cutout;
    private List<TabInfo> mData;

    public LeftTabAdapter(int itemWidth, int itemHeight, int cutout) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.cutout = cutout;
        mData = new ArrayList<>();
    }

    @Override
    public List<TabInfo> getData() {
        return mData;
    }

    @Override
    public LeftTabHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout v = new RelativeLayout(viewGroup.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        // Set before the holder is built, because LeftTabHolder sizes its children from these
        // params.
        v.setLayoutParams(lp);
        return new LeftTabHolder(v, cutout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(LeftTabHolder holder, int i) {
        holder.bindHolder(mData.get(i));
    }

}
