/*
 * Holds the gift store's shared state: synced server time, the recharge tab list, currency
 * balances, entrance, trigger and tips data, resource version info and readiness flags. Subclasses
 * supply JSON parsing and price logic through the abstract methods. setServerTime anchors server
 * time, and syncServerTime advances it with the elapsed-realtime clock; the tips loop uses that
 * clock to decide expiry. The main ready listener fires once both setResourceReady and
 * setGameFrontEndReady have run, while the popup listener needs resource readiness alone. Tab
 * selection, purchase lookup and point-ID handling all read and change the same tabInfos list, and
 * the currency setters post refreshes to an open KGGiftStoreView on the main thread.
 */
package com.lorlabex.giftstore;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TipsData;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作保存 init 的所有数据和用户数据
 */
public abstract class KGConfig {
    protected String gameId;

    /**
     * Server time in milliseconds recorded by setServerTime; syncServerTime adds the elapsed time
     * since timeReferTo to it.
     */
    private long timeStamp;

    /**
     * Clock reading taken when timeStamp was set. It must use the SystemClock.elapsedRealtime
     * base, because syncServerTime subtracts it from that clock.
     */
    private long timeReferTo;

    /**
     * Last value computed by syncServerTime; it goes stale until that method runs again.
     */
    public long currentTimeStamp;
    //充值分组
    private List<TabInfo> tabInfos;

    //默认入口配置信息
    public int popup;
    public String pageTitle;
    private String windowBgImg;

    private String gold;
    public long diamond;
    /**
     * Raw flag from the data; isUseDiamond() and getIsUseDiamond() let isPCDiamond override it.
     */
    private int isUseDiamond = 0;//0 不是钻石点 1 钻石点

    public InitIconInfo initIconInfo;
    private String defIcon;
    public BaseImgSource baseImgSrc;
    public String userInfo;
    public String baseUrl;
    public String cdnPath4Zip;
    public File cacheDir;
    private String cdnPath4Img;

    public List<InitIconInfo> extraEnters;
    public List<InitIconInfo> triggerEnters;
    public List<TriggerInfo> triggerInfos;
    public TipsData tips;
    public int single_window_switch;
    public boolean mallTypeSwitchOpen;
    public float safeWidthRate;
    public boolean isShowSpecificProbability = false;//是否显示抽卡概率
    public boolean enableDebugIap = false;

    //有入口信息时回调初始化数据
    public Runnable resetIconTask = new Runnable() {
        @Override
        public void run() {
            if (initIconInfo != null) {
                KGGiftStore.get().callbackInitData();
            }
        }
    };

    //按次数和间隔循环回调 tips
    public Runnable tipsTask = new Runnable() {
        // Each run uses up one tipsMaxCount and reposts itself while count remains. Example:
        // endTime 0, tipsTimes 10, tipsInterval 50, tipsMaxCount 3 gives three callbacks, each 60
        // s after the last. Example: endTime 300 s away, tipsTimes 600 gives one callback with
        // tipsTimes cut to 300, and the count drops to 0, so nothing is reposted.
        @Override
        public void run() {
            TipsData tipsData = tips;
            if (tipsData == null) {
                return;
            }
            // Disabled or empty tips are forced to a zero count, so any later check sees them as
            // finished.
            if (tipsData.tipsMaxCount <= 0 || TextUtils.isEmpty(tipsData.tips)) {
                tipsData.tipsMaxCount = 0;
                return;
            }
            tipsData.tipsMaxCount--;
            //剩余秒数, endTime 为 0 时视为不过期
            long leftSeconds = ((tipsData.endTime == 0L ? 2147483647000L : tipsData.endTime) - syncServerTime()) / 1000L;
            // With under a minute left, the loop stops without sending a tip.
            if (leftSeconds < 60L) {
                tipsData.tipsMaxCount = 0;
            } else {
                // If the tip would outlast the deadline, its display time is cut to the remaining
                // seconds and this becomes the final tip.
                if (leftSeconds < tipsData.tipsTimes) {
                    tipsData.tipsMaxCount = 0;
                    tipsData.tipsTimes = leftSeconds;
                }
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");
                JsonUtil.put(json, "data", tipsData.toJsonObject());
                KGGiftStore.get().getCallback().onGiftStoreCallback(json);
            }
            if (tipsData.tipsMaxCount > 0) {
                // Delay is gap plus display time in seconds, so the next tip starts only after the
                // current one has shown and the interval has passed.
                ThreadPools.getInstance().getMainHandler()
                        .postDelayed(this, (tipsData.tipsInterval + tipsData.tipsTimes) * 1000L);
            }
        }
    };

