package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.Set;

/**
 * Activity view with no layout or data binding. It reports a null activity type and 0 for both
 * visible positions.
 */
public class ActivityDailyPackageViewImpl extends KGActivityView {

    public ActivityDailyPackageViewImpl(ActivityTabInfo tabInfo, String actionFrom, int idx) {

        super(tabInfo, actionFrom, idx);
    }


    @Override
    public String getActivityType() {

        return null;
    }

    @Override
    protected void initView(int xOff) {


    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {


    }

    @Override
    public void updateUI() {


    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // Returns null, not an empty set.
        return null;
    }
}
