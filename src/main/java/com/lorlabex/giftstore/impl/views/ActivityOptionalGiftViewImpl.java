/*
 * Adds a free gift box to the chain list view. initView builds the box and updateUI refreshes it,
 * and both calls run the parent's version first.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;

import java.util.List;

/**
 * Optional package activity: each chain's packages are the options, paged with the card's arrows
 * and bought through the store, and the tab's free group is a box to claim.
 */
public class ActivityOptionalGiftViewImpl extends ActivityChainListView {
    public ActivityOptionalGiftViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    public ActivityOptionalGiftViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index, float scale) {
        super(activityTabDatas, activityType, index, scale);
    }

    @Override
    public String getActivityType() {
        return "optional_package";
    }

    @Override
    protected void initView(int xOff) {
        super.initView(xOff);
        // All image keys come from the store's shared config. The box takes a background, a pair
        // of state images and a text background.
        BaseImgSource imgSource = KGGiftStore.get().getConfig().baseImgSrc;
        // The pair lists the received image before the receive image. Keep that order when
        // editing.
        addFreeGiftBox(imgSource.optional_package_free_box_receive_bg(),
                new String[]{imgSource.optional_package_free_box_received(), imgSource.optional_package_free_box_receive()},
                imgSource.optional_package_free_txt_receive_bg());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The box is refreshed on every updateUI, after the parent has refreshed the chains.
        updateFreeGiftBox();
    }

    @Override
    protected String bannerKey(BaseImgSource imgSource) {
        return imgSource.optional_package_big_background();
    }

    @Override
    protected List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo) {
        // Reads the same giftPkgChainInfos field as the first charge view, not a separate list.
        return tabInfo.giftPkgChainInfos;
    }
}
