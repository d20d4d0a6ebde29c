package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.Set;

/**
 * Every override here returns null, 0 or does nothing, so callers get a null activity type and a
 * null visible-index set and must handle both.
 */
public class ActivityGrowthFundViewImpl extends KGActivityView {
    public ActivityGrowthFundViewImpl(ActivityTabInfo activityTabDatas, String activityType, int index) {
        super(activityTabDatas, activityType, index);
    }

    @Override
    public String getActivityType() {
        return null;
    }

    @Override
    public void updateData(ActivityTabInfo activityTabInfo) {

    }

    @Override
    public void updateUI() {

    }

    @Override
    protected void initView(int activity) {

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
        return null;
    }
}
