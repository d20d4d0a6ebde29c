/*
 * Keeps one process-wide RUM module that owns the event queue, the upload settings and a task
 * limiter. Setup has two paths. setRUMDefaultConfig builds the queue from explicit arguments,
 * while initialize builds it from the module JSON only when that first path did not. Trace calls
 * capture the session id on the caller's thread and hand the work to the limiter. Lifecycle
 * callbacks save the queue on pause, restore it on resume and flush it on stop. Until a queue
 * exists, traceEvent and the lifecycle callbacks do nothing.
 */
package com.obterex.sdk.rum;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.limiter.TaskLimiter;

import dw.sdk.rum.Version;

import org.json.JSONObject;

/**
 * <p>
 * RUM 模块，简易封装
 * </p>
 */
public class ObterexRum extends BaseModule {

    public static final String LOG_TAG = "[sdk-log-rum]";

    private static final ObterexRum instance = new ObterexRum();

    /**
     * Becomes true only when setRUMDefaultConfig receives non-null appId, appKey and appTag; after
     * that, initialize keeps that queue and skips the JSON keys for it.
     */
    private boolean isRUMInit = false;
    /**
     * Stays null until one of the two setup paths succeeds; traceEvent, onPause, onResume and
     * onStop return early while it is null.
     */
    private RumEventQueue eventQueue;
    /**
     * Built with a limit of 1 on the shared executor; queue adds, saves, restores, flushes and the
     * re-queueing after failed posts in RumEventQueue all go through this one instance.
     */
    public final TaskLimiter limiter;
    /**
     * Read by RumEventQueue.buildRequest on every post to choose between the gzip body and the
     * plain JSON body.
     */
    public boolean mUseGzip;

    private ObterexRum() {
        Version.print();
        this.limiter = new TaskLimiter(1, ThreadUtil.executor());
    }

    public static ObterexRum getInstance() {
        return instance;
    }

    /**
     * @param appId           游戏ID
     * @param appKey          dataview平台专用key
     * @param appTag          dataview平台专用tag
     * @param rumVersion      DataApp版本ID
     * @param logServerUrl    日志上报地址
     * @param cacheTheshold   日志上报阈值
     */
    public void setRUMDefaultConfig(Activity activity, String appId, String appKey, String appTag, String rumVersion, String logServerUrl, int cacheTheshold) {
        KGLog.i(LOG_TAG, "ObterexRum.setRUMDefaultConfig logServerUrl: ", logServerUrl);
        // The context is set up before the null check below, so it happens even when the call
        // returns without a queue.
        ContextUtils.initialize(activity, null, null);

        try {
            // The module is registered under "rum" whether or not the ids below are present; a
            // failure here is only printed and setup continues.
            BaseModule baseModule = ObterexSdk.getModuleByName("rum");
            ObterexSdk.enabledModules.put("rum", baseModule);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (appId == null || appKey == null || appTag == null) {
            return;
        }

        isRUMInit = true;
        this.eventQueue = new RumEventQueue(appId, appTag, appKey, rumVersion, logServerUrl, cacheTheshold);
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        // Read outside the try, so the gzip flag is set even if the rest of initialize fails.
        mUseGzip = JsonUtil.optBool(moduleConfig, "use_gzip");
        KGLog.i(LOG_TAG, "ObterexRum::initialize > mUseGzip: ", mUseGzip);

        try {
            if (!isRUMInit) {
                // getString throws for a missing key; the catch below then leaves
                // moduleInitialized false and the queue null, so later trace calls are dropped.
                String appId = moduleConfig.getString("rum_app_id");
                String appTag = moduleConfig.getString("rum_app_tag");
                String appKey = moduleConfig.getString("rum_app_key");
                String rumVersion = moduleConfig.getString("rum_version");
                String logServer = moduleConfig.getString("log_server_url");
                // With the default of 1, every event added to the queue is posted at once.
                int cacheThreshold = moduleConfig.has("cache_threshold") ? moduleConfig.optInt("cache_threshold") : 1;

                KGLog.i(LOG_TAG, "[ObterexRum|initialize] rum init, logServer: ", logServer);
                this.eventQueue = new RumEventQueue(appId, appTag, appKey, rumVersion, logServer, cacheThreshold);
            }

            // Network monitoring and the sampler are set up on both setup paths, even when the
            // queue came from setRUMDefaultConfig.
            NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());
            JSONObject samplingCfg = moduleConfig.optJSONObject("sampling");
            RumSampler.getInstance().initialize(samplingCfg);

            // Marked initialized only after every step above succeeded, so a failed attempt can be
            // retried by calling initialize again.
            this.moduleConfig = moduleConfig;
            moduleInitialized = true;
        } catch (Throwable e) {
            Log.w(LOG_TAG, "ObterexRum.initialize RUM module initialize failed", e);
        }
    }

