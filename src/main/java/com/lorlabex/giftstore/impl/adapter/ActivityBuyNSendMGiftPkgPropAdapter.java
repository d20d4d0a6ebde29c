/*
 * Shows the props of one buy-N-send-M gift package as rows that take their width from the
 * constructor and are 52 scaled units high. The holder binds each row to one GiftPkgItemInfo.
 * getData returns the backing list, which callers fill directly.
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

public class ActivityBuyNSendMGiftPkgPropAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgPropHolder> {
    private List<GiftPkgItemInfo> mData;
    private final int mItemWidth;

    public ActivityBuyNSendMGiftPkgPropAdapter(int itemHolderWidth) {
        mData = new ArrayList<>();
        mItemWidth = itemHolderWidth;
    }


    @Override
    public ActivityBuyNSendMGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, KGGiftStore.realSize(52)));
        return new ActivityBuyNSendMGiftPkgPropHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgPropHolder holder, int position) {
        // Each bind gives the holder only the item at that position; the row size was fixed when
        // the holder was created.
        holder.bindHolder(mData.get(position));
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

}
