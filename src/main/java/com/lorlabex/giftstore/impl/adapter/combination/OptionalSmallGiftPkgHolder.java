/*
 * Builds, entirely in code, the item view for one optional small gift-package card in a
 * RecyclerView. The card has a background, an animated banner, a name plate, a label badge, a gold
 * row with a discount tag, a vertical list of props, a buy button with a coupon icon and price,
 * paging arrows and a time/count row. The constructor creates and positions every child once
 * inside the item RelativeLayout, sizing them from the item's layout height and
 * KGGiftStore.realSize. bindHolder(GiftPkgChainInfo) fills those views from the chain's current
 * gift pack when the chain shows its front, or calls showReverse to lay a description panel over
 * the card. The payload overload either flips between front and description with a short fade or
 * only refreshes the time/count text. The description views are created lazily on first use and
 * stay null until then, so every bind path null-checks them.
 */
package com.lorlabex.giftstore.impl.adapter.combination;

import static android.widget.ImageView.ScaleType.FIT_XY;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_VERTICAL;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgPropsAdapter;
import com.lorlabex.giftstore.impl.views.DebugDataView;
import com.lorlabex.giftstore.impl.views.component.MoreOptionBtn;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * 用于显示自选小额礼包项中的Holder
 */
public final class OptionalSmallGiftPkgHolder extends KGHolder<OptionalSmallGiftPkgHolder> implements View.OnClickListener {

    /**
     * Root view of the holder, cast from the inflated view, so the item view must be a
     * RelativeLayout or the constructor throws. Every child below is added to it, and
     * RelativeLayout rules position them against each other by id.
     */
    private final RelativeLayout item;
    private final ImageView iv_bg;
    private final GifImageView iv_banner;
    /**
     * Public; it is visible only when the bound chain has a non-empty desc, and its clicks go to
     * this holder as listener.
     */
    public final View v_question_mark;
    private final KGTextView tv_gift_pkg_name;
    private final ImageView iv_label_icon;
    private final KGTextView tv_label;
    private final ImageView iv_gold_bg;
    private final ImageView iv_discount_bg;
    /**
     * One adapter per holder; each front bind replaces its whole data set with the current pack's
     * items.
     */
    private final SmallGiftPkgPropsAdapter propsAdapter;
    private final TextView tv_time_and_count;
    private final ImageView iv_time;
    private final TextView tv_discount_shadow;
    private final TextView tv_discount;
    private final TextView tv_gold_shadow;
    private final TextView tv_gold;
    public final MoreOptionBtn morePackTv;
    public final TextView tv_price;
    public final ImageView iv_left_arrow;
    public final ImageView iv_right_arrow;
    /**
     * Null until showReverse first runs, so the bind methods check for null before touching it.
     */
    public ImageView iv_reverse_back;
    /**
     * Description panel, created by showReverse on first need and reused afterwards; null before
     * that.
     */
    private TextView tv_reverse;
    /**
     * Starts GONE and is shown only when the chain is a coupon pack whose coupon has a positive
     * count, so the price centres alone otherwise.
     */
    private final ImageView ivIconCoupon;
    /**
     * Reused text buffer for the time/count row; handleTimeAndCount clears it at the start of
     * every call so no text from an earlier bind carries over.
     */
    private final StringBuilder timeAndCount;
    private final DebugDataView debugDateView;

