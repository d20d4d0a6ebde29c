/*
 * Shows one activity as a popup: an ActivitySingleGiftPkgViewImpl centred in a wrapper frame, an
 * error overlay over the same area, and a close button hanging off the frame's top-right corner.
 * The content and the error overlay are opposite states: onAttached, updateUI and loadErrorView
 * each show one and hide the other. updateData re-reads the popup tab from the store config and
 * either rebinds the activity view or closes the window when the activity changed. Clicks on a
 * package's price area, at most one per 400 ms, become a PayParams purchase for the first chain.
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

public class PopViewSingleGiftPkgActivityImpl extends KGPopView implements KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

    /**
     * Created once in initView and rebound in place by updateData and notifyUIDataChanged; it is
     * also the view that onClick casts senderView to.
     */
    private ActivitySingleGiftPkgViewImpl activityView;

    /**
     * Wrapper sized from the activity view's own layout params; its generated id is the anchor for
     * the error overlay and the close button.
     */
    private FrameLayout fl_activity_parent;
    /**
     * Starts GONE with no children; loadErrorView fills it the first time it is needed.
     */
    private RelativeLayout rl_error;

    public PopViewSingleGiftPkgActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        // Lets children draw past this view's bounds instead of being cut off.
        setClipChildren(false);

        activityView = new ActivitySingleGiftPkgViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, 0.9f);
        activityView.setOnMaxItemPositionChangedListener(this);

        // This relies on the ActivitySingleGiftPkgViewImpl constructor having set layout params;
        // their width and height size the frame, the inner view and the error overlay.
        ViewGroup.LayoutParams lp = activityView.getLayoutParams();
        fl_activity_parent = new FrameLayout(getContext());
        fl_activity_parent.setClipChildren(false);
        fl_activity_parent.setId(VTools.getId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp.width, lp.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(fl_activity_parent, layoutParams);
        {
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            fl_activity_parent.addView(activityView, layoutParams1);

            activityView.setOnActivityViewClickListener(this);
        }

        // The overlay gets the frame's size and is aligned to its top-left corner, so it covers
        // exactly the area of the activity view.
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, layoutParams2);

        // The close button is added on a later main-thread pass instead of directly during
        // initView.
        post(new Runnable() {

            @Override
            public void run() {
                layoutCloseView();
            }
        });

    }

    private void layoutCloseView() {
        int w = KGGiftStore.realSize(42);
        int h = KGGiftStore.realSize(34);

        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        // With ALIGN_RIGHT, the button's right edge would meet the frame's right edge; a right
        // margin of -w moves it w pixels further right, so the button sits just outside the frame,
        // level with its top.
        layoutParams.rightMargin = -w;
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());
        addView(close, layoutParams);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(close);

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onAttached() {
        // Each attach returns to the content state and drops any error or loading shown before.
        super.onAttached();

        hideLoading();
        rl_error.setVisibility(View.GONE);
        activityView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDetached() {
        super.onDetached();

        // This report is sent before the empty check, so it happens even when no chains are left.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, 0, actionFrom);

        if(mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty()) {
            return;
        }

        // The first and last visible item positions bound the packages reported as currently
        // shown.
        int first = activityView.findFirstVisibleItemPosition();
        int last = activityView.findLastVisibleItemPosition();

        BiUtil.get().currentShowGiftPkgChain(mTabInfo, first, last, actionFrom);
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void updateData() {
        ActivityTabInfo old = (ActivityTabInfo) mTabInfo;
        TabInfo ti = KGGiftStore.get().getConfig().findPopupTabInfo();
        // only keep the window when the popup still shows the same activity
        if(ti == null || ti.windowType != 2 || ti.giftPkgChainInfos.isEmpty()
                || ti.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty() || !old.activityId.equals(((ActivityTabInfo)ti).activityId)
                || !old.activityType.equals(((ActivityTabInfo)ti).activityType)) {
            closeCurrentWindow();
            return;
        }

        // mTabInfo is replaced before rebinding, so later clicks and onDetached read the new
        // packages.
        mTabInfo = ti;
        activityView.updateData((ActivityTabInfo) ti);
    }

    @Override
    public void updateUI() {
        hideLoading();
        rl_error.setVisibility(View.GONE);
        activityView.setVisibility(View.VISIBLE);

        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The error children are built only on the first call; later calls skip to the visibility
        // switch at the end.
        if(0 == rl_error.getChildCount()) {
            // This cast holds because initView added the frame with RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            layoutParams2.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(iv, layoutParams2);

            // The configured window background is fetched by key, with the bundled asset as both
            // placeholder and fallback.
            GiftImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                    .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache().size(layoutParams2.width, layoutParams2.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(iv);

            // The font is read from the app assets and shared by the message and the retry button.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
            TextView fontView = new TextView(getContext());
            fontView.setId(VTools.getId());
            fontView.setIncludeFontPadding(false);
            fontView.setTextColor(Color.rgb(212, 42, 42));
            fontView.setTextSize(KGGiftStore.realSize(11));
            fontView.setSingleLine();
            fontView.setGravity(Gravity.CENTER);
            fontView.setTypeface(typeface);
            // The message box is centred in the overlay; the hint icon above it and the button
            // below it are placed relative to its id.
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(fontView, layoutParams3);

            // autoFitText fits the message into the fixed 480x60 scaled box.
            TvUtil.autoFitText(fontView, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), layoutParams3.width, layoutParams3.height);

            ImageView hint = new ImageView(getContext());
            hint.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams4.addRule(RelativeLayout.ABOVE, fontView.getId());
            rl_error.addView(hint, layoutParams4);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(hint);

            TextView btnView = new TextView(getContext());
            btnView.setSingleLine();
            btnView.setIncludeFontPadding(false);
            btnView.setTextColor(Color.rgb(244, 236, 213));
            btnView.setTextSize(KGGiftStore.realSize(10));
            btnView.setGravity(Gravity.CENTER);
            btnView.setTypeface(typeface);
            int padding = KGGiftStore.realSize(10);
            btnView.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams5.addRule(RelativeLayout.BELOW, fontView.getId());
            // The button sits 50 scaled pixels below the message.
            layoutParams5.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(btnView, layoutParams5);
            TvUtil.autoFitText(btnView, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), layoutParams5.width, layoutParams5.height);

            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(btnView);

            btnView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry shows the loading state and calls requestInit(false, "retry"); the
                    // overlay stays as it is.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // Whether the children were just built or already existed, the overlay replaces the
        // content here.
        hideLoading();
        rl_error.setVisibility(View.VISIBLE);
        activityView.setVisibility(View.GONE);

    }

    @Override
    public void notifyUIDataChanged() {
        // Rebinds the current mTabInfo without reading the config again, unlike updateData.
        activityView.updateData((ActivityTabInfo) mTabInfo);
        activityView.updateUI();
    }

    @Override
    public void onMaxItemPositionChanged(int position) {
    }

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; starting at 0 lets the
     * first click pass.
     */
    private long lastClickTime;

    @Override
    public void onClick(View senderView, View childView, int position) {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the debounce.
        long now = SystemClock.elapsedRealtime();

        // Rejected clicks do not move lastClickTime, so the window is measured from the last
        // accepted click. For example, clicks at 1000, 1300 and 1450 ms: 1300 is dropped (300 <
        // 400) and 1450 is accepted (450 >= 400).
        if(now - lastClickTime >= 400) {
            lastClickTime = now;

        } else {
            return;
        }

        ActivityTabInfo old = (ActivityTabInfo) mTabInfo;
        // Only chain 0 is bought from, which matches chainIndex(0) below.
        GiftPkgChainInfo chainInfo = old.giftPkgChainInfos.get(0);

        // Only a click on the sender's price area starts a purchase; this cast assumes the sender
        // is the ActivitySingleGiftPkgViewImpl.
        if(childView == ((ActivitySingleGiftPkgViewImpl)senderView).rl_price_parent) {
            // The click position indexes the packages of chain 0.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(position);
            PayParams payParams = new PayParams();
            payParams.windowInfo(old).chainInfo(chainInfo).chainIndex(0).giftPkgInfo(giftPkgInfo).giftPkgIndex(position).actionFrom(actionFrom);
            startBuy(payParams);
        }

    }

    @Override
    public void onClick(Object senderObj, View childView, int position, int position2) {
    }

}
