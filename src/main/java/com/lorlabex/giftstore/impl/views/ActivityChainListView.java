package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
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
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity tab laid out as a banner with the activity's title and time left, over a row of package
 * chains shown with the store's own chain cards. Subclasses name the banner image and the chains.
 * The cards' taps go to the store's item listener, which buys or claims from the tab's own chains;
 * views whose chains are not the tab's own override onItemClick.
 */
public abstract class ActivityChainListView extends KGActivityView implements OnItemClickListener {
    protected RelativeLayout rl_main;
    protected ImageView iv_banner;
    protected KGTextView tv_title;
    protected TextView tv_slogan;
    protected TextView tv_end_time;
    protected RecyclerView rv_gift_pkg_chain;
    protected LinearLayoutManager llm;
    protected RightGiftPkgAdapter adapter;
    public FreeGiftBoxView freeGiftBoxView;
    /**
     * Last state set by updateFreeGiftBox: 0 no group, 1 claimable, 2 claimed. The box's tap reads
     * it.
     */
    private int freeStatus;
    /**
     * Buffer for the countdown text, reused and cleared on every tick.
     */
    private StringBuilder mEndTimeSb;

    public ActivityChainListView(ActivityTabInfo tabInfo, String actionFrom, int whichTab) {
        super(tabInfo, actionFrom, whichTab);
    }

    public ActivityChainListView(ActivityTabInfo tabInfo, String actionFrom, int whichTab, float scale) {
        super(tabInfo, actionFrom, whichTab, scale);
    }

    /**
     * The banner's image key in the store's basic image source.
     */
    protected abstract String bannerKey(BaseImgSource imgSource);

    /**
     * The chains the row shows, in the order the taps report their positions.
     */
    protected abstract List<GiftPkgChainInfo> chains(ActivityTabInfo tabInfo);

    @Override
    protected void initView(int xOff) {
        // Design sizes go through realSizeSelf. The whole tab is 930 by 563 design units.
        ViewGroup.MarginLayoutParams ll_params = new MarginLayoutParams(realSizeSelf(930f), realSizeSelf(563f));
        setLayoutParams(ll_params);
        // Children may draw past this view's bounds.
        setClipChildren(false);
        rl_main = new RelativeLayout(getContext());
        rl_main.setClipChildren(false);
        addView(rl_main, new RelativeLayout.LayoutParams(ll_params.width, ll_params.height));

        iv_banner = new ImageView(getContext());
        // The title and the list are placed relative to the banner, so it needs an id.
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp_banner = new RelativeLayout.LayoutParams(ll_params.width, realSizeSelf(131f));
        rl_main.addView(iv_banner, lp_banner);
        // The activity's own banner wins over the store-wide one of its type.
        String key = !TextUtils.isEmpty(mTabInfo.banner()) ? mTabInfo.banner() : bannerKey(KGGiftStore.get().getConfig().baseImgSrc);
        GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key)
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .size(lp_banner.width, lp_banner.height).into(iv_banner);

