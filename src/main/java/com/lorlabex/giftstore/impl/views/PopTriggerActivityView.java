package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.views.KGTriggerView;

import java.util.List;

/**
 * Trigger view with no popup content: every update and build hook is empty, so nothing is drawn or
 * refreshed beyond what KGTriggerView itself does.
 */
public class PopTriggerActivityView extends KGTriggerView {
    public PopTriggerActivityView(TriggerInfo info, boolean isRefreshText) {
        super(info, isRefreshText);
    }

    public PopTriggerActivityView(List<TriggerInfo> triggerInfos, boolean isRefreshText) {
        super(triggerInfos, isRefreshText);
    }

    @Override
    public void updateData(TriggerInfo data) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public void notifyUIDataChanged() {

    }
}
