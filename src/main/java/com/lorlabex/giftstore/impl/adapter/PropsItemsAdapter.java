/*
 * Builds one row for each ItemPropInfo: a square icon as tall as the row, with a text block to its
 * right. The adapter holds the fixed item size and a display mode given at construction, and its
 * inner holder reads these outer fields directly when it builds and binds views.
 * onCreateViewHolder makes a bare RelativeLayout of the item size, the holder fills it once, and
 * onBindViewHolder hands the item at each position to the holder to set its text and icon.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsItemsAdapter extends KGAdapter<PropsItemsAdapter.PropItemsHolder> {

    private int height;
    private int width;
    private List<ItemPropInfo> mData;
    /**
     * Display mode read on every bind; the shown code sets it only in the constructor, so it stays
     * the same for the adapter's lifetime.
     */
    private int type;

    public PropsItemsAdapter(int itemWidth, int itemHeight, int type) {
        this.height = itemHeight;
        this.width = itemWidth;
        mData = new ArrayList<>();
        this.type = type;
    }

    @Override
    public List<ItemPropInfo> getData() {
        return mData;
    }

    @Override
    public PropItemsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout itemView = new RelativeLayout(viewGroup.getContext());
        // The holder's constructor sizes its children from these same width and height fields, so
        // the row's layout params must match them.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return new PropItemsHolder(itemView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PropItemsHolder holder, int i) {
        holder.bindHolder(mData.get(i));
    }

    /**
     * Non-static so it can use the adapter's width, height and type; its child views are created
     * once here and reused across binds.
     */
    class PropItemsHolder extends KGHolder<PropItemsHolder> {

        private RelativeLayout.LayoutParams mLpPropItemDesc;
        private TextView mPropItemDesc;
        private PropIconView propIconView;

        public PropItemsHolder(View it) {
            super(it);
            RelativeLayout container = ((RelativeLayout) it);

            int iconSize = height;

            int padding3 = KGGiftStore.realSize(3f);

            /** ICON **/
            propIconView = new PropIconView(container.getContext(), iconSize);
            propIconView.setId(VTools.getId());
            container.addView(propIconView, new RelativeLayout.LayoutParams(iconSize, iconSize));

            /** 描述 **/
            mPropItemDesc = new TextView(container.getContext());
            int padding = KGGiftStore.realSize(5f);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.rgb(135, 130, 112));
            mPropItemDesc.setIncludeFontPadding(false);
            mPropItemDesc.setGravity(Gravity.START);
            mPropItemDesc.setMaxLines(3);
            mPropItemDesc.setPadding(padding, padding, padding, padding);

            // Text width is what remains after the icon, a 5-unit gap and two 3-unit margins: with
            // width 300, height 80 and realSize returning 3 and 5, it is 300 - 6 - 80 - 5 = 209.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(width - padding3 * 2 - iconSize - padding, iconSize);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());

            container.addView(mPropItemDesc, mLpPropItemDesc);
        }

        protected void bindHolder(ItemPropInfo giftInfo) {
            // The base text size is reset on each bind before fitting, and the fit is bounded by
            // the text's layout params rather than its measured size.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20f));
            // type 0 shows the HTML item message, other types show the plain name
            if (type == 0) {
                TvUtil.autoFitMoreLineHtml(mPropItemDesc, giftInfo.getItemPropMsgSpan(), mLpPropItemDesc.width, mLpPropItemDesc.height);
            } else {
                TvUtil.autoFitMoreLine(mPropItemDesc, giftInfo.getName(), mLpPropItemDesc.width, mLpPropItemDesc.height);
            }
            propIconView.setIconImage(giftInfo.getImage_quality(), giftInfo.getImage(), giftInfo.getImage_chip(), giftInfo.defQualityImg());
        }
    }
}
