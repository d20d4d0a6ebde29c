/*
 * Shows a single-chain buy-N-send-M activity as a centred popup: the activity view in a container
 * of the same size, an error overlay laid over it, and a close button added on a later UI-thread
 * pass outside the container's top-right corner. updateData keeps the tab only while the config's
 * popup tab is the same activity with a first chain that holds packages, and closes the window
 * otherwise. Price taps buy a package from chain 0, with a 400 ms guard against repeated taps. On
 * detach, the visible range goes to BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

import kg.sdk.giftstore.R;

public class PopViewSingleBuyNSendMViewImpl extends KGPopView
	implements KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

	/**
	 * The activity's list; its clicks come back through onClick, and it is hidden while the error
	 * overlay shows.
	 */
	private ActivitySingleBuyNSendMViewImpl activityView;
	/**
	 * Error overlay, filled on the first loadErrorView call and sized to the container.
	 */
	private RelativeLayout rl_error;
	/**
	 * Container the same size as the activity view; the overlay and close button align to its id.
	 */
	private FrameLayout fl_activity_parent;

	public PopViewSingleBuyNSendMViewImpl(TabInfo tabInfo) {
		super(tabInfo);
	}

	@Override public boolean isActivityView() {
		return true;
	}

	@Override protected void initData() {

	}

	@Override protected void initView() {

		this.setClipChildren(false);


		activityView = new ActivitySingleBuyNSendMViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, 0.9f);
		activityView.setOnMaxItemPositionChangedListener(this);
		ViewGroup.LayoutParams actParams = activityView.getLayoutParams();


		fl_activity_parent = new FrameLayout(getContext());
		fl_activity_parent.setClipChildren(false);
		fl_activity_parent.setId(VTools.getId());
		// The container and the activity view share the size taken from the activity view's
		// params.
		LayoutParams params = new LayoutParams(actParams.width, actParams.height);
		params.addRule(CENTER_IN_PARENT);
		addView(fl_activity_parent, params);

		LayoutParams innerParams = new LayoutParams(params.width, params.height);
		fl_activity_parent.addView(activityView, innerParams);
		activityView.setOnActivityViewClickListener(this);

		rl_error = new RelativeLayout(getContext());
		rl_error.setVisibility(GONE);
		LayoutParams errorParams = new LayoutParams(params.width, params.height);
		errorParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
		errorParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
		this.addView(rl_error, errorParams);

		// The close button is added on a later pass of the UI thread's queue, after initView
		// returns, so it is added after the container and overlay and drawn above them.
		this.post(new Runnable() {
			@Override public void run() {
				layoutCloseView();
			}
		});

	}


	private void layoutCloseView() {
		int _42 = KGGiftStore.realSize(42);
		int _34 = KGGiftStore.realSize(34);

		ImageView close = new ImageView(getContext());
		close.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams closeParams = new LayoutParams(_42, _34);
		// A negative margin of its own width places the button just outside the container's right
		// edge, level with its top.
		closeParams.rightMargin = -_42;
		closeParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
		closeParams.addRule(ALIGN_RIGHT, fl_activity_parent.getId());
		this.addView(close, closeParams);

		GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(close);

		close.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				closeCurrentWindow();
			}
		});

	}

	@Override protected void onAttached() {
		super.onAttached();
		// Each attach shows the list and hides loading and the error overlay, without checking the
		// data.
		this.hideLoading();
		rl_error.setVisibility(GONE);
		activityView.setVisibility(VISIBLE);
	}

	@Override protected void onDetached() {
		super.onDetached();
		// 0 is passed as the furthest position seen; the visible range follows only when chains
		// exist.
		BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, 0, actionFrom);

		if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
			int firstIndex = activityView.findFirstVisibleItemPosition();
			int lastIndex = activityView.findLastVisibleItemPosition();
			BiUtil.get().currentShowGiftPkgChain(mTabInfo, firstIndex, lastIndex, actionFrom);
		}
	}

	@Override
	public void updateData() {
		ActivityTabInfo info1 = (ActivityTabInfo) mTabInfo;
		TabInfo info2 = KGGiftStore.get().getConfig().findPopupTabInfo();
		if (null != info2 && info2.windowType == 2) {// 特惠活动
			// Besides a non-empty chain list, chain 0 needs a package, since price taps read
			// packages from chain 0. On a match, the new tab replaces mTabInfo and refills the
			// list; on any other result, the window closes.
			if (!info2.giftPkgChainInfos.isEmpty() && !info2.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()) {
				String id1 = info1.activityId;
				String id2 = ((ActivityTabInfo) info2).activityId;
				if (id1.equals(id2) && info1.activityType.equals(((ActivityTabInfo) info2).activityType)) {
					mTabInfo = info2;
					activityView.updateData((ActivityTabInfo) mTabInfo);
					return;
				}
			}
		}

		closeCurrentWindow();
	}

	@Override
	public void updateUI() {
		// Unlike updateData, this shows and redraws the list without comparing it against the
		// config.
		this.hideLoading();
		rl_error.setVisibility(GONE);
		activityView.setVisibility(VISIBLE);
		activityView.updateUI();
	}

	@Override public void loadErrorView() {
		// Overlay views are built on the first call only; later calls only swap visibility.
		if (rl_error.getChildCount() == 0) {
			LayoutParams rlParams = (LayoutParams) fl_activity_parent.getLayoutParams();
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams bgParams = new LayoutParams(rlParams.width, rlParams.height);
			bgParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
			bgParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
			rl_error.addView(imageView, bgParams);

			// Loads the config background, keyed by its own key, with the bundled window
			// background as placeholder and fallback.
			GiftImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
				.setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
				.skipMemoryCache()
				.size(bgParams.width, bgParams.height)
				.placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
				.error("android_asset://kg-gift-store/sdk__window_bg.png")
				.into(imageView);


			Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/CALISTB.TTF");

			TextView tv_focked = new TextView(getContext());
			tv_focked.setId(VTools.getId());
			tv_focked.setIncludeFontPadding(false);
			tv_focked.setTextColor(Color.rgb(212, 42, 42));
			tv_focked.setTextSize(KGGiftStore.realSize(11));
			tv_focked.setSingleLine();
			tv_focked.setGravity(Gravity.CENTER);
			tv_focked.setTypeface(typeface);


			// The message is centred; the wifi icon sits above it and retry below it, placed by
			// its id.
			LayoutParams paramsFocked = new LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
			paramsFocked.addRule(CENTER_IN_PARENT);
			rl_error.addView(tv_focked, paramsFocked);

			TvUtil.autoFitText(tv_focked,
				UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
				paramsFocked.width, paramsFocked.height);

			ImageView imgWifiError = new ImageView(getContext());
			imgWifiError.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams wifiParams = new LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
			wifiParams.addRule(CENTER_HORIZONTAL);
			wifiParams.addRule(ABOVE, tv_focked.getId());
			rl_error.addView(imgWifiError, wifiParams);

			GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
				.skipMemoryCache()
				.asDrawable().into(imgWifiError);


			TextView retry = new TextView(getContext());
			retry.setSingleLine();
			retry.setIncludeFontPadding(false);
			retry.setTextColor(Color.rgb(244, 236, 213));
			retry.setTextSize(KGGiftStore.realSize(10));
			retry.setGravity(Gravity.CENTER);
			retry.setTypeface(typeface);
			int padding = KGGiftStore.realSize(10);
			retry.setPadding(padding, padding, padding, padding);
			LayoutParams paramsRetry = new LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
			paramsRetry.addRule(CENTER_HORIZONTAL);
			paramsRetry.addRule(BELOW, tv_focked.getId());
			paramsRetry.topMargin = KGGiftStore.realSize(50);
			rl_error.addView(retry, paramsRetry);

			TvUtil.autoFitText(retry, UIUtil.getString(getContext(), R.string.kg_gift_store__retry),
				paramsRetry.width, paramsRetry.height);

			GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
				.skipMemoryCache()
				.asDrawable().into(retry);

			retry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows loading and asks the store to initialise again; updateUI or onAttached
					// hides the overlay.
					showLoading();
					KGGiftStore.get().requestInit(false, "retry");
				}
			});
		}

		// The overlay replaces the list, whether it was built now or before.
		hideLoading();
		rl_error.setVisibility(VISIBLE);
		activityView.setVisibility(GONE);

	}

	@Override public void notifyUIDataChanged() {
		// Pushes the current tab back into the list before redrawing, so the list redraws from
		// mTabInfo as it stands.
		activityView.updateData((ActivityTabInfo) mTabInfo);
		activityView.updateUI();
	}

	@Override public void onMaxItemPositionChanged(int maxItemPosition) {

	}

	/**
	 * Uptime of the last accepted click, read from SystemClock.elapsedRealtime.
	 */
	private long lastClickTime;

	@Override
	public void onClick(View parent, View view, int position) {
		// ignore clicks that follow the previous one within 400 ms
		long now = SystemClock.elapsedRealtime();
		// Example: after an accepted click at 10,000 ms, a click at 10,300 is dropped (300 < 400)
		// and leaves lastClickTime alone, so a click at 10,450 passes (450 ≥ 400).
		if (now - lastClickTime < 400) return;
		// The time is stored before the view check, so any accepted tap, on the price or not,
		// blocks a purchase for the next 400 ms.
		lastClickTime = now;

		ActivityTabInfo activityTabInfo = (ActivityTabInfo) mTabInfo;
		// Only chain 0 is used; position picks the package within it.
		GiftPkgChainInfo chainInfo = activityTabInfo.giftPkgChainInfos.get(0);

		// The parent is the ActivitySingleBuyNSendMViewImpl, and only its price area buys.
		// Example: position 2 buys package 2 of chain 0, sent as chainIndex 0 and giftPkgIndex 2.
		if (view == ((ActivitySingleBuyNSendMViewImpl) parent).rl_price_parent) {
			GiftPkgInfo info = chainInfo.giftPkgInfos.get(position);
			PayParams payParams = new PayParams();
			payParams.windowInfo(activityTabInfo)
				.chainInfo(chainInfo)
				.chainIndex(0)
				.giftPkgInfo(info)
				.giftPkgIndex(position)
				.actionFrom(actionFrom);
			startBuy(payParams);
		}

	}

	@Override
	public void onClick(Object adapter, View view, int position, int chainPosition) {

	}
}