    public void setWindowBgImg(String bgImg){
        windowBgImg = bgImg;
    }

    public String windowBgImg(){
        return windowBgImg;
    }

    public interface OnReadyListener {
        void onReady();
    }

    private String biTrackKey;

    //view jump type for commonView
    public String gotoType;
    //城市等级
    public String cityLevel;
    public boolean isLtr;
    //判断是否需要更新所有数据
    public boolean hasDataChanged;
    public boolean isPCDiamond; //是否单独的钻石点

    public boolean isUseDiamond(){
        return isPCDiamond || isUseDiamond == 1;
    }

    public void setIsUseDiamond(int used){
        isUseDiamond = used;
    }

    public int getIsUseDiamond(){
        // Reports 1 whenever isPCDiamond is set, whatever flag was stored.
        return isPCDiamond ? 1 : isUseDiamond;
    }

    /**
     * Also points the image loader's cache at the new path and reads back its disk directory; that
     * read must come after setCachePath to get the new location.
     */
    public void setCdnPath4Img(String cdnPath){
        cdnPath4Img = cdnPath;
        GiftImgLoader.setCachePath(cdnPath4Img);
        cacheDir = GiftImgLoader.getCache().getDiskCacheDir();
    }

    public String getCdnPath4Img(){
        return cdnPath4Img;
    }

    //点位购买次数处理相关
    public Set<String> pointIds = new HashSet<>();
    private String pointId;

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointId() {
        return pointId;
    }

    /**
     * Returns null when the map is missing or empty, or has no entry for the id.
     */
    public CouponInfo getCouponInfo(String coupon_id) {
        if(couponInfoMap != null && !couponInfoMap.isEmpty()){
            return couponInfoMap.get(coupon_id);
        }

        return null;
    }

    //折扣券
    public Map<String, CouponInfo> couponInfoMap;

    //图片资源版本
    public String currentResourceVersion;
    public String currentPackageId;
    private CouponInfo couponInfo;

    /**
     * Loads the persisted version and package id under gameId-specific keys, with "0" when nothing
     * is stored.
     */
    protected void readResourceInfo() {
        currentResourceVersion = SPUtil.getStr(KGTools.getActivity(), getKeyByGameId("kg_gift_resource_version_v1"), "0");
        currentPackageId = SPUtil.getStr(KGTools.getAppContext(), getKeyByGameId("kg_gift_resource_package_id"), "0");
    }

    /**
     * Updates memory and storage together, using the same keys readResourceInfo reads.
     */
    public void saveCurrentResourceInfo(String resourceVersion, String packageId) {
        this.currentResourceVersion = resourceVersion;
        this.currentPackageId = packageId;
        SPUtil.putStr(KGTools.getActivity(), getKeyByGameId("kg_gift_resource_version_v1"), resourceVersion);
        SPUtil.putStr(KGTools.getActivity(), getKeyByGameId("kg_gift_resource_package_id"), packageId);
    }

    //有 gameId 时, key 后拼接 gameId
    private String getKeyByGameId(String key) {
        // Example: gameId "123" turns "kg_gift_resource_package_id" into
        // "kg_gift_resource_package_id_123". With an empty gameId every config shares the bare
        // key.
        if (TextUtils.isEmpty(gameId)) {
            return key;
        }
        return key + "_" + gameId;
    }

    //资源支持的支付方式
    public List<String> supportPayChannel;

    public abstract void initConfigDiff(JSONObject mp) throws JSONException;

