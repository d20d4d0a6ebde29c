/*
 * Shows a cumulative-purchase activity page made of three parts: a countdown strip, two tabs that
 * switch one gift-package list between the first and second GiftPkgChainInfo, and a scrollable
 * column of reward boxes on a vertical progress bar driven by the first ActivityTask's
 * total_score. initView builds the view tree once. onAttached then calls updateData, which stores
 * the tab data and starts a once-a-second countdown on the UI thread, and then updateUI, which
 * reapplies the current tab through setDailySelect or setWeekSelect and rebuilds the boxes.
 * Package and box clicks go to mOnActivityViewClickListener with a tab index and a position.
 * selectedIndex is the shared state that keeps the chosen tab across data refreshes.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.adapter.CumulativeGiftAdapter;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

public class ActivityCumulativePurchaseViewImpl extends KGActivityView {
    public ActivityCumulativePurchaseViewImpl(ActivityTabInfo activityTabInfo, String function, int screen, float margin) {
        super(activityTabInfo, function, screen, margin);
        setId(VTools.getId());
        // The page's own size matches the 970 by 577 rootLayout built in initView, both passed
        // through realSizeSelf.
        setLayoutParams(new ViewGroup.MarginLayoutParams(realSizeSelf(970), realSizeSelf(577)));
        // timeAndCount is reused by every countdown tick, so it must exist before timer first runs
        // from updateData.
        timeAndCount = new StringBuilder();
    }


    public ActivityCumulativePurchaseViewImpl(ActivityTabInfo activityTabInfo, String function, int screen) {
        // Delegates with a margin of 1.0f.
        this(activityTabInfo, function, screen, 1.0f);
    }

    // 展示时,去加载数据
    @Override
    protected void onAttached() {
        // Order matters: updateData stores mTabInfo and starts the countdown, and updateUI reads
        // that mTabInfo to pick the tab and build the boxes.
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    public String getActivityType() {
        // Fixed type key reported by this page.
        return "pay_progress";
    }


    private ImageView tipIv;
    private ScrollView boxScrollView;
    /**
     * dailyBt is a KGTextView while weekBt is a plain TextView; each shows a tab title over a
     * selected or unselected background image.
     */
    private KGTextView dailyBt;
    private TextView weekBt;
    private CumulativeGiftAdapter giftPkgAdapter;
    private RelativeLayout boxLayout;
    private TextView refreshTipTv;

    /**
     * iv_hourglass sits left of the countdown text and is shown or hidden by handleTimeAndCount.
     */
    private View iv_hourglass;
    private TextView tv_time;
    private DebugDataView debugDataView;
    /**
     * Refits the countdown text into tv_time's layout params on every tick; setting the paint size
     * first gives each fit the same starting size instead of whatever the previous tick left.
     */
    private void handleTV(){
        ViewGroup.LayoutParams layoutParams = tv_time.getLayoutParams();
        tv_time.getPaint().setTextSize(realSizeFSelf(14));
        TvUtil.autoFitText(tv_time, this.timeAndCount.toString(), layoutParams.width, layoutParams.height);
    }
    @Override
    protected void initView(final int screen) {
        // rootLayout holds the time strip and rule icon at the top left, cLyaout below them with
        // the tabs, package list, debug panel and refresh tip, and boxScrollView on the right.
        // Each view gets a VTools id because RelativeLayout rules refer to siblings by id.
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(realSizeSelf(970), realSizeSelf(577));
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rootLayout, rootLayoutParams);

        RelativeLayout timeLayout = new RelativeLayout(getContext());
        timeLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeFSelf(26));
        timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(timeLayout, timeLayoutParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                .asDrawable()
                .into(timeLayout);

        // Time strip: a background image, the hourglass at its left edge, and the countdown text
        // to the hourglass's right.
        iv_hourglass = new TextView(getContext());
        iv_hourglass.setId(VTools.getId());
        RelativeLayout.LayoutParams iv_hourglassParams = new RelativeLayout.LayoutParams(realSizeSelf(10), realSizeSelf(13));
        iv_hourglassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv_hourglassParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iv_hourglassParams.leftMargin = realSizeSelf(3);
        timeLayout.addView(iv_hourglass, iv_hourglassParams);
        GiftImgLoader.load(mTabInfo.getImgSourceByKey("time_hourglass"))
                .placeholder("android_asset://kg-gift-store/sdk__cumulative_shadow.png")
                .error("android_asset://kg-gift-store/sdk__cumulative_shadow.png")
                .asDrawable()
                .into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setSingleLine();
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15.0f));
        tv_time.setTextColor(Color.parseColor("#78C83D"));
        RelativeLayout.LayoutParams tv_timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeFSelf(26));
        // RIGHT_OF needs iv_hourglass's id, which is set above before this rule is built.
        tv_timeParams.addRule(RelativeLayout.RIGHT_OF, iv_hourglass.getId());
        tv_timeParams.leftMargin = realSizeSelf(8);
        timeLayout.addView(tv_time, tv_timeParams);


        this.tipIv = new ImageView(getContext());
        this.tipIv.setId(VTools.getId());
        this.tipIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams tipIvParams = new RelativeLayout.LayoutParams(realSizeSelf(24), realSizeSelf(24));
        tipIvParams.addRule(RelativeLayout.RIGHT_OF, timeLayout.getId());
        tipIvParams.addRule(RelativeLayout.ALIGN_TOP, timeLayout.getId());
        tipIvParams.leftMargin = realSizeSelf(8);
        rootLayout.addView(this.tipIv, tipIvParams);
        // Opens a hint dialog showing the rules HTML from activityDetail; updateUI hides this icon
        // when activityDetail is empty, so the dialog opens only when there is text to show.
        this.tipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KGTools.showKGView(
                        new KGNewHintView(KGTools.getActivity())
                                .setTitle(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_rules"))
                                .setMessage(Html.fromHtml(mTabInfo.activityDetail))
                );
            }
        });
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_tip_button.png")
                .asDrawable()
                .into(this.tipIv);


        final RelativeLayout cLyaout = new RelativeLayout(getContext());
        cLyaout.setId(VTools.getId());
        // cLyaout is 836 wide, leaving the right-hand part of the 970-wide root to the 131-wide
        // box column.
        RelativeLayout.LayoutParams cLyaoutParams = new RelativeLayout.LayoutParams(realSizeSelf(836), realSizeSelf(524));
        cLyaoutParams.addRule(RelativeLayout.BELOW, timeLayout.getId());
        cLyaoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cLyaoutParams.topMargin = realSizeSelf(6);
        rootLayout.addView(cLyaout, cLyaoutParams);

        // 顶部页签背景
        ImageView tabBgIv = new ImageView(getContext());
        tabBgIv.setId(VTools.getId());
        tabBgIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The tab background is 312 wide and each tab 156, so dailyBt on its left edge and weekBt
        // on its right edge split it exactly in half.
        RelativeLayout.LayoutParams tabBgIvParams = new RelativeLayout.LayoutParams(realSizeSelf(312), realSizeSelf(44));
        tabBgIvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tabBgIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cLyaout.addView(tabBgIv, tabBgIvParams);

        dailyBt = new KGTextView(getContext());
        dailyBt.setId(VTools.getId());
        dailyBt.setGravity(Gravity.CENTER);
        dailyBt.setPadding(realSizeSelf(5), 0, realSizeSelf(5), 0);
        dailyBt.setTextColor(Color.parseColor("#FFFFFF"));
        dailyBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        RelativeLayout.LayoutParams dailyBtParams = new RelativeLayout.LayoutParams(realSizeSelf(156), realSizeSelf(44));
        dailyBtParams.addRule(RelativeLayout.ALIGN_LEFT, tabBgIv.getId());
        dailyBtParams.addRule(RelativeLayout.ALIGN_TOP, tabBgIv.getId());
        cLyaout.addView(dailyBt, dailyBtParams);
        GiftImgLoader.load(mTabInfo.tag_ture())
                .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                .asDrawable()
                .into(dailyBt);

        this.dailyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDailySelect();

            }
        });
        this.weekBt = new TextView(getContext());
        this.weekBt.setId(VTools.getId());
        this.weekBt.setPadding(realSizeSelf(5), 0, realSizeSelf(5), 0);
        this.weekBt.setGravity(Gravity.CENTER);
        this.weekBt.setTextColor(Color.parseColor("#FFFFFF"));
        this.weekBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        RelativeLayout.LayoutParams weekBtParams = new RelativeLayout.LayoutParams(realSizeSelf(156), realSizeSelf(44));
        weekBtParams.addRule(RelativeLayout.ALIGN_RIGHT, tabBgIv.getId());
        weekBtParams.addRule(RelativeLayout.ALIGN_TOP, tabBgIv.getId());
        cLyaout.addView(weekBt, weekBtParams);
        GiftImgLoader.load(mTabInfo.tag_false())
                .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                .asDrawable()
                .into(weekBt);
        this.weekBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekSelect();
            }
        });
        // Nested scrolling off, no item animator, no overscroll and zero item offsets keep rows
        // flush, and tab switches redraw without animation.
        final RecyclerView giftPkgRv = new RecyclerView(getContext());
        giftPkgRv.setNestedScrollingEnabled(false);
        giftPkgRv.setItemAnimator(null);
        giftPkgRv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        giftPkgRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        giftPkgRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });
        giftPkgAdapter = new CumulativeGiftAdapter(mTabInfo, scale);
        // Package clicks pass selectedIndex as the tab index (0 daily, 1 week) together with the
        // adapter position.
        giftPkgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // 点击商品
                mOnActivityViewClickListener.onClick(ActivityCumulativePurchaseViewImpl.this, giftPkgRv, selectedIndex, position);
            }
        });
        giftPkgRv.setAdapter(giftPkgAdapter);
        RelativeLayout.LayoutParams giftPkgRvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        giftPkgRvParams.addRule(RelativeLayout.BELOW, tabBgIv.getId());
        cLyaout.addView(giftPkgRv, giftPkgRvParams);

        // 调试数据展示
        this.debugDataView = DebugViewManager.INSTANCE.createDebugDataView();
        // The debug panel sits under the tabs over the left part of the list; setDailySelect and
        // setWeekSelect fill it or hide it.
        RelativeLayout.LayoutParams debugDataViewParams = new RelativeLayout.LayoutParams(realSizeSelf(500), ViewGroup.LayoutParams.MATCH_PARENT);
        debugDataViewParams.addRule(RelativeLayout.BELOW, dailyBt.getId());
        debugDataViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cLyaout.addView(debugDataView, debugDataViewParams);


        // The box column is 131 by 570 and scrolls vertically; updateBoxView rebuilds boxLayout
        // inside it on each updateUI.
        boxScrollView = new ScrollView(getContext());
        boxScrollView.setVerticalScrollBarEnabled(false);
        boxScrollView.setId(VTools.getId());
        RelativeLayout.LayoutParams boxScrollViewParams = new RelativeLayout.LayoutParams(realSizeSelf(131), realSizeSelf(570));
        boxScrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        boxScrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(boxScrollView, boxScrollViewParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_box_bg.png")
                .asDrawable()
                .into(boxScrollView);


        boxLayout = new RelativeLayout(getContext());
        boxLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        boxScrollView.addView(boxLayout, boxLayoutParams);

        // Its text is set per tab in setDailySelect and setWeekSelect.
        refreshTipTv = new TextView(getContext());
        refreshTipTv.setId(VTools.getId());
        refreshTipTv.setGravity(Gravity.CENTER);
        refreshTipTv.setTextColor(Color.parseColor("#F0B95B"));
        refreshTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15.0f));
        RelativeLayout.LayoutParams refreshTipTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(26));
        refreshTipTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshTipTvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        refreshTipTvParams.topMargin = realSizeSelf(10);
        cLyaout.addView(refreshTipTv, refreshTipTvParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png")
                .asDrawable()
                .into(refreshTipTv);

    }

    /**
     * Rebuilds the reward column from the first task only: it clears boxLayout, adds a track, a
     * fill and a score label, stacks one CumulativeBoxView per package, sizes the fill by progress
     * and scrolls to a focus box. activityTasks and that task's package list must be non-empty,
     * since get(0) and get(size - 1) are called without checks.
     */
    private void updateBoxView(List<ActivityTask> activityTasks) {
        // Clearing first keeps repeated updateUI calls from stacking duplicate boxes.
        boxLayout.removeAllViews();


        ImageView pgBg = new ImageView(getContext());
        pgBg.setId(VTools.getId());
        pgBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams pgBgParams = new RelativeLayout.LayoutParams(realSizeSelf(5), RelativeLayout.LayoutParams.MATCH_PARENT);
        pgBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pgBgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pgBgParams.topMargin = realSizeSelf(22);
        boxLayout.addView(pgBg, pgBgParams);


        // pgContent is added after pgBg at the same position, so the fill draws over the track.
        ImageView pgContent = new ImageView(getContext());
        pgContent.setId(VTools.getId());
        pgContent.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams pgContentParams = new RelativeLayout.LayoutParams(realSizeSelf(5), RelativeLayout.LayoutParams.MATCH_PARENT);
        pgContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pgContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pgContentParams.topMargin = realSizeSelf(22);
        boxLayout.addView(pgContent, pgContentParams);

        KGTextView pgTop = new KGTextView(getContext());
        pgTop.setId(VTools.getId());
        pgTop.setSingleLine();
        pgTop.setPadding(realSizeSelf(26), 0, realSizeSelf(10), 0);
        pgTop.setTypeface(TypefaceManager.getCalistBFont());
        pgTop.setGravity(Gravity.CENTER);
        pgTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15));
        pgTop.setTextColor(Color.parseColor("#FCF4C3"));
        RelativeLayout.LayoutParams pgTopParams = new RelativeLayout.LayoutParams(realSizeSelf(126), realSizeSelf(29));
        pgTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pgTopParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pgTopParams.topMargin = realSizeSelf(5);
        boxLayout.addView(pgTop, pgTopParams);
        // The gradient runs from y 0 to realSizeSelf(50), giving the label text a vertical colour
        // fade.
        pgTop.setKgShader(new LinearGradient(
                0, 0, 0, realSizeSelf(50),
                Color.parseColor("#FCF4C3"),
                Color.parseColor("#EAC58A"),
                Shader.TileMode.CLAMP
        ));
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_top.png")
                .asDrawable()
                .into(pgTop);

        // 更新pg的布局
        ActivityTask activityTask = activityTasks.get(0);
        List<GiftPkgInfo> giftPkgInfos = activityTask.getGiftPkgInfos();
        GiftPkgInfo last = giftPkgInfos.get(giftPkgInfos.size() - 1);
        // The label reads total score over the last package's target, e.g. "400/600" when
        // total_score is 400 and the last target_score is 600.
        String pgr = activityTask.total_score + "/" + last.target_score;
        TvUtil.autoFitText(pgTop, pgr, pgTopParams.width, pgTopParams.height);

        // These heights are already scaled: the first box is head tall, each later box div tall,
        // and footer is the track length up to the first box.
        int headViewHeight = realSizeSelf(126);
        int footerViewHeight = realSizeSelf(100);
        int divViewHeight = realSizeSelf(140);
        int rec = 0;
        CumulativeBoxView focusView = null;
        CumulativeBoxView tempView = null;
        for (int i = 0; i < giftPkgInfos.size(); i++) {
            final GiftPkgInfo giftPkgInfo = giftPkgInfos.get(i);
            // rec counts targets already reached; with targets 100, 300, 600 and total_score 400
            // it ends at 2. The fill sizing below uses rec as the index of the next unreached
            // target, which matches only when target_score rises along the list.
            if (activityTask.total_score >= giftPkgInfo.target_score) {
                ++rec;
            }
            final CumulativeBoxView view = new CumulativeBoxView(getContext(), i, giftPkgInfo, activityTask, scale);
            final int finalI = i;
            // A box click logs the treasure-box event, then calls the listener with tab index 0
            // and the box index.
            view.setOnClicker(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiUtil.get().getTreasureBox(mTabInfo.windowId, giftPkgInfo.target_score + "", giftPkgInfo.packageId, giftPkgInfo.packageId, giftPkgInfo);
                    mOnActivityViewClickListener.onClick(ActivityCumulativePurchaseViewImpl.this, view, 0, finalI);
                }
            });
            RelativeLayout.LayoutParams pgDivViewParams;
            // Box i sits head + (i - 1) * div from the top; with three boxes their tops are 0,
            // head and head + div.
            if (i == 0) {
                pgDivViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headViewHeight);
                pgDivViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pgDivViewParams.topMargin = 0;
            } else {
                pgDivViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divViewHeight);
                pgDivViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pgDivViewParams.topMargin = headViewHeight + (i - 1) * divViewHeight;
            }
            boxLayout.addView(view, pgDivViewParams);
            // Focus rule: the first box with rec_status 1 wins. Otherwise the first box with
            // rec_status 0 gives focus to the box before it, or takes it itself when it is box 0.
            // Other rec_status values never set focus.
            if (giftPkgInfo.rec_status == 1 && focusView == null) {
                focusView = view;
            }
            if (giftPkgInfo.rec_status == 0 && focusView == null) {
                if (tempView != null) {
                    focusView = tempView;
                } else {
                    focusView = view;
                }
            }
            // tempView holds the previous iteration's box for the rule above.
            tempView = view;
        }

        ViewGroup.LayoutParams pgBgLayoutParams = pgBg.getLayoutParams();
        // Track length is footer + (n - 1) * div, e.g. footer + 2 * div for three packages,
        // reaching the last box.
        pgBgLayoutParams.height = +footerViewHeight + (giftPkgInfos.size() - 1) * divViewHeight;
        pgBg.setLayoutParams(pgBgLayoutParams);
        pgBg.setBackground(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__cumulative_progress_bg"));


        final ViewGroup.LayoutParams pgContentLayoutParams = pgContent.getLayoutParams();
        // Every target reached: the fill equals the full track length.
        if (rec >= giftPkgInfos.size()) {
            pgContentLayoutParams.height = footerViewHeight + (giftPkgInfos.size() - 1) * divViewHeight;
        } else {
            // Between targets, the fill covers the footer, the whole divisions reached after the
            // first target, and the fraction of the current gap. For targets 100, 300, 600 and
            // score 400, rec is 2 and the height is div * (1 + 100 / 300) + footer, about 1.33
            // divisions past the footer.
            if (rec > 0) {
                pgContentLayoutParams.height = (int) (divViewHeight * ((rec - 1)
                        + (float) (activityTask.total_score - giftPkgInfos.get(rec - 1).target_score)
                                / (giftPkgInfos.get(rec).target_score - giftPkgInfos.get(rec - 1).target_score))
                        + footerViewHeight);
            } else {
                // Before the first target, the fill is the footer scaled by score over the first
                // target, e.g. score 50 of 100 gives half the footer.
                pgContentLayoutParams.height = (int) (footerViewHeight * ((float) activityTask.total_score / giftPkgInfos.get(rec).target_score));
            }
        }
        pgContent.setLayoutParams(pgContentLayoutParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_content.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE * scale) {
                    @Override
                    public int[] getDivX(int imgW) {
                        int[] divX = new int[2];
                        divX[0] = 0;
                        divX[1] = imgW;
                        return divX;
                    }

                    @Override
                    public int[] getDivY(int imgH) {
                        int[] divY = new int[2];
                        divY[0] = imgH / 2;
                        divY[1] = imgH / 2 + 1;
                        return divY;
                    }
                })
                .asDrawable()
                .into(pgContent);

        final CumulativeBoxView finalFocusView = focusView;
        // Posting defers the scroll until after layout, so finalFocusView.getTop() reflects the
        // margins set above; with no focus box it scrolls to the bottom.
        boxScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (finalFocusView != null) {
                    boxScrollView.scrollTo(0, finalFocusView.getTop());
                } else {
                    boxScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });

    }

    /**
     * 0 means daily and 1 means week; updateUI reads it to reapply the same tab after a data
     * refresh, and package clicks report it.
     */
    private int selectedIndex = 0;

    // 设置每日档的选中
    private void setDailySelect() {
        // Any Throwable, such as from an empty giftPkgChainInfos, ends the remaining steps where
        // it is thrown and is swallowed here.
        try {
            // The daily tab always reads chain index 0 and puts that chain's name and packages
            // into the shared adapter.
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
            BiUtil.get().cumulativePageChange(giftPkgChainInfo.groupId, KGGiftStore.get().getConfig().getBiTrackKey());
            if (DebugViewManager.INSTANCE.enableDebugIap()){
                DebugIapData data = DebugViewManager.INSTANCE.getDebugIapData(giftPkgChainInfo.groupId);
                debugDataView.updateTextAndShow(data);
            }else {
                debugDataView.setVisibility(View.GONE);
            }
            giftPkgAdapter.updateGiftName(giftPkgChainInfo.name);
            giftPkgAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos);
            giftPkgAdapter.notifyDataSetChanged();
            // bringToFront moves dailyBt to the last child of cLyaout so it draws above weekBt.
            dailyBt.bringToFront();
            selectedIndex = 0;
            GiftImgLoader.load(mTabInfo.tag_ture())
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .asDrawable()
                    .into(dailyBt);
            GiftImgLoader.load(mTabInfo.tag_false())
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .asDrawable()
                    .into(weekBt);
            refreshTipTv.setText(UIUtil.getString(getContext() , "kg_gift_store__cumulative_daily_tip"));
        } catch (Throwable e) {

        }
    }

    // 设置周期档的选中
    private void setWeekSelect() {
        try {
            // The week tab reads chain index 1; with only one chain, get(1) throws before anything
            // changes, so the page stays on its current tab with selectedIndex unchanged.
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(1);
            BiUtil.get().cumulativePageChange(giftPkgChainInfo.groupId, KGGiftStore.get().getConfig().getBiTrackKey());
            giftPkgAdapter.updateGiftName(giftPkgChainInfo.name);
            giftPkgAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos);
            giftPkgAdapter.notifyDataSetChanged();
            weekBt.bringToFront();
            selectedIndex = 1;
            if (DebugViewManager.INSTANCE.enableDebugIap()){
                DebugIapData data = DebugViewManager.INSTANCE.getDebugIapData(giftPkgChainInfo.groupId);
                debugDataView.updateTextAndShow(data);
            }else {
                debugDataView.setVisibility(View.GONE);
            }
            GiftImgLoader.load(mTabInfo.tag_ture())
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .asDrawable()
                    .into(weekBt);
            GiftImgLoader.load(mTabInfo.tag_false())
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .asDrawable()
                    .into(dailyBt);

            refreshTipTv.setText(UIUtil.getString(getContext() , "kg_gift_store__cumulative_week_tip"));
        } catch (Throwable e) {

        }
    }

    // 获取到数据时，无论是UI加载的时候，还是实时刷新展示的时候，都执行此方法。
    @Override
    public void updateData(ActivityTabInfo activityTabInfo) {
        // 更新当前的Tab数据
        this.mTabInfo = activityTabInfo;
        // The first tick runs synchronously, so the countdown text is current before updateUI;
        // later ticks reschedule themselves.
        timer.run();
    }

    // 无论是什么时候，直接根据数据，将UI更新成最新的
    @Override
    public void updateUI() {
        // 如果没有选过，默认选第一页
        if (selectedIndex == 0) {
            // selectedIndex 0 is both the default and an explicit daily choice.
            setDailySelect();
        } else {
            setWeekSelect();
        }
        ViewGroup.LayoutParams dailyBtLayoutParams = dailyBt.getLayoutParams();
        dailyBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        // Each tab title is refit from the base size 24 on every update, just as handleTV resets
        // its size first.
        TvUtil.autoFitText(dailyBt, mTabInfo.activityTitle, dailyBtLayoutParams.width, dailyBtLayoutParams.height);
        ViewGroup.LayoutParams weekBtLayoutParams = weekBt.getLayoutParams();
        weekBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        TvUtil.autoFitText(weekBt, mTabInfo.activitySubTitle, weekBtLayoutParams.width, weekBtLayoutParams.height);
        // The box column is rebuilt from the latest data each time.
        updateBoxView(mTabInfo.activityTasks);
        if (TextUtils.isEmpty(mTabInfo.activityDetail)) {
            tipIv.setVisibility(View.GONE);
        } else {
            tipIv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The three visibility queries return fixed values: 0 for both positions and null for the
     * index set.
     */
    @Override
    public int findFirstVisibleItemPosition() {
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
     * Ticks while the view is attached and handleTimeAndCount reports time left, rescheduling
     * itself 1000 ms later through ThreadUtil.runOnUI; once detached or at zero it stops
     * rescheduling.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                if (handleTimeAndCount()) {
                    ThreadUtil.runOnUI(this, 1000);
                }
            }
        }
    };

    private StringBuilder timeAndCount;
    /**
     * timeTip is read once, when the object is built, using KGTools.getActivity().
     */
    private String timeTip = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_event_ends");

    /**
     * Rebuilds the countdown text in place and returns whether another tick is needed; with no
     * mTabInfo it returns false and the timer stops.
     */
    private boolean handleTimeAndCount() {
        if (null != mTabInfo) {
            timeAndCount.setLength(0);
            timeAndCount.append(timeTip).append(":");
            long now = KGGiftStore.get().getConfig().syncServerTime();
            // The millisecond difference is divided by 1000 into whole seconds; e.g. 90500 apart
            // gives 90.
            int diff = (int) ((mTabInfo.endTime - now) / 1000);
            // Util.conversion appends the remaining time after the "timeTip:" prefix in its own
            // format.
            Util.conversion(timeAndCount, diff, Integer.MAX_VALUE, true);
            // The hourglass follows whether the text is empty, and visibility is only changed when
            // it differs from the current state.
            if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == View.VISIBLE) {
                iv_hourglass.setVisibility(View.INVISIBLE);
            } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != View.VISIBLE) {
                iv_hourglass.setVisibility(View.VISIBLE);
            }
            handleTV();
            // A diff of zero or below ends the countdown after this last text update.
            if (diff > 0) {
                return true;
            }
        }
        return false;
    }
}
