/*
 * Shows props as icon tiles: each item holds one PropIconView that fills it and carries its own
 * count text. The two constructors differ only in isSpe. When isSpe is set, each bind also puts
 * the item's quality animation on the icon's foreground and starts it. The inner holder reads the
 * adapter's item width and height, so the sizes given to the constructor apply to every tile.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsAdapter extends KGAdapter<PropsAdapter.OptionalPropsHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;
    /**
     * Fixed at construction; when false, a bind never touches the icon's foreground.
     */
    private boolean isSpe;

    public PropsAdapter(int itemWidth, int itemHeight) {
        mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;
        mData = new ArrayList<>();
        isSpe = false;
    }

    public PropsAdapter(int itemWidth, int itemHeight, boolean isSpe) {
        // Delegates so that both constructors share the same list setup and sizes, then overrides
        // isSpe.
        this(itemWidth, itemHeight);
        this.isSpe = isSpe;
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    @Override
    public OptionalPropsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout v = new RelativeLayout(viewGroup.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new OptionalPropsHolder(v).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(OptionalPropsHolder holder, int i) {
        holder.bindHolder(mData.get(i));
    }

    class OptionalPropsHolder extends KGHolder<OptionalPropsHolder> implements View.OnClickListener {

        private PropIconView v_res_icon;

        public OptionalPropsHolder(View v) {
            super(v);
            RelativeLayout layout = (RelativeLayout) v;
            // The icon is built with the item width as its size and laid out at the full item
            // size.
            v_res_icon = new PropIconView(layout.getContext(), mItemWidth);
            v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);
            layout.addView(v_res_icon, lp);
            v_res_icon.setOnClickListener(this);
        }

        public void bindHolder(GiftPkgItemInfo data) {
            v_res_icon.setIconImage(data.imgQuality(), data.img(), data.imgChip(), data.defQualityImg());
            // The count is shown unscaled through the shared formatter.
            v_res_icon.setCountText(Util.formatPropsCount(data.nums));
            // When isSpe is set, the foreground is set to the item's animation, or cleared when
            // the item has none.
            if (isSpe) {
                AnimationDrawable animationDrawable = data.getQualityAnimation();
                if (animationDrawable != null) {
                    v_res_icon.setForeground(animationDrawable);
                    // start is called on every bind of an animated item, including when the same
                    // drawable is bound again.
                    animationDrawable.start();
                } else {
                    v_res_icon.setForeground(null);
                }
            }
        }

    }

}
