/*
 * Base for tabs that sell packages for gold. The constructor stores the tab data and entry source
 * and then calls initView. Fresh data goes through updateData followed by updateView, and the view
 * redraws each time it is attached. The create factory always returns the single concrete
 * implementation.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.impl.views.KGGoldGiftViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

/**
 * 元宝购买类页签视图基类
 */
public abstract class KGGoldGiftView extends KGViewGroup {

    protected String actionFrom; // 入口
    protected OnItemClickListener mItemClickListener;
    protected GoldPkgTabInfo mTabInfo;
    protected int questionMarkRightOffset;

    protected abstract void initView();

    public abstract void updateData(GoldPkgTabInfo tabInfo);

    public abstract void updateView();

    /**
     * initView runs inside this constructor, before subclass field initializers, and unlike the
     * activity bases it receives no tab index.
     */
    public KGGoldGiftView(GoldPkgTabInfo tabInfo, String actionFrom, int whichTab) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        initView();
    }

    public static KGGoldGiftView create(GoldPkgTabInfo tabInfo, String actionFrom, int whichTab) {
        return new KGGoldGiftViewImpl(tabInfo, actionFrom, whichTab);
    }

    /**
     * Data is applied before the view is redrawn, so updateView always sees the new tab info.
     */
    public void updateDataAndView(GoldPkgTabInfo tabInfo) {
        updateData(tabInfo);
        updateView();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Redraws on every attach, so a page added again shows the current mTabInfo.
        updateView();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
