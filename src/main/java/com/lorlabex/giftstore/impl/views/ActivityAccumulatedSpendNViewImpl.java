/*
 * Builds and drives an activity panel that shows a row of progress boxes, one for each ordinary
 * task, and a featured reward icon for the extra task. The panel also holds a free gift box, a
 * countdown, and a recharge or claim button. initView builds the whole view tree once. onAttached
 * then calls updateData, which rebuilds the box data from mTabInfo.activityTasks through
 * initBoxData and starts the one-second countdown. It then calls updateUI, which reads the indices
 * initBoxData computed (mCurIndex, propIndex, mNoDoneIndex, mDoneSize, giftPkgInfo) to size the
 * progress fill and set texts, colours and click handlers. User actions go out through
 * mOnActivityViewClickListener, and the task indices the user has looked at collect in
 * mVisibleItemIndexSet, which is reported through BiUtil on detach.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityAccumulatedBoxAdapter;
import com.lorlabex.giftstore.impl.adapter.PropsAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Panel for the "accumulated_spend_n" activity type. Extra tasks (is_extra == 1) are kept out of
 * the box row and drive the featured icon instead.
 */
public class ActivityAccumulatedSpendNViewImpl extends KGActivityView {

    /**
     * Image URL source taken from the store config in initView; most remote images here come from
     * it, with bundled assets as placeholder and error images.
     */
    private BaseImgSource                                                   baseImgSrc;
    /**
     * Shown only while the countdown text is non-empty; handleTimeAndCount toggles it.
     */
    private ImageView                                                       iv_hourglass;
    /**
     * Countdown text, refitted on every timer tick.
     */
    private TextView                                                        tv_time;
    private ImageView                                                       iv_bigBanner;
    private KGTextView                       tv_title;
    private TextView                                                        tv_slogan;
    private ImageView                                                       iv_speBg;
    /**
     * Shows the first item of giftPkgInfo, the extra task's reward package.
     */
    public PropIconView                                                     mPropIconView;
    /**
     * Animated highlight drawn over the selected-box background; updateUI makes it visible only
     * when the extra task's rec_status is neither 0 nor 2.
     */
    private ImageView                                                       iv_special;
    private TextView                                                        mPropDesc;
    /**
     * Divider whose left spacing updateUI recomputes from the box count so the boxes spread across
     * the progress track.
     */
    private RecyclerViewDivider                                             itemDecoration;
    private ImageView                                                       progressBg;
    private ImageView                                                       btn_buy;
    public TextView                                                         tv_buy;
    private TextView                                                        tv_tip;
    private ImageView                                                       iv_back;
    private TextView                                                        tv_desc;
    /**
     * Free gift box; its clicks are forwarded only while freeStatus is 1.
     */
    public FreeGiftBoxView                                                  freeGiftBoxView;
    private RelativeLayout                                                  mMainLayout;
    private ActivityAccumulatedBoxAdapter                                   boxAdapter;
    /**
     * Filled part of the progress bar, layered over progressBg; updateUI replaces its width.
     */
    private View                                                            progress;
    /**
     * Grey (zero-saturation) filter, created lazily and shared by updateUI and handleTimeAndCount
     * so it is built at most once.
     */
    private ColorMatrixColorFilter                                          colorFilter;
    private PropsAdapter                                                    propsAdapter;

    /**
     * One entry per non-extra task, in task order. A box position equals its task index only when
     * no extra task comes before it, so boxToTaskIndex converts between them.
     */
    private List<ActivityAccumulatedBoxAdapter.AccumulatedBoxData>          boxList;

    /**
     * First gift package of the extra task. initBoxData assigns it only when some task has
     * is_extra == 1.
     */
    private GiftPkgInfo                                                     giftPkgInfo;
    /**
     * Task indices (not box positions) the user is counted as having seen: the selected task plus
     * every other box tapped. The set is reported on detach.
     */
    private Set<Integer>                                                    mVisibleItemIndexSet;
    /**
     * 0 means no free package, 1 means claimable, 2 means already claimed; set in updateUI.
     */
    private int                                                             freeStatus;
    /**
     * Index of the last task with is_extra == 1. initBoxData does not reset it, so it keeps its
     * earlier value (initially 0) when no extra task exists.
     */
    private int                                                             propIndex;
    /**
     * Count of non-extra tasks whose rec_status is not 0.
     */
    private int                                                             mDoneSize;
    /**
     * Task index of the first non-extra task with rec_status 0, or -1 when there is none.
     */
    private int                                                             mNoDoneIndex;
    /**
     * Task index of the last non-extra task marked selected, or 0 when none is selected.
     */
    private int                                                             mCurIndex;

