/*
 * Builds the store's main window: a background image, title bar, left tab column, right content
 * area, empty and error views, and a loading indicator. All layout creation is delegated to
 * abstract steps that the constructor calls in a fixed order. Purchases go through BuyProcessUtil,
 * and startBuy chooses the message text from the package type. Attaching picks a default tab, lays
 * out the page and sends an open event. Detaching resets the shared config's tab and package
 * indexes, clears image caches, and can report a close event through the store callback.
 * requestSetGiftPkgChainRead clears a tab's red dot and marks its groups as visited on the server
 * once nothing is left to claim.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GrowthFund;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

import org.json.JSONObject;


/**
 * 商品页面视图基类
 */
public abstract class KGGiftStoreView extends KGViewGroup implements IBuyProcessView, IStartBuy {

    /**
     * Fixed payload keys offered to subclasses for partial item refreshes. Nothing in this class
     * reads them.
     */
    public static final String PAYLOAD_UPDATE_TIME = "update_time";
    public static final String PAYLOAD_REVERSE = "reverse";
    public static final String PAYLOAD_DESC = "desc";
    /**
     * Checked in onDetached. When true, a close event is sent to the game callback.
     */
    public boolean isSendGameClose = false;

    /**
     * 适配异形屏左右缩紧值
     */
    protected int mCutout;
    protected ImageView iv_bg;
    protected final String actionFrom;
    /**
     * Created in the constructor with this view as its process view, and used by every branch of
     * startBuy.
     */
    private BuyProcessUtil buyProcessUtil;

