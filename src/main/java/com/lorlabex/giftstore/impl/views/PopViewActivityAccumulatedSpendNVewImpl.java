/*
 * A popup window that shows an accumulated-spend activity view in a centered frame, with an error
 * panel built on first need and a close button added after initView. updateData reads the popup
 * tab from the store config again. It swaps in the fresh data when the activity id and type still
 * match, and otherwise closes the window. updateUI and loadErrorView switch between the content
 * and the error panel. Clicks coming from the inner view are throttled and turned into PayParams
 * for startBuy, or into a jump to the pay page. On detach it reports the range of visible items.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public class PopViewActivityAccumulatedSpendNVewImpl extends KGPopView implements KGActivityView.OnActivityViewClickListener, KGActivityView.OnMaxItemPositionChangedListener {

    /**
     * Shared by both onClick overloads, so an accepted click in either one blocks both for 400 ms.
     * It starts at 0, so the first click passes.
     */
    private long lastClickTime;
    private FrameLayout fl_activity_parent;
    private ActivityAccumulatedSpendNViewImpl activityView;
    private RelativeLayout rl_error;

    public PopViewActivityAccumulatedSpendNVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Turned off here and on the frame so the close button, which hangs past the frame's right
        // edge, is not cut off.
        this.setClipChildren(false);

        // Built first because its own layout params decide the size of both the frame and the
        // error panel.
        activityView = new ActivityAccumulatedSpendNViewImpl((ActivityTabInfo) this.mTabInfo, this.actionFrom, KGGiftStore.realSize(60f), 0.9f);
        activityView.setOnMaxItemPositionChangedListener(this);
        final ViewGroup.LayoutParams activityLP = activityView.getLayoutParams();

        fl_activity_parent = new FrameLayout(getContext());
        // The id is needed because the error panel and the close button align to this frame with
        // RelativeLayout rules.
        fl_activity_parent.setId(VTools.getId());
        fl_activity_parent.setClipChildren(false);
        LayoutParams l0 = new LayoutParams(activityLP.width, activityLP.height);
        l0.addRule(CENTER_IN_PARENT);
        this.addView(fl_activity_parent, l0);

        LayoutParams flp = new LayoutParams(l0.width, l0.height);
        fl_activity_parent.addView(activityView, flp);
        activityView.setOnActivityViewClickListener(this);

        // Starts hidden and empty. loadErrorView fills it on first use, and it is sized and
        // aligned top-left to the frame so it covers the content exactly.
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        LayoutParams l1 = new LayoutParams(l0.width, l0.height);
        l1.addRule(ALIGN_TOP, fl_activity_parent.getId());
        l1.addRule(ALIGN_LEFT, fl_activity_parent.getId());
        this.addView(rl_error, l1);

        // Posted to the UI message queue, so the close button is added after initView returns
        // instead of during it.
        this.post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });
    }

    private void layoutCloseView() {
        final int imgW = KGGiftStore.realSize(42f);
        final int imgH = KGGiftStore.realSize(34f);
        ImageView iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        final LayoutParams clp = new LayoutParams(imgW, imgH);
        clp.topMargin = 0;
        // A negative right margin equal to the button width, with ALIGN_RIGHT, places the whole
        // button just outside the frame's right edge. For example, a width of realSize(42f) shifts
        // it by that same amount.
        clp.rightMargin = -imgW;
        clp.addRule(ALIGN_TOP, fl_activity_parent.getId());
        clp.addRule(ALIGN_RIGHT, fl_activity_parent.getId());
        this.addView(iv_close, clp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void updateData() {
        // Holds the tab as it was before this refresh, so the new data can be compared with it.
        ActivityTabInfo mActivityTabInfo = (ActivityTabInfo) this.mTabInfo;

        TabInfo findTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // The cast to ActivityTabInfo only runs after the windowType == 2 check passes, because &&
        // stops at the first false. A matching tab must also have at least one activity task.
        if (findTabInfo != null && findTabInfo.windowType == 2 && !((ActivityTabInfo) findTabInfo).activityTasks.isEmpty()) {
            ActivityTabInfo mActivityTabValue = (ActivityTabInfo) findTabInfo;

            final boolean isOld_ID_Equal = mActivityTabInfo.activityId.equals(mActivityTabValue.activityId);
            final boolean isOld_Type_Equal = mActivityTabInfo.activityType.equals(mActivityTabValue.activityType);
            // 属于同一个活动了，旧数据 -> 可以更新新数据的
            if (isOld_ID_Equal && isOld_Type_Equal) {
                this.mTabInfo = findTabInfo;
                activityView.updateData(mActivityTabValue);
            } else {
                closeCurrentWindow();
            }
        } else {
            closeCurrentWindow();
        }
    }

    @Override
    public void updateUI() {
        hideLoading();
        rl_error.setVisibility(View.GONE);
        activityView.setVisibility(View.VISIBLE);
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The panel's children are built only once. Later calls skip this block and only toggle
        // visibility at the end.
        if (rl_error.getChildCount() == 0) {
            LayoutParams fpv0LP = (LayoutParams) fl_activity_parent.getLayoutParams();

            final ImageView iv_bg = new ImageView(getContext());
            iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background takes the frame's size, so the error panel looks the same size as the
            // activity content it replaces.
            LayoutParams il0 = new LayoutParams(fpv0LP.width, fpv0LP.height);
            il0.addRule(ALIGN_TOP, fl_activity_parent.getId());
            il0.addRule(ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(iv_bg, il0);
            GiftImgLoader.load(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache()
                    .size(il0.width, il0.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(iv_bg);

            // One typeface loaded from assets is shared by the title and the retry button.
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView tv_title = new TextView(getContext());
            // The title needs an id because the wifi icon is placed ABOVE it and the retry button
            // BELOW it.
            tv_title.setId(VTools.getId());
            tv_title.setIncludeFontPadding(false);
            tv_title.setTextColor(Color.rgb(212, 42, 42));
            tv_title.setTextSize(KGGiftStore.realSize(11f));
            tv_title.setSingleLine();
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTypeface(typeface);
            LayoutParams l0 = new LayoutParams(KGGiftStore.realSize(480f), KGGiftStore.realSize(60f));
            l0.addRule(CENTER_IN_PARENT);
            rl_error.addView(tv_title, l0);
            // Shrinks the text to fit the title's box of realSize(480f) by realSize(60f).
            TvUtil.autoFitText(tv_title, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), l0.width, l0.height);

            ImageView iv_wifi = new ImageView(getContext());
            iv_wifi.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams l1 = new LayoutParams(KGGiftStore.realSize(101f), KGGiftStore.realSize(84f));
            l1.addRule(CENTER_HORIZONTAL);
            l1.addRule(ABOVE, tv_title.getId());
            rl_error.addView(iv_wifi, l1);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(iv_wifi);


            TextView tv_retry = new TextView(getContext());
            tv_retry.setSingleLine();
            tv_retry.setIncludeFontPadding(false);
            tv_retry.setTextColor(Color.rgb(244, 236, 213));
            tv_retry.setTextSize(KGGiftStore.realSize(10f));
            tv_retry.setGravity(Gravity.CENTER);
            tv_retry.setTypeface(typeface);
            final int padding = KGGiftStore.realSize(10f);
            tv_retry.setPadding(padding, padding, padding, padding);
            LayoutParams l2 = new LayoutParams(KGGiftStore.realSize(176f), KGGiftStore.realSize(54f));
            l2.addRule(CENTER_HORIZONTAL);
            l2.addRule(BELOW, tv_title.getId());
            l2.topMargin = KGGiftStore.realSize(50f);
            rl_error.addView(tv_retry, l2);
            TvUtil.autoFitText(tv_retry, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), l2.width, l2.height);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(tv_retry);
            // Retry shows the loading indicator and starts a new init request. updateUI and
            // loadErrorView both hide that indicator again.
            tv_retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        // Runs on every call, whether or not the panel was just built.
        hideLoading();
        rl_error.setVisibility(View.VISIBLE);
        activityView.setVisibility(View.GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // updateData may close the window, but updateUI still runs afterwards.
        updateData();
        updateUI();
    }

    @Override
    public void onClick(View sourceView, View clickedView, int position) {
        // elapsedRealtime does not jump when the wall clock changes. For example, clicks at 1000
        // and 1300 ms accept only the first, since 300 < 400, while a click at 1450 ms passes.
        final long curTime = SystemClock.elapsedRealtime();
        if (curTime - lastClickTime >= 400) {
            // The timestamp is updated before the clicked view is checked, so even a click that is
            // ignored below still starts the 400 ms block.
            lastClickTime = curTime;
            ActivityTabInfo mActivityTabInfo = (ActivityTabInfo) this.mTabInfo;
            ActivityAccumulatedSpendNViewImpl mActivityAccumulatedSpendNViewImpl = (ActivityAccumulatedSpendNViewImpl) sourceView;
            // Only the free gift box is handled here, and position is not used.
            if (clickedView == mActivityAccumulatedSpendNViewImpl.freeGiftBoxView) {
                FreeGroupData freeGroupData = mActivityTabInfo.freeGroupData;
                if (freeGroupData == null) {
                    KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                    return;
                }
                // Uses the first gift package, so the group's package list must not be empty.
                GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
                /* 模拟构建链式商品信息 */
                GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
                chainInfo.groupId = freeGroupData.getGroupId();
                chainInfo.name = freeGroupData.getName();
                chainInfo.desc = freeGroupData.getDesc();
                chainInfo.giftPkgInfos = new ArrayList<>();
                chainInfo.giftPkgInfos.add(giftPkgInfo);
                PayParams mPayParams = new PayParams();
                mPayParams.windowInfo(mActivityTabInfo)
                        .chainInfo(chainInfo)
                        .chainIndex(0)
                        .giftPkgInfo(giftPkgInfo)
                        .giftPkgIndex(0)
                        .actionFrom(this.actionFrom);
                super.startBuy(mPayParams);
            }
        }
    }

    @Override
    public void onClick(Object sourceView, View clickedView, int position, int clickType) {
        // This overload is used for clicks on task items, where clickType tells the two buy-button
        // actions apart.
        ActivityAccumulatedSpendNViewImpl activityView = (ActivityAccumulatedSpendNViewImpl) sourceView;
        final long curTime = SystemClock.elapsedRealtime();
        if (curTime - lastClickTime >= 400) {
            lastClickTime = curTime;
            ActivityTabInfo mActivityTabInfo = (ActivityTabInfo) this.mTabInfo;
            List<ActivityTask> activityTasks = mActivityTabInfo.activityTasks;
            // A null task list ends the click without any action, and the throttle timestamp has
            // already been updated.
            if (activityTasks == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            // Tapping the prop icon, or the buy button with clickType 1, buys the task at
            // position. The buy button with clickType 0 goes to the pay page instead.
            if (activityView.mPropIconView == clickedView || (activityView.tv_buy == clickedView && clickType == 1)) {
                // position indexes activityTasks and is passed as both chainIndex and
                // activityTaskIndex. For example, tapping the third task sends index 2 for both,
                // along with the whole task list.
                ActivityTask activityTask = activityTasks.get(position);
                GiftPkgChainInfo mGiftPkgChainInfo = activityTask.toGiftPkgChainInfo();
                PayParams mPayParams = new PayParams();
                mPayParams.windowInfo(mActivityTabInfo)
                        .chainInfo(mGiftPkgChainInfo)
                        .chainIndex(position)
                        .giftPkgInfo(mGiftPkgChainInfo.giftPkgInfos.get(0))
                        .giftPkgIndex(0)
                        .activityTaskIndex(position)
                        .activityTask(activityTasks)
                        .actionFrom(this.actionFrom);
                super.startBuy(mPayParams);
            } else if (activityView.tv_buy == clickedView && clickType == 0) {
                // The event is recorded while the tab data is still current. Then the window
                // closes before the pay page opens.
                BiUtil.get().gotoToPay(mActivityTabInfo, this.actionFrom);
                this.closeCurrentWindow();
                new KGHelper().gotoPay();
            }
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {
    }

    /**
     * Each attach resets the view to the content state, so an error panel left from an earlier
     * show does not come back when the window reopens.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Nothing is reported when there is no tab or it has no gift package chains.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }
        // The first and last visible positions are read at detach, so the report covers what was
        // on screen when the window closed.
        int first = activityView.findFirstVisibleItemPosition();
        int last = activityView.findLastVisibleItemPosition();
        BiUtil.get().currentShowGiftPkgChain(mTabInfo, first, last, this.actionFrom);
    }

}
