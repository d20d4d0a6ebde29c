/*
 * Shows one gift-package chain from a tab as a centred popup: a banner, a discount badge, gold and
 * bonus figures, a scrolling list of package items, a buy button, arrows for paging between the
 * chain's packages, a countdown/purchase-count line, an optional coupon row, and overlays for a
 * description and a load error. initView builds every view once at fixed design sizes passed
 * through KGGiftStore.realSize, and it already reads mChainInfo, so initData must have run first.
 * updateUI fills the views from mChainInfo and ends in updatePropUI, which redraws the parts that
 * depend on the selected package. Arrow clicks, the item click, the buy button and the countdown
 * all read or change mChainInfo.curGiftPkgIndex, which is the shared selection state. onAttached
 * starts a once-per-second countdown on the main handler that re-posts itself until the view is
 * detached, and updateData swaps in a freshly loaded chain when the store config changes.
 */
package com.lorlabex.giftstore.impl.views;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgPropAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Implements View.OnClickListener only for the two arrow views, which onClick tells apart by id;
 * every other clickable view here gets its own listener.
 */
public class PopViewGiftPkgImpl extends KGPopView implements View.OnClickListener
{

    /**
     * The tab is handed to KGPopView; initData later reads its chain list through mTabInfo.
     */
    public PopViewGiftPkgImpl(TabInfo tabInfo)
    {
        super(tabInfo);
    }


    private RecyclerView rv_props;

    private ImageView iv_bg;
    private ImageView iv_banner;
    private ImageView iv_right_arrow;
    private ImageView iv_left_arrow;

    /**
     * Each gold figure is drawn twice at the same spot: a plain copy in SHADOW_COLOR underneath
     * and a gradient-shaded copy on top, so both must always get the same text and text size, as
     * updatePropUI does.
     */
    private TextView  tv_gold, tv_gold_shadow;
    private TextView  tv_discount, tv_discount_shadow;
    private TextView  tv_bonus;
    private TextView  tv_time_and_count;
    private ImageView iv_time;//沙漏
    private TextView  tv_chain_name;
    /**
     * Dark backing rectangle behind the item list; updateUI changes its height to make room for
     * the coupon row.
     */
    private View      vPropArea;
    private ImageView iv_label_icon;
    private TextView  tv_label;
    /**
     * Opens the description overlay; updateUI shows it only when the chain has a non-empty desc.
     */
    private View      v_question_mark;
    private TextView  tv_price;

    /**
     * Row with a warning icon, a caption, a coupon icon and a count; updateUI shows it only for
     * coupon chains that have at least one coupon.
     */
    private LinearLayout couponLinearLayout;
    private TextView     couponNumTextView;

    private TextView        tv_desc;
    private RelativeLayout  rl_desc;
    private RelativeLayout  rl_error;
    /**
     * The chain being shown, first taken from the tab by initData and possibly replaced by
     * updateData; its curGiftPkgIndex is the selected package within it.
     */
    private GiftPkgChainInfo   mChainInfo;
    /**
     * Reused buffer for the time-and-count line, cleared at the start of every handleTimeAndCount
     * call rather than reallocated each second.
     */
    private StringBuilder   timeAndCount;

    @Override protected void initData()
    {
        // Only the tab's first chain is ever shown; the buy button and the detach report also
        // hard-code chain index 0. An empty chain list would throw here.
        mChainInfo = mTabInfo.giftPkgChainInfos.get(0);
    }