    //记录最近一个充值分组
    public int currentTabIndex = - 1;
    //获取默认的 tab
    public int getDefTabIndex(){
        // No tabs gives -1. Otherwise the default is the first tab with isRecommend 1, or index 0
        // if none is. A recorded currentTabIndex wins unless it is negative. Example: recommended
        // index 2 with currentTabIndex -1 gives 2, and with currentTabIndex 1 gives 1.
        if (tabInfos == null || tabInfos.isEmpty()) {
            return -1;
        }
        int defTabIndex = 0;
        for(int i = 0; i < tabInfos.size(); i++){
            if(tabInfos.get(i).isRecommend == 1){
                defTabIndex = i;
                break;
            }
        }

        return defTabIndex == currentTabIndex || currentTabIndex < 0 ? defTabIndex : currentTabIndex;
    }

    /**
     * Posted as a delayed task so a failed init request is sent again, with the retry flag true
     * and the same action type.
     */
    public class RetryInitRequest implements Runnable {
        private String actionType;

        RetryInitRequest(String actionType) {
            this.actionType = actionType;
        }

        @Override
        public void run() {
            KGGiftStore.get().requestInit(true, actionType);
        }
    }

    // 重新设置时间
    public void setServerTime(long requestTime, long currentTime) {
        this.timeReferTo = currentTime;
        this.timeStamp = requestTime;
    }

    //同步服务器时间, 得到最新的 currentTimeStamp
    public long syncServerTime() {
        // Example: timeStamp 1,000,000, timeReferTo 5,000 and elapsedRealtime 8,000 give
        // 1,003,000. The result is also cached in currentTimeStamp.
        long totalTime = timeStamp + (SystemClock.elapsedRealtime() - timeReferTo);
        currentTimeStamp = totalTime;
        return totalTime;
    }

    //初始化请求失败后的重试 runnable
    public RetryInitRequest retryInitRequest;

    public List<TabInfo> tabInfos() {
        // Created on first access, so callers of this accessor never get null.
        if (tabInfos == null) {
            tabInfos = new ArrayList<>();
        }

        return tabInfos;
    }

    public String gold() {
        // Null or empty balances read as "0".
        return TextUtils.isEmpty(gold) ? "0" : gold;
    }

    public void setGold(String g) {
        gold = g;
        //更新UI
        ThreadUtil.runOnUI(() -> {
            KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if(giftStoreView != null){
                giftStoreView.updateGoldCount();
            }
        });
    }

    /** 设置钻石数量 **/
    public void setDiamond(long d) {
        // Negative values are ignored, but the UI refresh still runs.
        if(d >= 0){
            diamond = d;
        }

        ThreadUtil.runOnUI(() -> {
            //更新UI
            KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if(giftStoreView != null){
                giftStoreView.notifyUIDataChanged();
            }
        });
    }

    void setDefIcon(String defIconRes){
        defIcon = ImgToUrl.keyToUrl(defIconRes);
    }

    public String defIcon(){
        return defIcon;
    }

    void setBiTrackKey(String key){
        biTrackKey = key;
    }

    void setGotoType(String type){gotoType = type;}

    /**
     * Copies timing, entrance, title and tips fields from another config; the assignments share
     * the same objects. defIcon is kept unless the source has one. excludes is a comma-separated
     * list of windowIds, matched exactly with no trimming. Listed tabs are replaced by the source
     * tab with the same id and dropped if the source has none; unlisted tabs stay. Example:
     * current [A,B,C], excludes "B", source [A',B',D'] gives [A,B',C]. Empty excludes replaces the
     * whole list with the source tabs.
     */
    void copyDataFromConfig(KGConfig config, String excludes) {
        this.timeStamp = config.timeStamp;
        this.timeReferTo = config.timeReferTo;
        this.currentTimeStamp = config.currentTimeStamp;
        this.popup = config.popup;
        this.pageTitle = config.pageTitle;
        this.windowBgImg = config.windowBgImg;
        this.baseImgSrc = config.baseImgSrc;
        this.initIconInfo = config.initIconInfo;
        if (!TextUtils.isEmpty(config.defIcon)){
            this.defIcon = config.defIcon;
        }
        this.extraEnters = config.extraEnters;
        this.tips = config.tips;
        this.single_window_switch  = config.single_window_switch;

        if (!TextUtils.isEmpty(excludes)) {
            List<String> ids = Arrays.asList(excludes.split(","));
            List<TabInfo> temp = new ArrayList<>();
            for (TabInfo tab : tabInfos()) {
                if (ids.contains(tab.windowId)) {
                    for (TabInfo tabInfo : config.tabInfos()) {
                        if (tab.windowId.equals(tabInfo.windowId)) {
                            temp.add(tabInfo);
                            break;
                        }
                    }
                } else {
                    temp.add(tab);
                }
            }

            // The result goes into temp first and is swapped in here, because changing tabInfos
            // while looping over it would break the iteration.
            tabInfos().clear();
            tabInfos().addAll(temp);

        } else {
            tabInfos().clear();
            tabInfos().addAll(config.tabInfos());
        }
    }

