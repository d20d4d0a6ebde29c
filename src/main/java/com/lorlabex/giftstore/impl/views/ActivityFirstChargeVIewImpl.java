/*
 * Supplies only the three hooks ActivityChainListView asks for, namely the type string, the banner
 * key and the chain list, while layout, refresh and tap handling all stay in the parent.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;

import java.util.List;

/**
 * First purchase activity: its package chains under the first-charge banner, bought through the
 * store like any chain of the tab.
 */
public class ActivityFirstChargeVIewImpl extends ActivityChainListView {
    public ActivityFirstChargeVIewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    /**
     * Same as the constructor above, but also passes a scale on to the parent.
     */
    public ActivityFirstChargeVIewImpl(ActivityTabInfo activityTabDatas, String activityType, int index, float scale) {
        super(activityTabDatas, activityType, index, scale);
    }

    @Override
    public String getActivityType() {
        return "first_charge";
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return imgSource.first_charge_big_background();
    }

    /**
     * Hands back the tab's general giftPkgChainInfos field as is, not a growth fund or task list.
     */
    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        return tabInfo.giftPkgChainInfos;
    }
}
