/*
 * Tab page for combined gift chains, shown as a horizontal RecyclerView whose rows use big or
 * small holders. Row clicks are routed by holder type to flip a row's description, step the
 * selected package within bounds, start a purchase through the gift store window, or open a
 * selection popup. While the page is attached, a task syncs server time every second and rebinds
 * all rows with the update-time payload. updateData only swaps mTabInfo, so updateUI must follow
 * it to refresh the list.
 */
package com.lorlabex.giftstore.impl.views.combination;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.OptionalGiftTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalBigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalRightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalSmallGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

public class ActivityOptionalGiftVeiwImpl extends KGCommonActivityView implements OnItemClickListener {

    private RecyclerView rv_gift_pkg_chain;
    private OptionalRightGiftPkgAdapter rightGiftPkgAdapter;

    /**
     * Payloads passed to notifyItemChanged so the adapter can rebind only part of a row:
     * PAYLOAD_DESC after a description flip, PAYLOAD_UPDATE_TIME on every tick.
     */
    public final static String PAYLOAD_REVERSE = "reverse";
    public final static String PAYLOAD_DESC = "desc";
    public final static String PAYLOAD_UPDATE_TIME = "update_time";

    public ActivityOptionalGiftVeiwImpl(OptionalGiftTabInfo tabInfo, String actionFrom, int index) {
        super(tabInfo, actionFrom, index);
        // Fixed page size of 950 by 576 in self-scaled units.
        int w = realSizeSelf(950);
        int h = realSizeSelf(576);
        setLayoutParams(new RelativeLayout.LayoutParams(w, h));
    }

