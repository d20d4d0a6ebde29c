/*
 * Shows reward props as fixed-width rows. Each row is a square prop icon with its count and, to
 * its right, a name text fitted into the remaining space. The holder builds its views in code
 * once, and bindHolder only fills the text, image and count from a GiftPkgItemInfo. The row width
 * passed to the constructor sets both the row width and the width of the text area.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class AccumulatedPropAdapter extends KGAdapter<AccumulatedPropAdapter.AccumulatedPropHolder> {
    private final int mWidth;
    /**
     * getData returns this list itself, so whoever fills it controls what is shown; the adapter
     * never copies it.
     */
    private List<GiftPkgItemInfo> mData;

    public AccumulatedPropAdapter(int itemHolderWidth) {
        this.mWidth = itemHolderWidth;
        mData = new ArrayList<>();
    }

    @Override
    public AccumulatedPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = new RelativeLayout(parent.getContext());
        // Row height matches the 42-unit icon, scaled by KGGiftStore.realSize.
        view.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42)));
        return new AccumulatedPropHolder(view).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(AccumulatedPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    class AccumulatedPropHolder extends KGHolder<AccumulatedPropHolder> {
        private PropIconView propIconView;
        private TextView mPropItemDesc;
        private RelativeLayout.LayoutParams mLpPropItemDesc;


        public AccumulatedPropHolder(View itemView) {
            super(itemView);
            RelativeLayout rl = (RelativeLayout) itemView;

            int dp42 = KGGiftStore.realSize(42);
            propIconView = new PropIconView(rl.getContext(), dp42);
            propIconView.setId(VTools.getId());
            propIconView.setCountViewParams(KGGiftStore.realSize(13), KGGiftStore.realSizeF(10));
            RelativeLayout.LayoutParams propIconLp = new RelativeLayout.LayoutParams(dp42, dp42);
            rl.addView(propIconView, propIconLp);


            mPropItemDesc = new TextView(rl.getContext());
            int dp3 = KGGiftStore.realSize(3);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#381303"));
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setMaxLines(3);
            mPropItemDesc.setPadding(dp3, dp3, dp3, dp3);
            // The text takes what is left of the row after the icon and both side paddings. For
            // example, with a 200 px row where realSize gives 42 and 3, the width is 200 - 42 - 6
            // = 152 px, and the height equals the icon's.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(mWidth - dp42 - 2 * dp3, dp42);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            rl.addView(mPropItemDesc, mLpPropItemDesc);
        }

        protected void bindHolder(GiftPkgItemInfo itemInfo) {
            // Size is reset on every bind before fitting, so a recycled holder starts from the
            // same base size and not from one left by its previous item.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(16));
            TvUtil.autoFitMoreLineWithNoPadding(mPropItemDesc, itemInfo.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            propIconView.setIconImage(itemInfo.imgQuality(), itemInfo.img(), itemInfo.imgChip(), itemInfo.defQualityImg());
            propIconView.setCountText(Util.formatPropsCount(itemInfo.nums));
        }
    }
}
