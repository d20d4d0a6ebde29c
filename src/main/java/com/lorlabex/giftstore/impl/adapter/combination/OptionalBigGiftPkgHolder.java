/*
 * Builds one card of a gift-package list in code and fills it from a GiftPkgChainInfo whose
 * package can be switched among several options. The constructor lays out every child on the
 * RelativeLayout row, and the one-argument bindHolder fills it. When isFront is set it draws the
 * front side: price, discount, gold, bonus, countdown, label, coupon row, prop list and images
 * loaded by key. Otherwise it shows the description side, which showDesc builds lazily. The
 * two-argument bindHolder applies partial updates: "desc" animates between the sides and
 * "update_time" refreshes only the countdown. The last bound chain is kept in giftPkgChainInfo,
 * which the coupon icon's click handler and the debug overlay read later, so a bind must run
 * first.
 */
package com.lorlabex.giftstore.impl.adapter.combination;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;
import static com.lorlabex.giftstore.utils.ImgToUrl.keyToUrl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.views.DebugDataView;
import com.lorlabex.giftstore.impl.views.component.MoreOptionBtn;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

public final class OptionalBigGiftPkgHolder extends KGHolder<OptionalBigGiftPkgHolder> implements View.OnClickListener {

    /**
     * The arrows start INVISIBLE, and handleLeftAndRightArrow shows each one only when there is a
     * neighbouring option in that direction.
     */
    public final ImageView iv_left_arrow;
    public final ImageView iv_right_arrow;
    private final ImageView iv_bg;
    private final ImageView iv_time;
    private final ImageView iv_discount;
    private final ImageView iv_label_icon;
    /**
     * Feeds the vertical prop list; the row width and height it gets are fixed once, from layout
     * sizes worked out in the constructor.
     */
    private final BigGiftPkgPropAdapter adapter;

    private final TextView tv_price;
    private final TextView tv_bonus;
    private final TextView tv_discount;
    /**
     * The discount and gold figures are each drawn twice: a shadow copy underneath and a
     * gradient-filled copy aligned on top. Every bind keeps the text and size of each pair equal.
     */
    private final TextView tv_discount_shadow;
    private final TextView tv_label;
    private final TextView tv_gold;
    private final TextView tv_gold_shadow;
    private final TextView tv_time_and_count;
    private final TextView tv_gift_pkg_chain_name;

    public final View v_question_mark;
    /**
     * Created by showDesc together with tv_desc, so it is null until the description side has been
     * shown once; every reader checks it for null first.
     */
    public ImageView iv_desc_back;
    public final MoreOptionBtn morePackTv;
    public final RelativeLayout rl_price_btn;


    private final ImageView ivItemArea;
    private final GifImageView iv_banner;

    private final RelativeLayout item;
    private final RelativeLayout rl_pice_btns;
    private final RelativeLayout timeLayout;
    /**
     * The last chain passed to either bindHolder overload; the coupon icon's click handler and
     * updateDebugDataViewVisibility read it after binding.
     */
    private GiftPkgChainInfo giftPkgChainInfo;
    /**
     * Description overlay, built by showDesc on first use; it stays null for a holder that is
     * never turned to its back side.
     */
    private TextView tv_desc;
    /**
     * Key of the label image last requested; it is compared with data.bigLabel() so a rebind with
     * the same key does not load the image again.
     */
    private String labelKey;


    /**
     * Reused buffer for the countdown and purchase-count line; handleTimeAndCount empties it at
     * the start of each call.
     */
    private final StringBuilder timeAndCount;

    /**
     * Coupon row at the bottom of the card; it stays GONE until a bind finds a coupon with a
     * positive count.
     */
    private final LinearLayout couponLinearLayout;
    private final TextView couponNumTextView;


    /**
     * Debug overlay; every full bind shows or hides it through updateDebugDataViewVisibility.
     */
    private final DebugDataView debugDateView;

