/*
 * Builds and hosts one tab page for a store activity (growth fund, buy-N-send-M, first charge,
 * task cards and so on) inside a parent view, never as a separate window. The static create method
 * picks a concrete subclass from the tab's activityType string. The constructors store the tab
 * data and entry source, then call initView. Subclasses rebuild content through updateData and
 * updateUI and report visible item positions. The owner wires in click and max-position listeners,
 * and detaching resets every package chain of the held tab to its front state.
 */
package com.lorlabex.giftstore.views;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityDailyPackageViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityFirstChargeVIewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * 活动类页签视图基类
 */
public abstract class KGActivityView extends KGViewGroup {

    protected String actionFrom; // 入口
    protected boolean isPopup;
    protected OnItemClickListener mItemClickListener;
    protected OnActivityViewClickListener mOnActivityViewClickListener;
    protected OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    /**
     * Shared with the subclasses and changed by onDetached, which sets isFront on each of its
     * package chains, so the data object is not read-only.
     */
    protected ActivityTabInfo mTabInfo;
    /**
     * Stays 1 unless the four-argument constructor is used, so realSizeSelf and realSizeFSelf then
     * match the plain KGGiftStore sizes.
     */
    protected float scale = 1f;

    /**
     * Maps activityType to a concrete view. For example, "pay_progress" gives the cumulative
     * purchase view and "supply_package" gives the week and month card view. The switch is on a
     * String, so a null activityType throws a NullPointerException.
     */
    public static KGActivityView create(ActivityTabInfo tabInfo, String actionFrom, int whichTab) {
        switch (tabInfo.activityType) {
            case "growth_fund":
                return new ActivityGrowthFundViewImpl(tabInfo, actionFrom, whichTab);
            case "buy_n_send_m":
                return new ActivityBuyNSendMViewImpl(tabInfo, actionFrom, whichTab);
            case "single_buy_n_send_m":
                return new ActivitySingleBuyNSendMViewImpl(tabInfo, actionFrom, whichTab);
            case "first_charge":
                return new ActivityFirstChargeVIewImpl(tabInfo, actionFrom, whichTab);
            case "pay_progress":
                return new ActivityCumulativePurchaseViewImpl(tabInfo, actionFrom, whichTab);
            case "accumulated_spend_n":
                return new ActivityAccumulatedSpendNViewImpl(tabInfo, actionFrom, whichTab);
            case "task_card":
                return new ActivityTaskCardViewImpl(tabInfo, actionFrom, whichTab);
            case "optional_package":
                return new ActivityOptionalGiftViewImpl(tabInfo, actionFrom, whichTab);
            case "daily_package":
                return new ActivityDailyPackageViewImpl(tabInfo, actionFrom, whichTab);
            case "single_group_sales":
                return new ActivitySingleGiftPkgViewImpl(tabInfo, actionFrom, whichTab);
            case "supply_package":
                return new ActivityWeekMonthCardViewImpl(tabInfo, actionFrom, whichTab);
        }

        // Any type not listed, including an empty string, falls through to null, so every caller
        // must check the result before adding it to a layout.
        return null;
    }

    /**
     * initView runs inside this constructor, before the subclass's own field initializers and
     * constructor body, so overrides may only rely on fields set here (mTabInfo, actionFrom,
     * scale).
     */
    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int whichTab) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        initView(whichTab);
    }

    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int whichTab, float scale) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        // Assigned before initView so sizes worked out during initView already use the caller's
        // scale.
        this.scale = scale;
        initView(whichTab);
    }

    protected abstract void initView(int whichTab);

    public abstract void updateData(ActivityTabInfo tabInfo);

    public abstract void updateUI();
    public abstract String getActivityType();

    public String getBgImagePath(){
        return null;
    }

    @Override
    protected void onDetached() {
        ImgToUrl.clearCache();
        if (mTabInfo != null) {
            // Walks the chain list backwards, but every entry gets the same value, so the order
            // does not change the result.
            for (int i = mTabInfo.giftPkgChainInfos.size() - 1; i >= 0; i--) {
                mTabInfo.giftPkgChainInfos.get(i).isFront = true;
            }
        }
    }

    public String getTabWindowId() {
        // Returns an empty string rather than null when no tab data is held.
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnMaxItemPositionChangedListener(OnMaxItemPositionChangedListener onMaxItemPositionChangedListener){
        mMaxItemPositionChangedListener = onMaxItemPositionChangedListener;
    }

    public void setOnActivityViewClickListener(OnActivityViewClickListener onActivityViewClickListener){
        this.mOnActivityViewClickListener = onActivityViewClickListener;
    }

    /**
     * Has two abstract methods, so it cannot be written as a lambda, and implementers must provide
     * both overloads.
     */
    public interface OnActivityViewClickListener {
        void onClick(Object object, View view, int pos, int groupPos);

        /**
         * view 当前点击item所依赖的view
         * subView 当前view binding的内部view
         * pos 当前的position
         */
        void onClick(View view, View subView, int pos);
    }

    public interface OnMaxItemPositionChangedListener {
        void onMaxItemPositionChanged(int maxItemPosition);
    }

    /**
     * Multiplies KGGiftStore.realSize by this view's scale and truncates toward zero. For example,
     * a realSize of 25 at scale 0.9 gives 22.5, which becomes 22.
     */
    protected int realSizeSelf(float px) {
        return (int) (KGGiftStore.realSize(px) * scale);
    }

    /**
     * Starts from the float-based realSizeF but still casts the scaled value to int, so the
     * fraction is dropped here too.
     */
    protected int realSizeFSelf(float px) {
        return (int) (KGGiftStore.realSizeF(px) * scale);
    }

    /**
     * Subclasses report which item positions are on screen. The base class does not check how the
     * three results relate to each other.
     */
    public abstract int findFirstVisibleItemPosition();
    public abstract int findLastVisibleItemPosition();
    public abstract Set<Integer> findVisibleItemIndexSet();
}
