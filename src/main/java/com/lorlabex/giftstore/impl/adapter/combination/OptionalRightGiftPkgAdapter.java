/*
 * Supplies the chain gift package cards from an OptionalGiftTabInfo and chooses a wide or a narrow
 * card for each item. getItemViewType picks the kind from packageTpl and the position.
 * onCreateViewHolder builds a RelativeLayout of the matching scaled width, using the item height
 * given to the constructor. The two onBindViewHolder paths hand the item to the matching holder,
 * along with the first payload on partial updates.
 */
package com.lorlabex.giftstore.impl.adapter.combination;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.OptionalGiftTabInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionalRightGiftPkgAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    private final List<GiftPkgChainInfo> mData;
    private final int itemHeight;
    /**
     * View type for the wide card; every other item gets type 0, the narrow card.
     */
    private final int big_gift = 1;

    public OptionalRightGiftPkgAdapter(int itemHeight) {
        this.itemHeight = itemHeight;
        this.mData = new ArrayList<>();
    }

    public void updateData(OptionalGiftTabInfo info){
        // Hands the tab's chain list to the inherited updateAllData; the tab info itself is not
        // kept.
        updateAllData(info.giftPkgChainInfos);
    }


    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int i) {
        // packageTpl 2 always takes the wide card, while packageTpl 0 does so only at position 0.
        // Example: packageTpl values 0, 1, 0, 2 give view types 1, 0, 0, 1.
        if (mData.get(i).packageTpl == 2) {
            return big_gift;
        }
        if (i == 0 && mData.get(i).packageTpl == 0) {
            return big_gift;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context ct = viewGroup.getContext();
        RelativeLayout rl;
        if (i == big_gift) {
            // The wide card is 846 scaled wide and the narrow card 360. Both use the constructor's
            // height and a scaled left margin of 10.
            int i_846 = realSize(846f);
            rl = new RelativeLayout(ct);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(i_846, itemHeight);
            lp.leftMargin = realSize(10f);
            rl.setLayoutParams(lp);
            return new OptionalBigGiftPkgHolder(rl).setAdapter(this);
        } else {
            int i_360 = realSize(360f);
            rl = new RelativeLayout(ct);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(i_360, itemHeight);
            lp.leftMargin = realSize(10f);
            rl.setLayoutParams(lp);
            return new OptionalSmallGiftPkgHolder(rl).setAdapter(this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is passed to
        // the holder, and any later ones are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, i);
        } else {
            GiftPkgChainInfo info = mData.get(i);
            if (holder instanceof OptionalBigGiftPkgHolder) {
                ((OptionalBigGiftPkgHolder) holder).bindHolder(info, payloads.get(0));
            } else if (holder instanceof OptionalSmallGiftPkgHolder) {
                ((OptionalSmallGiftPkgHolder) holder).bindHolder(info, payloads.get(0));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        GiftPkgChainInfo info = mData.get(i);
        // A holder of neither class is left unbound.
        if (holder instanceof OptionalBigGiftPkgHolder) {
            ((OptionalBigGiftPkgHolder) holder).bindHolder(info);
        } else if (holder instanceof OptionalSmallGiftPkgHolder) {
            ((OptionalSmallGiftPkgHolder) holder).bindHolder(info);
        }
    }
}
