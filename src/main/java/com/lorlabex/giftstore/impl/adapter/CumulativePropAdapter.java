/*
 * Shows each item of a gift package as one list row: a square prop icon, the item name, and its
 * count prefixed with "x". The row width comes from the constructor, and the height is fixed at 42
 * scaled units, the same as the icon's side. The holder builds its three views once with fixed
 * sizes, and bindHolder only fills them and re-fits their text into those sizes.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class CumulativePropAdapter extends KGAdapter<CumulativePropAdapter.CumulativePropHolder> {

    private final int                    mWidth;
    private       List<GiftPkgItemInfo> mData;

    /**
     * width is used as is for every row's width and is not rescaled here.
     */
    public CumulativePropAdapter(int width) {
        this.mWidth = width;
        this.mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return this.mData;
    }

    @NonNull
    @Override
    public CumulativePropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42f)));
        CumulativePropHolder holder = new CumulativePropHolder(relativeLayout);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CumulativePropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    /**
     * Taps anywhere on the row are routed to this holder, which is registered as the root's click
     * listener.
     */
    class CumulativePropHolder extends KGHolder<CumulativePropHolder> implements View.OnClickListener {

        private PropIconView           propIconView;
        private TextView               mPropItemDesc;
        private TextView               mPropCount;
        private RelativeLayout.LayoutParams mLpPropItemDesc;
        private final RelativeLayout.LayoutParams mPropCountLp;

        public CumulativePropHolder(View itemView) {
            super(itemView);
            RelativeLayout rl_root = (RelativeLayout) itemView;
            int size = KGGiftStore.realSize(42f);

            propIconView = new PropIconView(rl_root.getContext(), size);
            propIconView.setId(VTools.getId());
            rl_root.addView(propIconView, new RelativeLayout.LayoutParams(size, size));

            mPropItemDesc = new TextView(rl_root.getContext());
            int padding = KGGiftStore.realSize(5f);
            int paddingV = KGGiftStore.realSize(1f);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#D3CBB4"));
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setPadding(padding, paddingV, padding, paddingV);
            // The name box is 200 units wide and the count box 100, each placed right of the
            // previous view, so the content spans 42 + 200 + 100 = 342 units of the row.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200f), size);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            rl_root.addView(mPropItemDesc, mLpPropItemDesc);

            mPropCount = new TextView(rl_root.getContext());
            mPropCount.setId(VTools.getId());
            mPropCount.setTextColor(Color.parseColor("#D3CBB4"));
            // Font padding is turned off so the count text centres more tightly within the 42-unit
            // height.
            mPropCount.setIncludeFontPadding(false);
            mPropCount.setGravity(Gravity.CENTER_VERTICAL);
            mPropCount.setPadding(padding, padding, padding, padding);
            mPropCountLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100f), size);
            mPropCountLp.addRule(RelativeLayout.RIGHT_OF, mPropItemDesc.getId());
            rl_root.addView(mPropCount, mPropCountLp);
            rl_root.setOnClickListener(this);
        }

        protected void bindHolder(GiftPkgItemInfo data) {
            // The base size of 20 is set again on every bind so fitting a new name starts from the
            // full size, not one shrunk by an earlier bind.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            // The multi-line fit lets long names wrap within the 200×42 box instead of being cut
            // to one line.
            TvUtil.autoFitMoreLine(mPropItemDesc, data.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            mPropCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            TvUtil.autoFitText(mPropCount, "x" + Util.formatPropsCount(data.nums), mPropCountLp.width, mPropCountLp.height);
            // The quality frame, main image and chip overlay are passed together, along with a
            // default quality image.
            propIconView.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
        }


    }
}
