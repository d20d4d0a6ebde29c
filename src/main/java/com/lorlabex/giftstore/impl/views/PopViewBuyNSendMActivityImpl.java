/*
 * Shows a buy-N-send-M activity as a centred popup: a container holding a stretched background
 * image and the activity's list view, an error overlay of the same size laid over it, and a close
 * button hung outside the container's top-right corner. updateData and updateUI each re-read the
 * config's popup tab and act only while it is still the same activity, with window type 2 and at
 * least one chain; updateData closes the window otherwise. A tap on a package's price builds
 * PayParams from the tapped chain and starts the purchase. While the popup is shown, it keeps the
 * furthest list position seen, and on detach it sends that position and the visible range to
 * BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

public class PopViewBuyNSendMActivityImpl extends KGPopView
        implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener {

    /**
     * The activity's scrolling list; it reports clicks and its furthest visible position back to
     * this popup, and it is hidden while the error overlay shows.
     */
    private ActivityBuyNSendMViewImpl activityView;
    /**
     * Container centred in the popup and larger than the activity view by realSize(40) across and
     * realSize(30) down; it holds the background image under the activity view, and the error
     * overlay and close button are positioned against its id.
     */
    private RelativeLayout            fl_activity_parent;
    /**
     * Error overlay, empty and gone until loadErrorView first fills it; it matches the container's
     * size and top-left corner so it covers it.
     */
    private RelativeLayout            rl_error;
    /**
     * Largest list position the activity view has reported so far; it only grows, and onDetached
     * sends it to BiUtil.
     */
    private int                       maxVisibleItemPosition = 0;

    public PopViewBuyNSendMActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Close button size, scaled once and reused for its layout params and its image load.
        int _42  = KGGiftStore.realSize(42);
        int _34  = KGGiftStore.realSize(34);

        // Clipping is turned off here and on the container so children are not cut to their own
        // bounds when drawn.
        this.setClipChildren(false);

        activityView = new ActivityBuyNSendMViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, 0.9f);
        activityView.setOnMaxItemPositionChangedListener(this);
        // The activity view carries its own size in these params, and every size below is derived
        // from them.
        ViewGroup.LayoutParams actParams = activityView.getLayoutParams();

        this.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));

        fl_activity_parent = new RelativeLayout(getContext());
        fl_activity_parent.setId(VTools.getId());
        // Example: an activity view 600 by 400 gives a container of 600 + realSize(40) by 400 +
        // realSize(30), leaving room around the list.
        LayoutParams params = new LayoutParams(actParams.width + KGGiftStore.realSize(40),
                             actParams.height + KGGiftStore.realSize(30));
        params.addRule(CENTER_IN_PARENT);
        addView(fl_activity_parent, params);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image gets the container's full size while the load below asks for the activity
        // view's size; FIT_XY stretches it to fill.
        LayoutParams bgParams = new LayoutParams(params.width, params.height);
        bgParams.addRule(ALIGN_PARENT_BOTTOM);
        bgParams.addRule(CENTER_HORIZONTAL);
        fl_activity_parent.addView(imageView, bgParams);

        fl_activity_parent.setClipChildren(false);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_buy_n_send_m_bg.png")
                     .size(actParams.width, actParams.height).asDrawable().into(imageView);

        // Centring the activity view in the bigger container leaves half of the extra realSize(40)
        // on each side and half of the extra realSize(30) above and below.
        LayoutParams rlParams = new LayoutParams(actParams.width, actParams.height);
        rlParams.addRule(CENTER_IN_PARENT);
        fl_activity_parent.addView(activityView, rlParams);
        // Item clicks arrive in onItemClick below.
        activityView.setOnItemClickListener(this);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        LayoutParams errorParams = new LayoutParams(params.width, params.height);
        // Aligned by id to the container, a sibling in this layout, so the overlay covers exactly
        // the container's area.
        errorParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
        errorParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
        this.addView(rl_error, errorParams);


        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        close.setBackground(null);
        LayoutParams closeParams = new LayoutParams(_42, _34);
        closeParams.topMargin = 0;
        // A negative right margin equal to the button's width pushes it one width past the
        // container's right edge, so it sits just outside the top-right corner, level with its
        // top.
        closeParams.rightMargin = -_42;
        closeParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
        closeParams.addRule(ALIGN_RIGHT, fl_activity_parent.getId());
        this.addView(close, closeParams);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                     .size(_42, _34).into(close);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });


    }

    @Override
    protected void onAttached() {
        super.onAttached();
        this.updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Sent after super.onDetached; it reports the furthest position seen during this showing.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, maxVisibleItemPosition, actionFrom);

        // The visible range is reported only when the tab has chains.
        if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            int firstIndex = activityView.findFirstVisibleItemPosition();
            int lastIndex = activityView.findLastVisibleItemPosition();
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, firstIndex, lastIndex, actionFrom);
        }
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void updateData() {
        ActivityTabInfo info1 = (ActivityTabInfo) mTabInfo;
        // Re-reads the config's popup tab and compares it with the one shown.
        TabInfo info2 = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (null != info2 && info2.windowType == 2) {// 特惠活动礼包
            if (!info2.giftPkgChainInfos.isEmpty()) {
                String id1 = info1.activityId;
                String id2 = ((ActivityTabInfo) info2).activityId;
                // On the same activity id and type, the new tab replaces mTabInfo, so later price
                // taps index its chains, and the list is refilled from it. Any other outcome, such
                // as no popup tab, another window type or no chains, closes the window.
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
        // Loading is hidden in every case, but the list is only shown and redrawn when the config
        // still holds this activity with chains; otherwise the views keep their current
        // visibility.
        this.hideLoading();

        ActivityTabInfo info1 = (ActivityTabInfo) mTabInfo;
        TabInfo info2 = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (null != info2 && info2.windowType == 2) {// 特惠活动
            if (!info2.giftPkgChainInfos.isEmpty()) {
                String id1 = info1.activityId;
                String id2 = ((ActivityTabInfo) info2).activityId;
                if (id1.equals(id2) && info1.activityType.equals(((ActivityTabInfo) info2).activityType)) {

                    rl_error.setVisibility(GONE);
                    activityView.setVisibility(VISIBLE);
                    activityView.updateUI();
                }
            }
        }
    }

    @Override
    public void loadErrorView() {
        // The overlay's views are built on the first call only; later calls just switch visibility
        // at the end.
        if (rl_error.getChildCount() == 0) {
            // The container's params give the size used for the overlay's background.
            LayoutParams rlParams = (LayoutParams) fl_activity_parent.getLayoutParams();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams bgParams = new LayoutParams(rlParams.width, rlParams.height);
            bgParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
            bgParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(imageView, bgParams);

            // The configured window background is loaded with its key as the cache key and the
            // bundled pop background as placeholder and fallback, sized to the container.
            GiftImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
            .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                         .skipMemoryCache()
                         .size(bgParams.width, bgParams.height)
                         .placeholder("android_asset://kg-gift-store/sdk__pop_buy_n_send_m_bg.png")
                         .error("android_asset://kg-gift-store/sdk__pop_buy_n_send_m_bg.png")
                         .into(imageView);


            // One typeface serves both texts.
            Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView tv_focked = new TextView(getContext());
            tv_focked.setId(VTools.getId());
            tv_focked.setIncludeFontPadding(false);
            tv_focked.setTextColor(Color.rgb(212, 42, 42));
            tv_focked.setTextSize(KGGiftStore.realSize(11.0f));
            tv_focked.setSingleLine();
            tv_focked.setGravity(Gravity.CENTER);
            tv_focked.setTypeface(typeface);


            // The message is centred in the overlay; the wifi icon goes above it and the retry
            // button below it, placed by its id.
            LayoutParams paramsFocked = new LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            paramsFocked.addRule(CENTER_IN_PARENT);
            rl_error.addView(tv_focked, paramsFocked);

            // autoFitText gets the box's width and height to fit the message into.
            TvUtil.autoFitText(tv_focked, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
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
            retry.setTextSize(KGGiftStore.realSize(10.0f));
            retry.setGravity(Gravity.CENTER);
            retry.setTypeface(typeface);
            int padding = KGGiftStore.realSize(10);
            retry.setPadding(padding, padding, padding, padding);
            LayoutParams paramsRetry = new LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            paramsRetry.addRule(CENTER_HORIZONTAL);
            paramsRetry.addRule(BELOW, tv_focked.getId());
            // A gap of realSize(50) under the message.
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
                    // Shows loading and asks the store to initialise again; the overlay stays up
                    // until a matching updateUI hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        // Whether it was built now or before, the overlay replaces the list.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // Redraws the list from its current data without re-checking the config, unlike updateUI.
        this.activityView.updateUI();
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // Only package holders are handled; clicks from other holders are dropped.
        if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            this.handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) holder, view, position);
        }
    }

    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder holder, View view, int position) {
        // Only the price view starts a purchase, and the package bought is the chain's current
        // one: for position 2 with curGiftPkgIndex 1, chain 2 and its package 1 go into PayParams
        // as chainIndex 2 and giftPkgIndex 1.
        if (view == holder.tv_price) {
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) mTabInfo;
            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                     .chainInfo(chainInfo)
                     .chainIndex(position)
                     .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                     .giftPkgIndex(chainInfo.curGiftPkgIndex)
                     .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {
        // Keeps the maximum: reports of 3, 1, then 5 leave 3, 3, then 5.
        if (maxItemPosition > maxVisibleItemPosition) {
            maxVisibleItemPosition = maxItemPosition;
        }
    }
}
