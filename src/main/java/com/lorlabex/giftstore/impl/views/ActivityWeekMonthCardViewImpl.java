package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;

import java.util.List;

/**
 * Supply (week and month card) activity: its chains under the supply banner. Paid cards are bought
 * through the store; a free supply is claimed through receiveSupply, whose dialog shows the
 * package's received items.
 */
public class ActivityWeekMonthCardViewImpl extends ActivityChainListView {
    public ActivityWeekMonthCardViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    @Override
    public String getActivityType() {
        return "supply_package";
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return imgSource.supply_package_banner();
    }

    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        return tabInfo.giftPkgChainInfos;
    }
}
