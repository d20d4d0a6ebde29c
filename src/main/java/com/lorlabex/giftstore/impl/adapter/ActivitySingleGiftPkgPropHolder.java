/*
 * Places one square PropIconView at the top-left of the RelativeLayout item view, with a count
 * label whose size and text size are multiplied by the adapter's scale. bindHolder sets the icon
 * images and the formatted count.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class ActivitySingleGiftPkgPropHolder extends KGHolder<ActivitySingleGiftPkgPropHolder> implements View.OnClickListener {
    private float scale;
    public PropIconView v_res_icon;

    ActivitySingleGiftPkgPropHolder(View itemView, int itemSize, float scale, boolean isShowTextBg) {
        super(itemView);
        this.scale = scale;
        RelativeLayout v_prop = (RelativeLayout) itemView;

        v_res_icon = new PropIconView(v_prop.getContext(), itemSize);
        // With scale 0.5, if realSize(20) is 40, the count view gets 20 and the text size is
        // halved the same way.
        v_res_icon.setCountViewParams(realSizeSelf(20), realSizeFSelf(14), isShowTextBg);


        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        iconParams.leftMargin = 0;
        iconParams.topMargin = 0;
        v_prop.addView(v_res_icon, iconParams);
        v_res_icon.setOnClickListener(this);
    }

    void bindHolder(GiftPkgItemInfo item) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        v_res_icon.setCountText(Util.formatPropsCount(item.nums));
    }

    /**
     * The scaled value is truncated toward zero by the int cast, so 39.8 becomes 39.
     */
    protected int realSizeSelf(float size) {
        return (int) ((KGGiftStore.realSize(size)) * scale);
    }

    /**
     * Starts from the float size, but the result is still cast to int and loses any fraction.
     */
    protected int realSizeFSelf(float size) {
        return (int) ((KGGiftStore.realSizeF(size)) * scale);
    }
}