    /**
     * 初始化默认分组信息
     */
    public void initDefaultTabIndex(){
        if(tabInfos().isEmpty()){
            currentTabIndex = - 1;
            return;
        }

        int findIndex = 0;
        for (int i = 0; i < tabInfos.size(); i++) {
            if(tabInfos.get(i).isRecommend == 1){
                findIndex = i;
                break;
            }
        }

        this.currentTabIndex = findIndex;
    }

    public abstract void parseUserInfo(JSONObject data);

    public abstract void updateUserInfo(JSONObject userInfo);


    /**
     * Looks for the same package in the current tabs. It matches window type and id, then activity
     * id and type for activity payments, then chain groupId, then packageId. It returns a fresh
     * PayParams with the found indexes only if the package still has purchases left. A match with
     * times 0 is skipped and the search goes on, ending in null if nothing else fits.
     */
    public PayParams findPayInfoOnCurrent(PayParams payInfo){
        if (payInfo == null) {
            return null;
        }
        List<TabInfo> tabInfo = tabInfos();
        for (int i = 0; i < tabInfo.size(); i++) {
            TabInfo tabInfo1 = tabInfo.get(i);
            //判断tab 是否是同一个分组类型(普通分组和活动分组)
            if (tabInfo1.windowType != payInfo.windowType() || !tabInfo1.windowId.equals(payInfo.windowId())) {
                continue;
            }

            //判断是否是当前活动分组
            if (payInfo.isActivity() && tabInfo1 instanceof ActivityTabInfo) {
                ActivityTabInfo actInfo = (ActivityTabInfo) tabInfo1;

                if (!payInfo.activityId().equals(actInfo.activityId) || !payInfo.activityType().equals(actInfo.activityType)) {
                    continue;
                }
            }
            List<GiftPkgChainInfo> chainInfos = tabInfo1.giftPkgChainInfos;
            for (int j = 0; j < chainInfos.size(); j++) {
                GiftPkgChainInfo chainInfo1 = chainInfos.get(j);
                //判断资源id
                if (!payInfo.chainGroupId().equals(chainInfo1.groupId)) {
                    continue;
                }

                List<GiftPkgInfo> pkgInfos = chainInfo1.giftPkgInfos;
                for (int k = 0; k < pkgInfos.size(); k++) {
                    GiftPkgInfo pkgInfo = pkgInfos.get(k);
                    //判断packageId是否相同
                    if (!payInfo.giftPkgInfo().packageId.equals(pkgInfo.packageId)) {
                        continue;
                    }

                    //判断是否还有剩余次数(-1 为不限次数)
                    if (pkgInfo.times > 0 || pkgInfo.times == -1) {
                        return new PayParams()
                                .windowInfo(tabInfo1)
                                .chainInfo(chainInfo1)
                                .chainIndex(j)
                                .giftPkgInfo(pkgInfo)
                                .giftPkgIndex(k)
                                .actionFrom(payInfo.actionFrom());
                    }
                }
            }
        }
        return null;
    }

    /**
     * The buy log is a JSON object keyed by order id. The entry is removed and the log saved
     * again, or deleted once empty, before parsing, so each order can be taken only once and a
     * repeat call returns null.
     */
    public PayParams findAndRemovePayInfoOnCache(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        String buyLog = SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log");
        if (TextUtils.isEmpty(buyLog)) {
            return null;
        }

        JSONObject buyLogObj = JsonUtil.buildJSONObject(buyLog);
        JSONObject orderInfo = buyLogObj.optJSONObject(orderId);

        if (orderInfo == null) {
            return null;
        }

        buyLogObj.remove(orderId);

        if (buyLogObj.length() > 0) {
            SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", buyLogObj.toString());
        } else {
            SPUtil.remove(KGTools.getActivity(), "buy_gift_pkg_log");
        }

        PayParams payInfo = new PayParams();
        payInfo.parse(orderInfo);

        return payInfo;
    }

