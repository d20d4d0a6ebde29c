package com.lorlabex.giftstore.impl.views;

import android.view.View;
import android.widget.TextView;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.List;

/**
 * Growth fund activity: the fund's own package is bought from the banner until the fund is
 * bought, and each tier of the fund is a card whose package is claimed through receiveGrowthFund.
 * Taps reach the store as (this, view, position, package index), position -1 for the fund itself.
 */
public class ActivityGrowthFundViewImpl extends ActivityChainListView {
    public TextView tv_buy;

    public ActivityGrowthFundViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    @Override
    public String getActivityType() {
        return "growth_fund";
    }

    @Override
    protected void initView(int activity) {
        super.initView(activity);
        tv_buy = addBannerPriceButton();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateBannerPriceButton(tv_buy, !mTabInfo.isBuyFund);
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return imgSource.growth_fund_banner();
    }

    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        return tabInfo.growthFundPkgChainInfos;
    }

    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {
        onOtherChainClick(holder, itemView, position);
    }
}