    /**
     * The three factories differ only in which KGGiftStoreViewImpl constructor they call. Each one
     * puts the view in the KGGiftStore window group and gives it this class's name as its
     * identifier.
     */
    public static KGGiftStoreView create(float blurScale) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(blurScale);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return giftStoreView;
    }

    public static KGGiftStoreView create(float blurScale, String actionFrom) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(blurScale, actionFrom);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return giftStoreView;
    }

    public static KGGiftStoreView create(float blurScale, String actionFrom, String showSdkActivityTab) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(blurScale, actionFrom, showSdkActivityTab);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(KGGiftStoreView.class.getName());
        return giftStoreView;
    }

    /**
     * Sets actionFrom to "click" for every instance, since this is the only constructor and the
     * field is final.
     */
    public KGGiftStoreView(float blurScale) {
        super(KGTools.getActivity());
        actionFrom = "click";
        final Activity activity = KGTools.getActivity();
        setWindowIdentifier(KGGiftStoreView.class.getName());
        buyProcessUtil = new BuyProcessUtil(this);
        ViewGroup mWindowManager = KGTools.getActivityContentView(activity);
        // Measured from the activity content view at construction time. These sizes feed every
        // create step and cap the background decode size.
        int marginWidthSize = mWindowManager.getWidth();
        int marginHeightSize = mWindowManager.getHeight();
        // On Android P and newer, the side inset comes from the real display cutout. Older
        // versions fall back to a gap based on the blur scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            // Uses the wider of the two safe insets. For example, a left inset of 80 and a right
            // inset of 0 give 80, so both sides can be indented alike.
            if (displayCutout != null) {
                //设置留出距离值
                mCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
            }
        } else {
            // Only a scale strictly between 0 and 1 sets the gap. Otherwise mCutout keeps its
            // default of 0.
            if (blurScale > 0f && blurScale < 1f) {
                int decorWidth = activity.getWindow().getDecorView().getWidth();//整个屏幕内容的宽度
                // Half of the width left outside the scaled area. For example, a 2000-pixel decor
                // at blur scale 0.9 gives 2000 × 0.1 / 2 = 100.
                int mGapSize = (int) (decorWidth * (1f - blurScale) / 2f);
                mCutout = mGapSize;
            }
        }

        // Added before every other child, so it is drawn beneath the title bar and content.
        iv_bg = new ImageView(activity);
        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_bg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        String windowBgImgKey = KGGiftStore.get().getConfig().windowBgImg();
        // Decodes at half the content size to save memory. For example, a 2400 by 1080 content
        // view loads a 1200 by 540 image, with the bundled asset used while loading and on error.
        GiftImgLoader.load(ImgToUrl.keyToUrl(windowBgImgKey))
                .setCustomKey(windowBgImgKey)
                .skipMemoryCache()
                .size(marginWidthSize / 2, marginHeightSize / 2)
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);

        // Order of the build steps: both title bar steps bracket the body, and the empty and error
        // parent comes before the content area. Later children draw over earlier ones, so changing
        // this order changes what covers what.
        createTitleBarFirst(marginWidthSize, marginHeightSize);
        createEmptyAndErrorViewParent(marginWidthSize, marginHeightSize);
        //第一层  页面主体部分
        createContentAreaParent(marginWidthSize, marginHeightSize);

        createLeftTabViewParent(marginWidthSize, marginHeightSize);

        createRightContentParent(marginWidthSize, marginHeightSize);

        createTitleBarLast(marginWidthSize, marginHeightSize);

        initMainView(marginWidthSize, marginWidthSize);

        initLoading();
    }

    /**
     * Any non-empty key other than "null" is passed to the loader unchanged, so it must already be
     * a loadable address. Unlike the constructor, no decode size is set here.
     */
    protected void updateBg(String windowBgImgKey) {
        // 为空时使用配置的默认背景
        if (TextUtils.isEmpty(windowBgImgKey) || "null".equals(windowBgImgKey)) {
            // The fallback key is converted with keyToUrl, so only the default path goes through
            // that conversion.
            String defImgKey = KGGiftStore.get().getConfig().windowBgImg();
            windowBgImgKey = ImgToUrl.keyToUrl(defImgKey);
        }

        GiftImgLoader.load(windowBgImgKey)
                .setCustomKey(windowBgImgKey)
                .skipMemoryCache()
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);
    }

    @Override
    protected void onAttached() {
        // The default tab index must be set before the first layout pass, which passes
        // refreshActivityTab true and the selection marker "init".
        KGGiftStore.get().getConfig().initDefaultTabIndex();
        //更新UI
        layoutViewAndUpdateData(true, "init");
        //是否显示loading
        if (KGGiftStore.get().isLoading) {
            showLoading();
        }
        // The open event is sent after layout, even when the loading indicator is shown.
        BiUtil.get().openStoreWindow();
    }

    @Override
    protected void onDetached() {
        //重置默认页签和礼包索引
        resetDefTabAndGiftPkgIndex();
        // Runs after the indexes are reset, so the data handed back starts from the default tab
        // and default package positions.
        KGGiftStore.get().callbackInitData();
        // Clears the loader's memory cache and the key-to-address cache, so the next opening
        // reloads images.
        GiftImgLoader.getCache().clearAllMemoryCache();
        ImgToUrl.clearCache();
        if (isSendGameClose) {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                // The sent object has code 0, message "ok", and a data object whose type is
                // "GiftPopupWindowClose".
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");
                JsonUtil.put(data, "type", "GiftPopupWindowClose");
                JsonUtil.put(json, "data", data);
                callback.onGiftStoreCallback(json);
            }
        }
        // Clearing the point id is the last step and runs whether or not a close event was sent.
        KGGiftStore.get().getConfig().clearPointId();
    }

    /**
     * 开启购买流程
     */
    @Override
    public void startBuy(PayParams params) {
        // Only the message text differs between branches, except for the early return. Types 0 and
        // any unlisted type use the overdue text, while types 1 to 12 use the activity-finished
        // text.
        String overdueTextOrPageTitle = "";
        switch (params.giftPkgType()) {
            case 0:
                overdueTextOrPageTitle = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(params, overdueTextOrPageTitle);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                GiftPkgInfo giftPkgInfo = params.giftPkgInfo();
                // For types 1 to 9, 11 and 12, a package with times equal to 0 is not bought. Only
                // a status check with "none" is reported. For example, type 3 with times 0 returns
                // here, while type 10 skips this check.
                if (giftPkgInfo.times == 0) {
                    BiUtil.get().checkGiftPkgStatus(params, "none");
                    return;
                }
                overdueTextOrPageTitle = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(params, overdueTextOrPageTitle);
                break;
            case 10:
                overdueTextOrPageTitle = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                buyProcessUtil.clickBuy(params, overdueTextOrPageTitle);
                break;
            default:
                overdueTextOrPageTitle = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                buyProcessUtil.clickBuy(params, overdueTextOrPageTitle);
                break;
        }
    }

    /**
     * 重置 默认的页签和礼包的
     */
    private void resetDefTabAndGiftPkgIndex() {
        // Changes the shared config in place. Every tab loses isCurrent, each chain returns to its
        // defGiftPkgIndex, and currentTabIndex becomes -1 to mark that no tab is chosen.
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabs = config.tabInfos();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo = tabs.get(i);
            tabInfo.isCurrent = false;
            List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
            for (int ii = giftPkgChainInfos.size() - 1; ii >= 0; ii--) {
                GiftPkgChainInfo itemInfo = giftPkgChainInfos.get(ii);
                itemInfo.curGiftPkgIndex = itemInfo.defGiftPkgIndex;
            }
        }
        config.currentTabIndex = -1;
    }

    /**
     * Does nothing unless the tab's dot is already set. It gathers group ids into reads while
     * looking for anything still claimable. If nothing is found, the dot is cleared and those ids
     * are sent as visited. If anything is claimable, the dot stays and no request is made.
     */
    protected void requestSetGiftPkgChainRead(TabInfo tabData) {
        boolean haveReceiveGiftPkg = false;
        if (tabData.dot) {
            List<String> reads = new ArrayList<>();
            List<GiftPkgChainInfo> giftPkgChainInfos = tabData.giftPkgChainInfos;
            int reversI = giftPkgChainInfos.size() - 1;
            GiftPkgChainInfo giftPkgChainInfo;
            // Every chain's groupId is added, even after a claimable package is found. Only the
            // package scan stops early.
            for (int i = reversI; i >= 0; i--) {
                giftPkgChainInfo = giftPkgChainInfos.get(i);
                reads.add(giftPkgChainInfo.groupId);
                if (!haveReceiveGiftPkg) {
                    List<GiftPkgInfo> giftPkgInfos = giftPkgChainInfo.giftPkgInfos;
                    GiftPkgInfo giftPkgInfo;
                    int reversJ = giftPkgInfos.size() - 1;
                    for (int j = reversJ; j >= 0; j--) {
                        giftPkgInfo = giftPkgInfos.get(j);
                        if (giftPkgInfo.isFree()) {
                            haveReceiveGiftPkg = true;
                            tabData.dot = true;
                            break;
                        }
                    }
                }
            }

            FreeGroupData freeGroupData = tabData.freeGroupData;
            // A free group package whose buyStatus is false still counts as claimable and keeps
            // the dot on.
            if (freeGroupData != null && freeGroupData.giftPkgInfos != null) {
                for (GiftPkgInfo giftPkgInfo : freeGroupData.giftPkgInfos) {
                    if (!giftPkgInfo.buyStatus()) {
                        tabData.dot = true;
                        haveReceiveGiftPkg = true;
                        break;
                    }
                }
            }

            // A windowType of 2 requires the tab to be an ActivityTabInfo, or the cast throws a
            // ClassCastException.
            if (tabData.windowType == 2) {
                ActivityTabInfo activityTabData = (ActivityTabInfo) tabData;
                if ("pay_progress".equals(activityTabData.activityType)) {
                    // For "pay_progress", only the first task's packages are checked. A package
                    // with rec_status 1 is treated as claimable.
                    if (activityTabData.activityTasks != null && activityTabData.activityTasks.size() > 0) {
                        ActivityTask activityTask = activityTabData.activityTasks.get(0);
                        List<GiftPkgInfo> giftPkgInfos = activityTask.getGiftPkgInfos();
                        if (giftPkgInfos != null) {
                            for (int i = 0; i < giftPkgInfos.size(); i++) {
                                GiftPkgInfo giftPkgInfo = giftPkgInfos.get(i);
                                if (giftPkgInfo.rec_status == 1) {
                                    tabData.dot = true;
                                    haveReceiveGiftPkg = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (activityTabData.activityTasks != null) {
                    List<ActivityTask> activityTasks = activityTabData.activityTasks;
                    // Adds task group ids in order until the first task with rec_status 1, then
                    // stops. Tasks after it are not added to reads, but no request is sent in that
                    // case anyway.
                    for (int i = 0; i < activityTasks.size(); i++) {
                        ActivityTask task = activityTasks.get(i);
                        reads.add(task.getGroup_id());
                        if (task.getRec_status() == 1) {
                            //检测到项目有可领取状态 则小红点亮起
                            tabData.dot = true;
                            haveReceiveGiftPkg = true;
                            break;
                        }
                    }
                }

                if (activityTabData.growthFunds != null) {
                    for (GrowthFund growthFund : activityTabData.growthFunds) {
                        reads.add(growthFund.getGroup_id());
                        // A growth fund step counts as claimable only when the fund has been
                        // bought and its rec_status is 1. Its group id is added either way.
                        if (activityTabData.isBuyFund && growthFund.getRec_status() == 1) {
                            tabData.dot = true;
                            haveReceiveGiftPkg = true;
                            break;
                        }
                    }
                }
            }

            // For example, a tab with a dot, two chains and no free packages ends here with reads
            // holding the second chain's id and then the first's. The dot is cleared, the entry
            // dot and left tabs are refreshed, and the visit is reported.
            if (!haveReceiveGiftPkg) {
                tabData.dot = false;
                KGGiftStore.get().getConfig().updateExtraEnterDot(tabData);
                //红点已经不需要了
                notifyLeftTabUI();
                // The result is ignored on both success and error, so the local dot stays cleared
                // even if the request fails.
                new KGApi().setGiftPkgChainVisited(reads, new KGApi.LoadCallback<Object>() {
                    @Override
                    public void onSucceed(Object data) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
            }
        }
    }

    /**
     * Lays out the page and reloads its data. The first flag asks for the activity tabs to be
     * refreshed too, and onAttached passes "init" as the window id to select.
     */
    public abstract void layoutViewAndUpdateData(boolean refreshActivityTab, String selectTabWindowId);

    protected abstract void createTitleBarFirst(int parentWidth, int parentHeight);

    protected abstract void createTitleBarLast(int parentWidth, int parentHeight);

    /**
     * 初始化页面主体样式
     */
    protected abstract void createContentAreaParent(int parentWidth, int parentHeight);

    protected abstract void createEmptyAndErrorViewParent(int parentWidth, int parentHeight);

    /**
     * 第二层 ---- 左侧页签栏部分
     */
    protected abstract void createLeftTabViewParent(int parentWidth, int parentHeight);

    /**
     * 第二层 ---- 内容部分
     */
    protected abstract void createRightContentParent(int parentWidth, int parentHeight);

    protected abstract void initMainView(int parentWidth, int parentHeight);

    protected abstract void initLoading();

    public abstract void loadErrorView();

    public abstract void updateGoldCount();

    public abstract void switchTabInfo(int position);

    public abstract void notifyLeftTabUI();

    /**
     * Does nothing by default. Subclasses override it to refresh a single tab row.
     */
    public void notifyLeftTabUI(int position) {
    }

    @Override
    public abstract void showLoading();

    @Override
    public abstract void hideLoading();

}
