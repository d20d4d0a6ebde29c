/*
 * Runs a gift store as a single shared instance that a host game drives with JSON messages and
 * that reports back through one callback. initWithConfig builds a fresh config from the init JSON.
 * Messages that arrive before init has succeeded are queued and replayed afterwards. Then resource
 * versions, store data and trigger data are requested. Incoming messages are dispatched by their
 * "method" field, and all but the gold count are handled on the UI handler, where they open or
 * close windows, update the shared config or re-request data. Every reload goes through
 * requestInit, which copies the server reply into mConfig, runs the callback work nodes, refreshes
 * whichever store or pop window is open, and then runs any payment-success handling that was put
 * off.
 */
package com.lorlabex.giftstore;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.impl.KGPopViewUtils;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.WorkNodeFactory;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.workflow.WorkFlow;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;
import kg.sdk.giftstore.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGGiftStore {

    /**
     * Holds the same text as KGGiftStore.class.getName(), which hideGIftStore and showGIftStore
     * pass as the window group name.
     */
    public static final String GROUP_VIEW_ID = "com.lorlabex.giftstore.KGGiftStore";

    public final static String _TAG = "[sdk-log-gift-store]";

    public static final String KEY_RESOURCE_PACKAGE_ID = "kg_gift_resource_package_id";
    public static final String KEY_RESOURCE_VERSION = "kg_gift_resource_version_v1";
    public static final String KEY_TASK_CLICK_PACKAGE = "click_task_package";
    public static final String KEY_BUY_TASK_PACKAGE = "buy_task_package";
    /**
     * Removed from shared preferences at the start of every initWithConfig, so its stored log does
     * not outlive a re-init.
     */
    public static final String KEY_BUY_GIFT_PKG_LOG = "buy_gift_pkg_log";
    public static final String ZIP_DIR_TMP = "kg_sdk_gift_tmp";

    /**
     * Ratio of the current content view to an 1136x640 design canvas, written by calculateScale
     * and read by realSize and realSizeF; it keeps its last value until the next window is opened.
     */
    public static float SCALE;

    /** 未初始化时收到的消息，先缓存起来，初始化成功后再处理 */
    private List<JSONObject> delayedHandleMessages;
    /** 支付成功推送的处理，等数据刷新完成后再执行 */
    private Runnable delayedHandlePayResult = null;
    private OnGiftStoreCallback mCallback;
    private KGConfig mConfig;

    /**
     * Created lazily on the first get() call, with no locking around the null check.
     */
    private static KGGiftStore INSTANCE;
    /**
     * Set to true when requestInit starts and back to false in both its success and error
     * callbacks.
     */
    public boolean isLoading;
    /**
     * Gates sendMessageToSdk; it becomes true only after the init JSON has been parsed without an
     * exception.
     */
    private boolean initialized;


    /**
     * Every caller shares this one store, and through it the same mConfig, mCallback and pending
     * queues.
     */
    public static KGGiftStore get() {
        if (null == INSTANCE) {
            INSTANCE = new KGGiftStore();
        }
        return INSTANCE;
    }

    private KGGiftStore() {
        Version.print();
    }

    public void initWithConfig(final String config, final OnGiftStoreCallback nativeCallback) {
        KGLog.i(_TAG, "[KGGiftStore|initWithConfig]==> config: ", config);
        // 1.1 缓存 iap config 和回调
        cancelDelayedTaskIfNeed();
        // Drops anything left from a previous init so that stale purchase logs and a queued pay
        // result are not applied to the new session.
        SPUtil.remove(KGTools.getActivity(), KEY_BUY_GIFT_PKG_LOG);
        delayedHandlePayResult = null;
        // The iap list set by setAppStoreIapList or setDefaultIapList is carried from the old
        // config into the new one, so a re-init does not lose a list the game has already sent; an
        // empty map is not carried over.
        ArrayMap iapConfig = null;
        if (null != mConfig) {
            iapConfig = ((KGConfigImpl) mConfig).iapConfig;
        }
        mConfig = new KGConfigImpl();
        if (null != iapConfig && !iapConfig.isEmpty()) {
            ((KGConfigImpl) mConfig).iapConfig = iapConfig;
        }
        mCallback = nativeCallback;
        // Reset before parsing, so a failed re-init leaves the store in queuing mode and later
        // messages are buffered again.
        initialized = false;

        // 1.2 赋值并初始化 sdk
        try {
            JSONObject jsonObject = new JSONObject(config);
            // getString throws when "baseUrl" is missing, which ends in the catch block with
            // initialized still false; one trailing slash is cut, so "host/api/" becomes
            // "host/api".
            String baseUrl = jsonObject.getString("baseUrl").trim();
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            mConfig.baseUrl = baseUrl;
            // supportPayChannel stays null both when the key is absent and when the array is
            // empty, never an empty list.
            JSONArray supportPayChannels = jsonObject.optJSONArray("supportPayChannel");
            List<String> channels = null;
            if (null != supportPayChannels && supportPayChannels.length() > 0) {
                channels = new ArrayList<>(supportPayChannels.length());
                for (int i = 0; i < supportPayChannels.length(); i++) {
                    channels.add(supportPayChannels.getString(i));
                }
            }
            mConfig.supportPayChannel = channels;
            // These flags are true only for the int value 1; 0, 2 or a missing key all give false.
            mConfig.isPCDiamond = 1 == jsonObject.optInt("isUseDiamond", 0);
            mConfig.isShowSpecificProbability = 1 == jsonObject.optInt("isShowSpecificProbability", 0);
            mConfig.enableDebugIap = 1 == jsonObject.optInt("enableDebugIap", 0);
            mConfig.initConfigDiff(jsonObject);

            initialized = true;

            // Replay happens after initialized is true, so each queued message now passes the
            // gate; setGoldCount is applied immediately and the others are posted to the UI
            // handler, which makes them run after this method returns.
            if (null != delayedHandleMessages) {
                for (JSONObject json : delayedHandleMessages) {
                    sendMessageToSdk(json);
                }
                delayedHandleMessages = null;
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|initWithConfig]==> KGGiftStore init failed", e);
        }
        // The three requests run only on a successful parse: resource package check, full data
        // with isInit true, and trigger data with an empty id.
        if (initialized) {
            queryResourceVersion(mConfig);
            requestInit(true, "init");
            requestInitTrigger("", false);
        }

        // 开启 debug iap 时，请求 debug 数据
        if (mConfig.enableDebugIap) {
            callbackRequestDebugData();
        }
    }

    /**
     * Removes the old config's icon-reset and tips runnables from the UI handler; without this
     * they could still fire after mConfig has been replaced.
     */
    private void cancelDelayedTaskIfNeed() {
        if (null == mConfig) {
            return;
        }
        ThreadUtil.UIHandler().removeCallbacks(mConfig.resetIconTask);
        ThreadUtil.UIHandler().removeCallbacks(mConfig.tipsTask);
        KGLog.i(_TAG, "[KGGiftStore|cancelDelayTaskIfNeed]==> Cancel the previous delayed task");
    }

    /**
     * May be called from any thread; setGoldCount is applied on the calling thread, while every
     * other method is handed to runOnUIThread on the UI handler.
     */
    public void sendMessageToSdk(final JSONObject jsonMessage) {
        // 1. 如果还没初始化，缓存起来
        if (!initialized) {
            if (null == delayedHandleMessages) {
                delayedHandleMessages = new ArrayList<>();
            }
            delayedHandleMessages.add(jsonMessage);
            return;
        }

        // A message with no "method" gives an empty string, which matches no branch and is
        // ignored.
        final String method = jsonMessage.optString("method");
        try {
            if ("setGoldCount".equals(method)) {
                // getJSONObject throws when "parameters" is missing, and the catch below only
                // logs; the diamond count defaults to -1 when absent.
                final JSONObject parameters = jsonMessage.getJSONObject("parameters");
                mConfig.setDiamond(parameters.optLong("diamond", -1L));
                mConfig.setGold(parameters.optString("goldCount"));
                return;
            }
            ThreadUtil.UIHandler().post(new Runnable() {
                @Override public void run() {
                    runOnUIThread(method, jsonMessage);
                }
            });
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|sendMessageToSdk]==> message parse failed: " + StrUtil.toString(jsonMessage), e);
        }
    }

    /**
     * Dispatches on the method name through a chain of equality checks where each branch returns;
     * any JSON exception from a required key is caught at the end and only logged, so a bad
     * message leaves state partly updated.
     */
    private void runOnUIThread(final String method, final JSONObject jsonMessage) {
        try {
            // 支付方式设置
            if ("setAppStoreIapList".equals(method) || "setDefaultIapList".equals(method)) {
                mConfig.setIapConfig(jsonMessage);
                return;
            }

            // 游戏前端已就绪
            if ("ready".equals(method)) {
                mConfig.setGameFrontEndReady();
                return;
            }

            if ("mall".equals(method) || "showGiftStoreWindow".equals(method)) {
                // Refuses a second store while either the store or a pop window is already open.
                if (null != KGWindowManager.getNativeWindow(KGGiftStoreView.class) ||
                        null != KGWindowManager.getNativeWindow(KGPopView.class)) {
                    return;
                }
                // Scale is measured here, right before the view is created, so sizes follow the
                // content view's current width and height.
                calculateScale();
                final JSONObject parameters = jsonMessage.getJSONObject("parameters");
                final JSONObject userInfo = parameters.getJSONObject("userInfo");
                mConfig.parseUserInfo(userInfo);
                // bi_track_key is required here; without it the branch throws before any view is
                // shown.
                mConfig.setBiTrackKey(parameters.getString("bi_track_key"));
                mConfig.safeWidthRate = NumberUtil.toFloat(parameters.optString("safe_width_rate"));
                // Clears any goto type left by showGiftStoreWindowExt so a plain open does not
                // jump to a specific window.
                mConfig.setGotoType("");
                int mall_type = parameters.optInt("mall_type");
                boolean mallTypeSwitchOpen = parameters.optBoolean("mall_type_switch_open");
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mallTypeSwitchOpen;
                final String pointId = parameters.optString("point_id");
                if (!TextUtils.isEmpty(pointId)) {
                    mConfig.handlePointId(pointId);
                }

                // The safe width rate comes from NumberUtil.toFloat on the raw string parsed just
                // above.
                KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
                return;
            }
            if ("showPopupWindow".equals(method)) {
                // Stricter than the mall check: any open native window, not only the store or pop
                // view, blocks the popup.
                if (KGWindowManager.getNativeWindowCount() > 0 ||
                        null != KGWindowManager.getNativeWindow(KGPopView.class) ||
                        null != KGWindowManager.getNativeWindow(KGGiftStoreView.class)) {
                    return;
                }
                calculateScale();
                final JSONObject jsonObject = jsonMessage.getJSONObject("parameters");
                mConfig.setBiTrackKey(jsonObject.getString("bi_track_key"));
                mConfig.safeWidthRate = NumberUtil.toFloat(jsonObject.optString("safe_width_rate"));
                int mall_type = jsonObject.optInt("mall_type");
                mConfig.setIsUseDiamond(mall_type);
                // Trigger popups take priority; the pop mall is shown only when the config finds
                // no pop trigger entries.
                List<TriggerInfo> triggerInfoList = mConfig.findPopTriggerInfoList();
                if (triggerInfoList.size() > 0) {
                    KGTools.showKGView(new PopTriggerActivityView(triggerInfoList,true));
                } else {
                    // with_giftstore defaults to false, so by default nothing opens when no pop
                    // tab has content.
                    showPopMall(jsonObject.optBoolean("with_giftstore", false));
                }
                return;
            }
            // Closes the payment mask before showing the toast so the user can see it.
            if ("notInstalledWechat".equals(method)) {
                KGWindowManager.closeWindow(KGMaskView.class);
                final CharSequence tips = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__toast_not_installed_wechat);
                final int backgroundResId = UIUtil.getDrawableId(KGTools.getActivity(), "sdk__toast_bg");
                IToast.show(KGTools.getActivity(), tips, backgroundResId);
                return;
            }
            if ("payFailed".equals(method)) {
                KGWindowManager.closeWindow(KGMaskView.class);
                return;
            }

            if ("cancelPay".equals(method)) {
                KGWindowManager.closeWindow(KGMaskView.class);
                return;
            }

            // Only the main store window is closed; other windows such as a pop view stay open.
            if ("closeGiftStore".equals(method)) {
                KGWindowManager.closeWindow(KGGiftStoreView.class);
                return;
            }

            if ("pushMessage".equals(method)) {
                final JSONObject parameters = jsonMessage.getJSONObject("parameters");
                final String cmd = parameters.getString("cmd");
                // Four pushed commands are handled; any other cmd is ignored silently.
                if ("cms_iap_center_success".equals(cmd)) {
                    // 1. 充值成功, 请求数据
                    final JSONObject payload = parameters.getJSONObject("payload");
                    final String iap_type = payload.getString("iap_type");
                    final String iap_id = payload.getString("iap_id");
                    final boolean isFirstPay = payload.optBoolean("first_pay", false);
                    final double amountMultiple = payload.optDouble("amount_multiple", 1);
                    final JSONObject userInfo = payload.optJSONObject("userInfo");
                    if (null != userInfo) {
                        mConfig.parseUserInfo(userInfo);
                    }

                    // The grant handling is stored, not run, and requestInit posts it after its
                    // next success or error, so it sees refreshed data; a newer push replaces an
                    // older pending one.
                    delayedHandlePayResult = new Runnable() {
                        @Override public void run() {
                            new KGHelper().handlePaySucceedPush(iap_type, iap_id, amountMultiple);
                        }
                    };

                    // Any mall_action other than "trigger", including a missing one, takes the
                    // store-refresh path.
                    if (!"trigger".equals(payload.optString("mall_action", ""))) {
                        KGGiftStoreView nativeWindow = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        final KGMaskView maskView = KGWindowManager.getNativeWindow(KGMaskView.class);
                        // When the payment mask is up it is kept on screen by setting its close
                        // time to Integer.MAX_VALUE; the store's loading view is used only when
                        // there is no mask.
                        if (null != maskView) {
                            maskView.resetCloseTime(Integer.MAX_VALUE);
                        } else if (null != nativeWindow) {
                            nativeWindow.showLoading();
                        }

                        // Only the windows that sell this package are requested, passed as a
                        // comma-separated id list, and requestInit uses it only when
                        // single_window_switch is 1.
                        final String ids = getPayRefreshWindowIds(iap_id);
                        requestInit(false, ids, "pay");
                    }else {
                        // In the trigger path the trigger view is closed and trigger data
                        // re-requested; the full reload runs only on a first payment, so otherwise
                        // the stored pay result waits for a later requestInit.
                        KGWindowManager.closeWindow(KGTriggerView.class.getName());
                        requestInitTrigger("", false);
                        if (isFirstPay) {
                            requestInit(false, "pay");
                        }
                    }
                } else if ("cms_iap_center_notice".equals(cmd)) {
                    // 2. 数据变更通知, 请求数据
                    final JSONObject payload = parameters.getJSONObject("payload");
                    final JSONObject userInfo = payload.optJSONObject("userInfo");
                    if (null != userInfo) {
                        mConfig.parseUserInfo(userInfo);
                    }
                    // Both windows may be open, and each shows loading before the single reload.
                    KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (null != giftStoreView) {
                        giftStoreView.showLoading();
                    }
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if (null != popView) {
                        popView.showLoading();
                    }
                    requestInit(false, "event");
                } else if ("cms_backend_push".equals(cmd)) {
                    // 3. 后台推送, 根据 type 值处理
                    final JSONObject payload = parameters.optJSONObject("payload");
                    final JSONObject userInfo = payload.getJSONObject("userInfo");
                    mConfig.parseUserInfo(userInfo);
                    final int type = payload.getInt("type");
                    // Type 1 reloads at once only when a store or pop window is visible; with
                    // neither open it just marks the data as changed and pushes the entry icon
                    // with a dot to the game.
                    if (type == 1) {
                        // 触发活动刷新
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        if (null != giftStoreView) {
                            giftStoreView.showLoading();
                            requestInit(false, "web");
                        } else {
                            KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                            if (null != popView) {
                                popView.showLoading();
                                requestInit(false, "web");
                            } else {
                                // hasDataChanged makes callbackInitData keep the dot on even when
                                // no tab has a dot of its own.
                                mConfig.hasDataChanged = true;
                                if (mConfig.initIconInfo != null) {
                                    mConfig.initIconInfo.dot = true;
                                }
                                callbackInitData();
                            }
                        }
                    } else if (type == 2) {
                        // 弹窗活动触发
                        String triggerId = payload.optString("trigger_id", "");
                        requestInitTrigger(triggerId,true);
                    }else if (type == 3) {
                        // 下发实时任务进度
                        String windowId = payload.optString("window_id");
                        String activityId = payload.optString("activity_id");
                        // The third argument is passed as true; only when the callback's auth flag
                        // is true is the entry icon dot set and re-sent, and errors are ignored.
                        KGApi.getTaskList(windowId, activityId, true, new KGApi.ActivityEventCallback<List<TaskInfo>>() {
                            @Override
                            public void onSucceed(boolean auth, List<TaskInfo> tasks) {
                                if (auth) {
                                    if (mConfig.initIconInfo != null) {
                                        //刷新入口红点
                                        mConfig.initIconInfo.dot = true;
                                    }
                                    callbackInitData();
                                }
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });
                    } else {
                        KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> push message type: " + type);
                    }
                } else if("payment_success".equals(cmd)) {
                    final JSONObject payload = parameters.getJSONObject("payload");
                    // Only an is_cms value of 0 asks whether a refresh is needed; a missing value
                    // defaults to -1 and is ignored.
                    int isCms = payload.optInt("is_cms", -1);
                    if (0 == isCms) {
                        new KGApi().initIsRefresh(new KGApi.LoadCallback<Boolean>() {
                            @Override
                            public void onSucceed(Boolean obj) {
                                // A true reply triggers a "pay" reload with no window ids.
                                if (obj) {
                                    requestInit(false, "pay");
                                }
                            }

                            @Override
                            public void onError(String message) {

                            }
                        });
                    }
                }
                return;
            }

            // Opens a specific store window or trigger popup on the game's request, after updating
            // goto type, channel key and currency mode.
            if ("showGiftStoreWindowExt".equals(method)) {
                final JSONObject parameters = jsonMessage.getJSONObject("parameters");
                final String type = parameters.optString("type");
                final int windowId = parameters.optInt("window_id");
                final String windowKey = parameters.optString("window_key");
                final String eventId = parameters.optString("event_id");
                // go_to_type defaults to "1" when absent; an explicit empty string clears the goto
                // type instead.
                final String gotoType = parameters.optString("go_to_type", "1");
                if (!TextUtils.isEmpty(gotoType)) {
                    mConfig.setGotoType(gotoType);
                } else {
                    mConfig.setGotoType("");
                }
                // The stored channel key is replaced only when a non-empty bi_track_key is sent,
                // so an earlier key is kept otherwise.
                if (!TextUtils.isEmpty(parameters.optString("bi_track_key", ""))) {
                    mConfig.setBiTrackKey(parameters.getString("bi_track_key"));
                }
                int mall_type = parameters.optInt("mall_type");
                boolean mallTypeSwitchOpen = parameters.optBoolean("mall_type_switch_open");
                mConfig.setIsUseDiamond(mall_type);
                mConfig.mallTypeSwitchOpen = mallTypeSwitchOpen;
                calculateScale();
                if ("mall".equals(type)) {
                    // The store opens only when tab data has already been loaded and neither the
                    // store nor a pop window is open; otherwise the request is dropped without a
                    // message.
                    List<TabInfo> tabInfos = mConfig.tabInfos();
                    if (tabInfos != null && !tabInfos.isEmpty()) {
                        if (null == KGWindowManager.getNativeWindow(KGGiftStoreView.class) &&
                                null == KGWindowManager.getNativeWindow(KGPopView.class)) {
                            // A non-zero window_id selects that window; 0, which is also the
                            // default when absent, falls back to goto type plus window key.
                            KGTools.showKGView(windowId != 0 ?
                                    KGGiftStoreView.create(0, String.valueOf(windowId)) :
                                    KGGiftStoreView.create(0, gotoType, windowKey));
                        }
                    }
                } else if ("trigger".equals(type)) {
                    List<TriggerInfo> triggerInfos = mConfig.triggerInfos;
                    if (triggerInfos != null && !triggerInfos.isEmpty()) {
                        // Without an event_id nothing is shown; with one, only triggers whose
                        // event_id matches are shown, and nothing when none match.
                        if (!TextUtils.isEmpty(eventId)) {
                            List<TriggerInfo> infoList = new ArrayList<>();
                            for (int i = 0; i < triggerInfos.size(); i++) {
                                TriggerInfo triggerInfo = triggerInfos.get(i);
                                if (triggerInfo.event_id.equals(eventId)){
                                    infoList.add(triggerInfo);
                                }
                            }
                            if (infoList.size() > 0) {
                                KGTools.showKGView(new PopTriggerActivityView(infoList,false));
                            }
                        }
                    }
                }
                return;
            }

            // Unlike the push handlers this uses updateUserInfo rather than parseUserInfo, and it
            // reloads even when no userInfo is sent.
            if ("updateUserInfo".equals(method)) {
                // 更新用户信息后请求数据
                final JSONObject parameters = jsonMessage.getJSONObject("parameters");
                final JSONObject userInfo = parameters.optJSONObject("userInfo");
                if (null != userInfo) {
                    mConfig.updateUserInfo(userInfo);
                }
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (null != giftStoreView) {
                    giftStoreView.showLoading();
                }
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if (null != popView) {
                    popView.showLoading();
                }

                requestInit(false, "event");
                return;
            }

            // Matches any letter case of the method name, while showGIftStore below needs an exact
            // match.
            if ("hideGIftStore".equalsIgnoreCase(method)) {
                KGWindowManager.hideWindowByGroup(KGGiftStore.class.getName());
                return;
            }

            if ("showGIftStore".equals(method)) {
                KGWindowManager.showWindowByGroup(KGGiftStore.class.getName());
                return;
            }
            // The data array may be null when the key is missing and is passed on unchanged.
            if ("debug_iap_data".equals(method)) {
                JSONObject parameters = jsonMessage.getJSONObject("parameters");
                JSONArray array = parameters.optJSONArray("data");
                DebugViewManager.INSTANCE.updataDebugIapData(array);
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGGiftStore|runOnUIThread]==> message parse failed", e);
        }
    }

    public OnGiftStoreCallback getCallback() {
        return mCallback;
    }

    public KGConfig getConfig() {
        return mConfig;
    }

    /**
     * Converts a size in 1136x640 design units to pixels by truncating; for example SCALE 1.6875
     * turns 100 into 168.
     */
    public static int realSize(float size) {
        return (int) (SCALE * size);
    }

    public static float realSizeF(float size) {
        return SCALE * size;
    }

    private void calculateScale() {
        final ViewGroup viewGroup = KGTools.getActivityContentView(KGTools.getActivity());
        // Takes the smaller ratio so content fits both ways; a 2272x1080 view gives min(2.0,
        // 1.6875) = 1.6875.
        SCALE = Math.min(
                viewGroup.getWidth() * 1.0f / 1136,
                viewGroup.getHeight() * 1.0f / 640
        );
    }

    /**
     * The resource zip check runs on both outcomes, and a failed version query hands it an empty
     * list.
     */
    private void queryResourceVersion(final KGConfig config) {
        new KGApi().queryResourceVersionInfo(new KGApi.LoadCallback<List<ResourceVersion>>() {
            @Override public void onSucceed(List<ResourceVersion> versions) {
                KGLog.i(_TAG, "[KGGiftStore|queryResourceVersion|onSucceed]==> get resource list success");
                final KGHelper kgHelper = new KGHelper(config);
                kgHelper.downloadResourceZipIfNeed(versions);
            }
            @Override public void onError(String message) {
                KGLog.w(_TAG, "[KGGiftStore|queryResourceVersion|onError]==> get resource list failed: " + message);
                final KGHelper kgHelper = new KGHelper(config);
                kgHelper.downloadResourceZipIfNeed(new ArrayList<ResourceVersion>());
            }
        });
    }

    public void requestInit(boolean isInit, String actionType) {
        requestInit(isInit, null, actionType);
    }

    /**
     * isInit selects which callback nodes run and which init-result label is reported; actionType
     * ("init", "pay", "event", "web") is passed to the request, the BI calls and the store view.
     */
    public void requestInit(final boolean isInit, final String ids, final String actionType) {

        isLoading = true;

        final String channelKey = mConfig.getBiTrackKey();
        final String RequestIds;
        // Partial refresh by window id is only used when the config's single_window_switch is 1;
        // otherwise an empty id string requests everything.
        if (mConfig.single_window_switch == 1) {
            RequestIds = ids;
        } else {
            RequestIds = "";
        }
        new KGApi().init(isInit, RequestIds, channelKey, actionType, new KGApi.LoadCallback<KGConfig>() {
            @Override public void onSucceed(KGConfig newWixinConfig) {
                BiUtil.get().requestData(actionType, true);
                BiUtil.get().requestInitResult(isInit ? "init" : "click");

                // 1. 解析数据
                ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.resetIconTask);
                final String oldTipsId = null == mConfig.tips ? null : mConfig.tips.id;
                final String newTipsId = null == newWixinConfig.tips ? null : newWixinConfig.tips.id;
                // When the server returns the same tips id, the old tipsMaxCount is copied into
                // the reply, so that count survives the reload.
                if (null != oldTipsId && oldTipsId.equals(newTipsId)) {
                    newWixinConfig.tips.tipsMaxCount = mConfig.tips.tipsMaxCount;
                }
                // RequestIds is passed along with the reply, so the copy uses the same ids that
                // were sent, or an empty string when the switch is off.
                mConfig.copyDataFromConfig(newWixinConfig, RequestIds);
                // Re-applies the current point id to the new data, then resets the default tab
                // index.
                mConfig.handlePointId(mConfig.getPointId());
                mConfig.initDefaultTabIndex();
                mConfig.couponInfoMap = newWixinConfig.couponInfoMap;

                // 2. 回调数据
                final WorkFlow.Builder builder = new WorkFlow.Builder();
                final WorkNodeFactory factory = new WorkNodeFactory();
                // A first init also runs the popup-data node first and always adds the tips node;
                // a reload adds the tips node only when the tips id changed, after removing the
                // pending tips task.
                if (isInit) {
                    builder.addNode(factory.buildCallbackPopupDataWorkNode())
                            .addNode(factory.buildCallbackInitDataWorkNode())
                            .addNode(factory.buildCheckIsReady())
                            .addNode(factory.buildCallbackTipsWorkNode());
                } else {
                    builder.addNode(factory.buildCallbackInitDataWorkNode())
                            .addNode(factory.buildCheckIsReady());
                    if (!TextUtils.equals(oldTipsId, newTipsId)) {
                        ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.tipsTask);
                        builder.addNode(factory.buildCallbackTipsWorkNode());
                    }
                }
                // Nodes start in the order they were added to the builder.
                builder.build().start();

                // 3. 刷新弹窗
                isLoading = false;
                KGWindowManager.closeWindow(PropPkgDetailsView.class.getName());
                KGWindowManager.closeWindow(PropDetailsView.class.getName());
                // When both windows are open only the store is refreshed; the pop view is updated
                // only when no store window exists.
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (null != giftStoreView) {
                    giftStoreView.layoutViewAndUpdateData(false, actionType);
                } else {
                    KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                    if (null != popView) {
                        popView.updateData();
                        popView.updateUI();
                    } else {
                        KGLog.i(_TAG, "[KGGiftStore|requestInit|onSucceed]==> not found view");
                    }
                }

                // 4. 执行延迟的支付成功处理
                if (null != delayedHandlePayResult) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }

            // On failure the open windows switch to their error view, the pending pay result still
            // runs, and the entry icon is re-sent with status false when icon data exists.
            @Override public void onError(String message) {
                isLoading = false;
                KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (null != giftStoreView) {
                    giftStoreView.loadErrorView();
                }
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if (null != popView) {
                    popView.loadErrorView();
                }

                // 执行延迟的支付成功处理
                if (null != delayedHandlePayResult) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }

                BiUtil.get().requestData(actionType, false);
                if (mConfig.initIconInfo != null) {
                    mConfig.initIconInfo.status = false;
                    callbackInitData();
                }
            }
        });
    }

    /**
     * Called with an empty id from init and from trigger payments, and with the pushed trigger_id
     * for backend push type 2; the force flag is not read here and both callbacks are empty.
     */
    public void requestInitTrigger(String triggerId, boolean force) {
        // The reply is kept in the config and sent to the game as trigger_entrance_info.
        new KGApi().initTriggerPopData("trigger", triggerId, mConfig.getBiTrackKey(), new KGApi.LoadCallback<Boolean>() {
            @Override public void onError(String message) {
            }

            @Override public void onSucceed(Boolean data) {
            }
        });
    }

    /**
     * Builds a comma-separated list of window ids for the tabs affected by a purchase; for
     * example, matches in tabs 12 and 30 give "12,30", and no match gives "".
     */
    public String getPayRefreshWindowIds(String iap_id) {
        final List<TabInfo> tabInfos = mConfig.tabInfos();
        final StringBuilder popWindowId = new StringBuilder();

        // Reads mConfig.tabInfos() without a null check before looping.
        for (TabInfo tabInfo : tabInfos) {
            final List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
            if (null != giftPkgChainInfos && !giftPkgChainInfos.isEmpty()) {
                for (GiftPkgChainInfo giftPkgChainInfo : giftPkgChainInfos) {
                    if (null == giftPkgChainInfo.giftPkgInfos || giftPkgChainInfo.giftPkgInfos.isEmpty()) {
                        continue;
                    }
                    for (GiftPkgInfo giftPkgInfo : giftPkgChainInfo.giftPkgInfos) {
                        // A tab is appended once per matching package, so the same window id can
                        // appear more than once.
                        if (giftPkgInfo.packageId.equals(iap_id)) {
                            popWindowId.append(tabInfo.windowId).append(",");
                        }
                    }
                }
            }
            // Activity tabs of type accumulated_spend_n are always included, whatever package was
            // bought.
            if (tabInfo instanceof ActivityTabInfo &&
                    ((ActivityTabInfo) tabInfo).activityType.equals("accumulated_spend_n")) {
                popWindowId.append(tabInfo.windowId).append(",");
            }
        }
        // Cuts the trailing comma left by the last append.
        if (popWindowId.length() > 0) {
            return popWindowId.substring(0, popWindowId.length() - 1);
        }
        return "";
    }

    /**
     * Opens the pop view for the configured popup tab when it has gift chains, or when it is an
     * activity tab with tasks.
     */
    public void showPopMall(boolean withGiftStore) {
        final TabInfo tabInfo = mConfig.findPopupTabInfo();
        // For a null tab the null check ends the condition early, so the chain list is read only
        // when the tab exists.
        if (null == tabInfo || tabInfo.giftPkgChainInfos.isEmpty()) {
            if (null != tabInfo && tabInfo instanceof ActivityTabInfo &&
                    !((ActivityTabInfo) tabInfo).activityTasks.isEmpty()) {
                KGTools.showKGView(KGPopViewUtils.create(tabInfo));
                return;
            }
            // The full store opens in place of the popup only when asked, and the warning is
            // logged in both cases.
            if (withGiftStore) {
                KGTools.showKGView(KGGiftStoreView.create(mConfig.safeWidthRate));
            }
            KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> showPopupWindow: giftPkgChain is empty");
            return;
        }
        KGTools.showKGView(KGPopViewUtils.create(tabInfo));
    }

    /**
     * @return tips 为 1 并已向外回调时返回 true
     */
    public boolean callbackTips(GiftPkgItemInfo itemInfo) {
        // Only items whose tips value is 1 ask the game to show tips.
        if (itemInfo.tips != 1) {
            return false;
        }

        final JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "message", "ok");
        final JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "requestGameTips");
        JsonUtil.put(data, "item_id", itemInfo.itemId);
        JsonUtil.put(result, "data", data);
        // mCallback is called without a null check here.
        mCallback.onGiftStoreCallback(result);

        // Always true at this point, since the other values returned false above.
        return itemInfo.tips == 1;
    }

    /**
     * Sends the entry icon state to the game; it does nothing without a callback or icon data.
     */
    public void callbackInitData() {
        if (null == mCallback || mConfig.initIconInfo == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.initIconInfo is null");
            return;
        }
        final InitIconInfo initIconInfo = mConfig.initIconInfo;
        // Time left is measured against the config's synced server time, in milliseconds.
        final long curTime = mConfig.syncServerTime();
        final long leftTime = initIconInfo.endTime - curTime;
        // At least one full second must remain: 1500 ms schedules resetIconTask after 1500 ms,
        // while 999 ms gives 0 and resets the icon to the default with endTime 0 at once.
        if (leftTime / 1000 > 0) {
            ThreadUtil.UIHandler().removeCallbacks(mConfig.resetIconTask);
            ThreadUtil.UIHandler().postDelayed(mConfig.resetIconTask, leftTime);
        } else {
            initIconInfo.icon = mConfig.defIcon();
            initIconInfo.endTime = 0;
        }
        List<TabInfo> tabInfos = mConfig.tabInfos();
        int dotNum = 0;
        // dotNum counts the tabs whose dot is set, for example 2 of 5.
        for (TabInfo tabInfo : tabInfos) {
            dotNum += tabInfo.dot ? 1 : 0;
        }
        initIconInfo.dotNum = dotNum;
        // A pending data change from a backend push keeps the dot on even when dotNum is 0.
        if (mConfig.hasDataChanged) {
            initIconInfo.dot = true;
        } else {
            initIconInfo.dot = dotNum > 0;
        }

        // Extra entrance icons are sent as an array, empty when the list is null or empty.
        final List<InitIconInfo> extraIconInfos = mConfig.extraEnters;

        // 开始回调
        final JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "message", "ok");
        final JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "init");
        JsonUtil.put(data, "icon_info", initIconInfo.toJsonObj());
        JSONArray array = new JSONArray();
        if (extraIconInfos != null && !extraIconInfos.isEmpty()) {
            for (int i = 0; i < extraIconInfos.size(); i++) {
                InitIconInfo info = extraIconInfos.get(i);
                array.put(info.toJsonObj());
            }
        }
        JsonUtil.put(data, "additional_entrance_icon_infos", array);
        // mConfig.pointIds is wrapped in a JSONArray and sent with the icon data.
        JsonUtil.put(data, "point_ids", new JSONArray(mConfig.pointIds));
        JsonUtil.put(result, "data", data);
        mCallback.onGiftStoreCallback(result);
    }

    /**
     * 向外出发拉取dbug数据的回调
     */
    public void callbackRequestDebugData() {
        // Skipped silently when no callback has been registered.
        if (null != mCallback) {
            final JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "message", "ok");
            final JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "request_debug_iap_data");
            JsonUtil.put(result, "data", data);
            mCallback.onGiftStoreCallback(result);
        }
    }

    /**
     * 向外 触发 拉起Platform支付的回调
     */
    public void callbackOpenObterexPay() {
        // Skipped silently when no callback has been registered, and the message carries only its
        // type.
        if (null != mCallback) {
            final JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "message", "ok");
            final JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "openObterexPay");
            JsonUtil.put(result, "data", data);
            mCallback.onGiftStoreCallback(result);
        }
    }

    /**
     * Sends trigger entrance icons to the game with at most one icon per event id.
     */
    public void callbackTriggerInfo() {
        List<InitIconInfo> triggerInfos = mConfig.triggerEnters;
        if (null == mCallback || triggerInfos == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.triggerEnters is null");
            return;
        }
        List<InitIconInfo> initIconInfos = new ArrayList<>();

        // Deduplication by eventId keeps the entry with the later endTime; on a tie the first one
        // stays.
        for(InitIconInfo triggerInfo : mConfig.triggerEnters) {
            if (initIconInfos.size() == 0) {
                initIconInfos.add(triggerInfo);
            } else {
                // For entries A(event 1, end 100), B(event 2, end 50) and C(event 1, end 200), C
                // replaces A, leaving [B, C], so a replaced entry moves to the end of the list.
                boolean hasEqual = false;
                for (InitIconInfo info : initIconInfos) {
                    if (triggerInfo.eventId.equals(info.eventId)) {
                        hasEqual = true;
                        // The list is changed inside the inner loop, and the break right after it
                        // ends iteration before the changed list is read again.
                        if (triggerInfo.endTime > info.endTime) {
                            initIconInfos.remove(info);
                            initIconInfos.add(triggerInfo);
                        }
                        break;
                    }
                }
                if (!hasEqual) {
                    initIconInfos.add(triggerInfo);
                }
            }
        }

        // 开始回调
        final JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "message", "ok");
        final JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "trigger_entrance_info");
        JSONArray array = new JSONArray();
        // An empty result still sends trigger_icon_infos as an empty array.
        if (initIconInfos.size() > 0) {
            for (int i = 0; i < initIconInfos.size(); i++) {
                InitIconInfo info = initIconInfos.get(i);
                array.put(info.toJsonObj());
            }
        }
        JsonUtil.put(data, "trigger_icon_infos", array);
        JsonUtil.put(result, "data", data);
        mCallback.onGiftStoreCallback(result);
    }

}
