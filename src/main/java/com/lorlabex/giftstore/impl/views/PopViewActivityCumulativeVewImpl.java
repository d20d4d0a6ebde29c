/*
 * Shows a cumulative-purchase activity as a centred popup card, wrapping the activity view in a
 * frame with a background image, a title banner and a corner close button. An error panel overlays
 * the same frame, and the popup shows either the panel or the activity view. `updateData` re-reads
 * the store's current popup tab and either refreshes the activity view with it or closes the
 * window. Item clicks in the activity view come back here, are throttled, and become a `PayParams`
 * purchase through `startBuy`. On detach the visible item range is reported to `BiUtil`.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.impl.views.component.RoundRectImageView;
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

import java.util.List;

import kg.sdk.giftstore.R;

public class PopViewActivityCumulativeVewImpl extends KGPopView implements
        KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener, OnItemClickListener {
    /**
     * Content view holding the cumulative boxes and package list; it feeds clicks back through the
     * listeners set in `initView`.
     */
    private ActivityCumulativePurchaseViewImpl activityView;
    /**
     * Error panel sized and placed exactly over `fl_activity_parent`; it is filled lazily on the
     * first `loadErrorView` call.
     */
    private       RelativeLayout               rl_error;
    /**
     * Frame that holds the background, title banner and activity view; its id anchors the error
     * panel and close button.
     */
    private       RelativeLayout               fl_activity_parent;
    /**
     * Monotonic time of the last accepted purchase click, starting at 0; rejected clicks leave it
     * unchanged.
     */
    private       long                         lastClickTime;

    public PopViewActivityCumulativeVewImpl(ActivityTabInfo activityTabInfo) {
        super(activityTabInfo);
    }


    @Override
    protected void initView() {
        // The view is not given its own window here; it is added below as a child of this popup's
        // frame.
        activityView = new ActivityCumulativePurchaseViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, 0.9f);
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setIsAddToWindowManager(false);

        // Requires the activity view to have set its own layout params in its constructor, because
        // every size below is derived from its width and height.
        ViewGroup.LayoutParams activityParams = activityView.getLayoutParams();
        fl_activity_parent = new RelativeLayout(getContext());
        fl_activity_parent.setId(VTools.getId());
        // For an activity view of W by H, the frame is W+40 by H+54. The background fills the
        // bottom H+10, which leaves exactly 44 at the top for the title banner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activityParams.width + KGGiftStore.realSize(40), activityParams.height + KGGiftStore.realSize(54));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fl_activity_parent, params);

        RoundRectImageView fl_activity_parent_bg = new RoundRectImageView(getContext(), KGGiftStore.realSize(10));
        fl_activity_parent_bg.setId(VTools.getId());
        fl_activity_parent_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 10 units taller than the activity view, so it shows as a border
        // beneath and beside it.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activityParams.height + KGGiftStore.realSize(10));
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fl_activity_parent.addView(fl_activity_parent_bg, params1);

        GiftImgLoader.load(((ActivityTabInfo) mTabInfo).getImgSourceByKey("big_background"))
                .asDrawable()
                .into(fl_activity_parent_bg);

        KGTextView textView = new KGTextView(getContext());
        textView.setId(VTools.getId());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(KGGiftStore.realSize(356), 0, KGGiftStore.realSize(356), KGGiftStore.realSize(4));
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#E5D17F"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(26));
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(activityParams.width, KGGiftStore.realSize(44));
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewParams.addRule(RelativeLayout.ABOVE, fl_activity_parent_bg.getId());
        // The negative margin pulls the 44-high banner 4 units down onto the background's top
        // edge, closing the gap between them.
        textViewParams.bottomMargin = -KGGiftStore.realSize(4);
        fl_activity_parent.addView(textView, textViewParams);
        // Shrinks the title to fit the banner's full width and 44 height, since the text is
        // single-line.
        TvUtil.autoFitText(textView, ((ActivityTabInfo) mTabInfo).title, textViewParams.width, textViewParams.height);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pop_title_bg.png").asDrawable().into(textView);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(activityParams.width, activityParams.height);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fl_activity_parent.addView(activityView, params2);
        activityView.setOnActivityViewClickListener(this);
        activityView.setOnItemClickListener(this);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        // Reuses the frame's own width and height and aligns to its top-left corner, so the panel
        // covers the frame exactly. Because it is added after the frame, it draws on top.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(params.width, params.height);
        params3.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        params3.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, params3);

        // Deferring this call adds the close button after `initView` returns. It becomes the last
        // child, so it draws above both the frame and the error panel.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });
    }


    private void layoutCloseView() {
        int w = KGGiftStore.realSize(40);
        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());
        params.topMargin = KGGiftStore.realSize(23);
        // The negative margin pushes the 40-wide button half outside the frame's right edge, into
        // the frame's side margin.
        params.rightMargin = -KGGiftStore.realSize(20);
        addView(close, params);
        // Closing goes through `closeCurrentWindow`, the same path `updateData` takes when
        // validation fails.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pop_close.png").size(w).into(close);
        close.setOnClickListener(new View.OnClickListener() {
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
    public void updateData() {
        ActivityTabInfo activityInfo = ((ActivityTabInfo) mTabInfo);

        // Fetches the popup tab from the store's current config rather than trusting the cached
        // `mTabInfo`.
        TabInfo tabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        // only refresh when the popup still shows the same activity with at least one gift package
        boolean validate = tabInfo != null
                && tabInfo.windowType == 2
                && !tabInfo.giftPkgChainInfos.isEmpty()
                && !tabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()
                && activityInfo.activityId.equals(((ActivityTabInfo) tabInfo).activityId)
                && activityInfo.activityType.equals(((ActivityTabInfo) tabInfo).activityType);

        if (validate) {
            // Swaps in the fresh config object so that later clicks and the detach report index
            // into its current task and chain lists.
            mTabInfo = tabInfo;
            activityView.updateData(((ActivityTabInfo) mTabInfo));
        } else {
            // Any mismatch or empty package list closes the popup instead of showing stale data.
            closeCurrentWindow();
        }
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void updateUI() {
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The panel is built only once; later calls skip straight to toggling visibility below.
        if (rl_error.getChildCount() == 0) {
            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView bg = new ImageView(getContext());
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentParams.width, parentParams.height);
            params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(bg, params);

            // The window background comes from the config's image key. The bundled asset is shown
            // while loading and if the load fails.
            GiftImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                    .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache()
                    .size(params.width, params.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bg);

            // The font is read from assets only on this first build, thanks to the child-count
            // guard.
            Typeface calistb = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
            TextView tv_conn_failed = new TextView(getContext());
            tv_conn_failed.setId(VTools.getId());
            tv_conn_failed.setIncludeFontPadding(false);
            tv_conn_failed.setTextColor(Color.rgb(212, 42, 42));
            tv_conn_failed.setTextSize(KGGiftStore.realSize(11));
            tv_conn_failed.setSingleLine();
            tv_conn_failed.setGravity(Gravity.CENTER);
            tv_conn_failed.setTypeface(calistb);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(tv_conn_failed, params1);
            TvUtil.autoFitText(tv_conn_failed, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), params1.width, params1.height);

            ImageView iv_wifi = new ImageView(getContext());
            iv_wifi.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.addRule(RelativeLayout.ABOVE, tv_conn_failed.getId());
            rl_error.addView(iv_wifi, params2);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(iv_wifi);


            TextView tv_retry = new TextView(getContext());
            tv_retry.setSingleLine();
            tv_retry.setIncludeFontPadding(false);
            tv_retry.setTextColor(Color.rgb(244, 236, 213));
            tv_retry.setTextSize(KGGiftStore.realSize(10));
            tv_retry.setGravity(Gravity.CENTER);
            tv_retry.setTypeface(calistb);
            int padding = KGGiftStore.realSize(10);
            tv_retry.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params3.addRule(RelativeLayout.BELOW, tv_conn_failed.getId());
            params3.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(tv_retry, params3);
            TvUtil.autoFitText(tv_retry, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), params3.width, params3.height);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(tv_retry);
            tv_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    // Shows the spinner and asks the store to reinitialise. This view is not
                    // switched back here; that is left to a later `updateUI`,
                    // `notifyUIDataChanged` or `loadErrorView` call.
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }
        // The end state is error panel shown, content hidden, spinner off, whether or not the
        // panel was just built.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // `updateData` runs first so that `updateUI` draws the refreshed tab. `updateUI` still
        // runs after `updateData` has closed the window.
        updateData();
        updateUI();
    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {

    }

    @Override
    public void onClick(View view, View itemView, int position) {

    }

    @Override
    public void onClick(Object object, View itemView, int indexType, int index) {

        // ignore clicks repeated within 400 ms
        long currTimeMillis = SystemClock.elapsedRealtime();
        // Uses `elapsedRealtime`, so changes to the wall clock do not affect the window. Example:
        // accepted at 10000, then 10300 is dropped and 10450 is accepted.
        if (currTimeMillis - lastClickTime < 400L) {
            return;
        } else {
            lastClickTime = currTimeMillis;
        }

        ActivityTabInfo activityInfo = (ActivityTabInfo) mTabInfo;
        List<ActivityTask> activityTasks = activityInfo.activityTasks;
        // A cumulative box click uses `indexType` as the task index and `index` as the package
        // within that task's chain. The whole task list and the task index also go into the
        // purchase.
        if (itemView instanceof CumulativeBoxView) {
            GiftPkgChainInfo chainInfo = activityTasks.get(indexType).toGiftPkgChainInfo();
            PayParams payInfo = new PayParams();
            payInfo.windowInfo(activityInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(indexType)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(index))
                    .giftPkgIndex(index)
                    .activityTaskIndex(indexType)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom);
            super.startBuy(payInfo);
        } else if (itemView instanceof RecyclerView) {
            GiftPkgChainInfo chainInfo = activityInfo.giftPkgChainInfos.get(indexType);
            PayParams payInfo = new PayParams();
            payInfo.windowInfo(activityInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(indexType)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(index))
                    .giftPkgIndex(index)
                    .actionFrom(actionFrom);
            super.startBuy(payInfo);
        }
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int i) {

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Every attach resets the popup to the content state, hiding any error panel left from a
        // previous showing.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The report is skipped when there is no tab or the tab has no package chains.
        if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            int firstVisible = activityView.findFirstVisibleItemPosition();
            int lastVisible = activityView.findLastVisibleItemPosition();

            // Records which chain positions, first through last, were on screen when the popup
            // went away, tagged with `actionFrom`.
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, firstVisible, lastVisible, actionFrom);
        }
    }

}