    /**
     * Lays out the whole card in code, passing every size through realSize so design units scale
     * to the screen. The view passed in must be a RelativeLayout that already has layout params,
     * because the cast and the width and height reads depend on it. Views that others align to get
     * an id from VTools.getId(), and the ALIGN and BELOW rules refer to that id.
     */
    public OptionalBigGiftPkgHolder(View view) {
        super(view);
        item = (RelativeLayout) view;
        Context context = view.getContext();

        int item_w = item.getLayoutParams().width;
        int item_h = item.getLayoutParams().height;
        Typeface calistB = TypefaceManager.getCalistBFont();

        int margin = realSize(26f);
        int top_margin = realSize(20f);

        // bg
        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is inset by margin on the left and top_margin on the top, and shrunk by
        // the same amounts. It therefore starts at (26, 20) in design units and still reaches the
        // item's right and bottom edges.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(item_w - margin, item_h - top_margin);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = top_margin;
        item.addView(iv_bg, layoutParams);

        // big banner
        iv_banner = new GifImageView(context);
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 480-unit square banner is pinned to the background's top-left corner, then moved 30
        // units down and 20 units left, so it extends past the background's left edge.
        RelativeLayout.LayoutParams iv_banner_layout = new RelativeLayout.LayoutParams(realSize(480f), realSize(480f));
        iv_banner_layout.topMargin = realSize(30f);
        iv_banner_layout.leftMargin = -realSize(20f);
        iv_banner_layout.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        iv_banner_layout.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        item.addView(iv_banner, iv_banner_layout);


        // desc 问号
        int d_w = realSize(32f);
        v_question_mark = new View(context);
        RelativeLayout.LayoutParams desc_layoutParams = new RelativeLayout.LayoutParams(d_w, d_w);
        desc_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        desc_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        desc_layoutParams.rightMargin = realSize(66f);
        desc_layoutParams.topMargin = top_margin + realSize(16f);
        item.addView(v_question_mark, desc_layoutParams);

        // The icon loads into the plain view at its 32-unit size; bindHolder keeps the view
        // visible only when the bound chain has description text.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png")
                .size(desc_layoutParams.width, desc_layoutParams.height)
                .asDrawable().into(v_question_mark);
        v_question_mark.setOnClickListener(this);

        // discount
        iv_discount = new ImageView(context);
        iv_discount.setId(VTools.getId());
        // The discount badge sits 45 units below and 295 units right of the background's top-left
        // corner; the two discount texts copy its size and position through ALIGN rules.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(realSize(93f), realSize(93f));
        layoutParams1.topMargin = top_margin + realSize(45f);
        layoutParams1.leftMargin = margin + realSize(295f);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        item.addView(iv_discount, layoutParams1);

        int discount_p = realSize(10f);
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(discount_p, discount_p, discount_p, discount_p);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        // Text sizes are given in pixels from realSizeF, so they scale by the same factor as the
        // layout sizes.
        tv_discount_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(35f));
        tv_discount_shadow.setRotation(-20f);
        tv_discount_shadow.setTypeface(calistB);
        // Shadow copy of the discount figure, tilted by -20 degrees. The gradient copy below takes
        // its padding, size, rotation and typeface so the two overlap exactly.
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams1.width, layoutParams1.height);
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, iv_discount.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, iv_discount.getId());
        item.addView(tv_discount_shadow, layoutParams2);

        tv_discount = new TextView(context);
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_discount_shadow.getTextSize());
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255, 185, 110));

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(layoutParams2.width, layoutParams2.height);
        layoutParams3.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        layoutParams3.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        item.addView(tv_discount, layoutParams3);

        int[] lGColors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        float[] lGPositions = new float[]{0.0F, 0.3f};
        // Vertical gradient from pale yellow at the top to orange at 30% of the span. The span
        // runs from the top to the view height minus one padding, and CLAMP keeps the text orange
        // below that point.
        LinearGradient lG = new LinearGradient(0.0F, 0.0F, 0.0F, layoutParams3.height - discount_p, lGColors, lGPositions, Shader.TileMode.CLAMP);
        tv_discount.getPaint()
                .setShader(lG);

        // chain name
        tv_gift_pkg_chain_name = new TextView(context);
        tv_gift_pkg_chain_name.setId(VTools.getId());
        tv_gift_pkg_chain_name.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_gift_pkg_chain_name.setSingleLine();
        tv_gift_pkg_chain_name.setTextColor(Color.rgb(255, 255, 163));
        tv_gift_pkg_chain_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30f));
        tv_gift_pkg_chain_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_gift_pkg_chain_name.setShadowLayer(0.5f, 0.75f, realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        // The chain-name box is 280 by 40 units, 420 units right of the background's left edge and
        // 15 below its top; binding fits the name to this box.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(realSize(280f), realSize(40f));
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams4.topMargin = top_margin + realSize(15f);
        layoutParams4.leftMargin = margin + realSize(420f);
        item.addView(tv_gift_pkg_chain_name, layoutParams4);

        // item area
        ivItemArea = new ImageView(context);
        ivItemArea.setId(VTools.getId());
        // The item area is a 400 by 270 unit panel on the right. Binding shrinks it to 238 units
        // when the coupon row shows, and the prop list aligns to its top, right and bottom edges.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(realSize(400f), realSize(270f));
        ivItemArea.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.topMargin = top_margin + realSize(145f);
        layoutParams5.rightMargin = realSize(5f);
        item.addView(ivItemArea, layoutParams5);

        // This colour is black at an alpha of 0x40, 64 out of 255 (about 25%), which dims whatever
        // lies behind the panel.
        ivItemArea.setBackgroundColor(Color.parseColor("#40000000"));

        // gold
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(calistB);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(50f));
        tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);

        // The gold line's width is the item-area width minus the badge width and the badge's right
        // margin, which was never set: 400 − 93 − 0 = 307 design units. Its left edge follows the
        // item area, and it sits under the chain name.
        int w = layoutParams5.width - layoutParams1.width - layoutParams1.rightMargin;
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(w, realSize(65f));
        layoutParams6.bottomMargin = -realSize(5f);
        layoutParams6.addRule(RelativeLayout.ALIGN_LEFT, ivItemArea.getId());
        layoutParams6.addRule(RelativeLayout.BELOW, tv_gift_pkg_chain_name.getId());
        item.addView(tv_gold_shadow, layoutParams6);
        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

        tv_gold = new TextView(context);
        tv_gold.setId(VTools.getId());
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#fdea63"));
        tv_gold.setPadding(tv_gold_shadow.getPaddingLeft(), tv_gold_shadow.getPaddingTop(), tv_gold_shadow.getPaddingRight(), tv_gold_shadow.getPaddingBottom());

        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(layoutParams6.width, layoutParams6.height);
        layoutParams7.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        layoutParams7.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        item.addView(tv_gold, layoutParams7);

        int[] lGColors2 = new int[]{Color.parseColor("#fdea63"), Color.parseColor("#e2b63e")};
        float[] lGPositions2 = new float[]{0.0F, 0.65f};
        // The gold gradient runs across the full 65-unit line height and reaches the deeper gold
        // at 65% of it.
        LinearGradient lG2 = new LinearGradient(0.0F, 0.0F, 0.0F, layoutParams7.height, lGColors2, lGPositions2, Shader.TileMode.CLAMP);
        tv_gold.getPaint().setShader(lG2);

        //bonus
        int bonus_h = realSize(5f);
        int bonus_w = realSize(5f);
        // The bonus line spans the full item-area width, directly under the gold line.
        int bonus_con_w = layoutParams5.width;
        int bonus_con_h = realSize(30f);
        tv_bonus = new TextView(context);
        tv_bonus.setId(VTools.getId());
        tv_bonus.setGravity(Gravity.CENTER);
        tv_bonus.setTextColor(Color.parseColor("#dfd6ba"));
        tv_bonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20f));
        tv_bonus.setPadding(bonus_w, bonus_h, bonus_w, bonus_h);

        RelativeLayout.LayoutParams bonus_con_layoutParams = new RelativeLayout.LayoutParams(bonus_con_w, bonus_con_h);
        bonus_con_layoutParams.addRule(RelativeLayout.BELOW, tv_gold_shadow.getId());
        bonus_con_layoutParams.addRule(RelativeLayout.ALIGN_LEFT, ivItemArea.getId());
        item.addView(tv_bonus, bonus_con_layoutParams);


        // price
        int price_btn_w = realSize(280f);
        int price_btn_h = realSize(54f);
        int arr_btn_w = realSize(40f);
        int arr_btn_h = realSize(40f);
        int arr_pr = realSize(30f);

        rl_pice_btns = new RelativeLayout(context);
        rl_pice_btns.setId(VTools.getId());
        // The price row is 280 + 2×30 + 2×40 = 420 units wide. With the button centred, each side
        // has (420 − 280) / 2 = 70 units: a 40-unit arrow at the edge and a 30-unit gap before the
        // button.
        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(price_btn_w + arr_pr * 2 + arr_btn_w * 2, price_btn_h);
        layoutParams12.rightMargin = realSize(5f);
        layoutParams12.bottomMargin = realSize(45f);

        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        item.addView(rl_pice_btns, layoutParams12);

        rl_price_btn = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(price_btn_w, price_btn_h);
        layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_pice_btns.addView(rl_price_btn, layoutParams8);

        // The button image is loaded at the button's own size, and a tap anywhere on the button
        // reaches this holder as a click on rl_price_btn.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png")
                .asDrawable()
                .size(price_btn_w, price_btn_h)
                .into(rl_price_btn);
        rl_price_btn.setOnClickListener(this);

        tv_price = new TextView(context);
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24f));
        tv_price.setTextColor(Color.rgb(253, 246, 229));
        tv_price.setShadowLayer(0.5f, 0.5f, realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_price.setTypeface(calistB);
        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(price_btn_w, realSize(45f));
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams9.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_btn.addView(tv_price, layoutParams9);

        // Each arrow starts INVISIBLE with no image; handleLeftAndRightArrow loads the image the
        // first time that arrow becomes visible.
        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setVisibility(View.INVISIBLE);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(arr_btn_w, arr_btn_h);
        layoutParams10.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        rl_pice_btns.addView(iv_left_arrow, layoutParams10);

        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(arr_btn_w, arr_btn_h);
        layoutParams11.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rl_pice_btns.addView(iv_right_arrow, layoutParams11);
        iv_right_arrow.setOnClickListener(this);

        // 时间 倒计时
        int time_h = realSize(35f);
        timeLayout = new RelativeLayout(context);
        timeLayout.setId(VTools.getId());

        // The countdown row has the price row's width and left edge. It sits 5 units above the
        // bottom, where the coupon row also sits, until a bind with a coupon raises it to 105.
        RelativeLayout.LayoutParams time_layoutParams = new RelativeLayout.LayoutParams(layoutParams12.width, time_h);
        time_layoutParams.addRule(RelativeLayout.ALIGN_LEFT, rl_pice_btns.getId());
        time_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        time_layoutParams.bottomMargin = realSize(5f);
        item.addView(timeLayout, time_layoutParams);

        tv_time_and_count = new TextView(context);
        tv_time_and_count.setId(VTools.getId());
        // A left padding equal to the row height leaves room for the square hourglass icon, which
        // is aligned to the text's top-left corner.
        tv_time_and_count.setPadding(time_h, 0, 0, 0);
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setTextColor(Color.parseColor("#78c83c"));
        tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23f));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_time_and_count.setShadowLayer(0.5f, 0.75f, realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);

        RelativeLayout.LayoutParams time_layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, time_h);
        time_layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        timeLayout.addView(tv_time_and_count, time_layoutParams2);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                .size(time_layoutParams2.width, time_layoutParams2.height)
                .asDrawable().into(tv_time_and_count);

        iv_time = new ImageView(context);
        iv_time.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams time_layoutParams3 = new RelativeLayout.LayoutParams(time_h, time_h);
        time_layoutParams3.addRule(RelativeLayout.ALIGN_LEFT, tv_time_and_count.getId());
        time_layoutParams3.addRule(RelativeLayout.ALIGN_TOP, tv_time_and_count.getId());
        timeLayout.addView(iv_time, time_layoutParams3);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(time_layoutParams3.width, time_layoutParams3.height)
                .into(iv_time);

        // prop list
        RecyclerView rvProps = new RecyclerView(context);
        rvProps.setId(VTools.getId());
        // Fixed size, no item animator and no overscroll effect; bindHolder replaces the whole
        // list and then calls notifyDataSetChanged.
        rvProps.setHasFixedSize(true);
        rvProps.setItemAnimator(null);
        rvProps.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvProps.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        int right_l_margin = realSize(10f);
        int w0 = layoutParams5.width - right_l_margin;
        // The list is 400 − 10 − 5 = 385 units wide, with 10-unit margins on both sides. It gets
        // its height by aligning its top and bottom to the item area.
        RelativeLayout.LayoutParams layoutParams13 = new RelativeLayout.LayoutParams(w0 - realSize(5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams13.addRule(RelativeLayout.ALIGN_TOP, ivItemArea.getId());
        layoutParams13.addRule(RelativeLayout.ALIGN_RIGHT, ivItemArea.getId());
        layoutParams13.addRule(RelativeLayout.ALIGN_BOTTOM, ivItemArea.getId());
        layoutParams13.rightMargin = right_l_margin;
        layoutParams13.leftMargin = right_l_margin;
        item.addView(rvProps, layoutParams13);

        int item_l_margin = realSize(5f);
        // Each prop row is 5 units narrower on each side than the list, 385 − 10 = 375 units wide
        // and 56 tall.
        int prop_item_w = layoutParams13.width - item_l_margin * 2;
        int item_h2 = realSize(56f);
        adapter = new BigGiftPkgPropAdapter(prop_item_w, item_h2);
        rvProps.setAdapter(adapter);

        int label_offset = -realSize(6f);
        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        int icon_w = realSize(68f);
        RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(icon_w, icon_w);
        layoutParams14.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        layoutParams14.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        // The label badge overhangs the background's top-left corner by 6 units on both axes, and
        // the label text lies over it at the same 68-unit size.
        layoutParams14.leftMargin = layoutParams14.topMargin = label_offset;
        item.addView(iv_label_icon, layoutParams14);

        tv_label = new TextView(context);
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.rgb(255, 255, 54));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22f));
        tv_label.setTypeface(calistB);
        RelativeLayout.LayoutParams layoutParams15 = new RelativeLayout.LayoutParams(icon_w, icon_w);
        layoutParams15.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        layoutParams15.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        item.addView(tv_label, layoutParams15);

        timeAndCount = new StringBuilder();


        couponLinearLayout = new LinearLayout(context);
        couponLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        couponLinearLayout.setGravity(Gravity.CENTER);
        couponLinearLayout.setId(VTools.getId());
        // The coupon row has the same width, left edge and bottom margin as the countdown row, so
        // the two would overlap. bindHolder raises the countdown whenever the coupon row is
        // visible.
        RelativeLayout.LayoutParams couponLayoutParams = new RelativeLayout.LayoutParams(layoutParams12.width, time_h);
        couponLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, rl_pice_btns.getId());
        couponLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        couponLayoutParams.bottomMargin = realSize(5f);
        item.addView(couponLinearLayout, couponLayoutParams);
        couponLinearLayout.setVisibility(View.GONE);


        View couponView = new View(context);
        LinearLayout.LayoutParams couponIconLayoutParams = new LinearLayout.LayoutParams(realSize(24f), realSize(24f));
        couponIconLayoutParams.rightMargin = realSize(6f);
        couponLinearLayout.addView(couponView, couponIconLayoutParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk_coupon_warning_icon.png").asDrawable().into(couponView);
        // Reads giftPkgChainInfo when tapped, not when the listener is created, so the popup
        // describes the chain bound at that moment. Nothing shows if no chain is bound yet or the
        // config has no coupon for its coupon_id.
        couponView.setOnClickListener(v -> {
            if (giftPkgChainInfo != null) {
                CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(giftPkgChainInfo.coupon_id);
                if (couponInfo != null) {
                    ViewGroup root = KGTools.getActivityContentView(KGTools.getActivity());

                    int loc[] = new int[2];
                    v.getLocationInWindow(loc);
                    // Moves the anchor from the icon's top edge to its bottom edge, so the popup
                    // text opens below the icon.
                    loc[1] = loc[1] + v.getHeight();
                    Util.showPropTextView(root, loc, couponInfo.getItemPropMsgSpan());
                }
            }
        });


        TextView couponPrefixTextView = new TextView(context);
        couponPrefixTextView.setGravity(Gravity.CENTER);
        couponPrefixTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponPrefixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(18f));
        couponPrefixTextView.setText(String.format("%s：", UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__activity_promotional_coupon_default)));


        couponLinearLayout.addView(couponPrefixTextView);


        View couponSmallImgView = new View(context);
        LinearLayout.LayoutParams couponSmallImgViewLayoutParams = new LinearLayout.LayoutParams(realSize(30f), realSize(35f));
        couponSmallImgViewLayoutParams.rightMargin = realSize(7f);
        couponSmallImgViewLayoutParams.leftMargin = realSize(8f);
        couponLinearLayout.addView(couponSmallImgView, couponSmallImgViewLayoutParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_coupon.png").asDrawable().into(couponSmallImgView);


        couponNumTextView = new TextView(context);
        couponNumTextView.setGravity(Gravity.CENTER);
        couponNumTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(18f));
        // Starting text; bindHolder replaces it with 1/N once it binds a coupon with a positive
        // count.
        couponNumTextView.setText("1");


        couponLinearLayout.addView(couponNumTextView);


        // More-options button at the card's bottom-left; each front bind sets its dot from
        // data.dot.
        morePackTv = new MoreOptionBtn(context, realSize(208f), realSize(54f));
        morePackTv.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParamsMorePackTv = new RelativeLayout.LayoutParams(realSize(208f), realSize(54f));
        layoutParamsMorePackTv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsMorePackTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsMorePackTv.bottomMargin = realSize(48f);
        layoutParamsMorePackTv.leftMargin = realSize(116f);

        item.addView(morePackTv, layoutParamsMorePackTv);
        morePackTv.setOnClickListener(this);


        // The debug overlay is added last, so it is the topmost child in drawing order.
        debugDateView = DebugViewManager.INSTANCE.createDebugDataView();
        ((ViewGroup) item).addView(debugDateView);


    }


    /**
     * Turns the card to its description side. The overlay and back button are created on the first
     * call and reused afterwards, so later calls change only the text and visibility.
     */
    private void showDesc(String text) {

        if (tv_desc == null) {
            Context context = itemView.getContext();
            tv_desc = new TextView(context);
            int top_p = KGGiftStore.realSize(44f);
            int d_p = KGGiftStore.realSize(25f);
            int bottom_p = KGGiftStore.realSize(30f);
            tv_desc.setPadding(d_p, top_p, d_p, bottom_p);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18f));
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The overlay copies the background's size and all four margins, so it covers exactly
            // the area of iv_bg.
            RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(bgLayoutParams.width, bgLayoutParams.height);
            descLayoutParams.leftMargin = bgLayoutParams.leftMargin;
            descLayoutParams.rightMargin = bgLayoutParams.rightMargin;
            descLayoutParams.topMargin = bgLayoutParams.topMargin;
            descLayoutParams.bottomMargin = bgLayoutParams.bottomMargin;
            item.addView(tv_desc, descLayoutParams);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_gift_desc_bg.png")
                    .size(descLayoutParams.width, descLayoutParams.height)
                    .asDrawable()
                    .into(tv_desc);


            iv_desc_back = new ImageView(context);
            iv_desc_back.setOnClickListener(this);
            iv_desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // The back button starts INVISIBLE; the "desc" payload path shows it when the fade-in
            // ends.
            iv_desc_back.setVisibility(View.INVISIBLE);
            iv_desc_back.setBackground(null);
            int p = KGGiftStore.realSize(10f);
            iv_desc_back.setPadding(p, p, p, p);
            int w = KGGiftStore.realSize(54f);
            RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(w, w);
            // The back button sits in the top-right corner, pulled 5 units outward past the
            // background's right and top margins.
            layoutParams8.rightMargin = bgLayoutParams.rightMargin - KGGiftStore.realSize(5f);
            layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams8.topMargin = bgLayoutParams.topMargin - KGGiftStore.realSize(5f);
            item.addView(iv_desc_back, layoutParams8);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png").size(w).into(iv_desc_back);
        }
        // The description is rendered as HTML, and the ScrollingMovementMethod set above lets long
        // text scroll inside the overlay.
        tv_desc.setText(Html.fromHtml(text));

        if (tv_desc.getVisibility() != View.VISIBLE) {
            tv_desc.setVisibility(View.VISIBLE);
        }

        // The label badge is hidden while the description is up; tv_label is left unchanged.
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full bind: stores the chain, then either refreshes every front-side view or shows the
     * description side, and always updates the debug overlay at the end. Each visibility change
     * first checks the current state, so setVisibility runs only when the state actually changes.
     */
    public void bindHolder(GiftPkgChainInfo data) {
        giftPkgChainInfo = data;

        // Front side: closes any open description and restores the banner before filling the
        // content.
        if (data.isFront) {
            if (tv_desc != null) {
                if (tv_desc.getVisibility() == View.VISIBLE) {
                    tv_desc.setVisibility(View.INVISIBLE);
                }
            }

            if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                iv_desc_back.setVisibility(View.INVISIBLE);
            }

            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }
            // The question mark shows only when there is description text to open.
            if (TextUtils.isEmpty(data.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }

            morePackTv.setDotVisibility(data.dot);

            ViewGroup.LayoutParams ivItemAreaLayoutParams = ivItemArea.getLayoutParams();
            RelativeLayout.LayoutParams time_layoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();

            int bottom_margin = 0;
            int bottomDefault = realSize(5f);

            // The coupon row shows only when the chain is marked as a coupon chain, the config
            // knows its coupon_id and the count is above zero. For example, a count of 3 shows
            // 1/3, shrinks the item area from 270 to 238 units and lifts the countdown row to a
            // 105-unit bottom margin. Otherwise the row is GONE, the area is 270 units and the
            // margin is 5.
            CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(data.coupon_id);
            if (!data.isCoupon || couponInfo == null || couponInfo.getCouponNum() <= 0) {
                couponLinearLayout.setVisibility(View.GONE);
                ivItemAreaLayoutParams.height = realSize(270f);
                bottom_margin = bottomDefault;
            } else {
                couponLinearLayout.setVisibility(View.VISIBLE);
                bottom_margin = realSize(105f);
                ivItemAreaLayoutParams.height = realSize(238f);
                couponNumTextView.setText("1/" + couponInfo.getCouponNum());
            }
            time_layoutParams.bottomMargin = bottom_margin;

            // Setting the layout params back on both views makes the changed height and margin
            // take effect.
            timeLayout.setLayoutParams(time_layoutParams);
            ivItemArea.setLayoutParams(ivItemAreaLayoutParams);
            // 选择项
            GiftPkgInfo curGiftPack = data.optionalGiftPack.getCurGiftPack();
            // 切换按钮
            handleLeftAndRightArrow(data);

            // 限时
            handleTimeAndCount(curGiftPack, data.endTime);

            // 标题
            tv_gift_pkg_chain_name.getPaint().setTextSize(realSizeF(30f));
            // The paint size is reset to the base before fitting, so each bind starts from the
            // same size whatever the previous bind fitted. The price, discount, gold, bonus, label
            // and countdown texts follow the same pattern.
            TvUtil.autoFitText(tv_gift_pkg_chain_name, data.name, tv_gift_pkg_chain_name.getLayoutParams().width, tv_gift_pkg_chain_name.getLayoutParams().height);


            // 购买按钮
            tv_price.getPaint().setTextSize(realSizeF(24f));
            // The price uses the pack's HTML-spanned text and is fitted to the 280 by 45 unit text
            // box.
            TvUtil.autoFitHtml(tv_price, curGiftPack.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

            // discount
            String discount = curGiftPack.discount + "%";
            tv_discount.getPaint().setTextSize(realSizeF(35f));
            TvUtil.autoFitText(tv_discount, discount, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            // The shadow copy takes the size the fitter chose for the main text, so both layers
            // match; a discount of 30 makes both read 30%.
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(discount);
            // gold
            tv_gold.getPaint().setTextSize(realSizeF(50f));
            CharSequence gold = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);
            // Passes the pack's gold amount to Util.formatGold, along with the localized gold word
            // followed by " +".
            String goldText = Util.formatGold(curGiftPack.gold, gold + " +");

            TvUtil.autoFitText(tv_gold, goldText, tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
            tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
            tv_gold_shadow.setText(goldText);

            // bonus
            tv_bonus.getPaint().setTextSize(realSizeF(20f));
            TvUtil.autoFitText(tv_bonus, curGiftPack.bonusGold(), tv_bonus.getLayoutParams().width, tv_bonus.getLayoutParams().height);

            // With no label text, the badge and its text are hidden. The two are toggled together,
            // and only when the badge's visibility differs from the target.
            if (TextUtils.isEmpty(data.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }
                // The label image loads while the view has no drawable or when the bound chain's
                // label key differs from the one last loaded.
                if (iv_label_icon.getDrawable() == null || !TextUtils.equals(labelKey, data.bigLabel())) {
                    labelKey = data.bigLabel();
                    GiftImgLoader.load(keyToUrl(data.bigLabel()))
                            .setCustomKey(data.bigLabel())
                            .placeholder("android_asset://kg-gift-store/sdk__big_label.png")
                            .error("android_asset://kg-gift-store/sdk__big_label.png")
                            .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                            .into(iv_label_icon);
                }


                tv_label.getPaint().setTextSize(realSizeF(22f));
                // The label text is fitted to 65 units, 3 less than the 68-unit badge, so it stays
                // inside the badge edge.
                TvUtil.autoFitText(tv_label, data.label, realSize(65f), tv_label.getLayoutParams().height);
            }


            // background
            String bg_key = data.bigBg();
            // Every front bind requests the background, discount-tag and banner images by key,
            // with bundled assets as placeholder and error images; the banner alone loads as a
            // GIF.
            GiftImgLoader.load(keyToUrl(bg_key))
                    .setCustomKey(bg_key)
                    .placeholder("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);
            // discount bg
            String discount_bg = data.bigDiscountTag();
            GiftImgLoader.load(keyToUrl(discount_bg))
                    .setCustomKey(discount_bg)
                    .placeholder("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .size(iv_discount.getLayoutParams().width, iv_discount.getLayoutParams().height)
                    .into(iv_discount);
            // banner
            String banner_key = data.bigBanner();
            GiftImgLoader.load(keyToUrl(banner_key))
                    .setCustomKey(banner_key)
                    .asGif()
                    .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .into(iv_banner);

            // Replaces the prop list with the current pack's items and border number, then redraws
            // all rows.
            adapter.updateAllData(curGiftPack.giftPkgItemInfos, curGiftPack.getBorder_number());
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View v, int position) {
                    // Looks up the current pack at tap time, so the details shown match the option
                    // selected when the row is tapped; position indexes that pack's item list.
                    Util.showPropDetailsViewNew(v, data.optionalGiftPack.getCurGiftPack().giftPkgItemInfos.get(position), false);
                }
            });

        } else {
            // Back side: shows the description without the fade that the "desc" payload adds.
            showDesc(data.desc);
        }
        // Runs on both sides, after giftPkgChainInfo has been set, because this method reads it.
        updateDebugDataViewVisibility();

    }

    /**
     * When debug IAP is enabled, shows the overlay with the debug data for the bound chain's
     * groupId; otherwise hides it. A bind must have set giftPkgChainInfo first.
     */
    private void updateDebugDataViewVisibility() {
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData data = DebugViewManager.INSTANCE.getDebugIapData(giftPkgChainInfo.groupId);
            debugDateView.updateTextAndShow(data);
        } else {
            debugDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line from the time left and the purchase-count hint and shows it, or hides the
     * row when both parts are empty. Times are in milliseconds; an endTime of zero or one already
     * past adds no countdown.
     */
    private void handleTimeAndCount(GiftPkgInfo giftPkgInfo, long endTime) {
        long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;
        timeAndCount.setLength(0);
        if (endTime > 0 && endTime > currentTimeStamp) {
            // Whole seconds remaining: an endTime 90 500 ms ahead of now gives 90, which
            // Util.conversion writes into the buffer.
            int left = (int) ((endTime - currentTimeStamp) / 1000l);
            Util.conversion(timeAndCount, left, 7);
            // The hourglass shows only when the conversion wrote something, and a space then
            // separates that text from the count hint.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
                if (iv_time.getVisibility() != View.VISIBLE) {
                    iv_time.setVisibility(View.VISIBLE);
                }
            } else {
                if (iv_time.getVisibility() == View.VISIBLE) {
                    iv_time.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The count hint is added only for counts from 0 to 99; negative or larger values leave it
        // out.
        if (giftPkgInfo.times >= 0 && giftPkgInfo.times < 100) {
            timeAndCount.append(giftPkgInfo.timesHint());
        }
        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = tv_time_and_count.getLayoutParams();
            tv_time_and_count.getPaint().setTextSize(realSizeF(23f));
            // The text is fitted to the view's layout size, starting again from the 23-unit base.
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), layoutParams.width, layoutParams.height);
        } else {
            // With nothing to show, the text is hidden, and so is the hourglass if it was showing;
            // the hourglass is touched here only when the text was visible.
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
                if (iv_time.getVisibility() == View.VISIBLE) {
                    iv_time.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Hides both arrows when isPageTurn is 0. Otherwise the left arrow shows for any index above 0
     * and the right arrow for any index below the last. With three options, index 0 shows only the
     * right arrow, index 1 shows both and index 2 shows only the left.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo data) {
        if (data.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (data.optionalGiftPack.curGiftPkgIndex == 0) {
                if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.INVISIBLE);
                }
            } else if (data.optionalGiftPack.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);
                    // The arrow image loads only the first time, while the view has no drawable
                    // yet.
                    if (iv_left_arrow.getDrawable() == null) {
                        GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_1.png")
                                .into(iv_left_arrow);
                    }
                }
            }

            if (data.optionalGiftPack.curGiftPkgIndex < data.optionalGiftPack.selectGiftPkgList.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);

                    if (iv_right_arrow.getDrawable() == null) {
                        GiftImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_1.png")
                                .into(iv_right_arrow);
                    }
                }
            } else {
                if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Partial bind for RecyclerView payloads. "desc" switches between the description and front
     * sides with a 200 ms fade, "update_time" recomputes only the countdown, and any other payload
     * just stores the chain.
     */
    public void bindHolder(GiftPkgChainInfo data, Object payload) {

        giftPkgChainInfo = data;

        if ("desc".equals(payload)) {
            // Going to the back: the description is built or refreshed, then faded in from
            // transparent.
            if (!data.isFront) {
                showDesc(data.desc);
                AlphaAnimation alphaAnimationS = new AlphaAnimation(0, 1);
                alphaAnimationS.setDuration(200);  // 动画持续时间
                alphaAnimationS.setRepeatCount(0);// 重复次数
                alphaAnimationS.setFillAfter(false);
                tv_desc.setAnimation(alphaAnimationS);
                alphaAnimationS.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 开始动画
                    }

                    // When the fade-in ends, the back button appears and the banner is hidden;
                    // iv_desc_back is non-null here because showDesc ran just before.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 结束动画
                        iv_desc_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // 重复动画时调用
                    }
                });
            } else {

                // Going to the front: restores the banner and the label, hides the back button and
                // fades the description out. The rest of the front content keeps what the last
                // full bind set.
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_desc_back != null) {
                    if (iv_desc_back.getVisibility() == View.VISIBLE) {
                        iv_desc_back.setVisibility(View.INVISIBLE);
                    }
                }

                if (!TextUtils.isEmpty(data.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The description is set INVISIBLE and given a 200 ms animation from opaque to
                // transparent.
                if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                    tv_desc.setVisibility(View.INVISIBLE);
                    AlphaAnimation alphaAnimationS = new AlphaAnimation(1, 0);
                    alphaAnimationS.setDuration(200);  // 动画持续时间
                    alphaAnimationS.setRepeatCount(0);// 重复次数
                    alphaAnimationS.setFillAfter(false);
                    tv_desc.setAnimation(alphaAnimationS);
                }

            }
        } else if ("update_time".equals(payload)) {
            // The countdown refresh uses the option selected now and the chain's endTime.
            handleTimeAndCount(data.optionalGiftPack.getCurGiftPack(), data.endTime);
        }

    }

}