    /**
     * Requires the view to already carry LayoutParams with a concrete height, since that height
     * (itemWH) sets the background height. Every child is created and placed here exactly once;
     * binds only change content and visibility.
     */
    OptionalSmallGiftPkgHolder(View view) {
        super(view);
        item = (RelativeLayout) view;
        Context context = view.getContext();
        // realSize converts design units to pixels; all sizes below go through it or realSizeF so
        // the card scales with the screen.
        int giftPkgNameHeight = KGGiftStore.realSize(51f);
        int labelBgWH = KGGiftStore.realSize(60f);
        int btnWidth = KGGiftStore.realSize(218);
        // This typeface is shared by the label, discount, gold and price texts; the name plate
        // uses TypefaceManager's font instead.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/CALISTB.TTF");

        // kg_space_15 is a raw design unit, not pixels; expressions built from it are passed to
        // realSize, e.g. kg_space_15 * 2f is 30 units.
        int kg_space_15 = 15;
        int bg_tlMargin = KGGiftStore.realSize(kg_space_15 * 2f);
        int itemWH = view.getLayoutParams().height;
        int bgWidth = KGGiftStore.realSize(326f);
        // The background fills the item height minus its top margin, e.g. with a 500 px item and
        // realSize(30) giving 30, bgHeight is 470 and the background ends flush with the item
        // bottom.
        int bgHeight = itemWH - bg_tlMargin;
        iv_bg = new ImageView(context);
        // Ids from VTools.getId let later RelativeLayout rules such as ALIGN_TOP and BELOW refer
        // to this view.
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(FIT_XY);
        LayoutParams lp_bg = new LayoutParams(bgWidth, bgHeight);
        lp_bg.topMargin = bg_tlMargin;
        lp_bg.addRule(CENTER_HORIZONTAL);
        item.addView(iv_bg, lp_bg);

        iv_banner = new GifImageView(context);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(FIT_XY);
        int bannerWatH = KGGiftStore.realSize(360f);
        int bannerHigH = KGGiftStore.realSize(189f);
        LayoutParams lp_iv_banner = new LayoutParams(bannerWatH, bannerHigH);
        lp_iv_banner.leftMargin = KGGiftStore.realSize(16f);
        // The banner has no vertical rule, so it sits at the item's top and overlaps the upper
        // part of the background, which starts bg_tlMargin lower.
        lp_iv_banner.addRule(ALIGN_PARENT_LEFT);
        item.addView(iv_banner, lp_iv_banner);

        // base_info_iv
        int _iv_base_info_wh = KGGiftStore.realSize(38f);
        v_question_mark = new View(context);
        LayoutParams _lp_iv_base_info = new LayoutParams(_iv_base_info_wh, _iv_base_info_wh);
        // Pinned to the background's top-right corner with negative margins, realSize(10) up and
        // realSize(5) right, so the icon sticks out past the corner.
        _lp_iv_base_info.topMargin = -KGGiftStore.realSize(kg_space_15 * 2f / 3f);
        _lp_iv_base_info.rightMargin = -KGGiftStore.realSize(kg_space_15 * 2f / 6f);
        _lp_iv_base_info.addRule(ALIGN_TOP, iv_bg.getId());
        _lp_iv_base_info.addRule(ALIGN_RIGHT, iv_bg.getId());
        item.addView(v_question_mark, _lp_iv_base_info);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                     .size(_iv_base_info_wh)
                     .asDrawable()
                     .into(v_question_mark);

        v_question_mark.setOnClickListener(this);

        // tv_gift_pkg_name
        int tv_gift_pkg_name_width = bgWidth - KGGiftStore.realSize(40f);
        // The name's right padding equals the question-mark size, keeping text clear of that icon
        // at the corner.
        int tv_gift_pkg_name_right_padding = _iv_base_info_wh;
        int propList_top_offset = bg_tlMargin;
        tv_gift_pkg_name = new KGTextView(context);
        int tv_gift_pkg_name_padding = KGGiftStore.realSize(3f);
        // Left padding is labelBgWH - giftPkgNameHeight / 3 with integer division, e.g. 60 - 51 /
        // 3 = 60 - 17 = 43 at unit scale, leaving room for the label badge that overlaps the
        // plate's left end.
        tv_gift_pkg_name.setPadding(labelBgWH - giftPkgNameHeight / 3, tv_gift_pkg_name_padding, tv_gift_pkg_name_right_padding, tv_gift_pkg_name_padding);
        tv_gift_pkg_name.setMaxLines(2);
        tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
        tv_gift_pkg_name.setTypeface(TypefaceManager.getCalistBFont());
        tv_gift_pkg_name.setTextColor(Color.parseColor("#ffc23c"));
        tv_gift_pkg_name.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lp_gift_pkg_name = new LayoutParams(tv_gift_pkg_name_width, giftPkgNameHeight);
        lp_gift_pkg_name.addRule(CENTER_HORIZONTAL);
        // The plate starts realSize(8) above the background's top edge, because its margin is the
        // background margin minus 8 units.
        lp_gift_pkg_name.topMargin = propList_top_offset - KGGiftStore.realSize(8f);
        lp_gift_pkg_name.addRule(CENTER_HORIZONTAL);
        // A vertical gradient from 0 to the plate height between the two gold tones; CLAMP repeats
        // the end colours outside that span.
        tv_gift_pkg_name.setKgShader(
                new LinearGradient(0f, 0, 0, lp_gift_pkg_name.height, Color.parseColor("#ffec91"), Color.parseColor("#ffc23c"), Shader.TileMode.CLAMP)
        );
        item.addView(tv_gift_pkg_name, lp_gift_pkg_name);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_name_bg.png")
                     .size(tv_gift_pkg_name_width, giftPkgNameHeight)
                     .asDrawable()
                     .into(tv_gift_pkg_name);

        //label
        int fontColor = Color.parseColor("#ffc23c");
        // Rotation in degrees, applied to both discount text layers so they tilt together.
        int rotate = -20;
        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(FIT_XY);
        LayoutParams lp_iv_label_icon = new LayoutParams(labelBgWH, labelBgWH);
        lp_iv_label_icon.addRule(ALIGN_PARENT_TOP);
        lp_iv_label_icon.addRule(ALIGN_PARENT_LEFT);
        lp_iv_label_icon.leftMargin = KGGiftStore.realSize(12f);
        lp_iv_label_icon.topMargin = KGGiftStore.realSize(16f);
        item.addView(iv_label_icon, lp_iv_label_icon);


        tv_label = new KGTextView(context);
        float tv_padding = 0f;
        tv_label.setPadding((int) tv_padding, (int) tv_padding, (int) tv_padding, (int) tv_padding);
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(fontColor);
        tv_label.setSingleLine();
        tv_label.setTypeface(typeface);
        LayoutParams lp_tv_label = new LayoutParams(labelBgWH, labelBgWH);
        // tv_label takes the icon's exact size and top-left corner, so its centred text sits over
        // the badge image.
        lp_tv_label.addRule(ALIGN_LEFT, iv_label_icon.getId());
        lp_tv_label.addRule(ALIGN_TOP, iv_label_icon.getId());
        tv_label.setKgShader(
                new LinearGradient(0f, 0, 0, lp_tv_label.height, Color.parseColor("#ffec91"), Color.parseColor("#ffc23c"), Shader.TileMode.CLAMP)
        );
        tv_gift_pkg_name.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        item.addView(tv_label, lp_tv_label);

        //金币和打折view
        RelativeLayout rl_gold = new RelativeLayout(context);
        rl_gold.setId(VTools.getId());
        // Gold row sits below the banner and overlaps it by 3 units through the negative top
        // margin.
        LayoutParams lp_ll_gold = new LayoutParams(KGGiftStore.realSize(337), KGGiftStore.realSize(69f));
        lp_ll_gold.addRule(CENTER_HORIZONTAL);
        lp_ll_gold.addRule(BELOW, iv_banner.getId());
        lp_ll_gold.topMargin = -KGGiftStore.realSize(3f);
        item.addView(rl_gold, lp_ll_gold);

        iv_gold_bg = new ImageView(context);
        iv_gold_bg.setScaleType(FIT_XY);
        LayoutParams _lp_iv_gold_bg = new LayoutParams(lp_ll_gold.width, lp_ll_gold.height);
        rl_gold.addView(iv_gold_bg, _lp_iv_gold_bg);

        iv_discount_bg = new ImageView(context);
        // Added to the item, not to rl_gold, so the tag can extend over the banner above the row.
        LayoutParams lp_iv_discount_bg = new LayoutParams(KGGiftStore.realSize(100), KGGiftStore.realSize(100));
        lp_iv_discount_bg.addRule(ALIGN_PARENT_RIGHT);
        lp_iv_discount_bg.addRule(BELOW, iv_banner.getId());
        // topMargin is -height / 2 plus the row's -3 unit margin, e.g. -100 / 2 - 3 = -53 at unit
        // scale, which centres the tag roughly on the banner's bottom edge.
        lp_iv_discount_bg.topMargin = -lp_iv_discount_bg.height / 2 + lp_ll_gold.topMargin;
        item.addView(iv_discount_bg, lp_iv_discount_bg);

        //shadow
        int kg_space_4 = KGGiftStore.realSize(kg_space_15 * 4 / 15f);
        // The discount is drawn as two stacked TextViews: this one carries the shadow layer, and
        // tv_discount, added later and so drawn on top, carries the gradient fill. Their padding,
        // size, rotation and typeface must stay identical or the layers drift apart.
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(kg_space_4, 0, kg_space_4, 0);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setRotation(rotate);
        tv_discount_shadow.setTypeface(typeface);
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams _lp_tv_discount_s = new LayoutParams(lp_iv_discount_bg.width, lp_iv_discount_bg.height);
        _lp_tv_discount_s.addRule(ALIGN_PARENT_RIGHT);
        _lp_tv_discount_s.addRule(BELOW, iv_banner.getId());
        _lp_tv_discount_s.topMargin = lp_iv_discount_bg.topMargin;
        item.addView(tv_discount_shadow, _lp_tv_discount_s);

        tv_discount = new TextView(context);
        // Padding, rotation and typeface are copied from the shadow layer rather than set again,
        // so changing the shadow's values here moves both layers together.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(),
                tv_discount_shadow.getPaddingTop(),
                tv_discount_shadow.getPaddingRight(),
                tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.parseColor("#fff7de"));
        LayoutParams _lp_tv_discount = new LayoutParams(_lp_tv_discount_s.width, _lp_tv_discount_s.height);
        // Aligned to the shadow's top-left with the same size, so the two layers coincide exactly.
        _lp_tv_discount.addRule(ALIGN_TOP, tv_discount_shadow.getId());
        _lp_tv_discount.addRule(ALIGN_LEFT, tv_discount_shadow.getId());

