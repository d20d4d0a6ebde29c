/*
 * Supplies fixed-size rows of GiftPkgItemInfo to SmallGiftPkgPropHolder and passes each row a flag
 * based on its position relative to a boundary index given with the data.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmallGiftPkgPropsAdapter extends KGAdapter<SmallGiftPkgPropHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;
    /**
     * Boundary index; it stays 0, so no row is flagged, until updateAllData(List, int) is called.
     */
    private int specIndex;

    public SmallGiftPkgPropsAdapter(int width, int height) {
        this.mItemWidth = width;
        this.mItemHeight = height;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public SmallGiftPkgPropHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        RelativeLayout itemView = new RelativeLayout(viewGroup.getContext());
        // The margins sit outside the given item size, so each row takes a further 10 scaled units
        // of width and 7 of height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        params.leftMargin = KGGiftStore.realSize(10f);
        params.topMargin = KGGiftStore.realSize(7f);
        itemView.setLayoutParams(params);
        return new SmallGiftPkgPropHolder(itemView).setAdapter(this);
    }

    /**
     * The one-argument updateAllData inherited from KGAdapter leaves specIndex unchanged.
     */
    public void updateAllData(List<?> dataList, int specIndex) {
        super.updateAllData(dataList);
        this.specIndex = specIndex;
    }

    @Override
    public void onBindViewHolder(SmallGiftPkgPropHolder rewardHolder, int i) {

        GiftPkgItemInfo info = mData.get(i);
        // items before specIndex are flagged
        rewardHolder.bindHolder(info, specIndex > i);
    }

}
