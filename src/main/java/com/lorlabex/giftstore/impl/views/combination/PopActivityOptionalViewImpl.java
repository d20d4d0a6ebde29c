/*
 * Shows a popup window for one tab that presents the tab's first gift-pack chain as a single large
 * card. The card is drawn by OptionalBigGiftPkgHolder and fed by OptionalRightGiftPkgAdapter.
 * Clicks on the card's parts are routed to one handler that flips the description, steps between
 * packs, starts a purchase, or opens OptionalSelectView to swap the shown pack. After the view
 * attaches, a self-reposting task syncs server time and rebinds the card once a second until the
 * view detaches. A load error swaps the card for an error overlay, built once, that holds a retry
 * button. A red-dot flag on the chain is cleared while this popup is open and restored on detach.
 */
package com.lorlabex.giftstore.impl.views.combination;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.ALIGN_RIGHT;
import static android.widget.RelativeLayout.ALIGN_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.OptionalGiftTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalBigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalRightGiftPkgAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

@SuppressLint("ViewConstructor")
public class PopActivityOptionalViewImpl extends KGPopView implements KGActivityView.OnMaxItemPositionChangedListener,
        KGActivityView.OnActivityViewClickListener {

    private OptionalRightGiftPkgAdapter optionalRightGiftPkgAdapter;
    /**
     * Binds and rebinds chain 0 into activityView; every UI refresh in this class goes through it.
     */
    private OptionalBigGiftPkgHolder optionalBigGiftPkgHolder;
    /**
     * Error overlay the same size as the card; it stays empty until loadErrorView first runs.
     */
    private RelativeLayout rl_error;
    private FrameLayout fl_activity_parent;
    private View activityView;
    /**
     * Set when this popup cleared the chain's dot, so onDetached can put it back.
     */
    private boolean isDot;
    private long lastClickTime;

    public PopActivityOptionalViewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        this.setClipChildren(false);
        int giftPkgRealWidth = KGGiftStore.realSize(846);

        activityView = new RelativeLayout(getContext());
        // The card is 846x544 units; only its width and height are copied to the frame below, so
        // the 10-unit left margin does not move the frame.
        RecyclerView.LayoutParams activityParams = new RecyclerView.LayoutParams(giftPkgRealWidth, KGGiftStore.realSize(544));
        activityParams.leftMargin = KGGiftStore.realSize(10);
        activityView.setLayoutParams(activityParams);
        optionalRightGiftPkgAdapter = new OptionalRightGiftPkgAdapter(0);
        optionalBigGiftPkgHolder = new OptionalBigGiftPkgHolder(activityView)
                .setAdapter(optionalRightGiftPkgAdapter);
        // Every item click is passed on with chain position 0, whatever the adapter position i is,
        // because only the first chain is shown.
        optionalRightGiftPkgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int i) {
                handleBigGiftPkgItemClickEvent((OptionalBigGiftPkgHolder) holder, view, 0);
            }
        });

        ViewGroup.LayoutParams layoutParams = activityView.getLayoutParams();
        fl_activity_parent = new FrameLayout(getContext());
        fl_activity_parent.setClipChildren(false);
        fl_activity_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        parentParams.addRule(CENTER_IN_PARENT);
        addView(fl_activity_parent, parentParams);

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(parentParams.width, parentParams.height);
        // The card is given RelativeLayout params of the same size, so it fills the centred frame
        // exactly.
        fl_activity_parent.addView(activityView, itemParams);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        // The error overlay is aligned top-left to the frame at the same size, so it covers
        // exactly the card's area when the two are swapped.
        RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(parentParams.width, parentParams.height);
        errorLayoutParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
        errorLayoutParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, errorLayoutParams);

        // The close button is added in a posted runnable, after the rest of the tree; being the
        // last child, it draws above the others.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });
    }

    private void layoutCloseView() {
        int buyGiftPopCloseBtnWidth = KGGiftStore.realSize(42);
        int buyGiftPopCloseBtnHeight = KGGiftStore.realSize(34);
        ImageView buyGiftPopCloseBtn = new ImageView(getContext());
        buyGiftPopCloseBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buyGiftPopCloseBtnWidth, buyGiftPopCloseBtnHeight);
        // A negative right margin equal to the button's width, combined with ALIGN_RIGHT, places
        // the whole 42-unit button just outside the frame's right edge, level with its top.
        closeParams.rightMargin = -buyGiftPopCloseBtnWidth;
        closeParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
        closeParams.addRule(ALIGN_RIGHT, fl_activity_parent.getId());
        addView(buyGiftPopCloseBtn, closeParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .into(buyGiftPopCloseBtn);
        buyGiftPopCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Attaching always binds chain 0 and starts the one-second refresh loop through updateUI.
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // This assumes the tab has at least one chain. The dot is restored only if this session
        // cleared it, and the BI report always names chain index 0.
        GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        if (isDot && giftPkgChainInfo != null) {
            giftPkgChainInfo.dot = true;
        }

        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, 0, actionFrom);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void updateData() {
        TabInfo tabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // The new popup tab is kept only if it exists, has window type 4 and has at least one
        // chain; otherwise the window closes and nothing is rebound.
        if (tabInfo != null && tabInfo.windowType == 4 && !tabInfo.giftPkgChainInfos.isEmpty()) {
            mTabInfo = tabInfo;
        } else {
            closeCurrentWindow();
            return;
        }

        GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        optionalBigGiftPkgHolder.bindHolder(giftPkgChainInfo);
    }

    @Override
    public void updateUI() {
        // Shows the card over the error overlay, rebinds chain 0, then runs delayUpdateTask right
        // away; the task keeps reposting itself every second while the view is attached.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
        optionalBigGiftPkgHolder.bindHolder(giftPkgChainInfo);
        delayUpdateTask.run();
    }

    @Override
    public void loadErrorView() {
        // The overlay's children are built only on the first call; later calls just toggle
        // visibility at the end of this method.
        if (rl_error.getChildCount() == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView windowBgImgView = new ImageView(getContext());
            windowBgImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            bgParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
            bgParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(windowBgImgView, bgParams);
            String windowBgImg = KGGiftStore.get().getConfig().windowBgImg();
            // The background comes from the configured key. It uses that key as its cache key,
            // skips the memory cache, is sized to the frame, and falls back to the bundled asset
            // as both placeholder and error image.
            GiftImgLoader.load(ImgToUrl.keyToUrl(windowBgImg))
                    .setCustomKey(windowBgImg)
                    .skipMemoryCache()
                    .size(bgParams.width, bgParams.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(windowBgImgView);

            Typeface calistBFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView textViewConnFailedPleaseTryAgain = new TextView(getContext());
            textViewConnFailedPleaseTryAgain.setId(VTools.getId());
            textViewConnFailedPleaseTryAgain.setIncludeFontPadding(false);
            textViewConnFailedPleaseTryAgain.setTextColor(Color.rgb(212, 42, 42));
            // The one-argument setTextSize treats the value as sp, unlike the px sizes set in
            // OptionalSelectView.
            textViewConnFailedPleaseTryAgain.setTextSize(KGGiftStore.realSize(11));
            textViewConnFailedPleaseTryAgain.setSingleLine();
            textViewConnFailedPleaseTryAgain.setGravity(Gravity.CENTER);
            textViewConnFailedPleaseTryAgain.setTypeface(calistBFont);
            RelativeLayout.LayoutParams textViewConnFailedPleaseTryAgainParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            textViewConnFailedPleaseTryAgainParams.addRule(CENTER_IN_PARENT);
            rl_error.addView(textViewConnFailedPleaseTryAgain, textViewConnFailedPleaseTryAgainParams);
            TvUtil.autoFitText(textViewConnFailedPleaseTryAgain,
                    UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
                    textViewConnFailedPleaseTryAgainParams.width,
                    textViewConnFailedPleaseTryAgainParams.height);

            ImageView imageViewNoNetwork = new ImageView(getContext());
            imageViewNoNetwork.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageViewNoNetworkParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            imageViewNoNetworkParams.addRule(CENTER_HORIZONTAL);
            // The icon sits directly above the centred message, and the retry button sits 50 units
            // below it.
            imageViewNoNetworkParams.addRule(ABOVE, textViewConnFailedPleaseTryAgain.getId());
            rl_error.addView(imageViewNoNetwork, imageViewNoNetworkParams);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(imageViewNoNetwork);

            TextView textViewRetry = new TextView(getContext());
            textViewRetry.setSingleLine();
            textViewRetry.setIncludeFontPadding(false);
            textViewRetry.setTextColor(Color.rgb(244, 236, 213));
            textViewRetry.setTextSize(KGGiftStore.realSize(10));
            textViewRetry.setGravity(Gravity.CENTER);
            textViewRetry.setTypeface(calistBFont);
            int padding10px = KGGiftStore.realSize(10);
            textViewRetry.setPadding(padding10px, padding10px, padding10px, padding10px);
            RelativeLayout.LayoutParams textViewRetryParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            textViewRetryParams.addRule(CENTER_HORIZONTAL);
            textViewRetryParams.addRule(BELOW, textViewConnFailedPleaseTryAgain.getId());
            textViewRetryParams.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(textViewRetry, textViewRetryParams);
            TvUtil.autoFitText(textViewRetry,
                    UIUtil.getString(getContext(), R.string.kg_gift_store__retry),
                    textViewRetryParams.width,
                    textViewRetryParams.height);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(textViewRetry);
            textViewRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only shows loading and asks for a fresh init. The overlay stays
                    // visible until updateUI runs again and hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // Data is refreshed before the UI so updateUI binds the newly fetched tab.
        updateData();
        updateUI();
    }

    @Override
    public void onClick(Object item, View view, int position, int payIndex) {

    }

    @Override
    public void onClick(View view, View payView, int position) {

    }

    private void handleBigGiftPkgItemClickEvent(OptionalBigGiftPkgHolder holder, View view, int position) {
        // mTabInfo must be an OptionalGiftTabInfo here. The clicked view is matched by identity
        // against the holder's subviews, and a view that matches none of them does nothing.
        OptionalGiftTabInfo tabInfo = (OptionalGiftTabInfo) mTabInfo;
        GiftPkgChainInfo giftPkgChainInfo = tabInfo.giftPkgChainInfos.get(position);
        // The back icon and the question mark only set isFront and rebind in "desc" mode, to show
        // the front or the back of the card.
        if (view == holder.iv_desc_back) {
            giftPkgChainInfo.isFront = true;
            holder.bindHolder(giftPkgChainInfo, "desc");
        } else if (view == holder.v_question_mark) {
            giftPkgChainInfo.isFront = false;
            holder.bindHolder(giftPkgChainInfo, "desc");
        } else if (view == holder.iv_left_arrow) {
            // Steps are bounded to the list: at index 0 the left arrow does nothing, and at index
            // size-1 the right arrow does nothing, so curGiftPkgIndex stays in [0, size-1].
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex - 1 >= 0) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex--;
                holder.bindHolder(giftPkgChainInfo);
            }
        } else if (view == holder.iv_right_arrow) {
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex + 1 < giftPkgChainInfo.optionalGiftPack.selectGiftPkgList.size()) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex++;
                holder.bindHolder(giftPkgChainInfo);
            }
        } else if (view == holder.rl_price_btn) {
            // The purchase describes the shown pack by its current pack and its select index
            // within the optional list, plus chain position 0.
            PayParams params = new PayParams();
            params.windowInfo(tabInfo).chainInfo(giftPkgChainInfo).chainIndex(position)
                    .giftPkgInfo(giftPkgChainInfo.optionalGiftPack.getCurGiftPack())
                    .giftPkgIndex(giftPkgChainInfo.optionalGiftPack.getCurGiftSelectIndex())
                    .actionFrom(actionFrom);
            startBuy(params);
        } else if (view == holder.morePackTv) {
            // The swap and rebind run only when the selector's confirm is pressed, with the chosen
            // position passed to swapGiftPkg.
            KGTools.showKGView(new OptionalSelectView(giftPkgChainInfo, sel -> {
                giftPkgChainInfo.optionalGiftPack.swapGiftPkg(sel);
                holder.bindHolder(giftPkgChainInfo);
            }));

            // The dot is hidden while the popup is open; isDot makes onDetached set it again when
            // the popup goes away.
            if (giftPkgChainInfo.dot) {
                isDot = true;
                // 这里做一个特殊处理, 当退出Popup的时候, 重置 红点状态
                giftPkgChainInfo.dot = false;
                holder.morePackTv.setDotVisibility(false);
            }

            // The report is sent right after the selector opens, so it names the pack shown before
            // any swap.
            BiUtil.get().combinationClickMore(tabInfo, giftPkgChainInfo, giftPkgChainInfo.optionalGiftPack.getCurGiftPack());
        }
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    /**
     * Each run syncs server time and, if a tab is current (index >= 0), rebinds chain 0 in
     * "update_time" mode. It reposts itself after 1000 ms until the view is detached.
     */
    private Runnable delayUpdateTask = new Runnable() {
        @Override
        public void run() {
            KGGiftStore.get().getConfig().syncServerTime();
            if (KGGiftStore.get().getConfig().currentTabIndex >= 0) {
                optionalBigGiftPkgHolder.bindHolder(mTabInfo.giftPkgChainInfos.get(0), "update_time");
            }
            if (!isDetached()) {
                postDelayed(this, 1000L);
            }
        }
    };

    @Override
    public void onMaxItemPositionChanged(int position) {
    }
}
