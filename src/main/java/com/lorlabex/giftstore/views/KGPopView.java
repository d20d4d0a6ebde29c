/*
 * Base class for the gift store's popup windows: it builds a translucent full-window group that
 * runs the subclass hooks initData and then initView, and logs any exception they throw instead of
 * passing it on. Attaching reports the popup as opened through BiUtil. Detaching clears the image
 * caches and, while isSendGameClose stays true, sends the game a close callback. startBuy picks a
 * branch from the package type and either asks BiUtil for a status check or hands the purchase to
 * a BuyProcessUtil that was given this view. That view's showLoading and hideLoading share one
 * overlay.
 */
package com.lorlabex.giftstore.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

abstract public class KGPopView extends KGViewGroup implements IBuyProcessView, IStartBuy {

    protected TabInfo mTabInfo;
    protected KGLoadingView kg_loading;
    /**
     * Fixed source tag for this kind of window; it is declared here but not read in this class.
     */
    protected final String actionFrom = "popup";
    private BuyProcessUtil buyProcessUtil;

    /**
     * Set this to false before the view detaches to stop the close callback in onDetached, for
     * example when the popup is replaced rather than dismissed.
     */
    public boolean isSendGameClose = true;

    public KGPopView(TabInfo tabInfo) {
        super(KGTools.getActivity());
        setWindowIdentifier(KGPopView.class.getName());
        setWindowGroup(KGGiftStore.class.getName());

        this.mTabInfo = tabInfo;

        // Built before the hooks run, so initData and initView can already use mTabInfo and
        // buyProcessUtil; subclass field initializers have not run yet when those hooks execute.
        buyProcessUtil = new BuyProcessUtil(this);
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));

        try {
            initData();
            initView();
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGPopView]==> init view failed: " + getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Gift package popups report the first chain entry, so for them giftPkgChainInfos must
        // hold at least one element or get(0) throws.
        if (this instanceof PopViewGiftPkgImpl) {
            BiUtil.get().openPopupWindow(mTabInfo.giftPkgChainInfos.get(0));
        } else {
            BiUtil.get().openPopupWindow(mTabInfo);
        }
    }

    @Override
    protected void onDetached() {
        GiftImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();

        // The payload sent is {"code":0,"message":"ok","data":{"type":"GiftPopupWindowClose"}},
        // and nothing is sent when no callback is registered.
        if (isSendGameClose) {
            OnGiftStoreCallback onCallback = KGGiftStore.get().getCallback();
            if (onCallback != null) {
                JSONObject jsonObject = JsonUtil.put("code", 0);
                JsonUtil.put(jsonObject, "message", "ok");
                JsonUtil.put(jsonObject, "data", JsonUtil.put("type", "GiftPopupWindowClose"));
                onCallback.onGiftStoreCallback(jsonObject);
            }
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    @Override
    public void showLoading() {
        // The overlay is created on first use and then reused, and it is added as a child filling
        // this group rather than as its own window.
        if (kg_loading == null) {
            kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
            kg_loading.setIsAddToWindowManager(false);
            kg_loading.setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__translucent"));
            addView(kg_loading, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        kg_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (kg_loading != null) {
            kg_loading.setVisibility(View.GONE);
        }
    }

    public abstract boolean isActivityView();

    public abstract void updateUI();

    public abstract void updateData();

    public abstract void loadErrorView();

    @Override
    public void startBuy(PayParams payParams) {
        // Types 1, 2, 3, 5, 9 and 12 ask for a status check with "none" when times is 0 and go to
        // clickBuy only otherwise. Type 4 does the check and then always calls clickBuy. Type 0
        // and unlisted types go straight to clickBuy with the overdue text. Example: type 4 with
        // times 0 gives both calls.
        switch (payParams.giftPkgType()) {
            case 0:
                String msg = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(payParams, msg);
                break;
            case 1:
            case 2:
            case 3:
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                } else {
                    String str = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                    buyProcessUtil.clickBuy(payParams, str);
                }
                break;
            case 4:
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                }
                buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish));
                break;
            case 5:
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                } else {
                    buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish));
                }
                break;
            case 9:
            case 12:
                if (payParams.giftPkgInfo().times == 0) {
                    BiUtil.get().checkGiftPkgStatus(payParams, "none");
                } else {
                    buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish));
                }
                break;
            default:
                buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue));
                break;
        }
    }
}
