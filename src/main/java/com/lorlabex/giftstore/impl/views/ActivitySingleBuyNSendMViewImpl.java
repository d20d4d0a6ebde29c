/*
 * Builds and drives a promotional panel for one gift package taken from the first package chain of
 * an activity tab. The panel shows a title, slogan, gold amount, a horizontal list of the
 * package's items, a rule tip, a price or free button between page arrows, a detail line and a
 * live countdown. initView builds the whole view tree in code with scaled sizes, and the update
 * methods rely on the views it creates. onAttached loads the current package into the item
 * adapter, starts a one-second countdown loop and fills every text and image through updateUI.
 * Arrow clicks move curGiftPkgIndex on the shared chain object and redraw, and price clicks are
 * forwarded to the activity click listener with the current index.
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
import com.lorlabex.giftstore.views.StrokeTextView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

import kg.sdk.giftstore.R;

/**
 * 买N送M单礼包活动View
 */
public class ActivitySingleBuyNSendMViewImpl extends KGActivityView implements View.OnClickListener {

    /**
     * Keys for the tab's image sources. Of these, only SMALL_LABEL and BACKGROUND are read in this
     * class, through mTabInfo.getImgSourceByKey.
     */
    public static final String SMALL_LABEL = "small_label";
    public static final String BACKGROUND = "background";
    public static final String ITEM_BG = "item_bg";
    public static final String BUTTON_BG = "button_bg";
    public static final String FREE_TXT_RECEIVE_BG = "free_txt_receive_bg";
    public static final String BUTTON_LEFT = "button_left";
    public static final String BUTTON_RIGHT = "button_right";
    public static final String TIME_HOURGLASS = "time_hourglass";

    private RelativeLayout mMainLayout;
    private ImageView iv_label_icon;
    private StrokeTextView mTvTitle;
    private StrokeTextView mTvGold;
    private StrokeTextView mSlogan;

    private TextView tv_label;
    private TextView tvCount;
    private TextView tipTv;

    public ImageView mIvRightArrow;
    public ImageView mIvLeftArrow;
    private ImageView mIvHourglass;
    private TextView tv_time;
    private DebugDataView debugDataView;
    public RelativeLayout rl_price_parent;
    private TextView tv_current_price;
    private TextView tv_free;
    /**
     * Reused on every countdown tick. handleTimeAndCount clears it before each refill, so text
     * from earlier ticks never piles up.
     */
    private StringBuilder timeAndCount;
    /**
     * Holds the item list of the package that is currently shown. The item click handler indexes
     * the same list by adapter position, so the adapter must always be fed from curGiftPkgIndex.
     */
    private ActivitySingleGiftPkgPropAdapter mPropsAdapter;
    /**
     * Self-reposting tick that refreshes the countdown text once per second. onAttached starts it,
     * and it stops only when isDetached() is true at the moment a tick runs.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {

            handleTimeAndCount();

            if (!isDetached()) {
                ThreadUtil.UIHandler().postDelayed(this, 1000);
            }
        }
    };

    public ActivitySingleBuyNSendMViewImpl(ActivityTabInfo mTabInfo, String tag, int style) {
        this(mTabInfo, tag, style, 1f);
    }

    /**
     * scaleSelf is passed to the superclass, which uses it for the realSizeSelf sizing in
     * initView. The shorter constructor passes 1f.
     */
    public ActivitySingleBuyNSendMViewImpl(ActivityTabInfo mTabInfo, String tag, int style, float scaleSelf) {
        super(mTabInfo, tag, style, scaleSelf);
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    @Override
    public String getActivityType() {
        // Identifier of this activity kind. It shares the single_group_sales prefix with the base
        // image source getters used for the button, hourglass and arrows.
        return "single_group_sales";
    }

    @Override
    protected void initView(int style) {
        // Design sizes scaled by realSizeSelf. The outer view is h + y tall, and the main layout
        // is h tall and aligned to the bottom. This leaves a strip of height y at the top, where
        // the label icon, attached to the outer view, can stick out above the background.
        int w = realSizeSelf(950);
        int h = realSizeSelf(576);
        int y = realSizeSelf(6);

        // Base image source from the global store config. It is used below for the button
        // background and the hourglass, with bundled asset fallbacks.
        final BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;

        setLayoutParams(new RelativeLayout.LayoutParams(w, h + y));

        mMainLayout = new RelativeLayout(getContext());
        mMainLayout.setClipChildren(false);
        mMainLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams mMainLayoutLP = new RelativeLayout.LayoutParams(w, h);
        mMainLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMainLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mMainLayout, mMainLayoutLP);

        // This asset typeface is used for the gold and price text. The title, slogan and label use
        // TypefaceManager's font instead.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        mTvTitle = new StrokeTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setKGTypeface(TypefaceManager.getCalistBFont());
        mTvTitle.setTextColor(Color.parseColor("#FFFCE7"));
        mTvTitle.setStroke(Color.parseColor("#c77808"), realSizeFSelf(2));
        mTvTitle.setKgShadowLayer(0.5f, realSizeFSelf(2), realSizeFSelf(2), Color.parseColor("#c77808"));
        RelativeLayout.LayoutParams mTvTitleLP = new RelativeLayout.LayoutParams(
                realSizeSelf(800),
                realSizeSelf(50)
        );
        mTvTitleLP.topMargin = realSizeSelf(40);
        mTvTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMainLayout.addView(mTvTitle, mTvTitleLP);

        // Vertical gradient from y=0 to the title's layout height, so the two colours span exactly
        // one line of the 50-unit title box.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mTvTitleLP.height, Color.parseColor("#FFFCE7"), Color.parseColor("#FFF3C9"), Shader.TileMode.CLAMP);
        mTvTitle.setKgShader(linearGradient);

        //标语
        mSlogan = new StrokeTextView(getContext());
        mSlogan.setGravity(Gravity.CENTER);
        mSlogan.setKGTypeface(TypefaceManager.getCalistBFont());
        mSlogan.setTextColor(Color.parseColor("#1B100B"));
        mSlogan.setStroke(Color.parseColor("#c77808"), realSizeFSelf(2));
        mSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(36));
        RelativeLayout.LayoutParams sloganLP = new RelativeLayout.LayoutParams(mTvTitleLP.width, realSizeFSelf(40));
        sloganLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sloganLP.addRule(RelativeLayout.BELOW, mTvTitle.getId());
        sloganLP.topMargin = realSizeSelf(8);
        mMainLayout.addView(mSlogan, sloganLP);