        item.addView(tv_discount, _lp_tv_discount);

        int mColor1 = Color.parseColor("#fff7de");
        int mColor2 = Color.parseColor("#fff7de");
        // Both stops use the same colour, so the gradient paints one flat colour; the 0 and 0.3
        // positions only matter if the colours differ.
        int[] colors = new int[]{mColor1, mColor2};
        float[] positions = new float[]{0.0f, 0.3f};
        LinearGradient discountGradient = new LinearGradient(0, 0, 0, _lp_tv_discount.height, colors, positions, Shader.TileMode.CLAMP);

        // Setting a shader on the paint overrides the text colour set above when glyphs are drawn.
        tv_discount.getPaint().setShader(discountGradient);

        View iv_gold_icon = new View(context);
        int fiv_gold_icon_wh = KGGiftStore.realSize(54f);
        LayoutParams lp_iv_gold_icon = new LayoutParams(fiv_gold_icon_wh, fiv_gold_icon_wh);
        lp_iv_gold_icon.leftMargin = KGGiftStore.realSize(kg_space_15 * 1f);
        lp_iv_gold_icon.addRule(CENTER_VERTICAL);
        rl_gold.addView(iv_gold_icon, lp_iv_gold_icon);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                     .asDrawable()
                     .size(fiv_gold_icon_wh)
                     .into(iv_gold_icon);

