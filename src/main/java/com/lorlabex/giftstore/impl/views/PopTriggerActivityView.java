/*
 * Shows a popup for one trigger or for a list of triggers: a translucent backdrop behind a centred
 * 800 by 480 panel that holds a banner, a title, a one-row list of items, a price button, two
 * arrows and a close button. initView builds the views once and fills them through updateUI, which
 * reads the current trigger's chain and the chain's current gift package. updateData swaps the
 * shown trigger and refreshes, and the arrows step mTriggerIndex through mTriggerInfoList before
 * calling updateData. The price button builds PayParams for the shown package and hands them to
 * startBuy.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PropsAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

import java.util.List;

/**
 * Trigger popup: the trigger's package chain over its banner, with the items, a price button that
 * buys it as a trigger purchase, a close button, and arrows through the triggers of the same event.
 */
public class PopTriggerActivityView extends KGTriggerView {
    /**
     * These views are kept as fields because updateUI rewrites them on every trigger change.
     */
    private ImageView iv_banner;
    private ImageView iv_left_arrow;
    private ImageView iv_right_arrow;
    private KGTextView tv_title;
    private TextView tv_price;
    /**
     * Receives the current package's items, replaced as a whole on each refresh.
     */
    private PropsAdapter propsAdapter;

    public PopTriggerActivityView(TriggerInfo info, boolean isRefreshText) {
        super(info, isRefreshText);
    }

    public PopTriggerActivityView(List<TriggerInfo> triggerInfos, boolean isRefreshText) {
        super(triggerInfos, isRefreshText);
    }

    @Override
    public void updateData(TriggerInfo data) {
        // Only the shown trigger changes here; an arrow click moves mTriggerIndex before calling
        // this, so the index and the trigger stay in step.
        mTriggerInfo = data;
        updateUI();
    }

    @Override
    protected void initView() {
        // The backdrop covers the whole view behind the panel.
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
        RelativeLayout rl_panel = new RelativeLayout(getContext());
        rl_panel.setId(VTools.getId());
        RelativeLayout.LayoutParams lp_panel = new RelativeLayout.LayoutParams(KGGiftStore.realSize(800f), KGGiftStore.realSize(480f));
        lp_panel.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rl_panel, lp_panel);

        iv_banner = new ImageView(getContext());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        // The banner has the panel's exact size, and updateUI reuses these params as the image
        // load size.
        rl_panel.addView(iv_banner, new RelativeLayout.LayoutParams(lp_panel.width, lp_panel.height));

