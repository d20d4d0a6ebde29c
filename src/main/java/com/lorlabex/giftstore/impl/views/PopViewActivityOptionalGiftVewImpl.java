package com.lorlabex.giftstore.impl.views;

import android.view.View;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;

/**
 * Popup for optional-gift activities; every hook here is empty, so showing it builds no content
 * and ignores data updates and clicks.
 */
public class PopViewActivityOptionalGiftVewImpl extends KGPopView implements
        KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {
    public PopViewActivityOptionalGiftVewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void updateData() {

    }

    /**
     * Returns false even though it implements the activity view listeners.
     */
    @Override
    public boolean isActivityView() {
        return false;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void loadErrorView() {

    }

    @Override
    public void notifyUIDataChanged() {

    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {

    }

    @Override
    public void onClick(View view, View itemView, int position) {

    }

    @Override
    public void onClick(Object object, View itemView, int indexType, int index) {

    }
}
