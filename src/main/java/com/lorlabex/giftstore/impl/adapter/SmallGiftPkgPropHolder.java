/*
 * Builds and fills one reward row: a small prop icon at the left, a right-aligned count, and a
 * name filling the space between them. The constructor reads the width and height already set on
 * the passed view, so the caller must set layout params before creating the holder, as
 * SmallGiftPkgPropsAdapter does. bindHolder then pushes an item's icon state, name and formatted
 * count into these fixed views. The holder registers itself as the icon's click listener.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

final class SmallGiftPkgPropHolder extends KGHolder<SmallGiftPkgPropHolder> implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_count;
    public PropIconView v_res_icon;

    SmallGiftPkgPropHolder(View view) {
        super(view);
        RelativeLayout root = (RelativeLayout) view;
        // Both sizes come from the caller's layout params; a view with none set returns null here
        // and construction fails.
        int parentWidth = view.getLayoutParams().width;
        int parentHeight = view.getLayoutParams().height;
        Context context = view.getContext();

        int res_icon_w = KGGiftStore.realSize(50f);
        v_res_icon = new PropIconView(context, res_icon_w);
        v_res_icon.setId(VTools.getId());
        RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(res_icon_w, res_icon_w);
        root.addView(v_res_icon, icon_lp);

        // The font asset is loaded again for each holder created.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        int count_width = KGGiftStore.realSize(90f);
        int count_pad_v = KGGiftStore.realSize(10f);
        int count_pad_r = KGGiftStore.realSize(20f);
        tv_count = new TextView(context);
        tv_count.setIncludeFontPadding(false);
        tv_count.setPadding(0, count_pad_v, count_pad_r, count_pad_v);
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.rgb(0xb5, 0x90, 0x60));
        tv_count.setTypeface(typeface);
        RelativeLayout.LayoutParams count_lp = new RelativeLayout.LayoutParams(count_width, parentHeight);
        count_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(tv_count, count_lp);

        tv_name = new TextView(context);
        int name_pad = KGGiftStore.realSize(7f);
        tv_name.setPadding(name_pad, 0, name_pad, 0);
        tv_name.setMaxLines(2);
        tv_name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The name reuses the count's color list so both show the same color.
        tv_name.setTextColor(tv_count.getTextColors());
        // Name width is the row width minus the icon and the count column, so the name and count
        // do not overlap; its height is the full row.
        RelativeLayout.LayoutParams tv_name_lp = new RelativeLayout.LayoutParams(parentWidth - res_icon_w - count_width, parentHeight);
        tv_name_lp.addRule(RelativeLayout.RIGHT_OF, v_res_icon.getId());

        root.addView(tv_name, tv_name_lp);

        v_res_icon.setOnClickListener(this);
    }

    void bindHolder(GiftPkgItemInfo info, boolean receiveFlag) {
        v_res_icon.setGiftItemInfo(info, false, receiveFlag);
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(16f));
        // The fit is bounded by the layout param sizes set in the constructor, and it starts from
        // the base size just set on the paint.
        TvUtil.autoFitMoreLine(tv_name, info.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);

        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(19f));
        ViewGroup.LayoutParams count_params = tv_count.getLayoutParams();
        TvUtil.autoFitText(tv_count, Util.formatPropsCount(info.nums), count_params.width, count_params.height);
    }
}
