/*
 * Deprecated adapter that feeds GiftPkgItemInfo rows into PopPropHolder and gives each item a
 * fixed size plus left and top margins. getData returns the same list that onBindViewHolder reads,
 * and every row is bound with isSpecial false.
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

@Deprecated
public class PopPropsAdapter extends KGAdapter<PopPropHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;

    public PopPropsAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public PopPropHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout v = new RelativeLayout(viewGroup.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        // The margins of 12 left and 7 top go on the RecyclerView params and space the items
        // apart; PopPropHolder sizes its children from width and height only.
        lp.leftMargin = KGGiftStore.realSize(12);
        lp.topMargin = KGGiftStore.realSize(7);
        // Set before construction, because PopPropHolder reads these params in its constructor.
        v.setLayoutParams(lp);
        return new PopPropHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PopPropHolder holder, int position) {
        holder.bindHolder(mData.get(position), false);
    }

}
