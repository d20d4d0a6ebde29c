/*
 * Shows GiftPkgChainInfo entries as cards of one shared height in two widths: a wide card for big
 * packages and a narrow one for the rest. getItemViewType picks the width from each entry's
 * packageTpl and position, and onCreateViewHolder builds an empty RelativeLayout of that width.
 * Binding then dispatches on the holder's class to BigGiftPkgHolder or SmallGiftPkgHolder. Partial
 * updates forward the first payload to the holder's two-argument bindHolder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class RightGiftPkgAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    /**
     * View type for the wide card; every other entry uses 0.
     */
    private final int big_gift = 1;
    private final List<GiftPkgChainInfo> mData;
    private final int itemHeight;

    public RightGiftPkgAdapter(int height) {
        this.itemHeight = height;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        GiftPkgChainInfo info = mData.get(position);

        // template 2 always, and template 0 at the first position, use the big layout
        if (info.packageTpl == 2) {
            // For example, packageTpl 2 at position 5 gives 1, packageTpl 0 at position 0 gives 1,
            // and packageTpl 0 at position 3 gives 0.
            return big_gift;
        } else if (position == 0 && info.packageTpl == 0) {
            return big_gift;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The two branches differ only in width, 846 versus 360 scaled units, and in holder class;
        // both get the same scaled 10-unit left margin.
        if (viewType == big_gift) {
            int width = KGGiftStore.realSize(846f);
            RelativeLayout itemView = new RelativeLayout(context);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, itemHeight);
            params.leftMargin = KGGiftStore.realSize(10f);
            itemView.setLayoutParams(params);
            return new BigGiftPkgHolder(itemView).setAdapter(this);
        } else {
            int width = KGGiftStore.realSize(360f);
            RelativeLayout itemView = new RelativeLayout(context);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, itemHeight);
            params.leftMargin = KGGiftStore.realSize(10f);
            itemView.setLayoutParams(params);
            return new SmallGiftPkgHolder(itemView).setAdapter(this);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is passed on, and any later payloads for the position are not
        // used; an empty list falls through to a full bind.
        if (!payloads.isEmpty()) {
            GiftPkgChainInfo giftInfo = mData.get(position);
            if (holder instanceof BigGiftPkgHolder) {
                BigGiftPkgHolder bigHolder = (BigGiftPkgHolder) holder;
                bigHolder.bindHolder(giftInfo, payloads.get(0));
            } else if (holder instanceof SmallGiftPkgHolder) {
                SmallGiftPkgHolder smallHolder = (SmallGiftPkgHolder) holder;
                smallHolder.bindHolder(giftInfo, payloads.get(0));
            }
        } else {
            this.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftPkgChainInfo giftInfo = mData.get(position);
        // A holder of neither class is left unbound.
        if (holder instanceof BigGiftPkgHolder) {
            ((BigGiftPkgHolder) holder).bindHolder(giftInfo);
        } else if (holder instanceof SmallGiftPkgHolder) {
            ((SmallGiftPkgHolder) holder).bindHolder(giftInfo);
        }
    }

}
