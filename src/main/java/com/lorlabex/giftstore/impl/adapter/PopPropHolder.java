/*
 * Lays out and fills one prop row inside an item whose size is fixed before construction: a square
 * icon on the left, a name of up to two lines beside it, a right-aligned count, and a thin bottom
 * line. Every child's size is derived from the item's width and height. bindHolder fills the icon
 * from the item data and fits the name and count into their boxes, showing the count without any
 * scaling.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class PopPropHolder extends KGHolder<PopPropHolder> implements View.OnClickListener {

    private PropIconView v_res_icon;
    private TextView tv_count;
    private TextView tv_name;

    public PopPropHolder(View itemView) {
        super(itemView);
        RelativeLayout child = (RelativeLayout) itemView;
        // If itemView has no layout params yet, these reads throw NullPointerException.
        int width = itemView.getLayoutParams().width;
        int height = itemView.getLayoutParams().height;

        int margin = KGGiftStore.realSize(2);

        Context context = itemView.getContext();
        ImageView bg = new ImageView(context);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp_bg = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(1f));
        lp_bg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        child.addView(bg, lp_bg);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__prop_line.png").size(lp_bg.width, lp_bg.height).skipMemoryCache().into(bg);

        // The icon is the item height less one margin above and one below; for example, height 80
        // with margin 2 gives 76.
        int res_size = height - margin * 2;
        v_res_icon = new PropIconView(context, res_size);
        v_res_icon.setId(VTools.getId());
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(res_size, res_size);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        child.addView(v_res_icon, lp1);

        // The typeface is loaded from assets again for each holder built.
        Typeface countTf = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        tv_count = new TextView(context);
        // Double right padding keeps the right-aligned count off the edge.
        tv_count.setPadding(margin, margin, margin * 2, margin);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv_count.setTextColor(Color.parseColor("#dfd6ba"));
        tv_count.setTypeface(countTf);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100), height);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        child.addView(tv_count, lp2);

        tv_name = new TextView(context);
        tv_name.setPadding(margin, 0, margin, 0);
        tv_name.setMaxLines(2);
        tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The name reuses the count's colour state list, so both show #dfd6ba.
        tv_name.setTextColor(tv_count.getTextColors());
        // The name gets the width left after the icon, the count box and two margins: width 400,
        // height 80, margin 2 and a count box of 100 give 400 - 4 - 76 - 100 = 220.
        int v_width = width - margin * 2 - res_size - KGGiftStore.realSize(100);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(v_width, res_size);
        lp3.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());
        child.addView(tv_name, lp3);

        v_res_icon.setOnClickListener(this);
    }

    /**
     * isSpecial is passed straight through to the icon together with a fixed false.
     */
    public void bindHolder(GiftPkgItemInfo data, boolean isSpecial) {
        v_res_icon.setGiftItemInfo(data, false, isSpecial);
        // The paint sizes are reset on each bind (22 for the name, 24 for the count), so fitting
        // starts from the same size on a recycled holder.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        ViewGroup.LayoutParams lp1 = tv_name.getLayoutParams();
        TvUtil.autoFitMoreLine(tv_name, data.name, lp1.width, lp1.height);
        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        ViewGroup.LayoutParams lp2 = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(data.nums), lp2.width, lp2.height);
    }

}