    @Override protected void initView()
    {
        // Dims everything around the popup with a semi-transparent fill covering the whole view.
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));

        // Root container at the 1136x640 design size converted by realSize and centred; nearly
        // every child below is placed relative to iv_bg rather than to this root.
        RelativeLayout rootView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(1136),
                KGGiftStore.realSize(640));

        rootLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rootView, rootLp);

        // iv_bg needs an id because most other views anchor to it with ALIGN_ and BELOW rules; ids
        // come from VTools.getId() because these views are built in code.
        iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_bgP = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(820),
                KGGiftStore.realSize(530));

        iv_bgP.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootView.addView(iv_bg, iv_bgP);

        int img_size = KGGiftStore.realSize(480);

        iv_banner = new ImageView(getContext());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_bannerP = new RelativeLayout.LayoutParams(img_size, img_size);
        // The negative left margin lets the 480-square banner overhang the background's left edge
        // by 20 design units, while the 30 top margin drops it below the top edge.
        iv_bannerP.leftMargin = -KGGiftStore.realSize(20);
        iv_bannerP.topMargin = KGGiftStore.realSize(30);
        iv_bannerP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        iv_bannerP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rootView.addView(iv_banner, iv_bannerP);


        int question_mark_size = KGGiftStore.realSize(32);

        v_question_mark = new View(getContext());
        v_question_mark.setId(VTools.getId());
        RelativeLayout.LayoutParams v_question_markP = new RelativeLayout.LayoutParams(question_mark_size, question_mark_size);
        // The question mark sits 16 down from the background's top and 66 in from its right edge,
        // leaving space for the close button that overhangs the right edge.
        v_question_markP.topMargin = KGGiftStore.realSize(16);
        v_question_markP.rightMargin = KGGiftStore.realSize(66);
        v_question_markP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        v_question_markP.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        rootView.addView(v_question_mark, v_question_markP);

        // The icon is applied as the View's background drawable through asDrawable(), since
        // v_question_mark is a plain View and not an ImageView.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png")
                     .asDrawable()
                     .size(question_mark_size)
                     .into(v_question_mark);


        // Left offset of the right-hand column (name, gold, item area) from the background's left
        // edge, putting that column to the right of the banner.
        int img_margin_left = KGGiftStore.realSize(425);

        int pkg_goods_width = KGGiftStore.realSize(340);

        tv_chain_name = new TextView(getContext());
        tv_chain_name.setId(VTools.getId());
        // Bottom gravity with a 35-unit-high box keeps the name sitting on the line just above the
        // gold figure, which is placed BELOW it.
        tv_chain_name.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv_chain_name.setSingleLine();
        tv_chain_name.setTextColor(Color.parseColor("#FFE69b"));
        tv_chain_name.setTypeface(TypefaceManager.getCalistBFont());
        tv_chain_name.setShadowLayer(.5f, .75f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_chain_name.setPadding(KGGiftStore.realSize(10), 0, 0, 0);
        RelativeLayout.LayoutParams chain_nameP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280), KGGiftStore.realSize(35));
        chain_nameP.leftMargin = img_margin_left;
        chain_nameP.topMargin = KGGiftStore.realSize(10);
        chain_nameP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        chain_nameP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rootView.addView(tv_chain_name, chain_nameP);


        // One typeface instance loaded from assets and shared by the gold, discount and price
        // texts; loadErrorView loads the same font again for its own views.
        Typeface goldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

        //金币未设置上渐变效果的文字
        tv_gold_shadow = new TextView(getContext());
        // This underlying copy only provides the dark outline and drop shadow; its text and size
        // are copied from tv_gold in updatePropUI.
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setGravity(Gravity.TOP | Gravity.LEFT);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(goldTypeface);
        tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_gold_shadow.setPadding(KGGiftStore.realSize(10), 0, 0, 0);
        RelativeLayout.LayoutParams gold_shadowP = new RelativeLayout.LayoutParams(pkg_goods_width, KGGiftStore.realSize(60));
        gold_shadowP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        gold_shadowP.addRule(RelativeLayout.BELOW, tv_chain_name.getId());
        gold_shadowP.leftMargin = img_margin_left;
        rootView.addView(tv_gold_shadow, gold_shadowP);
        // The shadow layer is set after the view is added; the order does not matter, because it
        // only affects how the text is drawn.
        tv_gold_shadow.setShadowLayer(.5f, .5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        tv_gold = new TextView(getContext());
        tv_gold.setId(VTools.getId());
        // Gravity, padding, size and ALIGN_LEFT/ALIGN_TOP are all copied from the shadow copy so
        // the two texts overlap pixel for pixel; changing one without the other makes the outline
        // drift.
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(goldTypeface);
        tv_gold.setTextColor(Color.parseColor("#fdea63"));
        tv_gold.setPadding(tv_gold_shadow.getPaddingLeft(), tv_gold_shadow.getPaddingTop(), tv_gold_shadow.getPaddingRight(), tv_gold_shadow.getPaddingBottom());
        RelativeLayout.LayoutParams goldP = new RelativeLayout.LayoutParams(gold_shadowP.width, gold_shadowP.height);
        goldP.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        goldP.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        rootView.addView(tv_gold, goldP);

        int[] gradient = { Color.parseColor("#fdea63"), Color.parseColor("#e2b63e") };
        float[] stops = { 0f, 0.65f };
        // Vertical gradient in the text's own coordinates from y=0 to the box height (60 design
        // units). With stops 0 and 0.65 at scale 1 the top colour holds at y=0, blends into the
        // darker colour by y=39, and CLAMP keeps the darker colour below that.
        Shader gradientShader = new LinearGradient(0f, 0f, 0f, goldP.height, gradient, stops, Shader.TileMode.CLAMP);
        // Setting the shader on the paint overrides the plain text colour for every glyph drawn,
        // so the setTextColor above only matters if the shader is removed.
        tv_gold.getPaint().setShader(gradientShader);


        //折扣标签
        ImageView iv_discount_bg = new ImageView(getContext());
        iv_discount_bg.setId(VTools.getId());
        // The badge is a 100-unit square placed 294 across and 45 down from the background's
        // top-left, overlapping the banner's right side.
        int discount_bg_size = KGGiftStore.realSize(100);
        RelativeLayout.LayoutParams iv_discount_bg_lp = new RelativeLayout.LayoutParams(discount_bg_size, discount_bg_size);
        iv_discount_bg_lp.topMargin = KGGiftStore.realSize(45);
        iv_discount_bg_lp.leftMargin = KGGiftStore.realSize(294);
        iv_discount_bg_lp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        iv_discount_bg_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rootView.addView(iv_discount_bg, iv_discount_bg_lp);

        // The badge image is fetched by the chain's resource key, with the key also used as the
        // cache key; the bundled badge asset is shown while loading and if the fetch fails.
        String discountTagKey = mChainInfo.bigDiscountTag();
        GiftImgLoader.load(ImgToUrl.keyToUrl(discountTagKey))
                     .setCustomKey(discountTagKey)
                     .placeholder("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                     .error("android_asset://kg-gift-store/sdk__big_discount_bg.png")
                     .size(discount_bg_size)
                     .into(iv_discount_bg);

        //折扣数字描边部分
        tv_discount_shadow = new TextView(getContext());
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        // The number is tilted 20 degrees anticlockwise to match the badge; tv_discount copies
        // this rotation so the two layers stay aligned.
        tv_discount_shadow.setRotation(-20);
        tv_discount_shadow.setTypeface(goldTypeface);
        tv_discount_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_discount_shadow.setShadowLayer(.5f, .5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Symmetric 10-unit side padding keeps the centred, rotated text away from the badge edges
        // and limits the width the auto-fit in updatePropUI can use.
        tv_discount_shadow.setPadding(KGGiftStore.realSize(10), 0, KGGiftStore.realSize(10), 0);
        RelativeLayout.LayoutParams discountP = new RelativeLayout.LayoutParams(discount_bg_size, discount_bg_size);
        discountP.addRule(RelativeLayout.ALIGN_TOP, iv_discount_bg.getId());
        discountP.addRule(RelativeLayout.ALIGN_LEFT, iv_discount_bg.getId());
        rootView.addView(tv_discount_shadow, discountP);

        tv_discount = new TextView(getContext());
        tv_discount.setId(VTools.getId());
        // The top layer takes gravity, rotation, typeface and padding from the shadow layer and
        // anchors to its top-left, so only colour and shader differ between the two.
        tv_discount.setGravity(tv_discount_shadow.getGravity());
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        tv_discount.setPadding(
                tv_discount_shadow.getPaddingLeft(),
                tv_discount_shadow.getPaddingTop(),
                tv_discount_shadow.getPaddingRight(),
                tv_discount_shadow.getPaddingBottom());
        RelativeLayout.LayoutParams discountP1 = new RelativeLayout.LayoutParams(discount_bg_size, discount_bg_size);
        discountP1.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        discountP1.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        rootView.addView(tv_discount, discountP1);

        int[] gradient_discount = { Color.rgb(255, 255, 162), Color.rgb(255, 185, 110) };
        float[] stops_discount = { 0f, 0.3f };
        // The gradient ends at the box height minus the bottom padding, which is 0 here, so it
        // spans the full 100 units; the stops at 0 and 0.3 blend the light top colour into orange
        // over the first 30 units at scale 1.
        Shader gradient_discount_Shader = new LinearGradient(0f, 0f, 0f, discountP1.height - tv_discount.getPaddingBottom(), gradient_discount, stops_discount, Shader.TileMode.CLAMP);
        tv_discount.getPaint().setShader(gradient_discount_Shader);

        //中间 道具区域
        int prop_area_width = KGGiftStore.realSize(390);
        // Default item-area height; updateUI sets it to 270 without coupons or 238 with coupons
        // and writes the params back.
        int prop_area_height = KGGiftStore.realSize(270);
        vPropArea = new View(getContext());
        vPropArea.setId(VTools.getId());
        vPropArea.setBackgroundColor(Color.parseColor("#40000000"));
        RelativeLayout.LayoutParams vPropAreaP = new RelativeLayout.LayoutParams(prop_area_width, prop_area_height);
        vPropAreaP.leftMargin = img_margin_left;
        vPropAreaP.topMargin = KGGiftStore.realSize(140);
        vPropAreaP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        vPropAreaP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rootView.addView(vPropArea, vPropAreaP);

        tv_bonus = new TextView(getContext());
        tv_bonus.setId(VTools.getId());
        // The bonus text is centred in a strip exactly as wide as the item area, placed BELOW the
        // gold text and aligned with the item area's left edge.
        tv_bonus.setGravity(Gravity.CENTER);
        tv_bonus.setTextColor(Color.parseColor("#dfd6ba"));
        tv_bonus.setPadding(KGGiftStore.realSize(10), 0, KGGiftStore.realSize(10), 0);
        RelativeLayout.LayoutParams bonusP = new RelativeLayout.LayoutParams(prop_area_width, KGGiftStore.realSize(35));
        bonusP.addRule(RelativeLayout.ALIGN_LEFT, vPropArea.getId());
        bonusP.addRule(RelativeLayout.BELOW, tv_gold.getId());
        rootView.addView(tv_bonus, bonusP);


        rv_props = new RecyclerView(getContext());
        rv_props.setId(VTools.getId());
        // Fixed size and a null item animator mean the full refresh from updatePropUI swaps rows
        // without animating them, and the list never shows over-scroll glow.
        rv_props.setHasFixedSize(true);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_props.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        int rv_props_padding = KGGiftStore.realSize(3);
        rv_props.setPadding(0, rv_props_padding, 0, rv_props_padding);

        int rv_props_margin = KGGiftStore.realSize(10);
        int rv_props_margin_top = KGGiftStore.realSize(2);
        int rv_props_height = prop_area_height - KGGiftStore.realSize(5);
        // The list is 20 units narrower than the item area but only gets a 10-unit left margin, so
        // it is centred horizontally: with a width of 390 the list is 370 wide, starting at 10.
        RelativeLayout.LayoutParams rv_propsP = new RelativeLayout.LayoutParams(prop_area_width - rv_props_margin * 2, rv_props_height);
        rv_propsP.addRule(RelativeLayout.ALIGN_TOP, vPropArea.getId());
        rv_propsP.addRule(RelativeLayout.ALIGN_LEFT, vPropArea.getId());
        rv_propsP.addRule(RelativeLayout.ALIGN_BOTTOM, vPropArea.getId());
        rv_propsP.topMargin = rv_props_margin_top;
        rv_propsP.leftMargin = rv_props_margin;
        rootView.addView(rv_props, rv_propsP);

        // The adapter is given the list width and a fixed row height of 56 units; updatePropUI
        // later feeds it the selected package's item list.
        BigGiftPkgPropAdapter adapter = new BigGiftPkgPropAdapter(rv_propsP.width, KGGiftStore.realSize(56));
        rv_props.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override public void onItemClick(KGHolder holder, View itemView, int position)
            {
                // The package is looked up through curGiftPkgIndex at click time, so the clicked
                // row is matched against the items of the currently shown package, the same list
                // the adapter was last given.
                GiftPkgInfo giftPkgInfo = mChainInfo.giftPkgInfos.get(mChainInfo.curGiftPkgIndex);
                int[] pos = new int[2];
                itemView.getLocationInWindow(pos);
                // Moving x to the row's right edge makes the details popup open beside the tapped
                // row instead of over it.
                pos[0] = pos[0] + itemView.getWidth();
                Util.showPropDetailsView(getRealView(), pos, giftPkgInfo.giftPkgItemInfos.get(position));
            }
        });

        int price_width = KGGiftStore.realSize(280);
        RelativeLayout price_view = new RelativeLayout(getContext());
        price_view.setId(VTools.getId());
        // Buy button, 280x54 design units, placed 40 in from the item area's left edge and 45
        // above the background's bottom edge; its artwork is drawn as the layout's background.
        RelativeLayout.LayoutParams price_viewP = new RelativeLayout.LayoutParams(price_width, KGGiftStore.realSize(54));
        price_viewP.leftMargin = KGGiftStore.realSize(40);
        price_viewP.bottomMargin = KGGiftStore.realSize(45);
        price_viewP.addRule(RelativeLayout.ALIGN_LEFT, vPropArea.getId());
        price_viewP.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        rootView.addView(price_view, price_viewP);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png")
                     .asDrawable()
                     .size(price_viewP.width, price_viewP.height)
                     .into(price_view);

        tv_price = new TextView(getContext());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.rgb(253, 246, 229));
        tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_price.setTypeface(goldTypeface);
        RelativeLayout.LayoutParams price_tvP = new RelativeLayout.LayoutParams(price_width, KGGiftStore.realSize(45));
        // The price label has the button's full width but is 45 tall, vertically centred inside
        // the 54-tall button.
        price_tvP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        price_tvP.addRule(RelativeLayout.CENTER_VERTICAL);
        price_view.addView(tv_price, price_tvP);


        int prev_button_width = KGGiftStore.realSize(40);
        int prev_button_height = KGGiftStore.realSize(40);
        int prev_button_padding_v = KGGiftStore.realSize(6);
        int prev_button_padding_h = KGGiftStore.realSize(10);

        iv_left_arrow = new ImageView(getContext());
        iv_left_arrow.setId(VTools.getId());
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_left_arrow.setPadding(0, prev_button_padding_v, prev_button_padding_h, prev_button_padding_v);
        // Each arrow's touch area is the icon plus padding: 40+10 wide and 40+6*2 tall, i.e. 50x52
        // at scale 1. The padding sits on the side facing away from the button so it enlarges the
        // tap target outwards.
        RelativeLayout.LayoutParams left_arrowP = new RelativeLayout.LayoutParams(prev_button_width + prev_button_padding_h, prev_button_height + prev_button_padding_v * 2);
        left_arrowP.addRule(RelativeLayout.ALIGN_TOP, price_view.getId());
        left_arrowP.addRule(RelativeLayout.LEFT_OF, price_view.getId());
        // LEFT_OF would put the left arrow fully outside the button; the negative 40 margin shifts
        // it back so it overlaps the button's left end.
        left_arrowP.rightMargin = -KGGiftStore.realSize(40);
        rootView.addView(iv_left_arrow, left_arrowP);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_1.png").into(iv_left_arrow);
        // Both arrows route clicks to this view's onClick, which compares the clicked view's id
        // against each arrow.
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(getContext());
        iv_right_arrow.setId(VTools.getId());
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_right_arrow.setPadding(prev_button_padding_h, prev_button_padding_v, 0, prev_button_padding_v);
        RelativeLayout.LayoutParams right_arrowP = new RelativeLayout.LayoutParams(prev_button_width + prev_button_padding_h, prev_button_height + prev_button_padding_v * 2);
        // The right arrow has no negative margin, so it sits just past the button's right edge,
        // unlike the left arrow.
        right_arrowP.addRule(RelativeLayout.RIGHT_OF, price_view.getId());
        right_arrowP.addRule(RelativeLayout.ALIGN_TOP, price_view.getId());
        rootView.addView(iv_right_arrow, right_arrowP);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_1.png").into(iv_right_arrow);
        iv_right_arrow.setOnClickListener(this);

        int time_count_height = KGGiftStore.realSize(35);

        // The coupon row is 100 units wider than the buy button, i.e. 380 at a 280 button width,
        // and is shifted 50 left in its layout params so it is roughly centred on the button.
        int couponViewWidth = price_width + KGGiftStore.realSize(100);

        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setTextColor(Color.parseColor("#78c83c"));
        tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(23));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF"));
        tv_time_and_count.setShadowLayer(.5f, .75f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // The text box is the button width minus one row height (280-35=245), leaving a 35-unit
        // square on the left for the hourglass; ALIGN_RIGHT makes the text end where the button
        // ends.
        RelativeLayout.LayoutParams time_count = new RelativeLayout.LayoutParams(price_width - time_count_height, time_count_height);
        time_count.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        time_count.addRule(RelativeLayout.ALIGN_RIGHT, price_view.getId());
        rootView.addView(tv_time_and_count, time_count);

        // The pill background is stretched as a nine-patch made at runtime. The stretch region is
        // the single pixel row and column at the middle of each axis, e.g. for a width of 245 it
        // is x from 122 to 123, so the rounded ends keep their shape at any size.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                     .size(time_count.width, time_count.height)
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE)
                     {
                         @Override public int[] getDivX(int width)
                         {
                             return new int[]{ width / 2, width / 2 + 1 };
                         }

                         @Override public int[] getDivY(int height)
                         {
                             return new int[]{ height / 2, height / 2 + 1 };
                         }
                     })
                     .asDrawable()
                     .into(tv_time_and_count);


        // Created here because the countdown that fills it only starts in onAttached, after
        // initView has run.
        timeAndCount = new StringBuilder();

        iv_time = new ImageView(getContext());
        iv_time.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_time_rp = new RelativeLayout.LayoutParams(time_count_height, time_count_height);
        iv_time_rp.addRule(RelativeLayout.ALIGN_LEFT, price_view.getId());
        // The hourglass shares the text's bottom anchor, and updateUI gives both the same bottom
        // margin so they move together when the coupon row appears.
        iv_time_rp.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        rootView.addView(iv_time, iv_time_rp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                     .size(iv_time_rp.width, iv_time_rp.height)
                     .into(iv_time);

        iv_label_icon = new ImageView(getContext());
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        int img_label_size = KGGiftStore.realSize(65);
        RelativeLayout.LayoutParams iv_label_iconP = new RelativeLayout.LayoutParams(img_label_size, img_label_size);
        iv_label_iconP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        iv_label_iconP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        // The negative margins let the corner label overhang the background's top-left by 8 units
        // on each side.
        iv_label_iconP.leftMargin = -KGGiftStore.realSize(8);
        iv_label_iconP.topMargin = -KGGiftStore.realSize(8);
        rootView.addView(iv_label_icon, iv_label_iconP);


        //标签
        tv_label = new TextView(getContext());
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.rgb(255, 255, 54));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(goldTypeface);
        // The label text uses the same 65-unit box and anchor as the icon, so it is drawn centred
        // over the icon.
        RelativeLayout.LayoutParams tv_labelP = new RelativeLayout.LayoutParams(img_label_size, img_label_size);
        tv_labelP.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        tv_labelP.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        rootView.addView(tv_label, tv_labelP);

        //描述界面
        rl_desc = new RelativeLayout(getContext());
        // The description overlay covers the background exactly; it stays empty until showDesc
        // first runs, and updateUI hides it.
        RelativeLayout.LayoutParams rl_descp = new RelativeLayout.LayoutParams(iv_bgP.width, iv_bgP.height);
        rl_descp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rl_descp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rootView.addView(rl_desc, rl_descp);


        // The error overlay has the same bounds as the background and stays GONE until
        // loadErrorView fills and shows it.
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl_errorP = new RelativeLayout.LayoutParams(iv_bgP.width, iv_bgP.height);
        rl_errorP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rl_errorP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rootView.addView(rl_error, rl_errorP);


        ImageView iknow = new ImageView(getContext());
        iknow.setScaleType(ImageView.ScaleType.FIT_XY);
        iknow.setBackground(null);
        int close_width = KGGiftStore.realSize(42);
        RelativeLayout.LayoutParams iknowP = new RelativeLayout.LayoutParams(close_width, KGGiftStore.realSize(34));
        // A right margin equal to the button's own width pushes the close button entirely outside
        // the background's right edge, level with its top.
        iknowP.rightMargin = -close_width;
        iknowP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        iknowP.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        rootView.addView(iknow, iknowP);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                     .size(close_width)
                     .into(iknow);


        couponLinearLayout = new LinearLayout(getContext());
        couponLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        couponLinearLayout.setGravity(Gravity.CENTER);
        couponLinearLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams couponLinearLayoutP = new RelativeLayout.LayoutParams(couponViewWidth, time_count_height);
        // The row starts 50 left of the buy button and sits 5 units above the background's bottom,
        // in the space the time row vacates when updateUI lifts it to a 105 margin.
        couponLinearLayoutP.leftMargin = -KGGiftStore.realSize(50);
        couponLinearLayoutP.addRule(RelativeLayout.ALIGN_LEFT, price_view.getId());
        couponLinearLayoutP.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        couponLinearLayoutP.bottomMargin = KGGiftStore.realSize(5);
        rootView.addView(couponLinearLayout, couponLinearLayoutP);
        couponLinearLayout.setVisibility(View.GONE);


        View couponMessageView = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(KGGiftStore.realSize(24), KGGiftStore.realSize(24));
        params.rightMargin = KGGiftStore.realSize(6);
        couponLinearLayout.addView(couponMessageView, params);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk_coupon_warning_icon.png")
                     .asDrawable()
                     .into(couponMessageView);

        couponMessageView.setOnClickListener(v -> {
            // The coupon is looked up fresh on every tap using the chain's coupon_id; if the
            // config has no such coupon the tap does nothing.
            CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(mChainInfo.coupon_id);

            if (couponInfo == null)
            {
                return;
            }
            // The popup is attached to the activity's content view rather than to this view, and
            // it opens just below the icon because its height is added to the window y.
            ViewGroup realAttachView = KGTools.getActivityContentView(KGTools.getActivity());
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            pos[1] = pos[1] + v.getHeight();
            Util.showPropTextView(realAttachView, pos, couponInfo.getItemPropMsgSpan());
        });

        TextView couponTextView = new TextView(getContext());
        couponTextView.setGravity(Gravity.CENTER);
        couponTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        // The caption is the localized string followed by a full-width colon, so the count that
        // follows reads as a label and value.
        couponTextView.setText(String.format("%s\uff1a", UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__activity_promotional_coupon_default)));
        couponLinearLayout.addView(couponTextView);

        View couponIconView = new View(getContext());
        LinearLayout.LayoutParams couponIconViewParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(35));
        couponIconViewParams.rightMargin = KGGiftStore.realSize(7);
        couponIconViewParams.leftMargin = KGGiftStore.realSize(8);
        couponLinearLayout.addView(couponIconView, couponIconViewParams);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_coupon.png")
                     .asDrawable()
                     .into(couponIconView);


        // Filled by updateUI with text of the form "1/" plus the coupon count.
        couponNumTextView = new TextView(getContext());
        couponNumTextView.setGravity(Gravity.CENTER);
        couponNumTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        couponLinearLayout.addView(couponNumTextView);


        iknow.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Delegates to KGPopView's closeCurrentWindow; the same call closes the popup in
                // updateData when the chain disappears from the config.
                closeCurrentWindow();
            }
        });

        v_question_mark.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View view)
            {
                showDesc();
            }
        });

        price_view.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The buy request carries the tab, the chain at index 0, the currently selected
                // package and its index, and actionFrom from KGPopView, so buying always uses
                // whatever package the arrows last selected.
                PayParams p = new PayParams();
                p.windowInfo(mTabInfo)
                 .chainInfo(mChainInfo)
                 .chainIndex(0)
                 .giftPkgInfo(mChainInfo.giftPkgInfos.get(mChainInfo.curGiftPkgIndex))
                 .giftPkgIndex(mChainInfo.curGiftPkgIndex)
                 .actionFrom(actionFrom);

                startBuy(p);
            }
        });

    }

    @Override protected void onAttached()
    {
        // updateUI runs before the first countdown tick so the package and its time text are set
        // before the timer starts refreshing them.
        super.onAttached();
        updateUI();
        // Runs one tick right away; each tick then posts itself 1000 ms later on the main handler
        // for as long as isDetached() is false.
        countdown.run();
    }

    @Override protected void onDetached()
    {
        super.onDetached();

        // The chain is reported only when both the tab and the chain are set; the call passes the
        // tab with two zero arguments and actionFrom.
        if (mTabInfo != null && mChainInfo != null)
        {
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, 0, 0, actionFrom);
        }
    }

    /**
     * Builds the line as remaining time, then a space, then the package's times hint, e.g. an
     * endTime 90,000 ms after the current timestamp gives 90 seconds to Util.conversion. An
     * endTime of 0 or less, or one already passed, means no time part and a hidden hourglass.
     */
    private void handleTimeAndCount(GiftPkgInfo pack, long endTime)
    {
        // Read after countdown has called syncServerTime, so each tick measures against the
        // config's current timestamp.
        long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;
        timeAndCount.setLength(0);
        if (endTime <= 0 || endTime <= currentTimeStamp)
        {
            iv_time.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The millisecond difference is cut to whole seconds and cast to int before
            // formatting; if the conversion writes nothing, the hourglass is hidden in the branch
            // below.
            Util.conversion(timeAndCount, (int)((endTime - currentTimeStamp) / 1000), 7);
            if (timeAndCount.length() > 0)
            {
                timeAndCount.append(' ');
            }
            else
            {
                iv_time.setVisibility(View.INVISIBLE);
            }
        }

        // The purchase-count hint is appended only when times is between 0 and 99 inclusive;
        // negative values or 100 and above add nothing.
        if (pack.times >= 0 && pack.times < 100)
        {
            timeAndCount.append(pack.timesHint());
        }

        if (timeAndCount.length() > 0)
        {
            if (tv_time_and_count.getVisibility() != View.VISIBLE)
            {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams lp = tv_time_and_count.getLayoutParams();
            // The text size is reset to 23 before every fit so shrinking starts from the default
            // size each second, not from the previous fitted size.
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(23));
            TvUtil.autoFitTextWithNoPadding(tv_time_and_count, timeAndCount.toString(), lp.width, lp.height);

        }
        else
        {
            // With nothing to show, both the text and the hourglass are hidden, but only when the
            // text is currently visible, to avoid needless visibility changes.
            if (tv_time_and_count.getVisibility() == View.VISIBLE)
            {
                tv_time_and_count.setVisibility(View.INVISIBLE);
                iv_time.setVisibility(View.INVISIBLE);
            }
        }
    }


    private Runnable countdown = new Runnable()
    {
        @Override public void run()
        {
            // The chain is read through the outer field each tick, so a chain replaced by
            // updateData is picked up on the next second.
            GiftPkgChainInfo chain = PopViewGiftPkgImpl.this.mChainInfo;
            if (chain != null)
            {
                KGGiftStore.get().getConfig().syncServerTime(); //对时

                // Uses curGiftPkgIndex at tick time, so the line follows arrow paging within at
                // most a second.
                GiftPkgInfo pack = chain.giftPkgInfos.get(chain.curGiftPkgIndex);
                handleTimeAndCount(pack, chain.endTime);
            }

            // Re-posting stops as soon as the view reports detached, ending the once-per-second
            // loop.
            if (!isDetached())
            {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * After a config refresh, finds the new copy of the shown chain: the first chain in any tab
     * with the same groupId that also contains the package id currently selected. The flag checks
     * after each loop break out of all three loops on the first match.
     */
    @Override public void updateData()
    {
        GiftPkgChainInfo old_chain = this.mChainInfo;
        // The match key is taken from the selected package, not the chain's first one, so the
        // chain is kept only while the package the user is looking at still exists.
        String old_id = old_chain.giftPkgInfos.get(old_chain.curGiftPkgIndex).packageId;

        GiftPkgChainInfo new_chain = null;
        List<TabInfo> tabs = KGGiftStore.get().getConfig().tabInfos();
        for (int i = 0; i < tabs.size(); i++)
        {
            List<GiftPkgChainInfo> chains = tabs.get(i).giftPkgChainInfos;
            for (int j = 0; j < chains.size(); j++)
            {
                GiftPkgChainInfo chain = chains.get(j);
                if (old_chain.groupId.equals(chain.groupId))
                {
                    List<GiftPkgInfo> packs = chain.giftPkgInfos;
                    for (int p = 0; p < packs.size(); p++)
                    {
                        if (old_id.equals(packs.get(p).packageId))
                        {
                            new_chain = chain;
                            break;
                        }
                    }
                }

                if (new_chain != null)
                {
                    break;
                }
            }
            if (new_chain != null)
            {
                break;
            }
        }

        // If no chain matches, the popup closes and mChainInfo keeps the old chain. When a match
        // is found, its curGiftPkgIndex is not copied from the old chain; the next updateUI resets
        // it to the default package.
        if (new_chain == null)
        {
            closeCurrentWindow();
            return;
        }

        this.mChainInfo = new_chain;
    }

    @Override public void updateUI()
    {
        // Every full refresh clears the loading state and both overlays, and shows the banner
        // again, so a successful reload replaces the error view.
        hideLoading();

        rl_desc.setVisibility(View.GONE);
        rl_error.setVisibility(View.GONE);
        iv_banner.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(mChainInfo.desc))
        {
            v_question_mark.setVisibility(View.GONE);
        }
        else
        {
            v_question_mark.setVisibility(View.VISIBLE);
        }

        // The background image is requested at the size of its layout params so the loader can
        // decode it to that size; the bundled background is used when the fetch fails.
        RelativeLayout.LayoutParams iv_bgP = (RelativeLayout.LayoutParams)iv_bg.getLayoutParams();

        String bigBgResKey = mChainInfo.bigBg();
        GiftImgLoader.load(ImgToUrl.keyToUrl(bigBgResKey))
                     .setCustomKey(bigBgResKey)
                     .size(iv_bgP.width, iv_bgP.height)
                     .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                     .into(iv_bg);

        RelativeLayout.LayoutParams chain_nameP = (RelativeLayout.LayoutParams)tv_chain_name.getLayoutParams();
        // The name's text size is reset to 30 before fitting so the fit always starts from the
        // default size.
        tv_chain_name.getPaint().setTextSize(KGGiftStore.realSizeF(30));
        TvUtil.autoFitText(tv_chain_name, mChainInfo.name, chain_nameP.width, chain_nameP.height);

        String bigBannerResKey = mChainInfo.bigBanner();
        GiftImgLoader.load(ImgToUrl.keyToUrl(bigBannerResKey))
                     .setCustomKey(bigBannerResKey)
                     .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                     .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                     .into(iv_banner);

        // With no label text, the icon and its text are hidden together; otherwise both are shown
        // and the text is fitted to the 65-unit box.
        if (TextUtils.isEmpty(mChainInfo.label))
        {
            if (iv_label_icon.getVisibility() == View.VISIBLE)
            {
                iv_label_icon.setVisibility(View.INVISIBLE);
                tv_label.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (iv_label_icon.getVisibility() != View.VISIBLE)
            {
                iv_label_icon.setVisibility(View.VISIBLE);
                tv_label.setVisibility(View.VISIBLE);
            }

            // The label image is requested only while the icon has no drawable, so it is fetched
            // once and later refreshes reuse it.
            if (iv_label_icon.getDrawable() == null)
            {

                GiftImgLoader.load(ImgToUrl.keyToUrl(mChainInfo.bigLabel()))
                             .setCustomKey(mChainInfo.bigLabel())
                             .error("android_asset://kg-gift-store/sdk__big_label.png")
                             .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                             .into(iv_label_icon);
            }

            tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(tv_label, mChainInfo.label, KGGiftStore.realSize(65), tv_label.getLayoutParams().height);
        }

        ViewGroup.LayoutParams vGprParams = vPropArea.getLayoutParams();
        RelativeLayout.LayoutParams tvp = (RelativeLayout.LayoutParams)tv_time_and_count.getLayoutParams();
        RelativeLayout.LayoutParams ivp = (RelativeLayout.LayoutParams)iv_time.getLayoutParams();

        // Default bottom margin for the time row and hourglass when no coupon row is shown.
        int initBottedMargin = KGGiftStore.realSize(5);

        CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(mChainInfo.coupon_id);
        // The coupon layout is used only when the chain is flagged as a coupon chain, the config
        // has a coupon for its coupon_id, and the count is above 0. The time row then rises to a
        // 105 margin and the item area shrinks from 270 to 238 to make room.
        if (mChainInfo.isCoupon && couponInfo != null && couponInfo.getCouponNum() > 0)
        {
            couponLinearLayout.setVisibility(View.VISIBLE);
            ivp.bottomMargin = KGGiftStore.realSize(105);
            tvp.bottomMargin = KGGiftStore.realSize(105);
            vGprParams.height = KGGiftStore.realSize(238);
            couponNumTextView.setText("1/" + couponInfo.getCouponNum());
        }
        else
        {
            couponLinearLayout.setVisibility(View.GONE);
            vGprParams.height = KGGiftStore.realSize(270);
            ivp.bottomMargin = initBottedMargin;
            tvp.bottomMargin = initBottedMargin;
        }

        // The changed params are written back with setLayoutParams so the layout is requested
        // again; editing the margins and height alone does not move the views.
        tv_time_and_count.setLayoutParams(tvp);
        iv_time.setLayoutParams(ivp);
        vPropArea.setLayoutParams(vGprParams);
        // Passing true selects the chain's default package, so every full refresh undoes any
        // paging done with the arrows.
        updatePropUI(true);
    }

    @Override public void loadErrorView()
    {
        // The error overlay's children are built only on the first call, when it has none; later
        // calls just show it again.
        if (rl_error.getChildCount() == 0)
        {
            RelativeLayout.LayoutParams iv_bgP = (RelativeLayout.LayoutParams)iv_bg.getLayoutParams();

            ImageView bg = new ImageView(getContext());
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams bgP = new RelativeLayout.LayoutParams(iv_bgP.width, iv_bgP.height);
            bgP.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            bgP.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
            rl_error.addView(bg, bgP);

            // The window background is fetched by key with memory caching skipped and the bundled
            // window background used while loading and on failure.
            GiftImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                         .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                         .skipMemoryCache()
                         .size(bgP.width, bgP.height)
                         .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                         .error("android_asset://kg-gift-store/sdk__window_bg.png")
                         .into(bg);

            Typeface goldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView title = new TextView(getContext());
            title.setId(VTools.getId());
            title.setIncludeFontPadding(false);
            title.setTextColor(Color.rgb(212, 42, 42));
            // The one-argument setTextSize is in scaled pixels, unlike the pixel sizes used for
            // the other texts; autoFitText below then sets the size to fit the box.
            title.setTextSize(KGGiftStore.realSize(11));
            title.setSingleLine();
            title.setGravity(Gravity.CENTER);
            title.setTypeface(goldTypeface);
            RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            titleP.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(title, titleP);

            TvUtil.autoFitText(title, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), titleP.width, titleP.height);

            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams ivP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            ivP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The wifi icon is placed ABOVE the centred title and the retry button BELOW it, so
            // the title's id anchors the whole group.
            ivP.addRule(RelativeLayout.ABOVE, title.getId());
            rl_error.addView(iv, ivP);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                         .skipMemoryCache()
                         .asDrawable()
                         .into(iv);

            TextView confirm = new TextView(getContext());
            confirm.setSingleLine();
            confirm.setIncludeFontPadding(false);
            confirm.setTextColor(Color.rgb(244, 236, 213));
            confirm.setTextSize(KGGiftStore.realSize(10));
            confirm.setGravity(Gravity.CENTER);
            confirm.setTypeface(goldTypeface);
            confirm.setPadding(KGGiftStore.realSize(10), KGGiftStore.realSize(10), KGGiftStore.realSize(10), KGGiftStore.realSize(10));
            RelativeLayout.LayoutParams confirmP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            confirmP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            confirmP.addRule(RelativeLayout.BELOW, title.getId());
            confirmP.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(confirm, confirmP);

            TvUtil.autoFitText(confirm, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), confirmP.width, confirmP.height);


            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                         .skipMemoryCache()
                         .asDrawable()
                         .into(confirm);

            confirm.setOnClickListener(new OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // Retry shows the loading state and asks KGGiftStore to initialise again with
                    // the reason "retry".
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }


        // Showing the error hides loading, the description and the banner; the banner becomes
        // INVISIBLE rather than GONE, so the views anchored to the layout keep their places.
        hideLoading();
        rl_desc.setVisibility(View.GONE);
        rl_error.setVisibility(View.VISIBLE);
        iv_banner.setVisibility(View.INVISIBLE);

    }

    @Override public void notifyUIDataChanged()
    {
        // Any data-change notice is handled as a full refresh, which also resets the selection to
        // the default package.
        updateUI();
    }

    private void showDesc()
    {
        // The description text view and its back button are built on the first call only; later
        // calls reuse them and just reset the text.
        if (tv_desc == null)
        {
            tv_desc = new TextView(getContext());
            int pdv = KGGiftStore.realSize(25);
            // The large top padding leaves room for the back button in the top-left corner, which
            // is drawn over the text.
            tv_desc.setPadding(pdv, KGGiftStore.realSize(60), pdv, KGGiftStore.realSize(30));
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0f, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // The scrolling movement method lets a description longer than the fixed box scroll
            // inside it.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height);
            rl_desc.addView(tv_desc, lp);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_gift_desc_bg.png")
                         .size(lp.width, lp.height)
                         .asDrawable()
                         .into(tv_desc);

            ImageView back = new ImageView(getContext());
            back.setScaleType(ImageView.ScaleType.FIT_XY);
            back.setBackground(null);
            int p = KGGiftStore.realSize(13);
            back.setPadding(p, p, p, p);
            int back_size = KGGiftStore.realSize(60);
            RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(back_size, back_size);
            rl_desc.addView(back, blp);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png")
                         .size(back_size)
                         .into(back);

            back.setOnClickListener(new OnClickListener()
            {
                @Override public void onClick(View view)
                {
                    // Back hides the overlay, restores the banner and, when the chain has a label,
                    // the label icon, then fades the overlay out over 200 ms.
                    rl_desc.setVisibility(View.INVISIBLE);
                    iv_banner.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mChainInfo.label))
                    {
                        iv_label_icon.setVisibility(View.VISIBLE);
                    }

                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    rl_desc.setAnimation(animation);
                }
            });
        }

        // The description is parsed as HTML each time, so it always reflects the current chain's
        // desc.
        tv_desc.setText(Html.fromHtml(mChainInfo.desc));

        // The label icon is hidden while the description covers the background, and the back
        // button restores it.
        if (iv_label_icon.getVisibility() == View.VISIBLE)
        {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }

        rl_desc.setVisibility(View.VISIBLE);
        iv_banner.setVisibility(View.INVISIBLE);

        // The overlay fades in over 200 ms; fill-after is off, so the view returns to full opacity
        // once the animation ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        rl_desc.setAnimation(animation);
    }


    /**
     * When isPageTurn is 0 both arrows are hidden. Otherwise the left arrow shows when the index
     * is above 0 and the right arrow when it is below the last index, e.g. with 3 packages index 0
     * shows only the right arrow and index 2 only the left.
     */
    private void handleArrowVisibility(GiftPkgChainInfo chainInfo)
    {
        int pageTurn = chainInfo.isPageTurn;
        if (pageTurn == 0)
        {
            if ((iv_left_arrow.getVisibility() == View.VISIBLE))
            {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }

            if ((iv_right_arrow.getVisibility() == View.VISIBLE))
            {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (chainInfo.curGiftPkgIndex == 0)
        {
            if ((iv_left_arrow.getVisibility() == View.VISIBLE))
            {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
        }
        else if (chainInfo.curGiftPkgIndex > 0)
        {
            if ((iv_left_arrow.getVisibility() != View.VISIBLE))
            {
                iv_left_arrow.setVisibility(View.VISIBLE);
            }
        }

        if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1)
        {
            if ((iv_right_arrow.getVisibility() != View.VISIBLE))
            {
                iv_right_arrow.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if ((iv_right_arrow.getVisibility() == View.VISIBLE))
            {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override public void onClick(View v)
    {
        List<GiftPkgInfo> packs = mChainInfo.giftPkgInfos;
        int index = mChainInfo.curGiftPkgIndex;
        // The bounds test uses a local copy of the index, so curGiftPkgIndex only changes when the
        // move stays in range, e.g. with 3 packages at index 2 the right arrow computes 3, which
        // fails the test and leaves the selection unchanged.
        if (v.getId() == iv_right_arrow.getId())
        {
            if (++index <= packs.size() - 1)
            {
                mChainInfo.curGiftPkgIndex++;
                // Passing false keeps the index just changed instead of resetting to the default
                // package.
                updatePropUI(false);
            }
        }
        else if (v.getId() == iv_left_arrow.getId())
        {
            if (--index >= 0)
            {
                mChainInfo.curGiftPkgIndex--;
                updatePropUI(false);
            }
        }
    }

    private void updatePropUI(boolean isDef)
    {
        // isDef picks the chain's default package instead of the current one, and sets
        // curGiftPkgIndex to it.
        int index = isDef ? mChainInfo.defGiftPkgIndex : mChainInfo.curGiftPkgIndex;
        mChainInfo.curGiftPkgIndex = index;
        // Throws if the chosen index is outside the chain's package list; the arrow checks keep
        // paging within range.
        GiftPkgInfo pack = mChainInfo.giftPkgInfos.get(index);

        // Each text below is reset to its default size (gold 50, discount 25, bonus 20, price 24)
        // before fitting, so a short value after a long one grows back instead of keeping the
        // smaller fitted size.
        RelativeLayout.LayoutParams discountP = (RelativeLayout.LayoutParams)tv_gold.getLayoutParams();
        tv_gold.getPaint().setTextSize(KGGiftStore.realSizeF(50));//默认50
        CharSequence gold = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);//Gold
        // The gold amount is formatted by Util.formatGold with the localized gold word plus " +"
        // passed in as a prefix.
        String gold_info = Util.formatGold(pack.gold, gold + " +");
        TvUtil.autoFitText(tv_gold, gold_info, discountP.width, discountP.height);
        // The shadow copy takes the size autoFitText settled on for tv_gold, so the outline
        // matches the gradient text exactly.
        tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
        tv_gold_shadow.setText(gold_info);

        RelativeLayout.LayoutParams discountP1 = (RelativeLayout.LayoutParams)tv_discount.getLayoutParams();
        // The discount is shown as the package's discount value followed by a percent sign, e.g.
        // 30 becomes "30%".
        String discount_info = pack.discount + "%";
        tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
        TvUtil.autoFitText(tv_discount, discount_info, discountP1.width, discountP1.height);
        tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
        tv_discount_shadow.setText(discount_info);

        RelativeLayout.LayoutParams extLp = (RelativeLayout.LayoutParams)tv_bonus.getLayoutParams();
        tv_bonus.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitText(tv_bonus, pack.bonusGold(), extLp.width, extLp.height);

        BigGiftPkgPropAdapter adapter = (BigGiftPkgPropAdapter)rv_props.getAdapter();
        // The adapter gets the new package's item list followed by a full refresh; with no item
        // animator set, rows change without animation.
        adapter.updateAllData(pack.giftPkgItemInfos);
        adapter.notifyDataSetChanged();

        RelativeLayout.LayoutParams priceP = (RelativeLayout.LayoutParams)tv_price.getLayoutParams();
        tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        // The price is spanned text, so it is fitted with the HTML-aware helper rather than
        // autoFitText.
        TvUtil.autoFitHtml(tv_price, pack.priceSpanned(), priceP.width, priceP.height);

        // The time line and the arrows are refreshed last, because both depend on the
        // curGiftPkgIndex written at the top of this method.
        handleTimeAndCount(pack, mChainInfo.endTime);
        handleArrowVisibility(mChainInfo);
    }

    @Override public boolean isActivityView()
    {
        return false;
    }
}