    private void flush() {
        if (this.eventQueue != null) {
            this.eventQueue.forceFlush();
        }
    }

    public void traceEvent(final RumBaseEvent event) {
        if (this.eventQueue == null) {
            return;
        }

        // The sampling decision is made on the caller's thread; only the add is deferred to the
        // limiter.
        if (RumSampler.getInstance().isEventShouldBeSent(event)) {
            limiter.execute(() -> eventQueue.add(event));
        }
    }

    public void traceServiceMonitoringWithBundle(Bundle params) {
        KGLog.i(LOG_TAG, "ObterexRum traceServiceMonitoringWithBundle bundle:", params);

        // Keys absent from the Bundle give null for strings and 0 for ints and longs, so a partial
        // bundle still produces an event with those defaults; no ip is passed.
        traceServiceMonitoring(
                params.getString("rumServiceName"),
                params.getString("rumServiceUrl"),
                params.getString("rumHttpStatus"),
                params.getInt("rumRequestLatency"),
                params.getInt("rumRequestSize"),
                params.getInt("rumResponseSize"),
                params.getString("rumTargetUserId"),
                params.getString("rumRequestId"),
                params.getString("rumGameServerId"),
                params.getLong("rumRequestTs"),
                params.getLong("rumResponseTs")
        );
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl, String httpStatus, int requestLatency, int requestSize, int responseSize) {
        // Captured before the task is queued, so the event carries the session current at call
        // time, not when the limiter runs it.
        final String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> new RumMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, sessionId).trace());
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl, String httpStatus, int requestLatency, int requestSize, int responseSize, String targetUserId) {
        final String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> new RumMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, targetUserId, sessionId).trace());
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl, String httpStatus, int requestLatency, int requestSize, int responseSize, String targetUserId, String requestId, String gameServerId, long requestTs, long responseTs) {
        final String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> new RumMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, targetUserId, requestId, gameServerId, requestTs, responseTs, sessionId).trace());
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl, String httpStatus, int requestLatency, int requestSize, int responseSize, String targetUserId, String requestId, String gameServerId, long requestTs, long responseTs, String ip) {
        final String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> new RumMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, targetUserId, requestId, gameServerId, requestTs, responseTs, ip, sessionId).trace());
    }

    public void onNetworkChange(String oldNetwork, String newNetwork) {
        KGLog.i_F(LOG_TAG, "ObterexRum.onNetworkChange: {0} -> {1}", oldNetwork, newNetwork);
        final String sessionId = ContextUtils.getSessionId();
        limiter.execute(() -> new RumAppNetworkSwitchEvent(oldNetwork, newNetwork, sessionId).trace());
    }

    @Override
    public void onPause() {
        if (this.eventQueue == null) {
            return;
        }

        final String sessionId = ContextUtils.getSessionId();
        // Both steps run in one limiter task, in this order, so the background event is traced
        // before the queue is written to storage and cleared.
        limiter.execute(() -> {
            new RumAppBackgroundEvent(sessionId).trace();
            eventQueue.save();
        });
    }

    @Override
    public void onResume() {
        if (this.eventQueue == null) {
            return;
        }

        final String sessionId = ContextUtils.getSessionId();
        // Stored events are put back into the queue before the foreground event is traced.
        limiter.execute(() -> {
            eventQueue.restore();
            new RumAppForegroundEvent(sessionId).trace();
        });
    }

    @Override
    public void onStop() {
        if (this.eventQueue == null) {
            return;
        }

        // Sends whatever is still queued, regardless of the threshold.
        limiter.execute(() -> eventQueue.forceFlush());
    }
}