    public abstract String[] findPriceInfoByProductId(String givenProId);

    public abstract String calculateOriginalPrice(String originPrice, String discountAmount, String iapProductId);

    public abstract void setIapConfig(JSONObject iapConfig);

    private boolean isReady;
    public boolean isResourceReady;
    private OnReadyListener mReadyListener;
    private OnReadyListener mPopupReadyListener;

    public synchronized boolean isReady(){
        // Both the front end and the resources must be ready.
        return isReady && isResourceReady;
    }

    /**
     * 资源准备完成
     */
    public synchronized void setResourceReady(){
        // The popup listener depends only on resources; the main listener also needs
        // setGameFrontEndReady to have run.
        isResourceReady = true;
        callbackPopupReady();
        if (isReady) {
            callbackReady();
        }
    }

    synchronized void setGameFrontEndReady(){
        // Under the same lock as setResourceReady, so the one that comes second fires the
        // listener.
        isReady = true;
        if (isResourceReady) {
            callbackReady();
        }
    }

    private synchronized void callbackReady() {
        // Listeners are one-shot and cleared after firing. setOnReadyListener does not check the
        // flags, so a listener set after both are true waits for another readiness call.
        if(mReadyListener != null){
            mReadyListener.onReady();
            mReadyListener = null;
        }
    }

    private synchronized void callbackPopupReady() {
        if (mPopupReadyListener != null) {
            mPopupReadyListener.onReady();
            mPopupReadyListener = null;
        }
    }

    /**
     * Returns the first trigger marked is_pop, or null.
     */
    public TriggerInfo findPopTriggerInfo(){
        if(triggerInfos == null || triggerInfos.isEmpty()){
            return null;
        }

        for(int i = 0; i < triggerInfos.size(); i++){
            if(triggerInfos.get(i).is_pop){
                return triggerInfos.get(i);
            }
        }

        return null;
    }

    //找到 pop 触发器时间点, 和他关联的所有触发器
    public List<TriggerInfo> findPopTriggerInfoList(){
        // Example: [t1(e1), t2(e2, pop), t3(e2)] gives [t2, t3]: the pop trigger plus every
        // trigger with its event_id, in list order. Only the first pop trigger is used.
        List<TriggerInfo> list = new ArrayList<>();

        if(triggerInfos == null || triggerInfos.isEmpty()){
            return list;
        }

        for(int i = 0; i < triggerInfos.size(); i++){
            if(triggerInfos.get(i).is_pop){
                String event_id = triggerInfos.get(i).event_id;
                //将 event_id 相同的全部加入
                for (TriggerInfo info: triggerInfos){
                    if (info.event_id.equals(event_id)) {
                        list.add(info);
                    }
                }
                break;
            }
        }

        return list;
    }

    public TabInfo findPopupTabInfo(){
        // Returns the first recommended tab, or null when none has isRecommend 1.
        int index = -1;
        for (int i = 0; i < tabInfos.size(); i ++){
            if (tabInfos.get(i).isRecommend == 1){
                index = i;
                break;
            }
        }

        return index >= 0 && index < tabInfos().size() ? tabInfos().get(index) : null;
    }

    public synchronized void setOnReadyListener(OnReadyListener readyListener){
        mReadyListener = readyListener;
    }

    /**
     * when config is ready, call back the listener, the listener will be removed
     * @param popupReadyListener listener to status change
     */
    public synchronized void setPopupReadyListener(OnReadyListener popupReadyListener) {
        // Fires at once if resources are already ready; sharing the lock with setResourceReady
        // means no readiness change is missed.
        mPopupReadyListener = popupReadyListener;
        if(isResourceReady) {
            callbackPopupReady();
        }
    }

