package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;

/**
 * Popup of an optional package activity: as the first purchase popup, over the optional view.
 */
public class PopViewActivityOptionalGiftVewImpl extends PopViewFirstChargeViewImpl {
    public PopViewActivityOptionalGiftVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected ActivityChainListView createActivityView(ActivityTabInfo tabInfo) {
        return new ActivityOptionalGiftViewImpl(tabInfo, actionFrom, 0, 0.9f);
    }

    /**
     * Returns false even though it implements the activity view listeners.
     */
    @Override
    public boolean isActivityView() {
        return false;
    }
}
