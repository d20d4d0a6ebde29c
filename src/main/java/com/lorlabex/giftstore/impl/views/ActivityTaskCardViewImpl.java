package com.lorlabex.giftstore.impl.views;

import android.view.View;
import android.widget.TextView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.List;

/**
 * Task card activity: the card's own package is bought from the banner, and each task is a card
 * whose package is claimed (or bought) with its activity task id. The store shows the tab's big
 * background behind it. Taps reach the store as (this, view, position, package index), position -1
 * for the card itself.
 */
public class ActivityTaskCardViewImpl extends ActivityChainListView {
    public TextView tv_buy;

    public ActivityTaskCardViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    @Override
    public String getActivityType() {
        return "task_card";
    }

    @Override
    protected void initView(int activity) {
        super.initView(activity);
        tv_buy = addBannerPriceButton();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateBannerPriceButton(tv_buy, true);
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return mTabInfo.task_bg();
    }

    /**
     * Each task as a chain, shown at its first package as the store buys it.
     */
    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        List<GiftPkgChainInfo> chains = tabInfo.getTaskChainInfo();
        for (GiftPkgChainInfo chain : chains) {
            chain.curGiftPkgIndex = 0;
        }
        return chains;
    }

    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {
        onOtherChainClick(holder, itemView, position);
    }
}