        int _tv_gold_p = KGGiftStore.realSize(kg_space_15 * 1f / 3);
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setPadding(_tv_gold_p, _tv_gold_p, 0, _tv_gold_p);
        tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(29f));
        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams lp_tv_gold_pd = new LayoutParams(KGGiftStore.realSize(200), fiv_gold_icon_wh);
        lp_tv_gold_pd.addRule(CENTER_VERTICAL);
        // The text starts right after the coin icon: icon left margin plus icon width, e.g. 15 +
        // 54 = 69 units.
        lp_tv_gold_pd.leftMargin = lp_iv_gold_icon.leftMargin + lp_iv_gold_icon.width;
        rl_gold.addView(tv_gold_shadow, lp_tv_gold_pd);

        String gold2Num = Util.formatGold("xxxxx", UIUtil.getString(context, R.string.kg_gift_store__gold) + " +");
        // autoFitText runs once here against the box size; whatever text size it leaves on
        // tv_gold_shadow is what tv_gold copies below. The text is then cleared because bind sets
        // the real amount.
        TvUtil.autoFitText(tv_gold_shadow, gold2Num, lp_tv_gold_pd.width, lp_tv_gold_pd.height);

        tv_gold_shadow.setText(null);

        tv_gold = new TextView(context);
        tv_gold.setPadding(_tv_gold_p, _tv_gold_p, 0, _tv_gold_p);
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#fff7de"));
        // Copied in px so the gradient layer matches the shadow layer's fitted size exactly.
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        LayoutParams _lp_tv_gold = new LayoutParams(lp_tv_gold_pd.width, lp_tv_gold_pd.height);
        _lp_tv_gold.addRule(ALIGN_TOP, tv_gold_shadow.getId());
        _lp_tv_gold.addRule(ALIGN_LEFT, tv_gold_shadow.getId());
        rl_gold.addView(tv_gold, _lp_tv_gold);

        int c1_3 = Color.rgb(255, 255, 177);
        int c4 = Color.rgb(255, 205, 64);
        int[] goldColors = new int[]{c1_3, c4};
        float[] goldPositions = new float[]{0.0f, 0.65f};
        // The gradient runs from the light tone to the darker one by 65% of the text height minus
        // the bottom padding, then CLAMP holds the darker tone.
        LinearGradient goldGradient = new LinearGradient(0, 0, 0, _lp_tv_gold.height - _tv_gold_p, goldColors, goldPositions, Shader.TileMode.CLAMP);

        tv_gold.getPaint().setShader(goldGradient);

        RecyclerView propList = new RecyclerView(context);
        propList.setId(VTools.getId());
        float paddingPL = KGGiftStore.realSize(5f);
        propList.setPadding((int) paddingPL, 0, (int) paddingPL, (int) paddingPL);
        propList.setId(VTools.getId());
        // With no item animator, the notifyDataSetChanged on each rebind swaps rows without change
        // animations.
        propList.setItemAnimator(null);
        propList.setHasFixedSize(true);
        // Drawing into the padding lets the bottom padding scroll with the content instead of
        // clipping rows.
        propList.setClipToPadding(false);
        propList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        propList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        LayoutParams lp_propList = new LayoutParams(bgWidth, KGGiftStore.realSize(155f));
        lp_propList.addRule(CENTER_HORIZONTAL);
        lp_propList.addRule(BELOW, rl_gold.getId());
        lp_propList.topMargin = KGGiftStore.realSize(kg_space_15 * 7 / 3f);
        item.addView(propList, lp_propList);
        int ivPropWH = KGGiftStore.realSize(49f);
        // The adapter gets the list width minus both side paddings, e.g. 326 - 2 * 5 = 316 at unit
        // scale, plus the prop icon size.
        propsAdapter = new SmallGiftPkgPropsAdapter(lp_propList.width - (int) paddingPL * 2, ivPropWH);
        propList.setAdapter(propsAdapter);

        propsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Config, tab and chain are looked up again at click time instead of being
                // captured at bind. getLayoutPosition must index the current tab's
                // giftPkgChainInfos, and the clicked position must index the current pack's item
                // list. That holds while the adapter shows curGiftPack.giftPkgItemInfos, as
                // bindHolder sets it.
                KGConfig config = KGGiftStore.get().getConfig();
                TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
                GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(getLayoutPosition());
                //这里需要动态防止礼包数据跟当前显示一下
                GiftPkgInfo curGiftPack = giftPkgChainInfo.optionalGiftPack.getCurGiftPack();
                GiftPkgItemInfo giftPkgItemInfo = curGiftPack.giftPkgItemInfos.get(position);
                Util.showPropDetailsViewNew(view, giftPkgItemInfo, false);
            }
        });
        // The more-options button is 163 by 42 units and sits below the gold row, 34 units in from
        // the right edge.
        int fiv_more_loot_wh = KGGiftStore.realSize(163f);
        int fiv_more_loot_hih = KGGiftStore.realSize(kg_space_15 * 42 / 15f);
        morePackTv = new MoreOptionBtn(context, fiv_more_loot_wh, fiv_more_loot_hih);
        morePackTv.setId(VTools.getId());
        LayoutParams params = new LayoutParams(fiv_more_loot_wh, fiv_more_loot_hih);
        params.addRule(BELOW, rl_gold.getId());
        params.addRule(ALIGN_PARENT_RIGHT);
        params.topMargin = -KGGiftStore.realSize(kg_space_15 * 1f / 5f);
        params.rightMargin = KGGiftStore.realSize(kg_space_15 * 34 / 15f);
        item.addView(morePackTv, params);
        morePackTv.setOnClickListener(this);


        //buyBtn
        LinearLayout llBuy = new LinearLayout(context);
        llBuy.setId(VTools.getId());
        llBuy.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the coupon icon and price together inside the button, so hiding the icon
        // re-centres the price.
        llBuy.setGravity(Gravity.CENTER);

        // icon_coupon
        ivIconCoupon = new ImageView(context);
        ivIconCoupon.setScaleType(FIT_XY);
        ivIconCoupon.setBackground(null);

        LayoutParams llIconCouponParams = new LayoutParams(KGGiftStore.realSize(kg_space_15 * 34 / 15f),
                KGGiftStore.realSize(kg_space_15 * 39 / 15f));

        // A 5-unit gap separates the coupon icon from the price when the icon is visible.
        llIconCouponParams.rightMargin = KGGiftStore.realSize(kg_space_15 * 5 / 15f);
        llBuy.addView(ivIconCoupon, llIconCouponParams);
        ivIconCoupon.setVisibility(View.GONE);

        // set src value
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_coupon.png")
                     .skipMemoryCache()
                     .into(ivIconCoupon);

        // realSize(46): the buy button's height and the square size of both arrows.
        int kg_space_46 = KGGiftStore.realSize(kg_space_15 * 46 / 15f);
        tv_price = new TextView(context);
        tv_price.setId(VTools.getId());
        tv_price.setSingleLine();
        tv_price.setTextColor(Color.rgb(0xFD, 0xF6, 0xE5));
        tv_price.setTypeface(typeface);
        tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        llBuy.addView(tv_price);
        LayoutParams lp_llBuy = new LayoutParams(btnWidth, kg_space_46);
        lp_llBuy.topMargin = KGGiftStore.realSize(kg_space_15 * 2 / 3f);
        lp_llBuy.addRule(CENTER_HORIZONTAL);
        // The buy button sits below the prop list with a realSize(10) gap and is horizontally
        // centred.
        lp_llBuy.addRule(BELOW, propList.getId());
        item.addView(llBuy, lp_llBuy);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png")
                     .size(lp_llBuy.width, lp_llBuy.height)
                     .asDrawable()
                     .into(llBuy);

        tv_price.setOnClickListener(this);
        // Evaluates to realSize(46) minus realSize(42), about 4 units. Each arrow uses it as
        // padding on the sides facing away from the button row's top and its outer edge, nudging
        // the icon inward.
        int kg_space_4_6 = kg_space_46 - KGGiftStore.realSize(kg_space_15 * 14 / 5f);
        iv_left_arrow = new ImageView(context);
        // Both arrows start invisible; handleLeftAndRightArrow shows them and loads their images
        // on first show.
        iv_left_arrow.setVisibility(View.INVISIBLE);

        iv_left_arrow.setScaleType(FIT_XY);
        iv_left_arrow.setPadding(0, kg_space_4_6, kg_space_4_6, 0);
        LayoutParams lp_iv_left_arrow = new LayoutParams(kg_space_46, kg_space_46);
        lp_iv_left_arrow.addRule(ALIGN_PARENT_LEFT);
        lp_iv_left_arrow.addRule(ALIGN_TOP, llBuy.getId());
        item.addView(iv_left_arrow, lp_iv_left_arrow);
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);

        iv_right_arrow.setScaleType(FIT_XY);
        iv_right_arrow.setPadding(kg_space_4_6, kg_space_4_6, 0, 0);
        LayoutParams lp_iv_right_arrow = new LayoutParams(kg_space_46, kg_space_46);
        lp_iv_right_arrow.addRule(ALIGN_PARENT_RIGHT);
        lp_iv_right_arrow.addRule(ALIGN_TOP, llBuy.getId());
        item.addView(iv_right_arrow, lp_iv_right_arrow);
        iv_right_arrow.setOnClickListener(this);

        // The hourglass is 30 units square, and the whole row is 215 units wide including it.
        int time_label_wh = KGGiftStore.realSize(kg_space_15 * 30f / 15f);
        int free_countW = KGGiftStore.realSize(kg_space_15 * 215f / 15f);
        int free_countH = time_label_wh;

        tv_time_and_count = new TextView(context);
        tv_time_and_count.setId(VTools.getId());
        float tf_free_count_p = KGGiftStore.realSize(kg_space_15 * 3f / 15f);
        // The left padding is 3 + 30 units so the text clears the hourglass image overlaid on the
        // row's left end.
        tv_time_and_count.setPadding((int) (tf_free_count_p + time_label_wh), (int) tf_free_count_p, (int) tf_free_count_p, (int) tf_free_count_p);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.parseColor("#78c83c"));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/CALIST.TTF"));
        // The text box is 215 - 30 = 185 units wide and right-aligned with the buy button,
        // directly below it.
        LayoutParams lp_tv_time_and_count = new LayoutParams(free_countW - time_label_wh, free_countH);
        lp_tv_time_and_count.addRule(ALIGN_RIGHT, llBuy.getId());
        lp_tv_time_and_count.addRule(BELOW, llBuy.getId());
        lp_tv_time_and_count.topMargin = KGGiftStore.realSize(kg_space_15 * 5f / 15f);
        item.addView(tv_time_and_count, lp_tv_time_and_count);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                         @Override
                         public int[] getDivX(int imgWidth) {
                             // Both stretch lines sit at the image centre, 1 px apart, e.g. 50 and
                             // 51 for a 100 px wide image. Only that middle band stretches, so the
                             // rounded ends keep their shape at any row width; getDivY does the
                             // same vertically.
                             int[] divLines = new int[2];
                             divLines[0] = imgWidth / 2;
                             divLines[1] = (imgWidth / 2 + 1);
                             return divLines;
                         }

                         @Override
                         public int[] getDivY(int imgHeight) {
                             int[] divLines = new int[2];
                             divLines[0] = imgHeight / 2;
                             divLines[1] = (imgHeight / 2 + 1);
                             return divLines;
                         }
                     })
                     .asDrawable()
                     .into(tv_time_and_count);

        iv_time = new ImageView(context);
        iv_time.setScaleType(FIT_XY);
        LayoutParams lp_iv_time = new LayoutParams(time_label_wh, time_label_wh);
        // The hourglass overlays the left end of the time row, inside the space its left padding
        // reserves.
        lp_iv_time.addRule(ALIGN_LEFT, tv_time_and_count.getId());
        lp_iv_time.addRule(ALIGN_TOP, tv_time_and_count.getId());
        item.addView(iv_time, lp_iv_time);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                     .size(lp_iv_time.width, lp_iv_time.height)
                     .into(iv_time);
        timeAndCount = new StringBuilder();

        debugDateView = DebugViewManager.INSTANCE.createDebugDataView();
        // Added last, so the debug overlay draws above every other child.
        item.addView(debugDateView);
    }

    /**
     * On the first call it builds the description panel and its back button and adds them to the
     * item; later calls reuse them. Every call sets the text from desc as HTML, shows the panel
     * and back button, and hides the banner and label icon.
     */
    private void showReverse(String desc) {
        if (tv_reverse == null) {
            int kg_space_20 = KGGiftStore.realSize(20f);
            // The panel is sized from the item's own RecyclerView layout params, so the item must
            // already have those params when this first runs.
            RecyclerView.LayoutParams _lp = (RecyclerView.LayoutParams) item.getLayoutParams();

            Context context = itemView.getContext();
            tv_reverse = new TextView(context);
            tv_reverse.setId(VTools.getId());
            int padding = KGGiftStore.realSize(25f);
            int paddingTop = KGGiftStore.realSize(50f);
            int paddingBottom = KGGiftStore.realSize(30f);
            tv_reverse.setPadding(padding, paddingTop, padding, paddingBottom);
            tv_reverse.setTextColor(Color.rgb(226, 214, 172));
            tv_reverse.setGravity(Gravity.START);
            tv_reverse.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // The panel has a fixed height, so long descriptions scroll inside it through this
            // movement method.
            tv_reverse.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The panel spans the item width and its height less 20 units, starting 20 units down.
            LayoutParams _lp_tv = new LayoutParams(_lp.width, _lp.height - kg_space_20);
            _lp_tv.topMargin = kg_space_20;
            item.addView(tv_reverse, _lp_tv);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_desc_bg.png")
                         .size(_lp_tv.width, _lp_tv.height)
                         .asDrawable()
                         .into(tv_reverse);

            iv_reverse_back = new ImageView(context);
            iv_reverse_back.setId(VTools.getId());
            iv_reverse_back.setOnClickListener(this);
            iv_reverse_back.setScaleType(FIT_XY);
            iv_reverse_back.setVisibility(View.INVISIBLE);

            int padding2 = KGGiftStore.realSize(10f);
            iv_reverse_back.setPadding(padding2, padding2, padding2, padding2);
            int back_WH = KGGiftStore.realSize(54f);
            // The back button sits on the panel's top-right corner, pushed out by 10 units right
            // and 15 up.
            LayoutParams _lp_b = new LayoutParams(back_WH, back_WH);
            _lp_b.addRule(ALIGN_TOP, tv_reverse.getId());
            _lp_b.addRule(ALIGN_RIGHT, tv_reverse.getId());
            _lp_b.rightMargin = -KGGiftStore.realSize(10f);
            _lp_b.topMargin = -KGGiftStore.realSize(15f);
            item.addView(iv_reverse_back, _lp_b);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png")
                         .size(back_WH)
                         .into(iv_reverse_back);
        }

        tv_reverse.setText(Html.fromHtml(desc));
        // Visibility is changed only when it differs from the target state, the same guarded
        // pattern used in the bind methods.
        if (tv_reverse.getVisibility() != View.VISIBLE) {
            tv_reverse.setVisibility(View.VISIBLE);
        }
        if (iv_reverse_back.getVisibility() != View.VISIBLE) {
            iv_reverse_back.setVisibility(View.VISIBLE);
        }
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
        if (iv_banner.getVisibility() == View.VISIBLE) {
            iv_banner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isFront selects one of two displays: the front fills every card view from the chain's
     * current pack; otherwise showReverse overlays the description. The debug overlay is updated
     * in both cases.
     */
    void bindHolder(GiftPkgChainInfo holder) {
        if (holder.isFront) {
            // The reverse views may not exist yet, since showReverse creates them lazily.
            if (tv_reverse != null) {
                if (tv_reverse.getVisibility() == View.VISIBLE) {
                    tv_reverse.setVisibility(View.INVISIBLE);
                }
            }
            if (iv_reverse_back != null) {
                if (iv_reverse_back.getVisibility() == View.VISIBLE) {
                    iv_reverse_back.setVisibility(View.INVISIBLE);
                }
            }
            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }
            // The question mark is shown only when the chain has a description to flip to.
            if (TextUtils.isEmpty(holder.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }
            morePackTv.setDotVisibility(holder.dot);
            // Props, price, discount, gold and time all read this current pack, so changing the
            // chain's selected pack and rebinding refreshes them together.
            GiftPkgInfo curGiftPack = holder.optionalGiftPack.getCurGiftPack();
            propsAdapter.updateAllData(curGiftPack.giftPkgItemInfos, curGiftPack.getBorder_number());
            propsAdapter.notifyDataSetChanged();
            // The base size is reset before every fit, so each fit starts from the same size
            // whatever an earlier bind left on this recycled view.
            tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(14));
            // Fits within 55 units wide, slightly narrower than the 60-unit badge, and the badge's
            // full height.
            TvUtil.autoFitText(tv_label, holder.label, KGGiftStore.realSize(55), tv_label.getLayoutParams().height);

            CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(holder.coupon_id);
            // The icon shows only if the chain is a coupon pack, the config knows the coupon id,
            // and its count is positive; a null lookup hides it.
            ivIconCoupon.setVisibility(holder.isCoupon &&
                    couponInfo != null &&
                    couponInfo.getCouponNum() > 0 ? View.VISIBLE : View.GONE);

            tv_gift_pkg_name.getPaint().setTextSize(KGGiftStore.realSizeF(24));
            ViewGroup.LayoutParams lp = tv_gift_pkg_name.getLayoutParams();
            // The name plate allows two lines; a two-line fit is fully centred, while a single
            // line keeps vertical centring so the left padding beside the badge still applies.
            int lineCount = TvUtil.autoFitMoreLine(tv_gift_pkg_name, holder.name, lp.width, lp.height);
            if (lineCount > 1) {
                tv_gift_pkg_name.setGravity(Gravity.CENTER);
            } else {
                tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            }

            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            TvUtil.autoFitHtml(tv_price, curGiftPack.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

            // The discount is shown with a percent sign, e.g. a discount of 30 becomes 30%.
            String discount = curGiftPack.discount + "%";
            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            TvUtil.autoFitText(tv_discount, discount, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            // The shadow layer copies the size the fit chose for tv_discount, keeping both layers
            // identical.
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(discount);

            String free = UIUtil.getString(item.getContext(), R.string.kg_gift_store__gold);
            // The same formatted gold string goes to both gold layers so they overlap exactly.
            String gold2Num = Util.formatGold(curGiftPack.gold, free + " +");
            tv_gold_shadow.setText(gold2Num);
            tv_gold.setText(gold2Num);

            String smallBg = holder.smallBg();
            // Remote images are cached under the chain's key through setCustomKey; the bundled
            // asset is shown while loading and on failure.
            GiftImgLoader.load(ImgToUrl.keyToUrl(smallBg))
                         .setCustomKey(smallBg)
                         .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                         .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                         .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                         .into(iv_bg);

            String smallBanner = holder.smallBanner();
            // The banner loads as a GIF and has no placeholder or error image.
            GiftImgLoader.load(ImgToUrl.keyToUrl(smallBanner))
                         .setCustomKey(smallBanner)
                         .asGif()
                         .size(iv_banner.getLayoutParams().width,
                                 iv_banner.getLayoutParams().height)
                         .into(iv_banner);

            String smallBgMid = holder.smallBgMid();
            GiftImgLoader.load(ImgToUrl.keyToUrl(smallBgMid))
                         .setCustomKey(smallBgMid)
                         .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                         .error("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                         .size(iv_gold_bg.getLayoutParams().width, iv_gold_bg.getLayoutParams().height)
                         .into(iv_gold_bg);

            String smallDiscountTag = holder.smallDiscountTag();
            GiftImgLoader.load(ImgToUrl.keyToUrl(smallDiscountTag))
                         .setCustomKey(smallDiscountTag)
                         .placeholder("android_asset://kg-gift-store/sdk__discount_bg.png")
                         .error("android_asset://kg-gift-store/sdk__discount_bg.png")
                         .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                         .into(iv_discount_bg);

            // Arrows depend on whether the chain pages and on the current pack's index.
            handleLeftAndRightArrow(holder);

            // Time uses the chain's end time, while the count hint comes from the current pack.
            handleTimeAndCount(curGiftPack, holder.endTime);

            if (TextUtils.isEmpty(holder.label)) {
                // tv_label is switched together with iv_label_icon, and only when the icon's state
                // changes.
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }
                // The label image loads on every bind, so a recycled holder shows this chain's
                // label image.
                GiftImgLoader.load(ImgToUrl.keyToUrl(holder.smallLabel()))
                             .setCustomKey(holder.smallLabel())
                             .placeholder("android_asset://kg-gift-store/sdk__big_label.png")
                             .error("android_asset://kg-gift-store/sdk__big_label.png")
                             .size(iv_label_icon.getLayoutParams().width,
                                     iv_label_icon.getLayoutParams().height)
                             .into(iv_label_icon);
            }
        } else {
            showReverse(holder.desc);
        }

        // When IAP debugging is enabled, the overlay shows the debug data for this chain's
        // groupId; otherwise it is removed from layout.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData debugIapData = DebugViewManager.INSTANCE.getDebugIapData(holder.groupId);
            debugDateView.updateTextAndShow(debugIapData);
        } else {
            debugDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row text as the remaining time followed by the pack's purchase-count hint. The
     * clock is the config's currentTimeStamp, not the device clock. If neither part produces text,
     * the row is hidden.
     */
    private void handleTimeAndCount(GiftPkgInfo giftPkgInfo, long endTimeStamp) {
        long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;

        timeAndCount.setLength(0);
        // Only a positive end time still in the future shows time, e.g. end 1,000,000 ms and now
        // 940,000 ms gives 60 seconds.
        if (endTimeStamp > 0 && endTimeStamp > currentTimeStamp) {
            // The millisecond difference is divided to seconds before the int cast, which holds
            // for spans up to Integer.MAX_VALUE seconds.
            int seconds = (int) ((endTimeStamp - currentTimeStamp) / 1000);
            Util.conversion(timeAndCount, seconds, 7);
            // The hourglass shows only when conversion actually wrote something; the trailing
            // space separates the time from the count hint.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
                iv_time.setVisibility(View.VISIBLE);
            } else {
                iv_time.setVisibility(View.INVISIBLE);
            }
        } else {
            iv_time.setVisibility(View.INVISIBLE);
        }
        // The count hint appears only for times from 0 to 99; negative values or 100 and above add
        // nothing.
        if (giftPkgInfo.times >= 0 && giftPkgInfo.times < 100) {
            timeAndCount.append(giftPkgInfo.timesHint());
        }
        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams lp_tv_time_and_count = tv_time_and_count.getLayoutParams();
            // The text size is reset to 6 * 11 / 3 = 22 units before fitting to the row box.
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(6 * 11 / 3f));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), lp_tv_time_and_count.width, lp_tv_time_and_count.height);
        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When isPageTurn is 0, both arrows are hidden. Otherwise the left arrow shows for index > 0
     * and the right arrow for index < size - 1. For example, with 3 packs, index 0 shows only
     * right, index 1 shows both, and index 2 shows only left; a single pack shows neither. Arrow
     * images load only the first time each arrow is shown.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo holder) {
        if (holder.isPageTurn == 0) {
            // 不翻页
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            // 处理左右箭头
            if (holder.optionalGiftPack.curGiftPkgIndex == 0 &&
                    iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            } else if (holder.optionalGiftPack.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);
                    if (iv_left_arrow.getDrawable() == null) {
                        GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_1.png").into(iv_left_arrow);
                    }
                }
            }

            if (holder.optionalGiftPack.curGiftPkgIndex < holder.optionalGiftPack.selectGiftPkgList.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    if (iv_right_arrow.getDrawable() == null) {
                        GiftImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_1.png").into(iv_right_arrow);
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
     * Partial bind: payloads is compared with String.equals, so only an object equal to "desc" or
     * "update_time" does anything; any other payload is ignored. "desc" flips between front and
     * description with a 200 ms fade, and "update_time" refreshes only the time/count row.
     */
    void bindHolder(GiftPkgChainInfo holder, Object payloads) {
        if ("desc".equals(payloads)) {
            if (holder.isFront) {
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }
                if (iv_reverse_back != null && iv_reverse_back.getVisibility() == View.VISIBLE) {
                    iv_reverse_back.setVisibility(View.INVISIBLE);
                }
                if (tv_reverse != null && tv_reverse.getVisibility() == View.VISIBLE) {
                    tv_reverse.setVisibility(View.INVISIBLE);
                }
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }
                // Only the label views are restored here; props, price and images keep what the
                // last full bind set.
                if (!TextUtils.isEmpty(holder.label)) {
                    if (iv_label_icon.getVisibility() != View.VISIBLE) {
                        iv_label_icon.setVisibility(View.VISIBLE);
                        tv_label.setVisibility(View.VISIBLE);
                    }
                }

                // Fades the description panel from opaque to transparent over 200 ms. fillAfter is
                // false, so afterwards the view falls back to the INVISIBLE state set above.
                Animation mAnimation = new AlphaAnimation(1, 0);
                mAnimation.setDuration(1 * 200);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillAfter(false);
                tv_reverse.setAnimation(mAnimation);
            } else {
                // showReverse builds or reuses the panel and sets its text before the 200 ms
                // fade-in is attached to it.
                showReverse(holder.desc);
                Animation mAnimation = new AlphaAnimation(0, 1);
                mAnimation.setDuration(1 * 200);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillAfter(false);
                tv_reverse.setAnimation(mAnimation);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the fade-in ends, the back button is shown and the banner hidden,
                        // leaving the description as the card's visible face.
                        iv_reverse_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else if ("update_time".equals(payloads)) {
            // Only the time/count row is refreshed, from the chain's current pack and end time;
            // nothing else on the card changes.
            handleTimeAndCount(holder.optionalGiftPack.getCurGiftPack(), holder.endTime);
        }
    }
}
