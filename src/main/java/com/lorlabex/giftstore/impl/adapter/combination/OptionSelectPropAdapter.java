/*
 * Builds the rows of the vertical prop list inside each option card. Each row is a RelativeLayout
 * of a caller-given width and a scaled height of 45, holding an icon, a name label to its right
 * and a count label after that. The views are created once per holder, and bindHolder only fills
 * them. The caller passes the items together with a spec index through updateAllData. At bind time
 * each row learns whether its position lies below that index.
 */
package com.lorlabex.giftstore.impl.adapter.combination;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class OptionSelectPropAdapter extends KGAdapter<OptionSelectPropAdapter.OptionalSelectPropHolder> {

    /**
     * Backing list handed out by getData; it starts empty, not null.
     */
    private List<GiftPkgItemInfo> mData;
    private final int mWidth;
    /**
     * Row threshold: rows at positions below it bind with the spec flag set. It defaults to zero,
     * so no row is flagged until updateAllData(items, specIndex) runs.
     */
    private int specIndex;

    public OptionSelectPropAdapter(int width) {
        mWidth = width;
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public OptionalSelectPropHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RelativeLayout rl = new RelativeLayout(viewGroup.getContext());
        // The row width comes from the constructor, and the height is the same scaled 45 used for
        // the square icon.
        rl.setLayoutParams(new RecyclerView.LayoutParams(mWidth, realSize(45f)));
        return new OptionalSelectPropHolder(rl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalSelectPropHolder optionalSelectPropHolder, int i) {
        // Example: with specIndex 2, rows 0 and 1 get true, and rows 2 onward get false.
        optionalSelectPropHolder.bindHolder(mData.get(i), specIndex > i);
    }

    public void updateAllData(List<GiftPkgItemInfo> items, int specIndex){
        // The threshold is stored after the list update and read only in onBindViewHolder, so rows
        // bound from now on use the new value.
        updateAllData(items);
        this.specIndex = specIndex;
    }

    class OptionalSelectPropHolder extends KGHolder<OptionalSelectPropHolder> implements View.OnClickListener {
        private PropIconView propIconView;
        private TextView mPropItemDesc;
        private RelativeLayout.LayoutParams mLpPropItemDesc;
        private TextView mPropCount;
        private final RelativeLayout.LayoutParams mPropCountLp;

        public OptionalSelectPropHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rl = (RelativeLayout) itemView;
            RelativeLayout.LayoutParams lp;
            // One scaled size serves as both the icon edge and the height of both labels, so the
            // three views line up in the row.
            int i_40 = realSize(45f);
            propIconView = new PropIconView(rl.getContext(), i_40);
            propIconView.setId(VTools.getId());
            lp = new RelativeLayout.LayoutParams(i_40, i_40);
            rl.addView(propIconView, lp);
            // Only the icon is clickable, and its clicks go to this holder as its OnClickListener.
            propIconView.setOnClickListener(this);

            // 道具名
            mPropItemDesc = new TextView(rl.getContext());
            int padding = realSize(5f);
            int padding2 = realSize(1f);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#DFD6BA"));
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setPadding(padding, padding2, padding, padding2);
            // The name label's layout params are kept in a field so bindHolder can fit the text
            // into exactly this 170 by 45 scaled box.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(realSize(170f), i_40);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            rl.addView(mPropItemDesc, mLpPropItemDesc);

            // 道具num
            mPropCount = new TextView(rl.getContext());
            mPropCount.setId(VTools.getId());
            mPropCount.setTextColor(Color.parseColor("#DFD6BA"));
            mPropCount.setIncludeFontPadding(false);
            mPropCount.setGravity(Gravity.CENTER_VERTICAL);
            mPropCount.setSingleLine();
            mPropCountLp = new RelativeLayout.LayoutParams(realSize(60f), i_40);
            // The count label sits directly right of the name label, so the row reads icon, name,
            // count from left to right.
            mPropCountLp.addRule(RelativeLayout.RIGHT_OF, mPropItemDesc.getId());
            rl.addView(mPropCount, mPropCountLp);

        }

        protected void bindHolder(GiftPkgItemInfo item, boolean selectSpec) {
            // 道具名
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(16f));
            TvUtil.autoFitMoreLine(mPropItemDesc, item.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            mPropCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(16f));
            TvUtil.autoFitText(mPropCount, Util.formatPropsCount(item.nums), mPropCountLp.width, mPropCountLp.height);
            // The false argument and the selectSpec flag are passed to the icon view as they are.
            propIconView.setGiftItemInfo(item, false, selectSpec);
        }
    }
}
