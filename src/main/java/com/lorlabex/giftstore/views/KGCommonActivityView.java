/*
 * Base for activity tab pages built from any TabInfo, not just ActivityTabInfo, with the same
 * lifecycle as KGActivityView. The constructors store the tab and entry source and then call
 * initView. Subclasses refresh through updateData and updateUI, and detaching resets each package
 * chain's isFront flag. The listener types are the ones declared in KGActivityView, so the same
 * handlers serve both kinds of page.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.OptionalGiftTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.combination.ActivityOptionalGiftVeiwImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * 公共活动类页签视图基类
 */
public abstract class KGCommonActivityView extends KGViewGroup {

    protected String actionFrom; // 入口
    protected boolean isPopup;
    protected OnItemClickListener mItemClickListener;
    protected KGActivityView.OnActivityViewClickListener mOnActivityViewClickListener;
    protected KGActivityView.OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    protected TabInfo mTabInfo;
    protected float scale = 1f;

    /**
     * Chooses the subclass by the runtime type of the tab. Only an OptionalGiftTabInfo produces a
     * view. Any other type, or a null tabInfo (instanceof is false for null), returns null.
     */
    public static KGCommonActivityView create(TabInfo tabInfo, String actionFrom, int whichTab) {
        if (tabInfo instanceof OptionalGiftTabInfo) {
            return new ActivityOptionalGiftVeiwImpl((OptionalGiftTabInfo) tabInfo, actionFrom, whichTab);
        }
        return null;
    }

    /**
     * The abstract initView is called from here, so subclass fields with their own initializers
     * are still unset while it runs.
     */
    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int whichTab) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        initView(whichTab);
    }

    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int whichTab, float scale) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        // Set before initView so layout sizes created there use the caller's scale, not the
        // default of 1.
        this.scale = scale;
        initView(whichTab);
    }

    protected abstract void initView(int whichTab);

    public abstract void updateData(TabInfo tabInfo);

    public abstract void updateUI();

    public String getBgImagePath() {
        return null;
    }

    @Override
    protected void onDetached() {
        ImgToUrl.clearCache();
        // A null mTabInfo skips the reset. Otherwise every chain's isFront becomes true, ready for
        // the next time the page is shown.
        if (mTabInfo != null) {
            for (int i = mTabInfo.giftPkgChainInfos.size() - 1; i >= 0; i--) {
                mTabInfo.giftPkgChainInfos.get(i).isFront = true;
            }
        }
    }

    public String getTabWindowId() {
        // Returns an empty string when no tab is held.
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnMaxItemPositionChangedListener(KGActivityView.OnMaxItemPositionChangedListener onMaxItemPositionChangedListener) {
        mMaxItemPositionChangedListener = onMaxItemPositionChangedListener;
    }

    public void setOnActivityViewClickListener(KGActivityView.OnActivityViewClickListener onActivityViewClickListener) {
        this.mOnActivityViewClickListener = onActivityViewClickListener;
    }

    /**
     * Scales the KGGiftStore size by this page's scale and truncates. For example, 40 at scale
     * 0.75 gives exactly 30.
     */
    protected int realSizeSelf(float px) {
        return (int) (KGGiftStore.realSize(px) * scale);
    }

    protected int realSizeFSelf(float px) {
        return (int) (KGGiftStore.realSizeF(px) * scale);
    }

    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract Set<Integer> findVisibleItemIndexSet();
}
