/*
 * Lists the gift package chains of a buy-N-send-M activity tab as large fixed-size cells, 283 by
 * 415 units multiplied by the given scale. updateData copies the tab's chains and picks the
 * margins by count. A full bind passes those margins to the holder, while a payload bind passes
 * only the first payload for a partial refresh.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityBuyNSendMGiftPkgAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgHolder> {


    private List<GiftPkgChainInfo> mData;
    private ActivityTabInfo mTabInfo;
    private float scale = 1f;
    private int firstLeftMargin;
    private int otherLeftMargin;

    public ActivityBuyNSendMGiftPkgAdapter(float scale) {
        mData = new ArrayList<>();
        this.scale = scale;
    }

    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        mData.clear();
        // A null tab leaves the list empty. This method does not notify the adapter of the change.
        if (mTabInfo != null) {
            mData.addAll(mTabInfo.giftPkgChainInfos);
        }
        // Fewer than four chains get wider gaps: 10 units between cells and 1 before the first.
        // Four or more get 3 and 0.
        if (mData.size() < 4) {
            otherLeftMargin = KGGiftStore.realSize(10);
            firstLeftMargin = KGGiftStore.realSize(1);
        } else {
            otherLeftMargin = KGGiftStore.realSize(3);
            firstLeftMargin = 0;
        }
    }

    @Override
    public ActivityBuyNSendMGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams((int) (KGGiftStore.realSize(283) * scale), (int) (KGGiftStore.realSize(415) * scale));


        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(lp);

        return new ActivityBuyNSendMGiftPkgHolder(relativeLayout, scale).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is used; any further payloads in the same update are ignored.
            holder.bindHolder(mTabInfo, position, payloads.get(0));
        }
    }

    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgHolder holder, int position) {
        holder.bindHolder(mTabInfo, position, firstLeftMargin, otherLeftMargin);
    }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }



}
