/*
 * Lays out the gold tab as a banner image across the top, a title placed inside the banner, and a
 * horizontal list of package-chain cards below it. initView builds these views and fills the
 * adapter from the tab info already held. updateData swaps in new tab info and list data, and
 * updateView reloads the banner, refits the title and redraws every card, so both need the views
 * and adapter that initView creates. Card taps pass through onItemClick unchanged.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGGoldGiftView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

/**
 * Gold tab: the window's top banner and title over its package chains, shown with the store's
 * chain cards; the cards' taps go to the store, which pages and buys the tab's chains.
 */
public class KGGoldGiftViewImpl extends KGGoldGiftView implements OnItemClickListener {
    private ImageView iv_top;
    private KGTextView tv_title;
    private RightGiftPkgAdapter adapter;

    public KGGoldGiftViewImpl(GoldPkgTabInfo tabInfo, String bgUrl, int tabTag) {
        super(tabInfo, bgUrl, tabTag);
    }

    @Override
    protected void initView() {
        // Lets child views draw outside their own bounds instead of being clipped to them.
        setClipChildren(false);
        iv_top = new ImageView(getContext());
        iv_top.setId(VTools.getId());
        iv_top.setScaleType(ImageView.ScaleType.FIT_XY);
        // The banner is scaled 930 by 131, centred horizontally and, with no vertical rule, placed
        // at the top.
        RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(KGGiftStore.realSize(930f), KGGiftStore.realSize(131f));
        lp_top.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(iv_top, lp_top);

        tv_title = new KGTextView(getContext());
        tv_title.setSingleLine();
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#fff18f"));
        tv_title.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2f), KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(KGGiftStore.realSize(600f), KGGiftStore.realSize(60f));
        lp_title.addRule(RelativeLayout.ALIGN_TOP, iv_top.getId());
        lp_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A 35 offset plus the 60 height ends at 95, inside the 131-high banner, so the title is
        // drawn over it.
        lp_title.topMargin = KGGiftStore.realSize(35f);
        addView(tv_title, lp_title);

        RecyclerView rv_gift_pkg_chain = new RecyclerView(getContext());
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged and data updates redraw cards without change
        // animations.
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_gift_pkg_chain.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A width of -1 is MATCH_PARENT; the list is a fixed scaled 424 high and starts 8 below
        // the banner.
        RelativeLayout.LayoutParams lp_list = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(424f));
        lp_list.addRule(RelativeLayout.BELOW, iv_top.getId());
        lp_list.topMargin = KGGiftStore.realSize(8f);
        addView(rv_gift_pkg_chain, lp_list);
        // The adapter gets the list's fixed pixel height when it is built, before any layout pass.
        adapter = new RightGiftPkgAdapter(lp_list.height);
        adapter.setOnItemClickListener(this);
        rv_gift_pkg_chain.setAdapter(adapter);
        // Fills the first cards from the tab info held by the base class.
        adapter.updateAllData(mTabInfo.giftPkgChainInfos);
    }

    @Override
    public void updateData(GoldPkgTabInfo tabInfo) {
        // mTabInfo is replaced first so the next updateView reads the new banner key and title.
        mTabInfo = tabInfo;
        adapter.updateAllData(tabInfo.giftPkgChainInfos);
    }

    @Override
    public void updateView() {
        String key = mTabInfo.window_top_img;
        GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .size(iv_top.getLayoutParams().width, iv_top.getLayoutParams().height).into(iv_top);
        // Each refresh restores the scaled base size of 46 before fitting the title into its 600
        // by 60 box.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(46f));
        TvUtil.autoFitText(tv_title, mTabInfo.window_top_title, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        // Redraws every card, since any of them may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {
        // Taps are dropped while no listener is set; otherwise holder, view and adapter position
        // are passed on as received.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(holder, itemView, position);
        }
    }
}
