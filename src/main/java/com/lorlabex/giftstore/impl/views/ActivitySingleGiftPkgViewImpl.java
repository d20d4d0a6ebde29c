/*
 * Builds and runs a promotional panel for one gift-package chain: a background, an animated
 * banner, a title, a gold line, a horizontal row of package items, a tilted discount badge, a
 * price button between previous and next arrows, a remaining-times hint and a countdown. initView
 * only creates and positions views. onAttached then fills the item adapter through updateData,
 * starts the once-a-second countdown runnable, and calls updateUI to bind text, prices and arrows.
 * All data is read from the first chain in mTabInfo.giftPkgChainInfos at its curGiftPkgIndex,
 * which onClick changes in place on arrow presses, so the item row, the item detail popup and the
 * price-button callback all follow the same selected package.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

import kg.sdk.giftstore.R;

/**
 * 单礼包活动视图
 */
public class ActivitySingleGiftPkgViewImpl extends KGActivityView implements View.OnClickListener {
    // 主视图
    private RelativeLayout mMainLayout;
    // 背景
    private GifImageView mIvBigBanner;
    // 标题
    private KGTextView mTvTitle;
    // 金币
    private KGTextView mTvGold;
    // 剩余次数
    private TextView tvCount;
    // 折扣
    private KGTextView tv_discount;
    // 当前价格
    private TextView tv_current_price;
    // 免费
    private TextView tv_free;
    private TextView tv_slogan;
    // 左箭头
    public ImageView mIvLeftArrow;
    // 右箭头
    public ImageView mIvRightArrow;
    /**
     * Holds the items of the package at curGiftPkgIndex; updateData and both arrow branches of
     * onClick reload it, and onItemClick looks items up by the same index.
     */
    private ActivitySingleGiftPkgPropAdapter mPropsAdapter;
    /**
     * Price button; its clicks reach the last branch of onClick, which forwards the selected
     * package index to the activity click listener.
     */
    public RelativeLayout rl_price_parent;
    /**
     * Countdown label, rewritten by handleTimeAndCount on every tick and on every updateUI.
     */
    private TextView tv_time;
    /**
     * Its visibility is the state handleTimeAndCount checks before showing or hiding the hourglass
     * and tv_time together.
     */
    private ImageView mIvHourglass;

    /**
     * Shown with the chain's debug IAP data only while DebugViewManager enables debug IAP;
     * otherwise updateUI sets it GONE.
     */
    private DebugDataView debugDataView; //调试数据

