/*
 * Builds one list row in code inside a RelativeLayout item view, which must be a RelativeLayout or
 * the cast fails: a prop icon on the left, a name text to its right, a count text to the right of
 * the name, and a thin divider image along the bottom edge. The holder registers itself as the
 * icon's click listener. bindHolder later fills the icon from the item's quality, image, chip and
 * default quality image. It fits the name over one or more lines and the count, prefixed with "x",
 * into their fixed boxes.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class ActivityBuyNSendMGiftPkgPropHolder extends KGHolder<ActivityBuyNSendMGiftPkgPropHolder> implements View.OnClickListener {

    private PropIconView v_prop_icon;
    private TextView tv_name;
    private TextView tv_count;

    ActivityBuyNSendMGiftPkgPropHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();

        RelativeLayout v_prop = (RelativeLayout) itemView;
        int iconSize = KGGiftStore.realSize(52.0F);

        v_prop_icon = new PropIconView(context, iconSize);
        // Each child gets a generated id so the RIGHT_OF rules below can point to a sibling; a
        // rule that names a view with no id has nothing to anchor to.
        v_prop_icon.setId(VTools.getId());
        v_prop.addView(v_prop_icon, new RelativeLayout.LayoutParams(iconSize, iconSize));
        v_prop_icon.setOnClickListener(this);

        tv_name = new TextView(context);
        tv_name.setId(VTools.getId());
        tv_name.setTypeface(TypefaceManager.getCalistBFont());
        tv_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_name.setTextColor(Color.parseColor("#ede5cb"));
        // The name box is 100 scaled units wide, and its height is derived from iconSize, which is
        // already scaled.
        RelativeLayout.LayoutParams tvNameLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100.0F), KGGiftStore.realSize(iconSize));
        tvNameLP.addRule(RelativeLayout.CENTER_VERTICAL);
        tvNameLP.addRule(RelativeLayout.RIGHT_OF, v_prop_icon.getId());
        v_prop.addView(tv_name, tvNameLP);

        tv_count = new TextView(context);
        tv_count.setId(VTools.getId());
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_count.setTextColor(Color.parseColor("#ffcb72"));
        tv_count.setTypeface(TypefaceManager.getCalistBFont());
        RelativeLayout.LayoutParams tvCountLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(60.0F), KGGiftStore.realSize(iconSize));
        // Chaining RIGHT_OF from icon to name to count lays the three out left to right, nominally
        // 52 + 100 + 60 scaled units before screen scaling.
        tvCountLP.addRule(RelativeLayout.RIGHT_OF, tv_name.getId());
        tvCountLP.addRule(RelativeLayout.CENTER_VERTICAL);
        v_prop.addView(tv_count, tvCountLP);

        ImageView spli = new ImageView(context);
        spli.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams spliLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(1.0F));
        // The divider is full width and one scaled unit tall, pinned to the parent's bottom so it
        // separates consecutive rows.
        spliLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v_prop.addView(spli, spliLP);
        final String spliImgPath = "android_asset://kg-gift-store/sdk__prop_line.png";
        GiftImgLoader.load(spliImgPath).size(spliLP.width, spliLP.height).skipMemoryCache().into(spli);

    }

    public void bindHolder(GiftPkgItemInfo item) {
        v_prop_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        // The paint size is set back to 14 scaled units on every bind, so a recycled row starts
        // from the same size before the name is fitted into the box's width and height.
        tv_name.getPaint().setTextSize(KGGiftStore.realSizeF(14.0F));
        TvUtil.autoFitMoreLine(tv_name, item.name, tv_name.getLayoutParams().width, tv_name.getLayoutParams().height);
        tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(14.0F));
        ViewGroup.LayoutParams tvCountParams = tv_count.getLayoutParams();
        // The count goes through Util.formatPropsCount and gets an "x" prefix, then is fitted on a
        // single line into the 60-unit box.
        TvUtil.autoFitText(tv_count, "x" + Util.formatPropsCount(item.nums), tvCountParams.width, tvCountParams.height);

    }

}
