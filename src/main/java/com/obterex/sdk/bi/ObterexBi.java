/*
 * Singleton analytics module that turns SDK lifecycle callbacks, login and payment hooks, and
 * explicit trace calls into events for a BiEventQueue. initialize builds that queue from
 * credentials already set on ObterexSdk or from the module config; until it succeeds, eventQueue
 * is null and the methods that check it return without queuing. Most trace methods read the
 * session id on the caller's thread, then build the event inside a task on the shared limiter,
 * bumping kpiLoopId for KPI and finance events and customLoopId for custom ones. Activity
 * callbacks pair session start and end events with saving, restoring and flushing the queue.
 * Device ids are looked up lazily and cached, with "error" stored when a lookup throws.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.BiFinancePaymentEvent;
import com.obterex.sdk.bi.events.BiFinanceTransactionEvent;
import com.obterex.sdk.bi.events.BiKpiNewUserEvent;
import com.obterex.sdk.bi.events.BiKpiPaymentEvent;
import com.obterex.sdk.bi.events.BiKpiSessionEndEvent;
import com.obterex.sdk.bi.events.BiKpiSessionStartEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.bi.helper.KGBiWatcher;
import com.obterex.sdk.bi.netprobe.NetProbeWatcher;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.limiter.TaskLimiter;

import dw.sdk.bi.SdkInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ObterexBi extends BaseModule {

    public final static String LOG_TAG                 = "[sdk-log-bi]";
    public final        int    MAX_LOOP_ID             = 30;
    public static final String KEY_GOOGLE_PLAY_AD_ID   = "OBTEREX_BI_GOOGLE_PLAY_AD_ID";
    public final        JSONObject       extendProperties        = new JSONObject();
    /**
     * Every event-building and queue task in this class is submitted through this single limiter;
     * only traceLogWithTag and the device-id lookups run outside it.
     */
    public final        TaskLimiter      limiter                 = new TaskLimiter(1, ThreadUtil.executor());
    /**
     * Eagerly created singleton, so the constructor's SdkInfo.print runs once, when the class is
     * first loaded.
     */
    private static final ObterexBi        instance                = new ObterexBi();
    /**
     * Incremented for each session, new-user, payment and transaction event; customLoopId is
     * incremented for custom, login-report and sdk_log events. Both are only changed inside
     * limiter tasks.
     */
    public              int              kpiLoopId               = 0;
    public              int              customLoopId            = 0;
    private             BiEventQueue     eventQueue;
    private             String           installSource;
    private             String           facebookAnonId;
    private             String           googlePlayAdId;
    /**
     * Stays false until the background check started at the end of initialize completes.
     */
    public              boolean          playServiceSupport;
    public              boolean          mUseGzip;


    private ObterexBi() {
        SdkInfo.print();
    }

    public static ObterexBi getInstance() {
        return instance;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {

        // A second call returns here, so a config passed to a later initialize is ignored.
        if (isModuleInitialized()) {
            return;
        }

        mUseGzip = JsonUtil.optBool(moduleConfig, "use_gzip");

        KGLog.i(LOG_TAG, "ObterexBi::initialize > mUseGzip: ", mUseGzip);

        String appTag = null;
        String appKey = null;
        String dataVersion = null;
        String logServerUrl = null;
        int cacheThreshold = 1;

        // Values already set on ObterexSdk take priority over moduleConfig. The fallback path
        // reads them from moduleConfig and writes them back to ObterexSdk, so later callers such
        // as traceLogWithTag can see them.
        if (ObterexSdk.biAppTag != null && ObterexSdk.biAppKey != null && ObterexSdk.biLogServerUrl != null) {
            KGLog.d(LOG_TAG, "ObterexBi.initialize: BI Module initialize with obterexSDKInit");

            try {
                appTag = ObterexSdk.biAppTag;
                appKey = ObterexSdk.biAppKey;
                logServerUrl = ObterexSdk.biLogServerUrl;
                // The ObterexSdk path always uses data version "2.0" and a cache threshold of 1,
                // because the config values are not read on this path.
                dataVersion = "2.0";
                cacheThreshold = 1;

                //Init google play ad id
                initializeGooglePlayAdId();

                // moduleInitialized is set only after the queue exists. If construction throws,
                // the flag stays false and eventQueue keeps its earlier value.
                this.eventQueue = new BiEventQueue(appTag, appKey, dataVersion, logServerUrl, cacheThreshold);
                this.moduleConfig = moduleConfig;
                moduleInitialized = true;
                LocalStorageUtils.save("CONTEXT_UTILS_BI_APP_TAG", appTag);

            } catch (Exception e) {
                Log.w(LOG_TAG, "ObterexBi.initialize: BI Module initialize with sdkInit failed", e);
            }

        } else {
            KGLog.d(LOG_TAG, "ObterexBi.initialize: BI Module initialize with fpcs");

            try {
                // getString throws JSONException when any of these four keys is missing. That is
                // caught below, leaving the module uninitialized. cache_threshold is optional and
                // keeps the default of 1.
                appTag = moduleConfig.getString("bi_app_tag");
                appKey = moduleConfig.getString("bi_app_key");
                dataVersion = moduleConfig.getString("data_version");
                logServerUrl = moduleConfig.getString("log_server_url");
                if (moduleConfig.has("cache_threshold")) {
                    cacheThreshold = moduleConfig.getInt("cache_threshold");
                }

                //Init google play ad id
                initializeGooglePlayAdId();

                this.eventQueue = new BiEventQueue(appTag, appKey, dataVersion, logServerUrl, cacheThreshold);
                this.moduleConfig = moduleConfig;
                moduleInitialized = true;

                ObterexSdk.biAppTag = appTag;
                ObterexSdk.biAppKey = appKey;
                ObterexSdk.biLogServerUrl = logServerUrl;
                LocalStorageUtils.save("CONTEXT_UTILS_BI_APP_TAG", appTag);

            } catch (Exception e) {
                Log.w(LOG_TAG, "ObterexBi.initialize: BI Module initialize with fpcs failed", e);
            }
        }

        // The key is logged as the literal "***", so only the server url and app tag appear in the
        // log.
        KGLog.d_F(LOG_TAG, "ObterexBi.initialize: {0} | {1} | {2}", ObterexSdk.biLogServerUrl, "***", ObterexSdk.biAppTag);

        // These registrations and the background Play services check run even if both branches
        // above failed, because their exceptions are caught.
        NetProbeWatcher.Impl.registerNetProbe(KGTools.getActivity());

        KGBiWatcher.registerKGBiListener();
        ThreadUtil.start(() -> {
            playServiceSupport = DeviceUtils.checkPlayServices();
        });
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            super.setModuleInitialized(moduleInitialized);

            // Resetting to uninitialized also empties extendProperties, so values added through
            // addExtendProperties do not survive a re-initialize.
            if (!moduleInitialized) {
                // Keys are copied into a list first and removed in a second pass, so the
                // JSONObject is not modified while its key iterator is still in use.
                List<String> keys = new ArrayList<>();
                for (Iterator<String> iterator = extendProperties.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    keys.add(key);
                }
                for (String key : keys) {
                    try {
                        extendProperties.remove(key);
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "ObterexBi.setModuleInitialized: setModuleInitialized.remove extendProperties error", e);
                    }
                }
            }

        } catch (Throwable e) {
            Log.w(LOG_TAG, "ObterexBi.setModuleInitialized: setModuleInitialized error", e);
        }
    }

    /**
     * Only called from the onStop task, after the session-end event has been traced.
     */
    private void flush() {
        if (eventQueue != null) {
            eventQueue.forceFlush();
        }
    }

    public String getInstallSource() {
        return installSource;
    }

    /**
     * Events traced before a successful initialize are dropped, not buffered.
     */
    public void traceEvent(BiBaseEvent event) {
        if (eventQueue != null) {
            limiter.execute(() -> eventQueue.add(event));
        }
    }
    
    public void traceAction(String actionName, String extJson) {
        // Both the global action-log switch and an initialized queue are required.
        if (!ObterexSdk.isBiActionLogReport || eventQueue == null) {
            Log.w(LOG_TAG, "[ObterexBi|traceAction] ObterexSdk.isBiActionLogReport is false");
            return;
        }
        // Captured before queuing so the action keeps the session it was fired in, even if the
        // task runs after the session id changes.
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            try {
                KGLog.i(LOG_TAG, "ObterexBi.traceAction: ", extJson);
    
                JSONObject properties = BiBaseEvent.buildProperties();
                JSONObject actionAttributes = new JSONObject();
                actionAttributes.put("event", "action");
                actionAttributes.put("action_name", actionName);
    
                UserInfo userInfo = ContextUtils.getCurrentUser();
                String userId = userInfo == null ? null : userInfo.getUid();
                // A missing or empty uid is sent as the literal string "null", not as JSON null.
                if (userId != null && !userId.isEmpty()) actionAttributes.put("user_id", userId);
                else  actionAttributes.put("user_id", "null");
                actionAttributes.put("session_id", sessionId);
                // Prefers SystemUtil's app live time. When that is 0 or negative, the device clock
                // is used and marked with ts_from = "from_local".
                long appLiveTime = SystemUtil.getAppLiveTime();
                if (appLiveTime > 0) {
                    actionAttributes.put("ts", appLiveTime);
                } else {
                    actionAttributes.put("ts", System.currentTimeMillis());
                    actionAttributes.put("ts_from", "from_local");
                }

                // A malformed extJson throws here and is caught below, so the whole action is
                // dropped, not sent without ext.
                if (extJson != null) {
                    JSONObject eventExtend = new JSONObject(extJson);
                    actionAttributes.put("ext", eventExtend);
                }
                actionAttributes.put("properties", properties);
                
                String actionLog = actionAttributes.toString();
                
                KGLog.i(LOG_TAG, "ObterexBi.traceAction action log: ", actionLog);
        
                // Action logs go through addActionLog, separately from the tagged events added
                // with add.
                eventQueue.addActionLog(actionLog);
            } catch (Exception e) {
                Log.w(LOG_TAG, "[ObterexBi|traceAction] build action attributes failed", e);
            }
        });
    }

    @Deprecated
    public void traceMonitoringLog(final String logLevel, final String msgData) {
    }

    public void traceRawEvent(JSONObject attrs) {
        if (eventQueue != null) {
            // Raw attributes are always queued under the Custom tag, without session id or loop
            // counter changes.
            limiter.execute(() -> eventQueue.add(EventTag.Custom, attrs.toString()));
        }
    }

    public void traceEvent(String eventName, JSONObject attrs) {

        String sessionId = ContextUtils.getSessionId();

        // eventName must not be null, because switching on a null String throws
        // NullPointerException before any task is queued. Names other than the four below become
        // Custom events.
        switch (eventName) {
            case "session_start":
                limiter.execute(() -> {
                    this.kpiLoopId++;
                    new BiKpiSessionStartEvent(sessionId).trace();
                });
                break;
            case "session_end": {
                limiter.execute(() -> {
                    this.kpiLoopId++;
                    new BiKpiSessionEndEvent(sessionId).trace();
                });
            }
            break;
            case "new_user": {
                limiter.execute(() -> {
                    this.kpiLoopId++;
                    new BiKpiNewUserEvent(sessionId).trace();
                });
            }
            break;
            case "payment": {
                // A "payment" call traces the same attrs twice, once tagged Core and once tagged
                // Finance, but bumps kpiLoopId only once. For example, kpiLoopId 4 becomes 5 with
                // two events sent.
                limiter.execute(() -> {
                    this.kpiLoopId++;
                    new BiCustomEvent(eventName, EventTag.Core, attrs, sessionId).trace();
                    new BiCustomEvent(eventName, EventTag.Finance, attrs, sessionId).trace();
                });
            }
            break;
            default: {
                limiter.execute(() -> {
                    this.customLoopId++;
                    new BiCustomEvent(eventName, EventTag.Custom, attrs, sessionId).trace();
                });
            }
            break;
        }
    }


    /**
     * Lets the caller choose the tag directly; every call here counts as a custom event, whatever
     * the tag.
     */
    public void traceEvent(String eventName, EventTag tag, JSONObject attrs) {
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            this.customLoopId++;
            new BiCustomEvent(eventName, tag, attrs, sessionId).trace();
        });
    }

    @Override
    public void onStart() {
        KGLog.d(LOG_TAG, "ObterexBi.onStart...");

        // No session-start event is sent while there is no session id.
        String sessionId = ContextUtils.getSessionId();
        if (sessionId != null) {
            limiter.execute(() -> {
                this.kpiLoopId++;
                new BiKpiSessionStartEvent(sessionId).trace();
            });
        }
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            // restoreAll and the saveAll in onPause run on the same limiter, so the queue is saved
            // on pause and reloaded on resume in submission order.
            limiter.execute(eventQueue::restoreAll);
        }
    }

    @Override
    public void onPause() {
        if (eventQueue != null) {
            limiter.execute(() -> eventQueue.saveAll());
        }
    }

    @Override
    public void onStop() {
        KGLog.d(LOG_TAG, "ObterexBi.onStop...");

        String sessionId = ContextUtils.getSessionId();
        if (sessionId != null) {
            // The session-end event and the forced flush share one task, so the end event is
            // already in the queue when it is flushed.
            limiter.execute(() -> {
                this.kpiLoopId++;
                new BiKpiSessionEndEvent(sessionId).trace();
                flush();
            });
        }
    }
    
    @Override
    public void onDestroy() {
        String sessionId = ContextUtils.getSessionId();
        if (sessionId != null) {
            // Unlike onStop, this traces a session end without forcing a flush.
            limiter.execute(() -> {
                this.kpiLoopId++;
                new BiKpiSessionEndEvent(sessionId).trace();
            });
        }
    }

    @Override
    public void onNewUser(String role) {
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            this.kpiLoopId++;
            new BiKpiNewUserEvent(sessionId).trace();
        });
    }

    @Override
    public void onUserLogin(String uid) {
        String sessionId = ContextUtils.getSessionId();
        // A login starts a new session event, then sends an "eas_report" custom event from the
        // current user's details.
        limiter.execute(() -> {
            this.kpiLoopId++;
            new BiKpiSessionStartEvent(sessionId).trace();

            UserInfo userInfo = ContextUtils.getCurrentUser();
            JSONObject attrs = new JSONObject();

            // Only non-null fields are added; with all three null the report is sent with empty
            // attrs.
            if (userInfo.getEmail() != null) {
                JsonUtil.put(attrs, "email", userInfo.getEmail());
            }
            if (userInfo.getAccountType() != null) {
                JsonUtil.put(attrs, "social_type", userInfo.getAccountType());
            }
            if (userInfo.getSocialId() != null) {
                JsonUtil.put(attrs, "social_id", userInfo.getSocialId());
            }

            this.customLoopId++;
            new BiCustomEvent("eas_report", attrs, sessionId).trace();
        });
    }

    @Override
    public void onUserLogout() {
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiSessionEndEvent(sessionId).trace();
        });
    }

    @Override
    public void onPayment(String productId, String sku, String currency, JSONObject extraAttrs) {
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            // optString returns "" for missing keys, so absent fields are sent as empty strings.
            // extraAttrs itself must not be null because it is read inside the task.
            String realAmount = extraAttrs.optString("real_amount");
            String realCurrency = extraAttrs.optString("real_currency");
            String virtualCurrency = extraAttrs.optString("virtual_currency");
            String paymentType = extraAttrs.optString("payment_type");

            this.kpiLoopId++;
            // The KPI and finance events get identical arguments, including productId in two
            // positions and the fixed "googleiap" value.
            new BiKpiPaymentEvent(realAmount, realCurrency, productId, paymentType, productId, sku, "googleiap", virtualCurrency, "", "", sessionId).trace();
            new BiFinancePaymentEvent(realAmount, realCurrency, productId, paymentType, productId, sku, "googleiap", virtualCurrency, "", "", sessionId).trace();
        });
    }

    /**
     * Arguments are passed through unchanged to a finance transaction event; it counts against
     * kpiLoopId.
     */
    public void traceTransaction(String transactionId, String changeType, String itemId, String itemNum, String itemType, String firstLevelType, String secondLevelType, String virtualCurrency) {
        String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> {
            this.kpiLoopId++;
            new BiFinanceTransactionEvent(transactionId, changeType, itemId, itemNum, itemType, firstLevelType, secondLevelType, virtualCurrency, sessionId).trace();
        });
    }

    public void traceLogWithTag(final String tag, final String msgData) {

        KGLog.d_F(LOG_TAG, "ObterexBi.traceLogWithTag -> tag:{0}, data:{1}", tag, msgData);

        // This sends directly over HTTP, bypassing the event queue and the limiter. It needs the
        // server url, app tag and key from ObterexSdk, plus non-empty data and tag.
        if (TextUtils.isEmpty(ObterexSdk.biLogServerUrl)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biLogServerUrl is empty...");
            return;
        }

        if (TextUtils.isEmpty(ObterexSdk.biAppTag)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biAppTag is empty...");
            return;
        }

        if (TextUtils.isEmpty(ObterexSdk.biAppKey)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biAppKey is empty...");
            return;
        }

        if (TextUtils.isEmpty(msgData)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & msgData is empty...");
            return;
        }

        if (TextUtils.isEmpty(tag)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & tag is empty...");
            return;
        }

        // The message tag is the app tag joined to the caller's tag with a dot. For example, app
        // tag "game" and tag "crash" give "game.crash".
        StringBuilder builder = new StringBuilder();

        builder.append(ObterexSdk.biAppTag);
        builder.append(".");
        builder.append(tag);
        String msgTag = builder.toString();
        String msgTimestamp = Long.toString(System.currentTimeMillis());
        // The signature is the md5 of tag, timestamp and app key joined by colons. For example,
        // "game.crash:12345:<key>" for a timestamp of 12345 ms.
        String msgSign = DeviceUtils.md5(String.format("%s:%s:%s", msgTag, msgTimestamp, ObterexSdk.biAppKey));

        // The builder is cleared and reused for the url, giving
        // <server>?tag=game.crash&timestamp=12345&num=1&signature=<md5>.
        builder.setLength(0);
        builder.append(ObterexSdk.biLogServerUrl)
                .append("?tag=").append(msgTag)
                .append("&timestamp=").append(msgTimestamp)
                .append("&num=1")
                .append("&signature=").append(msgSign);

        String url = builder.toString();

        // msgData is posted as the JSON body. Both callbacks only log the response, so a failed
        // post is not retried or queued.
        new KGRequest().url(url).body(new KGRequestBody().json(msgData)).post().callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d_F(LOG_TAG, "ObterexBi.traceLogWithTag.success: {0}", response);
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w_F(LOG_TAG, "ObterexBi.traceLogWithTag.success: {0}", response);
            }
        }).start();
    }

    /**
     * Constants are already lowercase, so getSDKLogLevelName returns them unchanged, e.g.
     * "warning".
     */
    public enum SDKLogLevel {
        info,
        warning,
        error;

        public String getSDKLogLevelName() {
            return this.name().toLowerCase();
        }
    }

    public void traceSDKLogEvent(final SDKLogLevel logLevel, final String msgData) {
        // Gated by ObterexSdk.sdkLog, but not by eventQueue, so the event is still built when the
        // module is uninitialized.
        if (!ObterexSdk.sdkLog) {
            return;
        }

        String sessionId = ContextUtils.getSessionId();

        limiter.execute(() -> {
            JSONObject attributeInfo = new JSONObject();

            // A null level omits log_level rather than failing.
            if (logLevel != null) {
                JsonUtil.put(attributeInfo, "log_level", logLevel.getSDKLogLevelName());
            }

            JsonUtil.put(attributeInfo, "log_message", msgData);

            this.customLoopId++;
            new BiCustomEvent("sdk_log", EventTag.Custom, attributeInfo, sessionId).trace();
        });
    }

    /**
     * Starts a lookup only while the id is unknown. Once a value or "error" is cached, later calls
     * do nothing.
     */
    private void initializeGooglePlayAdId() {
        KGLog.d(LOG_TAG, "ObterexBi.initializeGooglePlayAdId...");

        if (googlePlayAdId == null) {
            ThreadUtil.start(() -> {
                try {
                    final String className = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
                    final String getAdvertisingIdInfoMethodName = "getAdvertisingIdInfo";

                    // Reflection avoids a compile-time dependency on the advertising id client. A
                    // missing class or a failing call lands in the catch below.
                    Object adInfo =
                            ReflectionUtils.invokeStaticMethod(
                                    className,
                                    getAdvertisingIdInfoMethodName,
                                    new Class<?>[]{Context.class},
                                    ContextUtils.getCurrentActivity());
                    googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(adInfo, "getId", null);
                    
                    KGLog.i(LOG_TAG, "ObterexBi.initializeGooglePlayAdId: ", googlePlayAdId);
                } catch (Throwable t) {
                    Log.w(LOG_TAG, "ObterexBi.initializeGooglePlayAdId Exception", t);
                    // Any failure caches "error", which is then saved and returned, so the lookup
                    // is not retried in this process.
                    googlePlayAdId = "error";
                }
                String adId = googlePlayAdId;
                // A null id from getId is neither cached nor saved, which leaves the next
                // getGooglePlayAdId call free to retry.
                if (adId != null) {
                    KGLog.i(LOG_TAG, "ObterexBi.initializeGooglePlayAdId: save GoogleAdId: ", adId);
                    LocalStorageUtils.save(KEY_GOOGLE_PLAY_AD_ID, googlePlayAdId);
                }
            });
        }
    }

    /**
     * Returns the cached id if set. Otherwise it starts a lookup and, if the field is still null
     * afterwards, falls back to the id saved in local storage, which may be from an earlier run or
     * null.
     */
    public String getGooglePlayAdId() {
        KGLog.d(LOG_TAG, "ObterexBi.getGooglePlayAdId...");
        if (googlePlayAdId == null) {
            initializeGooglePlayAdId();
        }

        if (googlePlayAdId != null) {
            return googlePlayAdId;
        }

        String googleAdId = LocalStorageUtils.retrieve(KEY_GOOGLE_PLAY_AD_ID, null);
        KGLog.i(LOG_TAG, "ObterexBi.getGooglePlayAdId -> get googleAdId from local: ", googleAdId);
        return googleAdId;
    }

    /**
     * Stored values are cleared when setModuleInitialized(false) is called.
     */
    public void addExtendProperties(String key, String value) {
        JsonUtil.put(extendProperties, key, value);
    }

    /**
     * Double-checked on the singleton's monitor so only one caller performs the lookup at a time.
     * Failure caches "error", so it is not retried.
     */
    public String getFacebookAnonId() {
        if (facebookAnonId == null) {
            synchronized (ObterexBi.getInstance()) {
                if (facebookAnonId == null) {
                    try {
                        facebookAnonId = AppEventsLogger.getAnonymousAppDeviceGUID(KGTools.getActivity());
                    } catch (Throwable t) {
                        Log.w(LOG_TAG, "ObterexBi.getFacebookAnonId: get facebook anonId error", t);
                        facebookAnonId = "error";
                    }
                }
            }
        }

        return facebookAnonId;
    }
}