    /**
     * timeAndCount is allocated once here and reused by every countdown tick, which clears it with
     * setLength(0) instead of building a new string each second.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String categoryId, int customType, float scale) {
        super(tabInfo, categoryId, customType, scale);
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    /**
     * Same as the four-argument constructor with a scale of 1.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String categoryId, int customType) {
        this(tabInfo, categoryId, customType, 1);
    }

    @Override
    public String getActivityType() {
        return "single_group_sales";
    }

    @Override
    protected void initView(int customType) {
        // All sizes below are design units converted by realSizeSelf, so the panel is 950 by 566
        // units; child clipping is off so views placed with negative margins, such as the discount
        // badge, can draw past their own bounds.
        setLayoutParams(new RelativeLayout.LayoutParams(realSizeSelf(950), realSizeSelf(566)));
        setClipChildren(false);

        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        mMainLayout = new RelativeLayout(getContext());
        mMainLayout.setClipChildren(false);
        mMainLayout.setId(VTools.getId());
        int bg_width = realSizeSelf(950);
        int bg_height = realSizeSelf(566);
        RelativeLayout.LayoutParams lpBanner = new RelativeLayout.LayoutParams(bg_width, bg_height);
        lpBanner.addRule(RelativeLayout.CENTER_IN_PARENT);

        FrameLayout bg_layout = new FrameLayout(getContext());
        // The background fills bg_layout at the full panel size, with the bundled asset used as
        // both placeholder and error image.
        GiftImgLoader.load(mTabInfo.big_background())
                .asDrawable()
                .error("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                .placeholder("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                .size(lpBanner.width, lpBanner.height)
                .into(bg_layout);
        // bg_layout is added first and mMainLayout second with the same params, so the content
        // layer draws over the background; the debug view added next draws over both.
        addView(bg_layout, lpBanner);
        addView(mMainLayout, lpBanner);

        debugDataView = DebugViewManager.INSTANCE.createDebugDataView();
        debugDataView.setId(VTools.getId());
        // The debug view is pinned to the panel's top-left corner at 500 by 566 units.
        RelativeLayout.LayoutParams lpDebug = new RelativeLayout.LayoutParams(realSizeSelf(500), realSizeSelf(566));
        lpDebug.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpDebug.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(debugDataView, lpDebug);

        mIvBigBanner = new GifImageView(getContext());
        mIvBigBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvBigBanner.setId(VTools.getId());
        // The banner is anchored to bg_layout's bottom-right corner with 5-unit margins; its image
        // is loaded only in updateUI, as a GIF sized to these params.
        FrameLayout.LayoutParams lpSDK_big_banner = new FrameLayout.LayoutParams(realSizeSelf(695), realSizeSelf(628));
        lpSDK_big_banner.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lpSDK_big_banner.rightMargin = realSizeSelf(5);
        lpSDK_big_banner.bottomMargin = realSizeSelf(5);
        bg_layout.addView(mIvBigBanner, lpSDK_big_banner);

        // This face is used by the gold, discount and price labels; the title uses
        // TypefaceManager's font instead.
        Typeface cailstb_ttf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

        Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");
        // 主标题
        mTvTitle = new KGTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTvTitle.setTypeface(TypefaceManager.getCalistBFont());
        mTvTitle.setTextColor(Color.parseColor("#FFF18F"));
        mTvTitle.setKgShadowLayer(0.5f, realSizeFSelf(2), realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(realSizeSelf(500), realSizeSelf(114));
        lpTvTitle.topMargin = realSizeSelf(70);
        lpTvTitle.leftMargin = realSizeSelf(37);
        mMainLayout.addView(mTvTitle, lpTvTitle);
        // The gradient runs vertically over the title box's 114-unit height, from #FFF18F at the
        // top to #D59121 at the bottom, and CLAMP holds the end colours beyond that span.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, lpTvTitle.height,
                Color.parseColor("#FFF18F"),
                Color.parseColor("#D59121"),
                Shader.TileMode.CLAMP);
        mTvTitle.setKgShader(linearGradient);

        // 金币tip
        mTvGold = new KGTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setSingleLine();
        mTvGold.setTypeface(cailstb_ttf);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.parseColor("#FCF1D1"));
        mTvGold.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lpTvGold = new RelativeLayout.LayoutParams(realSizeSelf(500), realSizeSelf(45));
        // The gold line sits 25 units under the title and shares its 37-unit left margin.
        lpTvGold.addRule(RelativeLayout.BELOW, mTvTitle.getId());
        lpTvGold.leftMargin = lpTvTitle.leftMargin;
        lpTvGold.topMargin = realSizeSelf(25);
        mMainLayout.addView(mTvGold, lpTvGold);

        // Item cells are 83 units square inside a 428 by 110 row padded by 15 units on each side,
        // with a 12-unit divider between cells.
        int prop_size = realSizeSelf(83);
        int padding = realSizeSelf(15);
        int recycler_width = realSizeSelf(428);
        int recycler_height = realSizeSelf(110);

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(Color.parseColor("#59000000"));
        recyclerView.setId(VTools.getId());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Items scroll horizontally in natural order; fixed size is set because the row's own size
        // never depends on how many items it holds.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams srlpRecyclerView = new RelativeLayout.LayoutParams(recycler_width, recycler_height);
        srlpRecyclerView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        srlpRecyclerView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        srlpRecyclerView.leftMargin = lpTvTitle.leftMargin;
        // The row is placed 304 units from mMainLayout's top rather than below the gold line, so
        // hiding the gold line never moves it.
        srlpRecyclerView.topMargin = realSizeSelf(304);
        mMainLayout.addView(recyclerView, srlpRecyclerView);

        recyclerView.addItemDecoration(new RecyclerViewDivider(realSizeSelf(12)));

        recyclerView.setAdapter(mPropsAdapter = new ActivitySingleGiftPkgPropAdapter(prop_size, prop_size));
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder kgHolder, View itemView, int position) {
                // The detail popup is anchored at the tapped item's top-right corner: window
                // coordinates of its top-left, with x moved by its width, e.g. an item at x=200
                // that is 83 wide gives x=283.
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] location = new int[2];
                itemView.getLocationInWindow(location);
                location[0] += itemView.getWidth();
                // The item is taken by position from the package at curGiftPkgIndex, which matches
                // the adapter because both are switched together in onClick.
                GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
                Util.showPropDetailsView(contentView, location, giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex).giftPkgItemInfos.get(position));
            }
        });
        ImageView sdk_discount_bkg = new ImageView(getContext());
        sdk_discount_bkg.setId(VTools.getId());
        sdk_discount_bkg.setScaleType(ImageView.ScaleType.FIT_XY);
        int discount_bkgsize = realSizeSelf(103);
        RelativeLayout.LayoutParams lpSdk_discount_bkg = new RelativeLayout.LayoutParams(discount_bkgsize, discount_bkgsize);
        lpSdk_discount_bkg.addRule(RelativeLayout.ALIGN_TOP, recyclerView.getId());
        lpSdk_discount_bkg.addRule(RelativeLayout.RIGHT_OF, recyclerView.getId());
        // RIGHT_OF the row with a -40 left margin, and ALIGN_TOP with a -40 top margin, overlap
        // the badge 40 units onto the row's top-right corner and raise it 40 units above the row.
        lpSdk_discount_bkg.leftMargin = -realSizeSelf(40);
        lpSdk_discount_bkg.topMargin = -realSizeSelf(40);
        mMainLayout.addView(sdk_discount_bkg, lpSdk_discount_bkg);
        GiftImgLoader.load(baseImgSource.single_group_sales_discount_background())
                .size(lpSdk_discount_bkg.width, lpSdk_discount_bkg.height)
                .into(sdk_discount_bkg);


        int discount_padding = realSizeSelf(10);
        tv_discount = new KGTextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setPadding(discount_padding, discount_padding, discount_padding, discount_padding);
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        // The label covers the same 103-unit square as the badge image and is turned 20 degrees
        // counter-clockwise about its centre, so the text sits tilted on the badge.
        tv_discount.setRotation(-20);
        tv_discount.setTypeface(cailstb_ttf);
        tv_discount.setTextColor(Color.parseColor("#fff7de"));
        tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lpSdkDiscount = new RelativeLayout.LayoutParams(lpSdk_discount_bkg.width, lpSdk_discount_bkg.height);
        lpSdkDiscount.addRule(RelativeLayout.ALIGN_LEFT, sdk_discount_bkg.getId());
        lpSdkDiscount.addRule(RelativeLayout.ALIGN_TOP, sdk_discount_bkg.getId());
        mMainLayout.addView(tv_discount, lpSdkDiscount);
        int colors[] = new int[]{Color.rgb(0xFF, 0xFF, 0xA2), Color.rgb(0xFF, 0xB9, 0x6E)};//分别为开始颜色，结束颜色
        float positions[] = new float[]{0.0f, 0.3f};//值在0-1之间两个数值必须按顺序填写全部 为空则自动渐变
        // With positions 0 and 0.3 the text shades from the first colour at the top to the second
        // by 30% of a span of 103 minus 10 units, then stays the second colour because of CLAMP.
        LinearGradient linearGradient2 = new LinearGradient(0, 0, 0, lpSdkDiscount.height - discount_padding, colors, positions, Shader.TileMode.CLAMP);
        tv_discount.setKgShader(linearGradient2);

        RelativeLayout rl_price = new RelativeLayout(getContext());
        rl_price.setId(VTools.getId());
        // The 420 by 56 price row sits 38 units below the item row and holds the left arrow at its
        // left edge, the right arrow at its right edge and the 282-unit-wide price button centred
        // between them.
        RelativeLayout.LayoutParams lp_rl_price = new RelativeLayout.LayoutParams(realSizeSelf(420), realSizeSelf(56));
        lp_rl_price.addRule(RelativeLayout.BELOW, recyclerView.getId());
        lp_rl_price.topMargin = realSizeSelf(38);
        lp_rl_price.leftMargin = lpTvTitle.leftMargin;
        mMainLayout.addView(rl_price, lp_rl_price);

        realSizeSelf(10);


        int arrow_size = realSizeSelf(40);

        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpButton_previous = new RelativeLayout.LayoutParams(arrow_size, arrow_size);
        lpButton_previous.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpButton_previous.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price.addView(mIvLeftArrow, lpButton_previous);
        // Both arrows and the price button share this view as click handler, and onClick tells
        // them apart by identity.
        mIvLeftArrow.setOnClickListener(this);

        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpButton_next = new RelativeLayout.LayoutParams(arrow_size, arrow_size);
        lpButton_next.addRule(RelativeLayout.CENTER_VERTICAL);
        lpButton_next.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_price.addView(mIvRightArrow, lpButton_next);
        mIvRightArrow.setOnClickListener(this);

        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams lp_rl_price_parent = new RelativeLayout.LayoutParams(realSizeSelf(282), realSizeSelf(56));
        lp_rl_price_parent.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price.addView(rl_price_parent, lp_rl_price_parent);
        rl_price_parent.setOnClickListener(this);

        // The button background is drawn on rl_price_parent itself, with the bundled button asset
        // as placeholder and error image.
        GiftImgLoader.load(baseImgSource.single_group_sales_button_bg())
                .asDrawable()
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .placeholder("android_asset://kg-gift-store/sdk__big_btn.png")
                .size(lp_rl_price_parent.width, lp_rl_price_parent.height)
                .into(rl_price_parent);

        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(26));
        tv_current_price.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        tv_current_price.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(cailstb_ttf);
        // The price label spans the whole button, so CENTER gravity places the price in the
        // button's middle.
        RelativeLayout.LayoutParams lpTv_original_price = new RelativeLayout.LayoutParams(lp_rl_price_parent.width, lp_rl_price_parent.height);
        lpTv_original_price.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpTv_original_price.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_parent.addView(tv_current_price, lpTv_original_price);

        // 免费
        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        tv_free.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lpTv_free = new RelativeLayout.LayoutParams(realSizeSelf(305), realSizeSelf(42));
        lpTv_free.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Only one of tv_current_price and tv_free is shown at a time; updateUI chooses by
        // giftPkgInfo.isFree().
        rl_price_parent.addView(tv_free, lpTv_free);

        // 剩余次数提示
        tvCount = new TextView(getContext());
        tvCount.setSingleLine();
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setTextColor(Color.parseColor("#f2ce7f"));
        // The hint matches the price row's width and sits 10 units below it, aligned to its left
        // edge.
        RelativeLayout.LayoutParams lpTvCount = new RelativeLayout.LayoutParams(lp_rl_price.width, realSizeSelf(25));
        lpTvCount.addRule(RelativeLayout.BELOW, rl_price.getId());
        lpTvCount.addRule(RelativeLayout.ALIGN_LEFT, rl_price.getId());
        lpTvCount.topMargin = realSizeSelf(10);
        mMainLayout.addView(tvCount, lpTvCount);

        RelativeLayout time_parent = new RelativeLayout(getContext());

        // The countdown block is 180 by 34 units in the panel's top-left corner, with the
        // hourglass as a square whose side equals the block height.
        RelativeLayout.LayoutParams lp_time_parent = new RelativeLayout.LayoutParams(realSizeSelf(180), realSizeSelf(34));
        lp_time_parent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_time_parent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_time_parent.leftMargin = realSizeSelf(37);
        lp_time_parent.topMargin = realSizeSelf(15);
        mMainLayout.addView(time_parent, lp_time_parent);

        mIvHourglass = new ImageView(getContext());
        mIvHourglass.setId(VTools.getId());
        RelativeLayout.LayoutParams lpIndicator3 = new RelativeLayout.LayoutParams(lp_time_parent.height, lp_time_parent.height);
        lpIndicator3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        time_parent.addView(mIvHourglass, lpIndicator3);
        GiftImgLoader.load(baseImgSource.single_group_sales_time_hourglass())
                .placeholder("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(lpIndicator3.width, lpIndicator3.height)
                .into(mIvHourglass);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.LEFT | Gravity.CENTER);
        tv_time.setTextColor(Color.parseColor("#78c83c"));
        // Left padding equal to the hourglass width starts the text just right of the icon, while
        // tv_time itself, aligned to the icon's left edge, spans behind it and carries the time
        // background.
        tv_time.setPadding(lpIndicator3.width, 0, 0, 0);
        RelativeLayout.LayoutParams lplp_indicator_text2 = new RelativeLayout.LayoutParams(lp_time_parent.width, realSizeSelf(34));
        lplp_indicator_text2.addRule(RelativeLayout.ALIGN_LEFT, mIvHourglass.getId());
        time_parent.addView(tv_time, lplp_indicator_text2);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        // Each division is the single middle pixel of the axis, e.g. a width of 40
                        // gives {20, 21}; the same rule is applied to height in getDivY.
                        return new int[]{width / 2, width / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{height / 2, height / 2 + 1};
                    }
                }).asDrawable().into(tv_time);
    }

    @Override
    protected void onAttached() {
        // Order matters: updateData loads the adapter first, countdown.run draws the time at once
        // and schedules the next tick, then updateUI binds the remaining labels and arrows.
        updateData(mTabInfo);
        countdown.run();
        updateUI();
    }


    /**
     * Each tick redraws the countdown and reposts itself on the main handler one second later
     * while isDetached() returns false, so ticks stop after the first run that finds the view
     * detached.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached())
                ThreadPools.getInstance().getMainHandler().postDelayed(countdown, 1000);
        }

    };

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // Replaces mTabInfo and reloads the adapter with the items of the first chain's current
        // package; labels, prices and arrows are left for updateUI.
        mTabInfo = tabInfo;
        GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        mPropsAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex).giftPkgItemInfos);
        mPropsAdapter.notifyDataSetChanged();
    }


    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public void updateUI() {
        handleTimeAndCount();

        // The banner GIF is loaded again on every updateUI, sized to the banner's 695 by 628-unit
        // params.
        GiftImgLoader.load(mTabInfo.single_group_sales_package_background()).asGif()
                .size(mIvBigBanner.getLayoutParams().width, mIvBigBanner.getLayoutParams().height)
                .into(mIvBigBanner);

        // Each label's paint size is set to its base size right before autoFitText, here 56 units
        // for the title inside its 500 by 114 box.
        mTvTitle.getPaint().setTextSize(realSizeFSelf(56));
        ViewGroup.LayoutParams lpTitleLayout = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.activityTitle, lpTitleLayout.width, lpTitleLayout.height);

        GiftPkgChainInfo info = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo giftPkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);
        //金币
        if (!"0".equals(giftPkgInfo.gold) && !TextUtils.isEmpty(giftPkgInfo.gold)) {
            CharSequence gold_des = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            String gold = Util.formatGold(giftPkgInfo.gold, gold_des + " +");
            ViewGroup.LayoutParams lpTvGold = mTvGold.getLayoutParams();

            mTvGold.getPaint().setTextSize(realSizeFSelf(40));
            TvUtil.autoFitText(mTvGold, gold, lpTvGold.width, lpTvGold.height);
            // Visibility is changed only when it differs, and the hidden state is INVISIBLE, which
            // keeps the line's slot under the title.
            if (mTvGold.getVisibility() != View.VISIBLE) {
                mTvGold.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTvGold.getVisibility() == View.VISIBLE) {
                mTvGold.setVisibility(View.INVISIBLE);
            }
        }

        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20));
        ViewGroup.LayoutParams lpTvCount = tvCount.getLayoutParams();
        // The hint text is fitted every time, but the label is shown only for 0 < times < 100,
        // e.g. 5 shows it while 0 or 100 hides it.
        TvUtil.autoFitText(tvCount, giftPkgInfo.timesHint(), lpTvCount.width, lpTvCount.height);
        if (0 < giftPkgInfo.times && giftPkgInfo.times < 100) {
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.INVISIBLE);
        }

        // A free package shows giftPkgInfo.free() in place of the price and "HOT" on the badge; a
        // priced one shows its price and the discount with a percent sign, e.g. 30 becomes "30%".
        if (giftPkgInfo.isFree()) {
            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);

            tv_discount.getPaint().setTextSize(realSizeFSelf(25));
            ViewGroup.LayoutParams lp_tv_discount = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, "HOT", lp_tv_discount.width, lp_tv_discount.height);

            tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(30));
            ViewGroup.LayoutParams lpTv_free = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, giftPkgInfo.free(), lpTv_free.width, lpTv_free.height);
        } else {
            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);
            tv_discount.getPaint().setTextSize(realSizeFSelf(25));
            ViewGroup.LayoutParams lp_tv_discount = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, giftPkgInfo.discount + "%", lp_tv_discount.width, lp_tv_discount.height);
            ViewGroup.LayoutParams lpTv_current_price = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(realSizeFSelf(26));
            // autoFitHtml is used because priceSpanned supplies styled text rather than a plain
            // string.
            TvUtil.autoFitHtml(tv_current_price, giftPkgInfo.priceSpanned(), lpTv_current_price.width,
                    lpTv_current_price.height);
        }

        showArrowIfNeed(info);

        // Debug data is looked up by the chain's groupId each time the UI is bound.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData debugData = DebugViewManager.INSTANCE.getDebugIapData(info.groupId);
            debugDataView.updateTextAndShow(debugData);
        } else {
            debugDataView.setVisibility(View.GONE);
        }
    }

    /**
     * isPageTurn == 0 hides both arrows; otherwise the left arrow hides at the first package and
     * the right at the last, e.g. with 3 packages index 0 shows only the right arrow, 1 shows
     * both, 2 only the left, and a single package hides both. An arrow image is loaded only when
     * the arrow is shown with no drawable yet, so later calls do not load it again.
     */
    private void showArrowIfNeed(GiftPkgChainInfo giftPkgChainInfo) {
        if (giftPkgChainInfo.isPageTurn == 0) {
            //不显示箭头
            mIvLeftArrow.setVisibility(GONE);
            mIvRightArrow.setVisibility(GONE);
        } else {
            if (giftPkgChainInfo.curGiftPkgIndex == 0) {
                mIvLeftArrow.setVisibility(GONE);
            } else {
                mIvLeftArrow.setVisibility(VISIBLE);
                if (mIvLeftArrow.getDrawable() == null) {
                    GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_left())
                            .size(mIvLeftArrow.getLayoutParams().width, mIvLeftArrow.getLayoutParams().height)
                            .error("android_asset://kg-gift-store/sdk__left_arrow_1.png")
                            .into(mIvLeftArrow);
                }
            }
            if (giftPkgChainInfo.curGiftPkgIndex == giftPkgChainInfo.giftPkgInfos.size() - 1) {
                mIvRightArrow.setVisibility(GONE);
            } else {
                mIvRightArrow.setVisibility(VISIBLE);
                if (mIvRightArrow.getDrawable() == null) {
                    GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_right())
                            .size(mIvRightArrow.getLayoutParams().width, mIvRightArrow.getLayoutParams().height)
                            .error("android_asset://kg-gift-store/sdk__right_arrow_1.png")
                            .into(mIvRightArrow);
                }
            }
        }
    }

    /**
     * Reused buffer for the countdown text; see the constructor.
     */
    private StringBuilder timeAndCount;

    private void handleTimeAndCount() {
        // Returns early until mTabInfo has been set, so a tick with no data changes nothing.
        if (mTabInfo == null) {
            return;
        }

        timeAndCount.setLength(0);

        long curTime = KGGiftStore.get().getConfig().syncServerTime();

        // Seconds left are (endTime minus server time) / 1000, truncated toward zero, e.g. 90,500
        // ms left gives 90; once endTime has passed the value is negative.
        int time = (int) ((mTabInfo.endTime - curTime) / 1000);
        Util.conversion(timeAndCount, time, Integer.MAX_VALUE, true);

        // The hourglass and tv_time change as a pair only when the text state disagrees with the
        // hourglass: empty text hides both, non-empty text shows both, and otherwise visibility
        // stays as it is.
        if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == View.VISIBLE) {
            mIvHourglass.setVisibility(View.INVISIBLE);
            tv_time.setVisibility(View.INVISIBLE);

        } else if (timeAndCount.length() > 0 && mIvHourglass.getVisibility() != View.VISIBLE) {
            mIvHourglass.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams lp_tv_time = tv_time.getLayoutParams();
        // The 22-unit start size is set before each fit, since the text is refitted every second.
        tv_time.getPaint().setTextSize(realSizeFSelf(22));
        TvUtil.autoFitText(tv_time, timeAndCount.toString(), lp_tv_time.width,
                lp_tv_time.height);
    }


    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    /**
     * Arrow presses move curGiftPkgIndex by one within 0 to size minus 1, reload the adapter and
     * rebind through updateUI, which also refreshes the arrows; a press at a bound, e.g. left at
     * index 0, falls through and changes nothing. Any other clicked view, the price button, is
     * forwarded to the listener with the current index.
     */
    @Override
    public void onClick(View v) {
        // curGiftPkgIndex is stored on the chain object inside mTabInfo, so the selection persists
        // in that data rather than in this view.
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        if (v == mIvLeftArrow) {
            if (chainInfo.curGiftPkgIndex > 0) {
                --chainInfo.curGiftPkgIndex;
                mPropsAdapter.updateAllData(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
                return;
            }
        } else if (v == mIvRightArrow) {
            if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
                ++chainInfo.curGiftPkgIndex;
                mPropsAdapter.updateAllData(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
                return;
            }
        } else {
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, v, chainInfo.curGiftPkgIndex);
            }
            return;
        }
    }
}