    //当 extraEnters 中有 windowId 是 tabInfo.windowId 的数据时, 将 dot 隐藏
    public void updateExtraEnterDot(TabInfo tabInfo){
        if(extraEnters == null || extraEnters.isEmpty()){
            return;
        }

        // Only the first entrance with a matching windowId is cleared. The windowId is turned into
        // a string through concatenation so it can be compared with the tab's string id.
        for(int i = 0; i < extraEnters.size(); i++){
            InitIconInfo initIconInfo = extraEnters.get(i);
            if(tabInfo.windowId.equals(""+ initIconInfo.windowId)){
                initIconInfo.dot = false;
                return ;
            }
        }
    }

    public String getBiTrackKey(){
        // If no key was set, it is derived once as the md5 of userInfo plus the package name and
        // then cached.
        if(TextUtils.isEmpty(biTrackKey)){
            biTrackKey = KGTools.md5(userInfo + KGTools.pkgName);
        }

        return biTrackKey;
    }

    /**
     * The stored key is gameUid plus type, read from the store's current config rather than this
     * instance. It defaults to true until setNoShowGuideByType writes false under the same key.
     */
    public boolean isShowGuideByType(String type){
        KGConfig kgInit = KGGiftStore.get().getConfig();

        String info = kgInit.userInfo;
        String userId = JsonUtil.buildJSONObject(info).optString("gameUid", "");
        String km = userId+type;
        Activity activity = KGTools.getActivity();
        if (TextUtils.isEmpty(km)){
            return true;
        }

        return SPUtil.getBool(activity,km , true);
    }

    /**
     * Rebuilds the point tab at the front of the list. Any existing first tab with windowId
     * "-1000" is removed, then clones of chains whose point_id matches are collected from
     * GiftPkgTabInfo tabs with packageTpl set to 1. The new tab is added only if something
     * matched. Adding it shifts every other tab's index by one.
     */
    public void handlePointId(String pointId){
        List<TabInfo> tabInfos = tabInfos();

        if (TextUtils.isEmpty(pointId) || tabInfos.isEmpty()){
            return;
        }

        // The old front tab is removed before the scan so its clones are not matched and cloned
        // again.
        if ("-1000".equals(tabInfos.get(0).windowId)){
            tabInfos.remove(0);
        }

        setPointId(pointId);

        GiftPkgTabInfo pointTabInfo = new GiftPkgTabInfo();
        pointTabInfo.init();

        for (int i = 0; i < tabInfos.size(); i ++){
            TabInfo tabInfo = tabInfos.get(i);
            List<GiftPkgChainInfo> chainInfoList = tabInfo.giftPkgChainInfos;
            if (!(tabInfo instanceof GiftPkgTabInfo) || chainInfoList == null){
                continue;
            }

            for (GiftPkgChainInfo chainInfo : chainInfoList){
                if (pointId.equals(chainInfo.point_id)){
                    GiftPkgChainInfo clone = chainInfo.clone();
                    // Chains whose clone comes back null are skipped.
                    if (clone != null){
                        clone.packageTpl = 1;
                        pointTabInfo.giftPkgChainInfos.add(clone);
                    }
                }
            }
        }

        if (!pointTabInfo.giftPkgChainInfos.isEmpty()){
            tabInfos.add(0, pointTabInfo);
        }
    }

    /**
     * Clears the stored point id and removes the front tab only if its windowId is "-1000".
     */
    public void clearPointId(){
        setPointId(null);
        List<TabInfo> tabInfos = tabInfos();
        if (!tabInfos.isEmpty() && "-1000".equals(tabInfos.get(0).windowId)){
            tabInfos.remove(0);
        }
    }

    public void setNoShowGuideByType(String type){
        KGConfig kgInit = KGGiftStore.get().getConfig();

        String info = kgInit.userInfo;
        String userId = JsonUtil.buildJSONObject(info).optString("gameUid", "");
        String km = userId+type;
        Activity activity = KGTools.getActivity();
        SPUtil.putBool(activity,km,false);
    }

    public int[] retryCount = new int[1];

    /**
     * Tells the callback to switch the mall type, sending code 0 with a changeMallType payload; it
     * does nothing when no callback is registered.
     */
    public void switchPayType(int pay_type_code) {
        OnGiftStoreCallback payCallback = KGGiftStore.get().getCallback();
        if(payCallback  != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "changeMallType");
            JsonUtil.put(data, "mall_type", pay_type_code);
            JsonUtil.put(json, "data", data);
            payCallback.onGiftStoreCallback(json);
        }
    }
}