    /**
     * Reused buffer for the countdown text, cleared at the start of each tick.
     */
    private StringBuilder                                                   timeAndCount  = new StringBuilder();
    /**
     * Self-rescheduling tick on the main handler. Each run refreshes the countdown and posts
     * itself again after 1000 ms only while handleTimeAndCount returns true.
     */
    private Runnable                                                        timer         = new Runnable() {

        @Override
        public void run() {

            // Ends the chain without reposting once the view is detached.
            if (isDetached()) return;

            // Goes false when mTabInfo is null or no seconds remain, which stops the rescheduling.
            if (handleTimeAndCount()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000L);
            }

        }

    };


    /**
     * Gives the panel a generated id, because the description overlay built in showDescView refers
     * to this id in its layout rules.
     */
    public ActivityAccumulatedSpendNViewImpl(ActivityTabInfo tabInfo, String actionFrom, int index, float scale) {
        super(tabInfo, actionFrom, index, scale);
        setId(VTools.getId());
        this.mVisibleItemIndexSet = new HashSet<>();
    }

    /**
     * Convenience constructor using a scale of 1.0f.
     */
    public ActivityAccumulatedSpendNViewImpl(ActivityTabInfo data, String actionFrom, int index) {
        this(data, actionFrom, index, 1.0f);
    }

    @Override
    public String getActivityType() {
        // Type key for this panel.
        return "accumulated_spend_n";
    }



    /**
     * Builds every child view once. Sizes are design units passed through realSizeSelf on a 944 x
     * 566 panel, and layout params are reused later to size image loads and text fitting.
     */
    @Override
    protected void initView(int scheme) {

        Context context = getContext();
        setLayoutParams(new RelativeLayout.LayoutParams(realSizeSelf(944), realSizeSelf(566)));
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        boxList = new ArrayList<>();

        setClipChildren(false);

        // The background FrameLayout and mMainLayout share these params so both cover the same
        // area; the FrameLayout is added first, so it draws beneath.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(realSizeSelf(944), realSizeSelf(566));
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        FrameLayout layout = new FrameLayout(context);
        addView(layout, rl);
        iv_bigBanner = new ImageView(context);
        iv_bigBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(realSizeSelf(695), realSizeSelf(626));
        fl.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        fl.rightMargin = realSizeSelf(5);
        layout.addView(iv_bigBanner, fl);
        // The big banner is loaded at exactly its layout size and pinned to the bottom right of
        // the background layer.
        GiftImgLoader.load(mTabInfo.big_banner())
                     .asDrawable()
                     .size(fl.width, fl.height)
                     .into(iv_bigBanner);

        // mMainLayout is added after the background layer, so every control added to it draws on
        // top; the background image itself loads into the FrameLayout.
        addView(mMainLayout = new RelativeLayout(context), rl);
        GiftImgLoader.load(mTabInfo.big_background())
                     .asDrawable()
                     .placeholder("android_asset://kg-gift-store/sdk__pop_buy_n_send_m_bg.png")
                     .error("android_asset://kg-gift-store/sdk__pop_buy_n_send_m_bg.png")
                     .size(rl.width, rl.height)
                     .into(layout);

        /**
         * 标题时间栏
         */
        iv_hourglass = new ImageView(context);
        // Ids are assigned because later siblings align to this view through RelativeLayout rules.
        iv_hourglass.setId(VTools.getId());
        iv_hourglass.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(32), realSizeSelf(32));
        lp.leftMargin = realSizeSelf(38);
        lp.topMargin = realSizeSelf(16);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mMainLayout.addView(iv_hourglass, lp);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_time_hourglass())
                     .placeholder("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                     .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                     .size(lp.width, lp.height)
                     .into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setTextColor(Color.parseColor("#78c83c"));
        tv_time.setSingleLine();
        // tv_time is aligned to the hourglass's left edge and overlaps it, so left padding equal
        // to the icon width keeps the text clear of the icon.
        tv_time.setPadding(lp.width, 0, 0, 0);
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setIncludeFontPadding(false);
        // Fixed 135-unit width, the same width handleTimeAndCount fits the countdown text into.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(realSizeSelf(135), lp.height);
        lp2.topMargin = lp.topMargin;
        lp2.addRule(RelativeLayout.ALIGN_LEFT, iv_hourglass.getId());
        mMainLayout.addView(tv_time, lp2);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                     .asDrawable()
                     .into(tv_time);

        ImageView question_mark = new ImageView(context);
        question_mark.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(realSizeSelf(32), realSizeSelf(32));
        lp3.addRule(RelativeLayout.ALIGN_TOP, tv_time.getId());
        lp3.addRule(RelativeLayout.RIGHT_OF, tv_time.getId());
        mMainLayout.addView(question_mark, lp3);
        // The question mark opens the description overlay built by showDescView.
        question_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescView();
            }
        });
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_question_mark())
                     .placeholder("android_asset://kg-gift-store/sdk__question_mark.png")
                     .error("android_asset://kg-gift-store/sdk__question_mark.png")
                     .size(lp3.width, lp3.height)
                     .into(question_mark);

        /**
         * 免费礼包领取按钮
         */
        FreeGiftBoxView.FreeGiftBoxData freedata = new FreeGiftBoxView.FreeGiftBoxData().setmBg(baseImgSrc.accumulated_spend_n_free_box_receive_bg())
                                                        .setmFreeImgs(new String[] {
                                                                baseImgSrc.accumulated_spend_n_free_box_received(),
                                                                baseImgSrc.accumulated_spend_n_free_box_receive()
                                                        }).setmFreeTxtBg(baseImgSrc.accumulated_spend_n_free_txt_receive_bg())
                                                        .setmFreeTexs(new String[] {
                                                                UIUtil.getString(context, "kg_gift_store__optional_claimed"),
                                                                UIUtil.getString(context, "kg_gift_store__optional_can_claim"),
                                                        })
                                                        .setmFreeTexColor(Color.parseColor("#78c83c"));

        freeGiftBoxView = new FreeGiftBoxView(context, freedata, scale);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(realSizeSelf(120), realSizeSelf(85));
        lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp5.topMargin = realSizeSelf(10);
        lp5.rightMargin = realSizeSelf(25);
        mMainLayout.addView(freeGiftBoxView, lp5);
        freeGiftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless the free package can be claimed; index 0 is passed
                // with the click.
                if (freeStatus == 1) {
                    mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, freeGiftBoxView, 0);
                }
            }
        });


        /**
         * 标题和slogan
         */
        tv_title = new KGTextView(context);
        tv_title.setId(VTools.getId());
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_title.setTextColor(Color.parseColor("#d38d1d"));
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(realSizeSelf(460), realSizeSelf(100));
        lpTitle.topMargin = realSizeSelf(60);
        lpTitle.leftMargin = realSizeSelf(34);


        // Vertical gradient from the title's top to its layout height, light at the top and dark
        // at the bottom, applied through the custom shader setter.
        LinearGradient linearGradient = new LinearGradient(0,
                0,
                0,
                lpTitle.height,
                Color.parseColor("#fff18f"),
                Color.parseColor("#d38d1d"),
                Shader.TileMode.CLAMP);
        tv_title.setKgShader(linearGradient);
        tv_title.setKgShadowLayer(0.5f, realSizeFSelf(2), realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        mMainLayout.addView(tv_title, lpTitle);


        tv_slogan = new TextView(context);
        tv_slogan.setId(VTools.getId());
        tv_slogan.setTypeface(TypefaceManager.getCalistBFont());
        tv_slogan.setTextColor(Color.parseColor("#fcf1d1"));
        RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(realSizeSelf(330), realSizeSelf(50));
        tv_slogan.setShadowLayer(0.5f, realSizeFSelf(1), realSizeFSelf(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        lp22.addRule(RelativeLayout.BELOW, tv_title.getId());
        lp22.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp22.leftMargin = realSizeSelf(36);
        tv_slogan.setLayoutParams(lp22);
        mMainLayout.addView(tv_slogan, lp22);

        iv_speBg = new ImageView(context);
        iv_speBg.setId(VTools.getId());
        iv_speBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(realSizeSelf(138), realSizeSelf(136));
        lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // lp6 places the selected-box background, and iv_special reuses lp6 below so the animation
        // overlaps it exactly.
        lp6.topMargin = realSizeSelf(216);
        lp6.leftMargin = realSizeSelf(124);
        mMainLayout.addView(iv_speBg, lp6);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_selected_box_bg())
                     .size(lp6.width, lp6.height)
                     .into(iv_speBg);

        // The icon sits inside iv_speBg, offset 26 units right and 25 units down from its top-left
        // corner.
        mPropIconView = new PropIconView(context, realSizeSelf(86));
        mPropIconView.setId(VTools.getId());
        mPropIconView.setCountViewParams(realSizeSelf(20), realSizeFSelf(14));
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(realSizeSelf(86), realSizeSelf(86));
        lp7.addRule(RelativeLayout.ALIGN_LEFT, iv_speBg.getId());
        lp7.addRule(RelativeLayout.ALIGN_TOP, iv_speBg.getId());
        lp7.topMargin = realSizeSelf(25);
        lp7.leftMargin = realSizeSelf(26);
        mMainLayout.addView(mPropIconView, lp7);

        iv_special = new ImageView(context);
        iv_special.setId(VTools.getId());
        mMainLayout.addView(iv_special, lp6);
        // The animation starts at once; updateUI only switches its visibility.
        AnimationDrawable ad = AnimationUtil.getSpecialAnimation();
        iv_special.setImageDrawable(ad);
        ad.start();

        mPropDesc = new TextView(context);
        mPropDesc.setIncludeFontPadding(false);
        mPropDesc.setSingleLine();
        mPropDesc.setGravity(Gravity.CENTER);
        mPropDesc.setTextColor(Color.parseColor("#efe6cc"));
        mPropDesc.setShadowLayer(0.5f, realSizeFSelf(1), realSizeFSelf(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(realSizeSelf(340), realSizeSelf(24));
        // The description line sits directly under the featured icon.
        lp8.addRule(RelativeLayout.BELOW, mPropIconView.getId());
        lp8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp8.leftMargin = realSizeSelf(20);
        mMainLayout.addView(mPropDesc, lp8);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        bottomLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams lpBL = new RelativeLayout.LayoutParams(realSizeSelf(905), realSizeSelf(92));
        lpBL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpBL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpBL.bottomMargin = realSizeSelf(20);
        mMainLayout.addView(bottomLayout, lpBL);
        // The bottom bar image is stretched like a 9-patch whose stretch area is the single middle
        // pixel on each axis. For a width of 100, getDivX returns [50, 51].
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_bottom_bg())
                     .asDrawable()
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                         @Override
                         public int[] getDivX(int width) {
                             return new int[] {
                                     width / 2,
                                     width / 2 + 1
                             };
                         }

                         @Override
                         public int[] getDivY(int height) {
                             return new int[] {
                                     height / 2,
                                     height / 2 + 1
                             };
                         }
                     })
                     .size(lpBL.width, lpBL.height)
                     .into(bottomLayout);

        // Horizontal strip showing the current task's reward items as 70 x 70 cells.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(VTools.getId());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(realSizeSelf(510), realSizeSelf(70));
        lp11.leftMargin = realSizeSelf(28);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp11.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(recyclerView, lp11);

        recyclerView.setLayoutManager(new LinearLayoutManager(context,  RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 22 units of space on its right and none elsewhere.
                outRect.set(0, 0, realSizeSelf(22), 0);
            }
        });

        propsAdapter = new PropsAdapter(realSizeSelf(70), realSizeSelf(70), true);
        propsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                ViewGroup group = KGTools.getActivityContentView(KGTools.getActivity());
                int[] array = new int[2];
                view.getLocationInWindow(array);
                array[0] += view.getWidth();
                // position indexes the first gift package of task mCurIndex, the same list
                // updateUI hands to propsAdapter. The details popup is anchored at the tapped
                // item's right edge in window coordinates.
                Util.showPropDetailsView(group, array, mTabInfo.activityTasks.get(mCurIndex).getGiftPkgInfos().get(0).giftPkgItemInfos.get(position));
            }
        });
        recyclerView.setAdapter(propsAdapter);

        // Image-only button; tv_buy lies on top of it with the same size and carries the click
        // handler.
        btn_buy = new ImageView(context);
        btn_buy.setId(VTools.getId());
        btn_buy.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(realSizeSelf(214), realSizeSelf(53));
        lpBtn.leftMargin = realSizeSelf(76);
        lpBtn.rightMargin = realSizeSelf(58);
        lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placed to the right of the reward strip, bottom-aligned with it and pinned to the bar's
        // right edge.
        lpBtn.addRule(RelativeLayout.RIGHT_OF, recyclerView.getId());
        lpBtn.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerView.getId());
        bottomLayout.addView(btn_buy, lpBtn);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_button_bg())
                     .placeholder("android_asset://kg-gift-store/sdk__big_btn.png")
                     .error("android_asset://kg-gift-store/sdk__big_btn.png")
                     .size(lpBtn.width, lpBtn.height)
                     .into(btn_buy);

        tv_buy = new TextView(context);
        tv_buy.setId(VTools.getId());
        tv_buy.setSingleLine();
        tv_buy.setGravity(Gravity.CENTER);
        tv_buy.setTextColor(Color.rgb(253, 246, 229));
        tv_buy.setShadowLayer(realSizeSelf(1), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        int w = realSizeSelf(8);
        int h = realSizeSelf(3);
        tv_buy.setPadding(w, h, w, h);
        // Same size and top-left corner as btn_buy, so the label fully covers the button image.
        RelativeLayout.LayoutParams lpBtn1 = new RelativeLayout.LayoutParams(lpBtn.width, lpBtn.height);
        lpBtn1.addRule(RelativeLayout.ALIGN_TOP, btn_buy.getId());
        lpBtn1.addRule(RelativeLayout.ALIGN_LEFT, btn_buy.getId());
        bottomLayout.addView(tv_buy, lpBtn1);

        // Hint above the button showing how much is still needed; updateUI shows it only while the
        // current task has rec_status 0.
        tv_tip = new TextView(context);
        tv_tip.setSingleLine();
        tv_tip.setTextColor(Color.parseColor("#381303"));
        tv_tip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lpTip = new RelativeLayout.LayoutParams(realSizeSelf(290), realSizeSelf(25));
        lpTip.rightMargin = realSizeSelf(20);
        lpTip.addRule(RelativeLayout.ABOVE, btn_buy.getId());
        lpTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomLayout.addView(tv_tip, lpTip);


        /**
         * Recycler
         */
        RelativeLayout layout2 = new RelativeLayout(context);
        RelativeLayout.LayoutParams lpR = new RelativeLayout.LayoutParams(realSizeSelf(620), realSizeSelf(86));
        lpR.leftMargin = realSizeSelf(22);
        lpR.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpR.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        mMainLayout.addView(layout2, lpR);

        progressBg = new ImageView(context);
        progressBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The track is 620 - 36 = 584 units wide; updateUI divides that same span by the box count
        // to get per-box widths.
        RelativeLayout.LayoutParams lpRR = new RelativeLayout.LayoutParams(lpR.width - realSizeSelf(36), realSizeSelf(10));
        lpRR.bottomMargin = realSizeSelf(32);
        lpRR.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpRR.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout2.addView(progressBg, lpRR);
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_progress_bar_bg())
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                         @Override
                         public int[] getDivX(int width) {
                             return new int[] {
                                     width / 2,
                                     width / 2 + 1
                             };
                         }

                         @Override
                         public int[] getDivY(int height) {
                             return new int[] {
                                     height / 2,
                                     height / 2 + 1
                             };
                         }
                     })
                     .asDrawable()
                     .size(lpRR.width, lpRR.height)
                     .into(progressBg);


        // The fill starts at the track's left edge with the same bottom margin, so it overlays the
        // track; its width here is only a starting value.
        progress = new View(context);
        RelativeLayout.LayoutParams lp12R = new RelativeLayout.LayoutParams(lpRR.width, realSizeSelf(10));
        lp12R.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp12R.bottomMargin = lpRR.bottomMargin;
        lp12R.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout2.addView(progress, lp12R);

        RecyclerView recyclerView1 = new RecyclerView(context);
        recyclerView1.setId(VTools.getId());
        // The box row is shifted 36 units right.
        RelativeLayout.LayoutParams lpRV = new RelativeLayout.LayoutParams(lpR.width, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpRV.leftMargin = realSizeSelf(36);
        lpRV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setItemAnimator(null);
        recyclerView1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layout2.addView(recyclerView1, lpRV);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView1.setLayoutManager(layoutManager);
        // Starts with zero spacing; updateUI calls updateLeft once the box count is known.
        recyclerView1.addItemDecoration(itemDecoration = new RecyclerViewDivider(0));

        boxAdapter = new ActivityAccumulatedBoxAdapter(0, scale);
        recyclerView1.setAdapter(boxAdapter);
        boxAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {

                // Adapter positions are box positions and must be mapped to task indices. Tapping
                // the current task does nothing; any other task shows its first package above the
                // box and is recorded as seen.
                int taskIndex = boxToTaskIndex(position);
                if (taskIndex != mCurIndex) {
                    GiftPkgInfo giftPkgInfo = mTabInfo.activityTasks.get(taskIndex).getGiftPkgInfos().get(0);
                    Util.showPropDetailsViewAtTop(view, giftPkgInfo);
                    mVisibleItemIndexSet.add(taskIndex);
                }
            }
        });

    }

    /**
     * Data must be rebuilt before the UI is refreshed, because updateUI reads the indices that
     * initBoxData computes.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports the seen task indices when the panel leaves the window.
        BiUtil.get().beforeSeenActivityTasks(this.mTabInfo, mVisibleItemIndexSet, actionFrom);
    }

    /**
     * Replaces the tab data, rebuilds the box list and indices, then runs one timer tick straight
     * away. That tick updates the countdown now and schedules the next one if time remains.
     */
    @Override
    public void updateData(ActivityTabInfo info) {
        mTabInfo = info;
        initBoxData();
        timer.run();
    }

    @Override
    public void updateUI() {

        // freeStatus comes from the first free gift package only: no package gives 0, buyStatus()
        // true gives 2, otherwise 1.
        FreeGroupData freeGroupData = mTabInfo.freeGroupData;
        List<ActivityTask> activityTasks = mTabInfo.activityTasks;
        if (freeGroupData == null
            || freeGroupData.giftPkgInfos == null
            || freeGroupData.giftPkgInfos.size() == 0) {
            freeStatus = 0;//无免费礼包
        } else {
            if (freeGroupData.giftPkgInfos.get(0).buyStatus()) {
                freeStatus = 2;//免费礼包已领取
            } else {
                freeStatus = 1;//免费礼包可领取
            }
        }

        freeGiftBoxView.showOrUpdateUI(freeStatus);

        // The base text size is set before each fit into the title's layout-param box.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(45));
        TvUtil.autoFitMoreLine(tv_title, mTabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);

        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(24));
        TvUtil.autoFitMoreLine(tv_slogan, mTabInfo.activitySlogan, tv_slogan.getLayoutParams().width, tv_slogan.getLayoutParams().height);

        // boxList must be non-empty here, since its size is the divisor. The spacing is the
        // per-box span minus 78 units; with 4 boxes that is 584 / 4 - 78 = 68 units.
        itemDecoration.updateLeft((realSizeSelf(620) - realSizeSelf(36))  / boxList.size() - realSizeSelf(78));
        boxAdapter.updateAllData(boxList);
        boxAdapter.notifyDataSetChanged();

        ViewGroup.LayoutParams lp12R = progress.getLayoutParams();
        // The fill width is the per-box span times (done boxes + fraction of the first unfinished
        // task). With 4 boxes (146 each), 1 done and the next at 30 of 100, the width is 146 * 1.3
        // = 189.8, truncated to 189. With no unfinished task, the width stays as before (initially
        // the full track).
        if (mNoDoneIndex >= 0 & mNoDoneIndex < activityTasks.size()) {

            double s = (activityTasks.get(mNoDoneIndex).getTask_process() * 1.0 / activityTasks.get(mNoDoneIndex).getTask_need());
            lp12R.width = (int)(((realSizeSelf(620) - realSizeSelf(36))  / boxList.size()) * (mDoneSize + s));
        }
        // The fill image is loaded at the computed width with the same single-pixel middle stretch
        // as the track.
        GiftImgLoader.load(baseImgSrc.accumulated_spend_n_progress_bar_top())
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                         @Override
                         public int[] getDivX(int width) {
                             return new int[] {
                                     width / 2,
                                     width / 2 + 1
                             };
                         }

                         @Override
                         public int[] getDivY(int height) {
                             return new int[] {
                                     height / 2,
                                     height / 2 + 1
                             };
                         }
                     })
                     .asDrawable()
                     .size(lp12R.width, realSizeSelf(13))
                     .into(progress);

        // Needs giftPkgInfo, so the tab must contain an extra task with at least one package item.
        GiftPkgItemInfo info = giftPkgInfo.giftPkgItemInfos.get(0);
        mPropIconView.setIconImage(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg());
        mPropIconView.setCountText(Util.formatPropsCount(info.nums));
        mPropIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any box is unfinished, tapping shows the reward details. Once all boxes
                // are done, the tap is forwarded with propIndex only if the extra task is
                // claimable (rec_status 1).
                if (mDoneSize < boxList.size()) {
                    if (giftPkgInfo != null) {
                        ViewGroup group = KGTools.getActivityContentView(KGTools.getActivity());
                        int[] array = new int[2];
                        v.getLocationInWindow(array);
                        array[0] += v.getWidth();
                        Util.showPropDetailsView(group, array, giftPkgInfo.giftPkgItemInfos.get(0));
                    }
                } else {
                    if (activityTasks.get(propIndex).getRec_status() == 1) {
                        mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, v, propIndex, 0);
                    }
                }
            }
        });

        String propDesc = "";
        // Extra-task status picks the text: 2 gives claimed, 0 gives the number of boxes left (5
        // boxes with 3 done gives 2), and anything else gives claimable with the highlight
        // animation shown.
        if (activityTasks.get(propIndex).getRec_status() == 2) {
            iv_special.setVisibility(View.INVISIBLE);
            propDesc = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
        } else if (activityTasks.get(propIndex).getRec_status() == 0) {
            iv_special.setVisibility(View.INVISIBLE);

            propDesc = StrUtil.format(UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_recharge"),
                                      "{0}",
                                      Integer.toString(boxList.size() - mDoneSize));
        } else {
            iv_special.setVisibility(View.VISIBLE);
            propDesc = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
        }
        mPropDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(18));
        TvUtil.autoFitText(mPropDesc, propDesc, mPropDesc.getLayoutParams().width, mPropDesc.getLayoutParams().height);

        // The reward strip lists the items of the current task's first package.
        propsAdapter.updateAllData(activityTasks.get(mCurIndex).getGiftPkgInfos().get(0).giftPkgItemInfos);
        propsAdapter.notifyDataSetChanged();

        if (mCurIndex >= 0 && mCurIndex < activityTasks.size()) {

            ActivityTask task = activityTasks.get(mCurIndex);
            // The remaining amount is clamped at zero; for example, need 100 and process 120 would
            // otherwise show -20.
            int need = task.getTask_need() - task.getTask_process();
            tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18));
            String tip = UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_by");
            TvUtil.autoFitText(tv_tip,
                               StrUtil.format(tip, "{0}", Integer.toString(Math.max(need, 0))), tv_tip.getLayoutParams().width,
                               tv_tip.getLayoutParams().height);

            // The button is greyed only when the current task is already claimed; otherwise any
            // earlier filter is cleared.
            if (task.getRec_status() == 2) {
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);//饱和度 0为灰色
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                btn_buy.setColorFilter(colorFilter);
            } else {
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);//饱和度 0为灰色
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                btn_buy.clearColorFilter();
            }

            // Status 0 shows the recharge label with the hint, 1 shows the claim label, and any
            // other value shows the claimed label.
            if (task.getRec_status() == 0) {
                tv_tip.setVisibility(View.VISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
                TvUtil.autoFitText(tv_buy,
                                   UIUtil.getString(getContext(), "kg_gift_store__accumulated_recharge"),
                                   tv_buy.getLayoutParams().width,
                                   tv_buy.getLayoutParams().height);

            } else if (task.getRec_status() == 1) {
                tv_tip.setVisibility(View.INVISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
                TvUtil.autoFitText(tv_buy,
                                   UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim"),
                                   tv_buy.getLayoutParams().width,
                                   tv_buy.getLayoutParams().height);

            } else {
                tv_tip.setVisibility(View.INVISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
                TvUtil.autoFitText(tv_buy,
                                   UIUtil.getString(getContext(), "kg_gift_store__optional_claimed"),
                                   tv_buy.getLayoutParams().width,
                                   tv_buy.getLayoutParams().height);

            }

            // Passes mCurIndex and the captured task's rec_status to the outer listener. Setting a
            // listener also makes tv_buy clickable again, which is why the time check follows.
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, v, mCurIndex,
                                                      task.getRec_status());
                }
            });
            // Keeps the button greyed and unclickable once the end time has passed.
            handleTimeAndCount();
        }

    }

    /**
     * Resets the counters and rebuilds boxList. For tasks [A extra, B claimed, C selected and
     * unfinished, D unfinished], the result is 3 boxes, propIndex 0, mDoneSize 1, mNoDoneIndex 2
     * and mCurIndex 2.
     */
    private void initBoxData() {

        boxList.clear();
        mDoneSize = 0;
        mNoDoneIndex = -1;
        mCurIndex = 0;

        List<ActivityTask> activityTasks = mTabInfo.activityTasks;
        for (int i = 0; i < activityTasks.size(); i++) {
            ActivityTask task = activityTasks.get(i);
            // Extra tasks get no box; their first package becomes the featured reward.
            if (task.getIs_extra() == 1) {
                propIndex = i;
                giftPkgInfo = task.getGiftPkgInfos().get(0);
                continue;
            }
            ActivityAccumulatedBoxAdapter.AccumulatedBoxData itemData = new ActivityAccumulatedBoxAdapter.AccumulatedBoxData();
            itemData.setBoxStatus(task.getRec_status());
            // When several tasks are selected, the last one wins mCurIndex, but every selected one
            // is added to the seen set.
            if (task.isSelect()) {
                mCurIndex = i;
                mVisibleItemIndexSet.add(i);
                itemData.setShowBg(true);
            } else {
                itemData.setShowBg(false);
            }

            // Any non-zero status counts as done, whether claimable or already claimed.
            if (task.getRec_status() != 0) {
                mDoneSize++;
            }

            // Only the first unfinished task is kept; the progress fill uses it for the fraction.
            if (mNoDoneIndex == -1 && task.getRec_status() == 0) {
                mNoDoneIndex = i;
            }

            boxList.add(itemData);
        }

    }

    /**
     * Maps a box position to its index in mTabInfo.activityTasks, skipping extra tasks.
     */
    private int boxToTaskIndex(int position) {
        // With an extra task at index 0, box position 1 maps to task index 2.
        List<ActivityTask> tasks = mTabInfo.activityTasks;
        for (int i = 0, box = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getIs_extra() == 1) continue;
            if (box++ == position) return i;
        }
        // A position past the last box falls back to the position itself.
        return position;
    }

    /**
     * Builds the description overlay and back button on first use and reuses them after that. Each
     * open shows both, hides the free gift box, fades the overlay in over 200 ms and reloads the
     * HTML text.
     */
    private void showDescView() {
        if (tv_desc == null) {
            tv_desc = new TextView(getContext());
            int lf = realSizeSelf(34);
            int tp = realSizeSelf(58);
            int bt = realSizeSelf(25);
            tv_desc.setPadding(lf, tp, lf, bt);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20));
            // A scrolling movement method lets long descriptions scroll inside the fixed-size
            // overlay.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            ViewGroup.LayoutParams ll = mMainLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(ll.width, ll.height);
            lp9.addRule(RelativeLayout.ALIGN_LEFT, getId());
            lp9.addRule(RelativeLayout.ALIGN_TOP, getId());
            // The overlay takes mMainLayout's full size and is added last, so it covers the other
            // controls.
            mMainLayout.addView(tv_desc, lp9);
            BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
            GiftImgLoader.load(baseImgSource.accumulated_spend_n_big_mask_layer())
                         .asDrawable()
                         .size(lp9.width, lp9.height)
                         .error("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                         .into(tv_desc);

            iv_back = new ImageView(getContext());
            iv_back.setScaleType(ImageView.ScaleType.FIT_XY);
            int offset = realSizeSelf(14);
            // A 34-unit icon with 14 units of padding on each side gives a 62-unit touch area.
            int size = realSizeSelf(34) + offset * 2;
            iv_back.setPadding(offset, offset, offset, offset);
            RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(size, size);
            lp10.addRule(RelativeLayout.ALIGN_TOP, getId());
            lp10.addRule(RelativeLayout.ALIGN_LEFT, getId());
            mMainLayout.addView(iv_back, lp10);
            GiftImgLoader.load(baseImgSource.accumulated_spend_n_back_button())
                         .size(size)
                         .placeholder("android_asset://kg-gift-store/sdk__desc_back.png")
                         .error("android_asset://kg-gift-store/sdk__desc_back.png")
                         .into(iv_back);
            // Going back hides the overlay and button and restores the free gift box in its
            // current state.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_back.setVisibility(View.GONE);
                    tv_desc.setVisibility(View.GONE);
                    freeGiftBoxView.setVisibility(View.VISIBLE);
                    freeGiftBoxView.showOrUpdateUI(freeStatus);

                    Animation animation = new AlphaAnimation(1f, 0.0f);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    tv_desc.setAnimation(animation);
                }
            });
        }
        iv_back.setVisibility(View.VISIBLE);
        tv_desc.setVisibility(VISIBLE);
        // The free gift box is hidden while the overlay is open.
        freeGiftBoxView.setVisibility(INVISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1f);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        tv_desc.setAnimation(animation);
        // Text is re-read from activityDetail on each open, so updated data shows up.
        tv_desc.setText(Html.fromHtml(mTabInfo.activityDetail));
    }

    /**
     * Refreshes the countdown and returns whether the timer should keep ticking.
     */
    private boolean handleTimeAndCount() {

        ActivityTabInfo activityTabInfo = mTabInfo;
        if (activityTabInfo == null) return false;
        timeAndCount.setLength(0);

        long curTime         = KGGiftStore.get().getConfig().syncServerTime();
        // Remaining whole seconds by server time, truncated; 90500 ms left gives 90.
        int  timeSecond      = (int) ((activityTabInfo.endTime - curTime) / 1000);
        Util.conversion(timeAndCount, timeSecond, Integer.MAX_VALUE, true);

        // Visibility is changed only when it actually needs to flip.
        if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == View.VISIBLE) {
            iv_hourglass.setVisibility(View.INVISIBLE);
        } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != View.VISIBLE) {
            iv_hourglass.setVisibility(View.VISIBLE);
        }

        int height = tv_time.getLayoutParams().height;
        // Sets the paint's text size to 18 units before fitting the text into the 135-unit box.
        tv_time.getPaint().setTextSize(realSizeFSelf(18));
        TvUtil.autoFitText(tv_time, timeAndCount.toString(), realSizeSelf(135), height);
        // At or past the end time, the button is greyed and the label made unclickable. Returning
        // false stops the timer.
        if (timeSecond <= 0) {

            if (colorFilter == null) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                colorMatrix.setSaturation(0);//饱和度 0为灰色
                colorFilter = new ColorMatrixColorFilter(colorMatrix);
            }
            btn_buy.setColorFilter(colorFilter);
            tv_buy.setClickable(false);
            return false;
        }
        return true;
    }

    /**
     * Reports the current task index as the only visible item.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return mCurIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mCurIndex;
    }

    /**
     * Returns the live set rather than a copy, so callers see later additions.
     */
    @Override public Set<Integer> findVisibleItemIndexSet() {
        return mVisibleItemIndexSet;
    }

}