        tv_title = new KGTextView(getContext());
        tv_title.setSingleLine();
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#fff18f"));
        tv_title.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2f), KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // This fixed 600 by 60 box is the area that updateUI fits the chain name into.
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(KGGiftStore.realSize(600f), KGGiftStore.realSize(60f));
        lp_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_title.topMargin = KGGiftStore.realSize(40f);
        rl_panel.addView(tv_title, lp_title);

        int prop_size = KGGiftStore.realSize(90f);
        RecyclerView rv_props = new RecyclerView(getContext());
        // With a fixed size, content changes don't resize the list; with no item animator,
        // notifyDataSetChanged redraws without change animations.
        rv_props.setHasFixedSize(true);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_props.setBackgroundColor(Color.parseColor("#59000000"));
        rv_props.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The height is one item plus the padding set below: 90 + 10 top + 10 bottom = 110 px at
        // scale 1, a single row of square items that scrolls sideways once they overflow the 600
        // px width.
        RelativeLayout.LayoutParams lp_props = new RelativeLayout.LayoutParams(KGGiftStore.realSize(600f), prop_size + KGGiftStore.realSize(20f));
        lp_props.addRule(RelativeLayout.CENTER_IN_PARENT);
        int padding = KGGiftStore.realSize(10f);
        rv_props.setPadding(padding, padding, padding, padding);
        rl_panel.addView(rv_props, lp_props);
        // Each item is sized 90 by 90 scaled px.
        rv_props.setAdapter(propsAdapter = new PropsAdapter(prop_size, prop_size));

        tv_price = new TextView(getContext());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        tv_price.setTypeface(TypefaceManager.getCalistBFont());
        RelativeLayout.LayoutParams lp_price = new RelativeLayout.LayoutParams(KGGiftStore.realSize(282f), KGGiftStore.realSize(56f));
        lp_price.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_price.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_price.bottomMargin = KGGiftStore.realSize(40f);
        rl_panel.addView(tv_price, lp_price);
        // The button image is loaded at the button's own size, behind the price text.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().size(lp_price.width, lp_price.height).into(tv_price);
        tv_price.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyTrigger();
            }
        });

        int arrow_size = KGGiftStore.realSize(50f);
        // The arrows pass steps -1 and 1 and are centred vertically on the panel's sides. The
        // close button passes 0 and instead gets ALIGN_PARENT_TOP below, which puts it in the
        // top-right corner above the right arrow.
        iv_left_arrow = addPanelButton(rl_panel, "android_asset://kg-gift-store/sdk__left_arrow_1.png", arrow_size, arrow_size, RelativeLayout.ALIGN_PARENT_LEFT, -1);
        iv_right_arrow = addPanelButton(rl_panel, "android_asset://kg-gift-store/sdk__right_arrow_1.png", arrow_size, arrow_size, RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        ImageView close = addPanelButton(rl_panel, "android_asset://kg-gift-store/sdk__pop_close.png", KGGiftStore.realSize(42f), KGGiftStore.realSize(34f), RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        ((RelativeLayout.LayoutParams) close.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // updateUI reads mTriggerInfo, so the trigger must already be set when initView runs.
        updateUI();
    }

    /**
     * step: the trigger list's move for an arrow, 0 for the close button.
     */
    private ImageView addPanelButton(RelativeLayout panel, String img, int w, int h, int side, final int step) {
        ImageView button = new ImageView(getContext());
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(side);
        // Only the arrows are centred; with a step of 0, vertical placement is left to the caller.
        if (step != 0) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        panel.addView(button, lp);
        GiftImgLoader.load(img).size(w, h).into(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    closeCurrentWindow();
                } else {
                    // The index changes before the lookup. updateUI hides an arrow whenever its
                    // move would leave the list, so a visible arrow keeps the index in range; for
                    // example, with 3 triggers at index 2 the right arrow is hidden, and the left
                    // arrow moves to 1.
                    mTriggerIndex += step;
                    updateData(mTriggerInfoList.get(mTriggerIndex));
                }
            }
        });
        return button;
    }

    @Override
    public void updateUI() {
        GiftPkgChainInfo chainInfo = mTriggerInfo.chainInfo;
        // The package shown, and later bought, is the chain's entry at curGiftPkgIndex.
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        String key = chainInfo.bigBanner();
        ViewGroup.LayoutParams lp = iv_banner.getLayoutParams();
        // The same asset is shown while loading and on failure, sized to the banner's panel-sized
        // params.
        GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png")
                .error("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png")
                .size(lp.width, lp.height).into(iv_banner);
        // Both text views are reset to their base sizes, 44 and 26 scaled px, so each refresh fits
        // from the same starting size.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(44f));
        TvUtil.autoFitText(tv_title, chainInfo.name, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
        propsAdapter.notifyDataSetChanged();
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(26f));
        // Free packages show the free() text plainly; the others show the spanned price through
        // the HTML-aware fit.
        if (giftPkgInfo.isFree()) {
            TvUtil.autoFitText(tv_price, giftPkgInfo.free(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
        } else {
            TvUtil.autoFitHtml(tv_price, giftPkgInfo.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
        }
        // A single trigger (index -1) or the list's ends show no arrow that way.
        iv_left_arrow.setVisibility(mTriggerIndex > 0 ? VISIBLE : GONE);
        // The >= 0 test comes first, so with index -1 the list's size is never read.
        iv_right_arrow.setVisibility(mTriggerIndex >= 0 && mTriggerIndex < mTriggerInfoList.size() - 1 ? VISIBLE : GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // Any data change redraws the whole panel from mTriggerInfo.
        updateUI();
    }

    /**
     * A trigger purchase: its window is the trigger, as the trigger's entrance icon names it.
     */
    private void buyTrigger() {
        GiftPkgChainInfo chainInfo = mTriggerInfo.chainInfo;
        GiftPkgTabInfo tabInfo = new GiftPkgTabInfo();
        // The window fields carry the trigger's id and an empty key rather than a tab from the
        // store.
        tabInfo.windowId = mTriggerInfo.trigger_id;
        tabInfo.windowKey = "";
        PayParams payParams = new PayParams();
        payParams.windowInfo(tabInfo)
                .chainInfo(chainInfo)
                .chainIndex(Math.max(mTriggerIndex, 0))
                .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                .giftPkgIndex(chainInfo.curGiftPkgIndex)
                .triggerInfo(mTriggerInfo)
                .setMallAction(PayParams.TRIGGER)
                .actionFrom(PayParams.TRIGGER);
        startBuy(payParams);
    }
}
