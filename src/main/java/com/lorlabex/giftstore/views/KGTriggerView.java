/*
 * Base class for trigger windows that show one TriggerInfo from a list, with index -1 meaning a
 * single item with no list. The constructors fill the fields and then call the subclass initView.
 * Attach and detach report open and close for the current mTriggerInfo through BiUtil, and detach
 * also clears the image caches. A lazily created overlay backs showLoading and hideLoading for the
 * BuyProcessUtil that receives this view.
 */
package com.lorlabex.giftstore.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

abstract public class KGTriggerView extends KGViewGroup implements IBuyProcessView, IStartBuy {
    protected List<TriggerInfo> mTriggerInfoList;
    protected int mTriggerIndex;
    protected TriggerInfo mTriggerInfo;
    protected boolean isInit;
    protected View.OnClickListener onClickListener;
    private KGLoadingView kg_loading;
    private BuyProcessUtil buyProcessUtil;

    public KGTriggerView(TriggerInfo triggerInfo, boolean init) {
        super(KGTools.getActivity());

        // With a single item the list stays empty, so code that steps through mTriggerInfoList
        // must check mTriggerIndex for -1.
        mTriggerInfoList = new ArrayList<>();
        mTriggerIndex = -1;

        mTriggerInfo = triggerInfo;
        isInit = init;

        buyProcessUtil = new BuyProcessUtil(this);
        setWindowIdentifier(KGTriggerView.class.getName());
        setWindowGroup(KGGiftStore.class.getName());
        initView();
    }

    public KGTriggerView(List<TriggerInfo> triggerInfoList, boolean init) {
        super(KGTools.getActivity());
        mTriggerInfoList = triggerInfoList;
        mTriggerIndex = 0;
        // The list must not be empty; the first entry becomes current and the index starts at 0.
        mTriggerInfo = triggerInfoList.get(0);
        isInit = init;

        buyProcessUtil = new BuyProcessUtil(this);
        setWindowIdentifier(KGTriggerView.class.getName());
        setWindowGroup(KGGiftStore.class.getName());
        initView();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Reports whichever mTriggerInfo is current at attach time, and onDetached reports the one
        // current at detach time.
        BiUtil.get().openTriggerWindow(mTriggerInfo);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        GiftImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();

        BiUtil.get().closeTriggerWindow(mTriggerInfo);
    }

    protected abstract void initView();

    public abstract void updateUI();

    public abstract void updateData(TriggerInfo triggerInfo);

    @Override
    public void showLoading() {
        // The overlay is created on first use, fills this group, and is hidden rather than
        // removed.
        if (kg_loading == null) {
            kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
            kg_loading.setIsAddToWindowManager(false);
            kg_loading.setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__translucent"));
            addView(kg_loading, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        kg_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (kg_loading != null) {
            kg_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void startBuy(PayParams payParams) {
        // Every purchase from a trigger window goes through clickBuy with the activity-finished
        // text, whatever the package type.
        String str = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
        buyProcessUtil.clickBuy(payParams, str);
    }
}
