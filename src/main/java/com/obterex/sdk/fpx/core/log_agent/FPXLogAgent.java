/*
 * Wraps a shared analytics agent behind one lazily created instance. init builds a config from the
 * given app id, key, URL and channel, hands it with the SDK context to the agent, marks the
 * instance ready and immediately records a launch event. Both public trace methods funnel into
 * switchEvent, which maps the reserved event names onto dedicated core calls. Every other name,
 * with its tag and the caller's map, goes to the agent's generic trace call. onResume and onStop
 * forward lifecycle callbacks only after init has run.
 */
package com.obterex.sdk.fpx.core.log_agent;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public class FPXLogAgent {

    private static final int MAX_SIZE = 5000;
    private boolean isInit = false;

    private FPXLogAgent() {
    }

    public static FPXLogAgent getInstance() {
        // The holder class is loaded only on the first call here, so the JVM creates exactly one
        // instance lazily and without explicit locking.
        return FPXLogAgent.InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final FPXLogAgent mInstance = new FPXLogAgent();
    }

    public void init(String appId, String key, String url, String pkgChannel) {
        FunLog.i("[FPXLogAgent|init] appId:[{0}], appKey:[{1}], url:[{2}]", appId, key, url);

        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentAppId(appId);
        config.setLogAgentAppKey(key);
        config.setLogAgentUrl(url);
        config.setLogAgentMaxSize(MAX_SIZE);
        config.setLogAgentHeartbeatInterval(60000);
        config.setLogAgentReportSize(50);
        config.setLogAgentReportTime(5000);
        config.setmPkgChannel(pkgChannel);
        FunLogAgent.getInstance().init(FPXInternal.getInstance().getContext(), config);
        isInit = true;
        // 启动上报
        getInstance().traceEvent(LogAgentContract.EVENT_LAUNCH, new ConcurrentHashMap<>());
    }

    public void onResume() {
        // Before init this is a no-op, so lifecycle callbacks arriving early are dropped.
        if (isInit) {
            FunLogAgent.getInstance().getCoreComponent().onResume();
        }
    }

    public void onStop() {
        if (isInit) {
            FunLogAgent.getInstance().getCoreComponent().onStop();
        }
    }

    public void attachAppsFlyerID(String appsFlyerID) {
        FunLogAgent.getInstance().attachAppsFlyers(appsFlyerID);
    }

    public void traceEvent(String event, Map<String, Object> valueMap) {
        String eventTag = "core";
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}], tag:[{1}]", event, eventTag);
        switchEvent(eventTag, event, valueMap);
    }

    public void traceCustomEvent(String logTag, String event, Map<String, Object> valueMap) {
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}], tag:[{1}]", event, logTag);
        // TextUtils.isEmpty treats null and "" alike. So traceCustomEvent(null, "x", m) sends tag
        // "custom" to the generic call, unless "x" is one of the reserved names that switchEvent
        // handles itself.
        switchEvent(TextUtils.isEmpty(logTag) ? "custom" : logTag, event, valueMap);
    }

    private void switchEvent(String logTag, String event, Map<String, Object> valueMap) {
        Map<String, Object> map = new ConcurrentHashMap<>();

        // ConcurrentHashMap rejects null values, so a missing device id is stored as an empty
        // string instead of throwing.
        map.put("fp_device_id", FPDeviceFinger.getFpDeviceId() == null ? "" : FPDeviceFinger.getFpDeviceId());

        // A null event throws NullPointerException here. Reserved names ignore both valueMap and
        // the tag, and the map built above reaches only the login and game-start calls.
        switch (event) {
            case LogAgentContract.EVENT_LAUNCH:
                FunLogAgent.getInstance().getCoreComponent().launch();
                break;
            case LogAgentContract.EVENT_LOGIN:
                map.put("fpid_create_ts", FPXData.getInstance().getUserData().userIdCreateTs);
                FunLogAgent.getInstance().getCoreComponent().login(
                        FPXData.getInstance().getUserData().userId,
                        map, FPXData.getInstance().getUserData().isNew);
                break;
            case LogAgentContract.EVENT_PAY:
                FunLogAgent.getInstance().getCoreComponent().pay(new ConcurrentHashMap<>());
                break;
            case LogAgentContract.EVENT_GAME_START:
                map.put("game_session_id", FPXData.getInstance().getGameData().sessionId);
                map.put("game_uid", FPXData.getInstance().getGameData().roleId);
                map.put("gameserver_id", FPXData.getInstance().getGameData().serverId);
                map.put("fpid_create_ts", FPXData.getInstance().getGameData().createTimeTs);
                map.put("fpid", FPXData.getInstance().getGameData().fpId);
                FunLogAgent.getInstance().getCoreComponent().onGameStart(map);
                break;
            case LogAgentContract.EVENT_GAME_STOP:
                FunLogAgent.getInstance().getCoreComponent().onGameStop();
                break;
            default:
                // Only this branch uses the tag and the caller's map, passing them on unchanged.
                FunLogAgent.getInstance().traceEvent(logTag, event, valueMap);
                break;
        }
    }
}
