/*
 * Holds a single PropIconView as the whole item view and binds one package item's images and
 * formatted count to it. Every item except the first gets a left margin equal to the given width,
 * so spacing appears only between icons and never before the first.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class HintPropHolder extends KGHolder<HintPropHolder> implements View.OnClickListener {
    public PropIconView iconView;

    public HintPropHolder(View itemView) {
        super(itemView);
        iconView = (PropIconView) itemView;
        iconView.setOnClickListener(this);
    }

    public void bindHolder(GiftPkgItemInfo gpii, int pos, int width) {
        iconView.setIconImage(gpii.imgQuality(), gpii.img(), gpii.imgChip(), gpii.defQualityImg());
        iconView.setCountText(Util.formatPropsCount(gpii.nums));
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) iconView.getLayoutParams();
        // The margin is only switched between zero and non-zero, and setLayoutParams is called
        // only when it actually changes; a recycled view that moves to or from position 0 is
        // corrected here.
        if(pos == 0) {
            if(lp.leftMargin > 0) {
                lp.leftMargin = 0;
                iconView.setLayoutParams(lp);
            }
        }else{
            if(lp.leftMargin == 0) {
                lp.leftMargin = width;
                iconView.setLayoutParams(lp);
            }
        }
    }
}