    @Override
    protected void initView(int width) {
        rv_gift_pkg_chain = new RecyclerView(getContext());
        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // The right padding combined with clipToPadding(false) leaves space after the last row
        // while rows still draw through the padding as they scroll.
        rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(10), 0);
        rv_gift_pkg_chain.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int itemWidth = KGGiftStore.realSize(574);
        int itemHeght = KGGiftStore.realSize(30);
        // The adapter gets realSize(574) - realSize(30) as the row width, while the list itself is
        // realSize(574) tall (-1 is MATCH_PARENT for its width).
        rightGiftPkgAdapter = new OptionalRightGiftPkgAdapter(itemWidth - itemHeght);
        rightGiftPkgAdapter.setOnItemClickListener(this);
        rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);
        RelativeLayout.LayoutParams rv_gift_pkg_chain_params = new RelativeLayout.LayoutParams(-1, itemWidth);
        rv_gift_pkg_chain_params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(rv_gift_pkg_chain, rv_gift_pkg_chain_params);
    }

    @Override
    protected void onAttached() {
        updateUI();
        delayUpdateTask.run();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Removing the pending tick, together with the isDetached check in the task, ends the
        // once-a-second loop.
        removeCallbacks(delayUpdateTask);
    }

    /**
     * Both position queries return 0 and the visible set returns null; none of them read the
     * list's layout manager.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }


    @Override
    public void updateData(TabInfo tabInfo) {
        mTabInfo = tabInfo;
    }

    @Override
    public void updateUI() {
        // Replaces every row and rebinds the whole list.
        rightGiftPkgAdapter.updateAllData(mTabInfo.giftPkgChainInfos);
        rightGiftPkgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(KGHolder kgHolder, View view, int position) {
        // Dispatches by holder type; clicks from any other holder are ignored.
        if (kgHolder instanceof OptionalBigGiftPkgHolder) {
            handleBigGiftPkgItemClickEvent((OptionalBigGiftPkgHolder) kgHolder, view, position);
        } else if (kgHolder instanceof OptionalSmallGiftPkgHolder) {
            handleSmallGiftPkgItemClickEvent((OptionalSmallGiftPkgHolder) kgHolder, view, position);
        }
    }

    private void handleBigGiftPkgItemClickEvent(final OptionalBigGiftPkgHolder holder, View view, int index) {
        OptionalGiftTabInfo optionalGiftTabInfo = (OptionalGiftTabInfo) mTabInfo;
        GiftPkgChainInfo giftPkgChainInfo = optionalGiftTabInfo.giftPkgChainInfos.get(index);
        // isFront true shows the front face of the description and false shows the back; only the
        // description part is rebound.
        if (view == holder.iv_desc_back) {
            // 描述背面按钮
            giftPkgChainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(index, PAYLOAD_DESC);
        } else if (view == holder.v_question_mark) {
            // 描述正面按钮
            giftPkgChainInfo.isFront = false;
            // The left edge is read before the rebind; a negative value means the row is partly
            // off the left side, so it is scrolled into view to show the description's back face.
            int left = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(index, PAYLOAD_DESC);
            if (left < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(index);
            }
        } else if (view == holder.iv_left_arrow) {
            // 切换选择礼包左箭头
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex - 1 >= 0) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex--;
                holder.getAdapter().notifyItemChanged(index);
            }
        } else if (view == holder.iv_right_arrow) {
            // 切换选择礼包右箭头
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex + 1 < giftPkgChainInfo.optionalGiftPack.selectGiftPkgList.size()) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex++;
                holder.getAdapter().notifyItemChanged(index);
            }
        } else if (view == holder.rl_price_btn) {
            // 购买按钮
            PayParams payParams = new PayParams();
            payParams.windowInfo(optionalGiftTabInfo)
                    .chainInfo(giftPkgChainInfo)
                    .chainIndex(index)
                    .giftPkgInfo(giftPkgChainInfo.optionalGiftPack.getCurGiftPack())
                    .giftPkgIndex(giftPkgChainInfo.optionalGiftPack.getCurGiftSelectIndex())
                    .actionFrom(actionFrom);
            KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if (giftStoreView != null) {
                giftStoreView.startBuy(payParams);
            }
        } else if (view == holder.morePackTv) {
            // 筛选礼包
            KGTools.showKGView(new OptionalSelectView(giftPkgChainInfo, new OptionalSelectView.OnSelectGiftPkgListener() {

                @Override
                public void select(int giftPkgIndex) {
                    giftPkgChainInfo.optionalGiftPack.swapGiftPkg(giftPkgIndex);
                    holder.getAdapter().notifyItemChanged(index);
                }
            }));
            holder.morePackTv.setDotVisibility(false);
            BiUtil.get().combinationClickMore(optionalGiftTabInfo, giftPkgChainInfo, giftPkgChainInfo.optionalGiftPack.getCurGiftPack());
        }
    }

    private void handleSmallGiftPkgItemClickEvent(final OptionalSmallGiftPkgHolder holder, View view, int index) {
        // Same flow as the big holder, but the base TabInfo is used without a cast, and the buy
        // button is tv_price.
        TabInfo optionalGiftTabInfo = mTabInfo;
        final GiftPkgChainInfo giftPkgChainInfo = optionalGiftTabInfo.giftPkgChainInfos.get(index);
        if (view == holder.v_question_mark) {
            // 描述正面按钮
            giftPkgChainInfo.isFront = false;
            int left = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(index, PAYLOAD_DESC);
            if (left < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(index);
            }
        } else if (view == holder.iv_reverse_back) {
            // 描述背面按钮
            giftPkgChainInfo.isFront = true;
            holder.getAdapter().notifyItemChanged(index, PAYLOAD_DESC);
        } else if (view == holder.iv_left_arrow) {
            // 切换选择礼包左箭头
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex - 1 >= 0) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex--;
                holder.getAdapter().notifyItemChanged(index);
            }
        } else if (view == holder.iv_right_arrow) {
            // 切换选择礼包右箭头
            if (giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex + 1 < giftPkgChainInfo.optionalGiftPack.selectGiftPkgList.size()) {
                giftPkgChainInfo.optionalGiftPack.curGiftPkgIndex++;
                holder.getAdapter().notifyItemChanged(index);
            }
        } else if (view == holder.tv_price) {
            // 购买按钮
            PayParams payParams = new PayParams();
            payParams.windowInfo(optionalGiftTabInfo)
                    .chainInfo(giftPkgChainInfo)
                    .chainIndex(index)
                    .giftPkgInfo(giftPkgChainInfo.optionalGiftPack.<GiftPkgItemInfo>getCurGiftPack())
                    .giftPkgIndex(giftPkgChainInfo.optionalGiftPack.<GiftPkgItemInfo>getCurGiftPack().index)
                    .actionFrom(actionFrom);
            KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if (giftStoreView != null) {
                giftStoreView.startBuy(payParams);
            }
        } else if (view == holder.morePackTv) {
            // 筛选礼包
            KGTools.showKGView(new OptionalSelectView(giftPkgChainInfo, new OptionalSelectView.OnSelectGiftPkgListener() {

                @Override
                public void select(int giftPkgIndex) {
                    giftPkgChainInfo.optionalGiftPack.swapGiftPkg(giftPkgIndex);
                    holder.getAdapter().notifyItemChanged(index);
                }
            }));
            holder.morePackTv.setDotVisibility(false);
            BiUtil.get().combinationClickMore(optionalGiftTabInfo, giftPkgChainInfo, giftPkgChainInfo.optionalGiftPack.getCurGiftPack());
        }

    }

    /**
     * Ticker that refreshes time-dependent parts of every row once a second while attached.
     */
    private Runnable delayUpdateTask = new Runnable() {

        @Override
        public void run() {
            KGGiftStore.get().getConfig().syncServerTime();
            // Rows are rebound with the update-time payload only when the adapter exists and the
            // config's currentTabIndex is not negative; the server time sync runs on every tick
            // regardless.
            if (null != rightGiftPkgAdapter && KGGiftStore.get().getConfig().currentTabIndex >= 0) {
                rightGiftPkgAdapter.notifyItemRangeChanged(0, rightGiftPkgAdapter.getItemCount(), PAYLOAD_UPDATE_TIME);
            }
            if (!isDetached()) {
                // Reschedules itself every 1000 ms until the view is detached.
                postDelayed(this, 1000);
            }
        }
    };
}
