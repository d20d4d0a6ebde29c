/*
 * Feeds a RecyclerView with gift package props, one fixed-size RelativeLayout per item, each
 * wrapped in an ActivitySingleGiftPkgPropHolder. The width, scale and text background flag given
 * here are passed on to every holder. The list starts empty and is the same list object the base
 * adapter receives through getData.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivitySingleGiftPkgPropAdapter extends KGAdapter<ActivitySingleGiftPkgPropHolder> {

    private final int mItemWidth;
    private final int mItemHeight;
    private List<GiftPkgItemInfo> mData;
    private float scale;
    private boolean isShowTextBg;

    public ActivitySingleGiftPkgPropAdapter(int itemWidth, int itemHeight) {
        // Uses scale 1 (sizes left unchanged) and shows the count text background.
        this(itemWidth, itemHeight, 1f, true);
    }

    public ActivitySingleGiftPkgPropAdapter(int itemWidth, int itemHeight, float scale, boolean isShowTextBg) {
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        this.scale = scale;
        this.isShowTextBg = isShowTextBg;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public ActivitySingleGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout root = new RelativeLayout(parent.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        // The item width is passed as the icon size, so the icon is a square as wide as the item;
        // the item height only sizes the root.
        return new ActivitySingleGiftPkgPropHolder(root, mItemWidth, scale, isShowTextBg).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivitySingleGiftPkgPropHolder holder, int position) {
        // The position indexes mData directly, so it must be within the list's current size.
        holder.bindHolder(mData.get(position));
    }


}