        //金币
        mTvGold = new StrokeTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setKGTypeface(typeface);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.parseColor("#FFF4D5"));
        mTvGold.setStroke(Color.parseColor("#c77808"), realSizeFSelf(2));
        RelativeLayout.LayoutParams mTvGoldLP = new RelativeLayout.LayoutParams(
                realSizeSelf(500),
                realSizeSelf(40)
        );
        mTvGoldLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTvGoldLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTvGoldLP.topMargin = realSizeSelf(290);
        mMainLayout.addView(mTvGold, mTvGoldLP);

        //道具列表
        int itemHeight = realSizeSelf(70);
        int listHPadding = realSizeSelf(15);
        int width = realSizeSelf(520);
        int height = realSizeSelf(93);

        // Vertical padding that centres the 70-unit items in the 93-unit list. At scale 1 this
        // gives (93 - 70) / 2 = 11, with integer division dropping the half unit.
        final int listVPadding = (height - itemHeight) / 2;

        RecyclerView mPropsView = new RecyclerView(getContext());
        mPropsView.setId(VTools.getId());
        mPropsView.setBackgroundColor(Color.BLUE);
        mPropsView.setHasFixedSize(true);
        mPropsView.setItemAnimator(null);
        mPropsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPropsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPropsView.setPadding(listHPadding, listVPadding, listHPadding, listVPadding);
        RelativeLayout.LayoutParams mPropsViewLP = new RelativeLayout.LayoutParams(width, height);
        mPropsViewLP.addRule(RelativeLayout.BELOW, mTvGold.getId());
        mPropsViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPropsViewLP.topMargin = realSizeSelf(8);
        mMainLayout.addView(mPropsView, mPropsViewLP);
        mPropsView.addItemDecoration(new RecyclerViewDivider(realSizeSelf(20)));

        // Item width and height both use itemHeight, so every item cell is square.
        mPropsView.setAdapter(mPropsAdapter = new ActivitySingleGiftPkgPropAdapter(itemHeight, itemHeight, scale, false));
        // Opens a detail view for the tapped item. The anchor is the item's window position, with
        // x moved to its right edge by adding the item's width. The item is looked up in chain 0
        // at curGiftPkgIndex, using the adapter position, which matches the list given to the
        // adapter in updateData and onClick.
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                ViewGroup parent = KGTools.getActivityContentView(KGTools.getActivity());
                int[] location = new int[2];
                view.getLocationInWindow(location);
                location[0] += view.getWidth();
                GiftPkgChainInfo pkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
                Util.showPropDetailsView(parent, location,
                        pkgChainInfo.giftPkgInfos.get(pkgChainInfo.curGiftPkgIndex).giftPkgItemInfos.get(position));
            }
        });

        // Nine-patch stretch marks at the image's middle. For a size of 40 the divs are {19, 20},
        // one unit wide, so only the centre band stretches and the corners stay intact.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__item_bg.png").
                asDrawable().
                transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int oH) {
                        return new int[]{oH / 2 - 1, oH / 2};
                    }

                    @Override
                    public int[] getDivY(int oW) {
                        return new int[]{oW / 2 - 1, oW / 2};
                    }
                }).into(mPropsView);

        tipTv = new TextView(getContext());
        tipTv.setId(VTools.getId());
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setTextColor(Color.rgb(0xfa, 0xf1, 0xd4));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20));
        RelativeLayout.LayoutParams tipTvLP = new RelativeLayout.LayoutParams(mPropsViewLP.width, realSizeSelf(26));
        tipTvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipTvLP.addRule(RelativeLayout.BELOW, mPropsView.getId());
        tipTvLP.topMargin = realSizeSelf(5);
        mMainLayout.addView(tipTv, tipTvLP);

        // Row that holds the left arrow, the centred price button and the right arrow. It sits
        // below the tip text and above the detail line.
        RelativeLayout mOperaLayout = new RelativeLayout(getContext());
        mOperaLayout.setId(VTools.getId());

        RelativeLayout.LayoutParams mOperaLayoutLP = new RelativeLayout.LayoutParams(realSizeSelf(390), realSizeSelf(56));
        mOperaLayoutLP.addRule(RelativeLayout.BELOW, tipTv.getId());
        mOperaLayoutLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mOperaLayoutLP.topMargin = realSizeSelf(5);
        mMainLayout.addView(mOperaLayout, mOperaLayoutLP);

        int leftWidth = realSizeSelf(10);
        int leftHeight = realSizeSelf(40);
        //翻页按钮
        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both arrows are square at leftHeight. They are vertically centred and pinned to the
        // row's opposite ends, so the price button in the middle never overlaps them.
        RelativeLayout.LayoutParams mIvLeftArrowLP = new RelativeLayout.LayoutParams(leftHeight, leftHeight);
        mIvLeftArrowLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mIvLeftArrowLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mOperaLayout.addView(mIvLeftArrow, mIvLeftArrowLP);
        mIvLeftArrow.setOnClickListener(this);

        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams mIvRightArrowLP = new RelativeLayout.LayoutParams(leftHeight, leftHeight);
        mIvRightArrowLP.addRule(RelativeLayout.CENTER_VERTICAL);
        mIvRightArrowLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOperaLayout.addView(mIvRightArrow, mIvRightArrowLP);
        mIvRightArrow.setOnClickListener(this);

        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams priceLP = new RelativeLayout.LayoutParams(realSizeSelf(217), realSizeSelf(56));
        priceLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mOperaLayout.addView(rl_price_parent, priceLP);
        // A click on the price area is routed to onClick, which forwards it with the current
        // package index.
        rl_price_parent.setOnClickListener(this);

        // Button background from the base image source. The bundled big-button asset is used as
        // both placeholder and error image, and the image is sized to the 217x56 button.
        GiftImgLoader.load(baseImgSrc.single_group_sales_button_bg()).asDrawable().
                error("android_asset://kg-gift-store/sdk__big_btn.png").
                placeholder("android_asset://kg-gift-store/sdk__big_btn.png").
                size(priceLP.width, priceLP.height).
                into(rl_price_parent);

        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(26));
        tv_current_price.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        tv_current_price.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(typeface);
        RelativeLayout.LayoutParams tv_current_price_lp = new RelativeLayout.LayoutParams(priceLP.width, priceLP.height);
        tv_current_price_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_current_price_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_price_parent.addView(tv_current_price, tv_current_price_lp);

        // Free label drawn in the same button. updateUI shows exactly one of tv_free and
        // tv_current_price and sets the other to GONE.
        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        tv_free.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams tv_free_lp = new RelativeLayout.LayoutParams(realSizeSelf(305), realSizeSelf(42));
        tv_free_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price_parent.addView(tv_free, tv_free_lp);

        // Detail line under the button row, holding activityDetail and sharing the item list's
        // width.
        tvCount = new TextView(getContext());
        tvCount.setSingleLine();
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setTextColor(Color.parseColor("#C0B08E"));
        RelativeLayout.LayoutParams tvCountLP = new RelativeLayout.LayoutParams(mPropsViewLP.width, realSizeSelf(26));
        tvCountLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvCountLP.addRule(RelativeLayout.BELOW, mOperaLayout.getId());
        tvCountLP.topMargin = realSizeSelf(5);
        mMainLayout.addView(tvCount, tvCountLP);

        //倒计时
        RelativeLayout mTimeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mTimeLayoutLP = new RelativeLayout.LayoutParams(realSizeSelf(180), realSizeSelf(34));
        mTimeLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTimeLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTimeLayoutLP.rightMargin = realSizeSelf(37);
        mTimeLayoutLP.topMargin = realSizeSelf(15);
        mMainLayout.addView(mTimeLayout, mTimeLayoutLP);

        mIvHourglass = new ImageView(getContext());
        mIvHourglass.setId(VTools.getId());
        // The hourglass is a square whose side equals the time box height.
        RelativeLayout.LayoutParams mIvHourglassLP = new RelativeLayout.LayoutParams(mTimeLayoutLP.height, mTimeLayoutLP.height);
        mIvHourglassLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTimeLayout.addView(mIvHourglass, mIvHourglassLP);
        GiftImgLoader.load(baseImgSrc.single_group_sales_time_hourglass())
                .placeholder("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(mIvHourglassLP.width, mIvHourglassLP.height)
                .into(mIvHourglass);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_time.setTextColor(Color.parseColor("#78c83c"));
        // The text shares its left edge with the hourglass. A left padding equal to the icon width
        // makes the time digits start just right of the icon, while the stretched background still
        // covers the whole box.
        tv_time.setPadding(mIvHourglassLP.width, 0, 0, 0);
        RelativeLayout.LayoutParams tv_time_lp = new RelativeLayout.LayoutParams(mTimeLayoutLP.width, realSizeSelf(34));
        tv_time_lp.addRule(RelativeLayout.ALIGN_LEFT, mIvHourglass.getId());
        mTimeLayout.addView(tv_time, tv_time_lp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png").
                transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int oW) {
                        // Stretch marks sit at and just after the middle. For 40 the divs are {20,
                        // 21}.
                        return new int[]{oW / 2, oW / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int oH) {
                        return new int[]{oH / 2, oH / 2 + 1};
                    }
                }).asDrawable().into(tv_time);

        int padding = KGGiftStore.realSize(6);

        iv_label_icon = new ImageView(getContext());
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        int iv_label_icon_w = realSizeSelf(68);
        RelativeLayout.LayoutParams iv_label_icon_lp = new RelativeLayout.LayoutParams(iv_label_icon_w, iv_label_icon_w);
        iv_label_icon_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_label_icon_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(iv_label_icon, iv_label_icon_lp);

        // The small label icon belongs to the outer view, not mMainLayout, so it can use the top
        // strip left above the main layout.
        GiftImgLoader.load(mTabInfo.getImgSourceByKey(SMALL_LABEL)).into(iv_label_icon);

        tv_label = new TextView(getContext());
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.rgb(0xff, 0xff, 0x36));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(TypefaceManager.getCalistBFont());
        RelativeLayout.LayoutParams tv_label_lp = new RelativeLayout.LayoutParams(iv_label_icon_w, iv_label_icon_w);
        tv_label_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        tv_label_lp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        mMainLayout.addView(tv_label, tv_label_lp);

        // Debug overlay pinned to the outer view's top-left. updateUI shows it only when debug IAP
        // is enabled.
        debugDataView = DebugViewManager.INSTANCE.createDebugDataView();
        debugDataView.setId(VTools.getId());
        RelativeLayout.LayoutParams debugDataViewLP = new RelativeLayout.LayoutParams(realSizeSelf(500), realSizeSelf(566));
        debugDataViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        debugDataViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(debugDataView, debugDataViewLP);

    }

    @Override
    protected void onAttached() {
        // Order matters here. updateData feeds the adapter first, then countdown.run() draws the
        // time once and schedules the next tick, and then updateUI fills the remaining views from
        // the same tab info.
        updateData(this.mTabInfo);
        countdown.run();
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo mTabInfo) {
        this.mTabInfo = mTabInfo;
        // Only the first chain is used, and curGiftPkgIndex must be a valid index into its
        // giftPkgInfos. An empty chain list or a bad index throws here.
        GiftPkgChainInfo pkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        mPropsAdapter.updateAllData(pkgChainInfo.giftPkgInfos.get(pkgChainInfo.curGiftPkgIndex).giftPkgItemInfos);
        mPropsAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateUI() {
        // Refreshes the time text right away, so it does not wait for the next countdown tick.
        handleTimeAndCount();

        GiftImgLoader.load(mTabInfo.getImgSourceByKey(BACKGROUND)).
                asDrawable().
                error("android_asset://kg-gift-store/sdk__single_B_N_S_M_bg.png").
                placeholder("android_asset://kg-gift-store/sdk__single_B_N_S_M_bg.png").
                into(mMainLayout);

        // The base text size is restored on every call, before fitting the current title into the
        // title box.
        mTvTitle.getPaint().setTextSize(realSizeFSelf(46));
        ViewGroup.LayoutParams realLP = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.activityTitle, realLP.width, realLP.height);

        mSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(36));
        realLP = mSlogan.getLayoutParams();
        TvUtil.autoFitText(mSlogan, mTabInfo.activitySlogan, realLP.width, realLP.height);

        GiftPkgChainInfo pkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo pkgInfo = pkgChainInfo.giftPkgInfos.get(pkgChainInfo.curGiftPkgIndex);

        //更新金币数量
        if ("0".equals(pkgInfo.gold) || TextUtils.isEmpty(pkgInfo.gold)) {
            if (mTvGold.getVisibility() == View.VISIBLE) {
                mTvGold.setVisibility(View.INVISIBLE);
            }
        } else {
            CharSequence gold = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            // The prefix is the localised gold label followed by " +", and formatGold combines it
            // with the package's gold value.
            String goldStr = Util.formatGold(pkgInfo.gold, gold + " +");
            realLP = mTvGold.getLayoutParams();
            mTvGold.getPaint().setTextSize(realSizeFSelf(40));
            TvUtil.autoFitText(mTvGold, goldStr, realLP.width, realLP.height);
            if (mTvGold.getVisibility() != View.VISIBLE) {
                mTvGold.setVisibility(View.VISIBLE);
            }
        }

        String extraStr = UIUtil.getString(KGTools.getActivity(), R.string.kg_gift_store__buy_m_more_get_n_extra);

        // Fills the {0} and {1} placeholders of the localised rule text with the package's
        // needTimes and activityRule[1]. activityRule must have at least two entries.
        String replaceStr = StrUtil.format(extraStr, new String[]{"{0}", "{1}"}, pkgInfo.needTimes, mTabInfo.activityRule[1]);

        realLP = this.tipTv.getLayoutParams();
        this.tipTv.getPaint().setTextSize(realSizeFSelf(20));
        TvUtil.autoFitTextWithNoPadding(this.tipTv, replaceStr, realLP.width, realLP.height);
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20));
        realLP = tvCount.getLayoutParams();
        TvUtil.autoFitText(tvCount, mTabInfo.activityDetail, realLP.width, realLP.height);

        // A free package hides the price and shows its free text at 30 units. Otherwise the
        // spanned price is fitted as HTML at a base size of 22 and the free text is hidden.
        if (pkgInfo.isFree()) {
            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);
            tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(30));
            realLP = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, pkgInfo.free(), realLP.width, realLP.height);
        } else {
            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);
            realLP = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(realSizeFSelf(22));
            TvUtil.autoFitHtml(tv_current_price, pkgInfo.priceSpanned(), realLP.width, realLP.height);
        }

        // Arrow visibility depends on the index just used for the price and items, so it runs
        // after them.
        showArrowIfNeed(pkgChainInfo);

        // When debug IAP is enabled, the overlay shows the debug data for this chain's groupId.
        // Otherwise the overlay is removed from layout.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData debugIapData = DebugViewManager.INSTANCE.getDebugIapData(pkgChainInfo.groupId);
            debugDataView.updateTextAndShow(debugIapData);
        } else {
            debugDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each page arrow only where a move in that direction is possible. Arrow images load
     * lazily, only while the ImageView has no drawable, so repeated redraws do not reload them.
     */
    private void showArrowIfNeed(GiftPkgChainInfo pkgChainInfo) {

        // An isPageTurn value of 0 turns paging off and hides both arrows, whatever the index.
        if (pkgChainInfo.isPageTurn == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
            mIvRightArrow.setVisibility(View.GONE);
            return;
        }

        // With 3 packages, index 0 shows only the right arrow, index 1 shows both and index 2
        // shows only the left. With a single package, index 0 is also the last index, so both
        // arrows are hidden.
        if (pkgChainInfo.curGiftPkgIndex == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
        } else {
            mIvLeftArrow.setVisibility(View.VISIBLE);
            if (mIvLeftArrow.getDrawable() == null) {
                GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_left())
                        .size(mIvLeftArrow.getLayoutParams().width, mIvLeftArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__left_arrow_1.png")
                        .into(mIvLeftArrow);
            }


        }
        if (pkgChainInfo.curGiftPkgIndex == pkgChainInfo.giftPkgInfos.size() - 1) {
            mIvRightArrow.setVisibility(View.GONE);
        } else {
            mIvRightArrow.setVisibility(View.VISIBLE);
            if (mIvRightArrow.getDrawable() == null) {
                GiftImgLoader.load(KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_right())
                        .size(mIvRightArrow.getLayoutParams().width, mIvRightArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__right_arrow_1.png")
                        .into(mIvRightArrow);
            }

        }
    }

    /**
     * Rebuilds the countdown text from the synced server time and the tab's endTime. Both the
     * once-per-second tick and the update paths call it. It does nothing while mTabInfo is null.
     */
    private void handleTimeAndCount() {
        ActivityTabInfo activityTabInfo = mTabInfo;
        if (activityTabInfo != null) {
            //倒计时时间
            timeAndCount.setLength(0);

            long nowTime = KGGiftStore.get().getConfig().syncServerTime();

            long endTime = activityTabInfo.endTime;
            // The time difference is divided by 1000 and cast to int. A difference of 90500 gives
            // 90, and an endTime already passed gives a negative value.
            int remain = (int) ((endTime - nowTime) / 1000);

            // Writes the formatted remaining time into the reused builder. The hide check below
            // relies on the builder staying empty when nothing is written.
            Util.conversion(timeAndCount, remain, Integer.MAX_VALUE, true);

            // An empty result hides both the hourglass and the time text, and a non-empty one
            // shows them again. The hourglass visibility is the only state checked, so the pair
            // always changes together, and only when the state really flips.
            if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == View.VISIBLE) {
                mIvHourglass.setVisibility(View.INVISIBLE);
                tv_time.setVisibility(View.INVISIBLE);
            } else if (timeAndCount.length() > 0 && mIvHourglass.getVisibility() != View.VISIBLE){
                mIvHourglass.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams realLP = tv_time.getLayoutParams();
            tv_time.getPaint().setTextSize(realSizeFSelf(22));
            TvUtil.autoFitText(tv_time, timeAndCount.toString(), realLP.width, realLP.height);
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Reports position 0 for both first and last, because this panel does not track list
        // positions.
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    /**
     * Arrow clicks check bounds again before moving curGiftPkgIndex, even though hidden arrows
     * cannot be clicked. The new index is stored in the shared chain object, so it is still in
     * place when updateData runs again on the next attach.
     */
    @Override
    public void onClick(View v) {
        GiftPkgChainInfo pkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        if (v == mIvLeftArrow) {
            if (pkgChainInfo.curGiftPkgIndex <= 0) return;
            pkgChainInfo.curGiftPkgIndex--;
            // The adapter must be refilled before the redraw. The item click handler reads the new
            // package's item list by position.
            mPropsAdapter.updateAllData(pkgChainInfo.giftPkgInfos.get(pkgChainInfo.curGiftPkgIndex).giftPkgItemInfos);
            mPropsAdapter.notifyDataSetChanged();
            handleTimeAndCount();
            updateUI();
        } else if (v == mIvRightArrow) {
            if (pkgChainInfo.curGiftPkgIndex >= pkgChainInfo.giftPkgInfos.size() - 1) return;
            pkgChainInfo.curGiftPkgIndex++;
            mPropsAdapter.updateAllData(pkgChainInfo.giftPkgInfos.get(pkgChainInfo.curGiftPkgIndex).giftPkgItemInfos);
            mPropsAdapter.notifyDataSetChanged();
            handleTimeAndCount();
            updateUI();
        } else if (v == rl_price_parent) {
            if(null != mOnActivityViewClickListener) {
                mOnActivityViewClickListener.onClick(this, v, pkgChainInfo.curGiftPkgIndex);
            }
        }
    }
}
