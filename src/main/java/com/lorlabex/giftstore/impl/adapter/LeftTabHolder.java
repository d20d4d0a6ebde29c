/*
 * Builds and fills one tab row in code: a divider strip along the bottom, a label of up to two
 * lines covering the row, and a red dot image in the top right, stacked in that order. bindHolder
 * sets the label colour and the selected image from TabInfo.isCurrent, fits the title into the
 * row, and shows or hides the dot from TabInfo.dot.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class LeftTabHolder extends KGHolder<LeftTabHolder> implements View.OnClickListener {

    private final TextView tv_tab;
    private final ImageView iv_dot;

    /**
     * itemView must already carry layout params, as LeftTabAdapter sets them; the divider width
     * and the label size are read from them.
     */
    LeftTabHolder(RelativeLayout itemView, int cutout) {
        super(itemView);
        Context context = itemView.getContext();
        ImageView bg = new ImageView(context);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp_bg = new RelativeLayout.LayoutParams(itemView.getLayoutParams().width, KGGiftStore.realSize(3));
        lp_bg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemView.addView(bg, lp_bg);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_divider.png").into(bg);

        tv_tab = new TextView(context);
        // The left padding adds cutout to the usual 6, so the text starts to the right of that
        // inset.
        tv_tab.setPadding(cutout + KGGiftStore.realSize(6), KGGiftStore.realSize(3), KGGiftStore.realSize(6), KGGiftStore.realSize(3));
        tv_tab.setMaxLines(2);
        tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_tab.setGravity(Gravity.CENTER);
        tv_tab.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_tab.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemView.getLayoutParams().width, itemView.getLayoutParams().height);
        itemView.addView(tv_tab, lp);

        KGGiftStore.realSize(20);
        iv_dot = new ImageView(context);
        iv_dot.setScaleType(ImageView.ScaleType.FIT_XY);
        // There is no vertical rule, so the dot sits at the top-right corner; it has no image
        // until a bind needs one.
        RelativeLayout.LayoutParams lp_dot = new RelativeLayout.LayoutParams(KGGiftStore.realSize(50), KGGiftStore.realSize(24));
        lp_dot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemView.addView(iv_dot, lp_dot);

    }

    /**
     * When selected, the image is loaded as a drawable into the label; otherwise the loader is
     * called with null for the same target.
     */
    private void setSelectedTab(boolean isSelected) {
        if (isSelected) {
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_selected.png").asDrawable().into(tv_tab);
        }else {
            GiftImgLoader.load(null).asDrawable().into(tv_tab);
        }
    }

    private int getTextColor(boolean isSelected) {
        // Light cream for the current tab, muted brown for the others.
        return isSelected ? Color.rgb(244, 236, 213) : Color.rgb(183, 161, 127);
    }

    void bindHolder(TabInfo putInfo) {
        tv_tab.setTextColor(getTextColor(putInfo.isCurrent));
        setSelectedTab(putInfo.isCurrent);
        // Resetting the paint size on each bind means fitting always starts from 22, whatever an
        // earlier bind on this recycled holder left.
        tv_tab.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitMoreLine(tv_tab, putInfo.title, tv_tab.getLayoutParams().width, tv_tab.getLayoutParams().height);
        if (putInfo.dot) {
            if (iv_dot.getVisibility() != View.VISIBLE) {
                iv_dot.setVisibility(View.VISIBLE);
            }
            // The image is loaded only on the first bind that shows the dot; later binds just
            // toggle its visibility.
            if (iv_dot.getDrawable() == null) {
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__red_point.png").into(iv_dot);
            }
        }else {
            if (iv_dot != null && iv_dot.getVisibility() == View.VISIBLE) {
                // Hidden with GONE; the loaded image stays on the view for when the dot is shown
                // again.
                iv_dot.setVisibility(View.GONE);
            }
        }
    }

}
