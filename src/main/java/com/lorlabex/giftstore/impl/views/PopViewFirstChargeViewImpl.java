/*
 * Builds the activity view through createActivityView, which subclasses can override, centres it,
 * and registers this popup for both its item clicks and its price and free-box clicks. Data and
 * redraw calls pass straight to the activity view. Both purchase paths end in buy, which fills
 * PayParams with the tab, chain, indices and actionFrom and calls startBuy.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;

/**
 * Popup of a first purchase activity: the activity's view with a close button outside its
 * top-right corner. Its cards page in the view and buy here; a free group's box claims its
 * package.
 */
public class PopViewFirstChargeViewImpl extends KGPopView implements OnItemClickListener,
        KGActivityView.OnActivityViewClickListener {

	/**
	 * Protected so that subclasses using another view from createActivityView can reach it.
	 */
	protected ActivityChainListView activityView;

	public PopViewFirstChargeViewImpl(TabInfo tabInfo) {
		super(tabInfo);
	}

	/**
	 * Called once from initView with mTabInfo; override it to supply a different chain list view.
	 */
	protected ActivityChainListView createActivityView(ActivityTabInfo tabInfo) {
		return new ActivityFirstChargeVIewImpl(tabInfo, actionFrom, 0, 0.9f);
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
		setClipChildren(false);
		activityView = createActivityView((ActivityTabInfo) mTabInfo);
		// The id lets the close button align to this view.
		activityView.setId(VTools.getId());
		activityView.setOnItemClickListener(this);
		activityView.setOnActivityViewClickListener(this);
		ViewGroup.LayoutParams lp = activityView.getLayoutParams();
		// Reuses the width and height already set on the activity view's layout params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lp.width, lp.height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(activityView, params);

		int w = KGGiftStore.realSize(42);
		ImageView close = new ImageView(getContext());
		close.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(w, KGGiftStore.realSize(34));
		// Pushes the button one width past the activity view's right edge, so it hangs outside the
		// top-right corner.
		closeParams.rightMargin = -w;
		closeParams.addRule(RelativeLayout.ALIGN_TOP, activityView.getId());
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, activityView.getId());
		addView(close, closeParams);
		GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentWindow();
			}
		});
	}

	@Override
	public void updateData() {
		activityView.updateData((ActivityTabInfo) mTabInfo);
	}

	@Override
	public void updateUI() {
		activityView.updateUI();
	}

	@Override
	public void loadErrorView() {
	}

	@Override
	public void notifyUIDataChanged() {
		// Redraws without refreshing the data.
		updateUI();
	}

	@Override
	public void onItemClick(KGHolder holder, View itemView, int position) {
		// Other clicks go back to the activity view to handle.
		activityView.onOtherChainClick(holder, itemView, position);
	}

	/**
	 * A card's price: its chain's package at groupIndex.
	 */
	@Override
	public void onClick(Object view, View itemView, int position, int groupIndex) {
		GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
		// Example: position 1 with groupIndex 2 buys package 2 of chain 1, sent as chainIndex 1
		// and giftPkgIndex 2.
		buy(chainInfo, position, chainInfo.giftPkgInfos.get(groupIndex), groupIndex);
	}

	/**
	 * The free group's box: its first package, in a chain of its own.
	 */
	@Override
	public void onClick(View view, View itemView, int position) {
		// The chain is built here and takes the free group's id, name and description;
		// freeGroupData must be present and hold at least one package, or this throws. Both
		// indices are 0 because the chain holds only that package.
		GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
		chainInfo.groupId = mTabInfo.freeGroupData.getGroupId();
		chainInfo.name = mTabInfo.freeGroupData.getName();
		chainInfo.desc = mTabInfo.freeGroupData.getDesc();
		chainInfo.giftPkgInfos = new ArrayList<>();
		chainInfo.giftPkgInfos.add(mTabInfo.freeGroupData.giftPkgInfos.get(0));
		buy(chainInfo, 0, chainInfo.giftPkgInfos.get(0), 0);
	}

	/**
	 * Shared by both purchase paths; it packs the choice into PayParams and hands it to startBuy.
	 */
	private void buy(GiftPkgChainInfo chainInfo, int chainIndex, GiftPkgInfo giftPkgInfo, int giftPkgIndex) {
		PayParams payParams = new PayParams();
		payParams.windowInfo(mTabInfo)
				.chainInfo(chainInfo)
				.chainIndex(chainIndex)
				.giftPkgInfo(giftPkgInfo)
				.giftPkgIndex(giftPkgIndex)
				.actionFrom(actionFrom);
		startBuy(payParams);
	}

}
