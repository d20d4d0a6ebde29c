package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGPopView;

/**
 * Counts as an activity view, but all lifecycle and update methods do nothing, so it builds no
 * content.
 */
public class PopViewFirstChargeViewImpl extends KGPopView {

	public PopViewFirstChargeViewImpl(TabInfo tabInfo) {
		super(tabInfo);
	}


	@Override
	public boolean isActivityView() {
		return true;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	public void updateData() {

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

}
