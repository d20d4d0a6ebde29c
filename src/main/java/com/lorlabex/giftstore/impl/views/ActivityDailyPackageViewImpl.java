/*
 * Daily-package page built on ActivityChainListView. The base class draws the chain list, and this
 * subclass supplies the daily banner key and the tab's giftPkgChainInfos as the chains. It also
 * adds a free gift box once the base layout is built, and refreshes that box on every updateUI
 * call.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;

import java.util.List;

/**
 * Daily deals activity: its chains under the daily banner, bought through the store, and the
 * tab's free group as a box to claim.
 */
public class ActivityDailyPackageViewImpl extends ActivityChainListView {

    public ActivityDailyPackageViewImpl(ActivityTabInfo tabInfo, String actionFrom, int idx) {

        super(tabInfo, actionFrom, idx);
    }


    @Override
    public String getActivityType() {

        return "daily_package";
    }

    @Override
    protected void initView(int xOff) {
        // The base layout must exist before the box is added. The text-background key is passed
        // both first and last, with the open and closed box image keys in between.
        super.initView(xOff);
        BaseImgSource imgSource = KGGiftStore.get().getConfig().baseImgSrc;
        addFreeGiftBox(imgSource.daily_package_txt_bg(),
                new String[]{imgSource.daily_package_free_box_open(), imgSource.daily_package_free_box_close()},
                imgSource.daily_package_txt_bg());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The box is refreshed right after the base refresh of the chain list, on every updateUI
        // call.
        updateFreeGiftBox();
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return imgSource.daily_package_banner();
    }

    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        return tabInfo.giftPkgChainInfos;
    }
}