        tv_title = new KGTextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.LEFT);
        tv_title.setSingleLine();
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#d38d1d"));
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(realSizeSelf(500f), realSizeSelf(55f));
        lp_title.addRule(RelativeLayout.ALIGN_TOP, iv_banner.getId());
        lp_title.topMargin = realSizeSelf(20f);
        lp_title.leftMargin = realSizeSelf(30f);
        // The gradient runs from top to bottom over the title's height, from the light colour to
        // the dark one.
        tv_title.setKgShader(new LinearGradient(0, 0, 0, lp_title.height, Color.parseColor("#fff18f"), Color.parseColor("#d38d1d"), Shader.TileMode.CLAMP));
        tv_title.setKgShadowLayer(0.5f, realSizeFSelf(2f), realSizeFSelf(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        rl_main.addView(tv_title, lp_title);

        tv_slogan = new TextView(getContext());
        tv_slogan.setSingleLine();
        tv_slogan.setTextColor(Color.parseColor("#ffedb8"));
        tv_slogan.setTypeface(TypefaceManager.getCalistBFont());
        tv_slogan.setShadowLayer(1f, 1f, realSizeFSelf(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams lp_slogan = new RelativeLayout.LayoutParams(lp_title.width, realSizeSelf(36f));
        lp_slogan.addRule(RelativeLayout.ALIGN_LEFT, tv_title.getId());
        lp_slogan.addRule(RelativeLayout.BELOW, tv_title.getId());
        rl_main.addView(tv_slogan, lp_slogan);

        tv_end_time = new TextView(getContext());
        tv_end_time.setSingleLine();
        tv_end_time.setTextColor(Color.parseColor("#78c83c"));
        tv_end_time.setGravity(Gravity.CENTER_VERTICAL);
        // The left padding of 36 is wider than the 31-wide hourglass that sits over the box's left
        // end, so the text clears it.
        tv_end_time.setPadding(realSizeSelf(36f), 0, 0, 0);
        RelativeLayout.LayoutParams lp_time = new RelativeLayout.LayoutParams(realSizeSelf(185f), realSizeSelf(31f));
        lp_time.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_time.topMargin = realSizeSelf(95f);
        rl_main.addView(tv_end_time, lp_time);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png").asDrawable().into(tv_end_time);
        ImageView iv_hourglass = new ImageView(getContext());
        RelativeLayout.LayoutParams lp_hourglass = new RelativeLayout.LayoutParams(lp_time.height, lp_time.height);
        lp_hourglass.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_hourglass.topMargin = lp_time.topMargin;
        // Both views align to the parent's right. With widths 185 and 31, a right margin of 154
        // puts the hourglass over the time box's first 31 units.
        lp_hourglass.rightMargin = lp_time.width - lp_time.height;
        rl_main.addView(iv_hourglass, lp_hourglass);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__hourglass_icon.png").size(lp_hourglass.width, lp_hourglass.height).into(iv_hourglass);

        rv_gift_pkg_chain = new RecyclerView(getContext());
        // Cards may scroll into the list's padding.
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        // With no item animator, paging a card redraws it in place through notifyItemChanged.
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rv_gift_pkg_chain.setLayoutManager(llm);
        // The list fills the height under the banner, less the 8-unit gap: 563 - 131 - 8 = 424
        // design units.
        RelativeLayout.LayoutParams lp_list = new RelativeLayout.LayoutParams(ll_params.width, ll_params.height - lp_banner.height - realSizeSelf(8f));
        lp_list.topMargin = realSizeSelf(8f);
        lp_list.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rl_main.addView(rv_gift_pkg_chain, lp_list);
        adapter = new RightGiftPkgAdapter(lp_list.height);
        adapter.setOnItemClickListener(this);
        rv_gift_pkg_chain.setAdapter(adapter);

        // Must stay last in initView.
        mEndTimeSb = new StringBuilder();
    }

    @Override
    protected void onAttached() {
        // The data is set first, so the countdown and updateUI read the new tab info. The
        // countdown then keeps rescheduling itself.
        updateData(mTabInfo);
        countdown.run();
        updateUI();
    }

    /**
     * Reposts itself every second while the view is attached.
     */
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            mEndTimeSb.setLength(0);
            // Seconds left are (endTime - server time) / 1000, cast to int. For example, 90,500 ms
            // left gives 90.
            Util.conversion(mEndTimeSb, (int) ((mTabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000), Integer.MAX_VALUE, true);
            // The full size is set before each fit, so the size from the last tick does not carry
            // over.
            tv_end_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20f));
            TvUtil.autoFitText(tv_end_time, mEndTimeSb.toString(), tv_end_time.getLayoutParams().width, tv_end_time.getLayoutParams().height);
            // Rescheduling stops once the view is detached. onAttached starts the countdown again.
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(countdown, 1000);
            }
        }
    };

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // The tab info is stored first, and then the adapter gets the chains of that same data.
        mTabInfo = tabInfo;
        adapter.updateAllData(chains(tabInfo));
    }

    @Override
    public void updateUI() {
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(46f));
        TvUtil.autoFitText(tv_title, mTabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(26f));
        TvUtil.autoFitText(tv_slogan, mTabInfo.activitySubTitle, tv_slogan.getLayoutParams().width, tv_slogan.getLayoutParams().height);
        // Redraws every card after new data or sizes.
        adapter.notifyDataSetChanged();
    }

    /**
     * A button over the banner's right side, for the tab's own package: the price, or the free
     * label, of its first chain's current package. Hidden when there is none. A tap reaches the
     * store as (this, view, -1, package index).
     */
    protected TextView addBannerPriceButton() {
        TextView button = new TextView(getContext());
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.rgb(0xfd, 0xf6, 0xe5));
        button.setTypeface(TypefaceManager.getCalistBFont());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(282f), realSizeSelf(56f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = realSizeSelf(25f);
        lp.rightMargin = realSizeSelf(30f);
        rl_main.addView(button, lp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().size(lp.width, lp.height).into(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chain is read at tap time. The button is visible only while there is at
                // least one chain.
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
                if (mOnActivityViewClickListener != null) {
                    // A position of -1 tells the listener that the tap came from the banner
                    // button, not from a card in the list.
                    mOnActivityViewClickListener.onClick(ActivityChainListView.this, v, -1, chainInfo.curGiftPkgIndex);
                }
            }
        });
        return button;
    }

    protected void updateBannerPriceButton(TextView button, boolean show) {
        // The button is hidden when the caller doesn't want it or when there is no chain to price.
        if (!show || mTabInfo.giftPkgChainInfos.isEmpty()) {
            button.setVisibility(View.GONE);
            return;
        }
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        // curGiftPkgIndex must lie within the chain's packages.
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        button.setVisibility(View.VISIBLE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(26f));
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        // A free package shows its label as plain text. A paid one shows its price as formatted
        // HTML.
        if (giftPkgInfo.isFree()) {
            TvUtil.autoFitText(button, giftPkgInfo.free(), lp.width, lp.height);
        } else {
            TvUtil.autoFitHtml(button, giftPkgInfo.priceSpanned(), lp.width, lp.height);
        }
    }

    /**
     * The tab's free group as a box at the banner's right; a tap claims it while it is claimable.
     * imgs: the box claimed and claimable.
     */
    protected void addFreeGiftBox(String bg, String[] imgs, String txtBg) {
        // The texts run in the same order as imgs: claimed, then claimable.
        FreeGiftBoxView.FreeGiftBoxData data = new FreeGiftBoxView.FreeGiftBoxData().setmBg(bg).setmFreeImgs(imgs).setmFreeTxtBg(txtBg)
                .setmFreeTexs(new String[]{
                        UIUtil.getString(getContext(), "kg_gift_store__optional_claimed"),
                        UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim"),
                })
                .setmFreeTexColor(Color.parseColor("#78c83c"));
        freeGiftBoxView = new FreeGiftBoxView(getContext(), data, scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(120), realSizeSelf(85));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = realSizeSelf(5);
        lp.rightMargin = realSizeSelf(25);
        rl_main.addView(freeGiftBoxView, lp);
        freeGiftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a claimable box (1) reports a tap, and it reports it with position 0.
                if (freeStatus == 1 && mOnActivityViewClickListener != null) {
                    mOnActivityViewClickListener.onClick(ActivityChainListView.this, freeGiftBoxView, 0);
                }
            }
        });
    }

    /**
     * 0: no free group; 2: its package claimed; 1: claimable.
     */
    protected void updateFreeGiftBox() {
        // No group, or a group with no packages, means no box state (0).
        if (mTabInfo.freeGroupData == null || mTabInfo.freeGroupData.giftPkgInfos.isEmpty()) {
            freeStatus = 0;
        } else {
            // Only the group's first package decides: once bought, the box counts as claimed (2).
            freeStatus = mTabInfo.freeGroupData.giftPkgInfos.get(0).buyStatus() ? 2 : 1;
        }
        // addFreeGiftBox must have run first, or freeGiftBoxView is null here.
        freeGiftBoxView.showOrUpdateUI(freeStatus);
    }

    /**
     * The cards' taps go to the store, which pages, flips and buys the tab's own chains.
     */
    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {
        // Without a store listener, the tap is dropped.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(holder, itemView, position);
        }
    }

    /**
     * The cards of chains that are not the tab's own: arrows page here, and the price reaches the
     * store with the chain's position and current package.
     */
    protected void onOtherChainClick(KGHolder holder, View itemView, int position) {
        // position indexes the adapter's data, which holds the chains from chains().
        GiftPkgChainInfo chainInfo = (GiftPkgChainInfo) adapter.getData().get(position);
        // Any holder that is not a BigGiftPkgHolder must be a SmallGiftPkgHolder, or the cast
        // fails.
        View left = holder instanceof BigGiftPkgHolder ? ((BigGiftPkgHolder) holder).iv_left_arrow : ((SmallGiftPkgHolder) holder).iv_left_arrow;
        View right = holder instanceof BigGiftPkgHolder ? ((BigGiftPkgHolder) holder).iv_right_arrow : ((SmallGiftPkgHolder) holder).iv_right_arrow;
        // A big card's price target is its button layout, and a small card's is its price text.
        View price = holder instanceof BigGiftPkgHolder ? ((BigGiftPkgHolder) holder).rl_price_btn : ((SmallGiftPkgHolder) holder).tv_price;
        // The arrows keep the index within 0 to size - 1. A tap past either end does nothing.
        if (itemView == left && chainInfo.curGiftPkgIndex > 0) {
            chainInfo.curGiftPkgIndex--;
            // Only this card is redrawn, to show its new current package.
            holder.getAdapter().notifyItemChanged(position);
        } else if (itemView == right && chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
            chainInfo.curGiftPkgIndex++;
            holder.getAdapter().notifyItemChanged(position);
        } else if (itemView == price && mOnActivityViewClickListener != null) {
            mOnActivityViewClickListener.onClick(this, itemView, position, chainInfo.curGiftPkgIndex);
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // -1 for an empty list, so that findVisibleItemIndexSet's loop adds nothing.
        return adapter.getData().isEmpty() ? -1 : llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        return adapter.getData().isEmpty() ? -1 : llm.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        Set<Integer> set = new HashSet<>();
        // The loop stops at once on -1, which gives an empty set. For example, first 2 and last 4
        // give {2, 3, 4}.
        for (int i = findFirstVisibleItemPosition(); i >= 0 && i <= findLastVisibleItemPosition(); i++) {
            set.add(i);
        }
        return set;
    }
}
