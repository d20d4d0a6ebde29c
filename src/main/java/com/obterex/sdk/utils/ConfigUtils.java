/*
 * Loads the SDK configuration for the current game, either from local storage or by a signed POST
 * to the config endpoint, and keeps the parsed result in a static field that getConfigSet returns.
 * loadConfig is the entry point: it builds a cache key from game ID, environment, config version
 * and game version, and serves a matching cached copy at once before refreshing it in the
 * background through asyncLoadConfig. Without a match it calls loadRemoteConfig and waits on the
 * network. Both request paths sign the same parameters with makeSignature, decrypt the payload for
 * config versions 3.0 and 4.0, and write the config and the cache key back to storage. loadConfig
 * must compute the static configMetaID before either request path runs, because their success
 * handlers store it.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.eagle.CoreEagle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置工具类
 * 3.0、4.0 版本的配置内容经过加密，其余版本为明文
 */
public class ConfigUtils {
    private static final String TAG = "sdk-log-core";
    private static final String KEY_CONFIG_META_ID = "config_meta_id";
    private static final String KEY_CONFIG = "config_set";
    private static final String KEY_FPCS_APP_INSTALL_TS = "fp_fpcs_app_install_ts";

    /**
     * Cache key computed by loadConfig for this launch; both request paths store it next to the
     * config, so the next loadConfig can tell whether the cached copy still matches.
     */
    private static String configMetaID;
    /**
     * Last parsed configuration, null until a load succeeds; a background refresh replaces it, so
     * getConfigSet may return a newer object than the one given to onSuccess.
     */
    private static JSONObject configSet;
    //异步拉取配置标志位（若异步拉取配置失败，则进行重试）
    private static int asyncLoadConfigFlag;

    /**
     * 拉取配置回调监听
     */
    public interface OnLoadConfigListener {
        /**
         * Each path through loadConfig reports through one of these two methods; onSuccess may
         * receive a cached copy, including one served after the server could not be reached.
         */
        void onSuccess(JSONObject configSet);

        void onError(ObterexError error);
    }

    /**
     * On a cache hit the listener is called synchronously and the background refresh starts
     * afterwards; on a miss the listener is called later from the network callback and no
     * background refresh runs, because that request already fetches fresh data.
     */
    public static void loadConfig(final OnLoadConfigListener listener) {
        try {
            String oldConfigMetaID = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
            String config = LocalStorageUtils.retrieve(KEY_CONFIG, null);
            // String.format writes a null argument as the text null, so this key is built even
            // when a part such as the game ID is missing.
            configMetaID = ConfigUtils.getConfigMetaID(ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(), RuntimeConstantsUtils.getConfigVersion(), DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
            // The cache is used only when a config string is stored and its stored key equals the
            // new one. For example, a stored 123-prod-4.0-1.2.0 against a current
            // 123-prod-4.0-1.3.0 goes to the network, so a game or config version change forces a
            // fresh load.
            if (configMetaID != null && oldConfigMetaID != null && config != null && configMetaID.equals(oldConfigMetaID)) {
                // A corrupt cached string throws JSONException here and lands in the catch, which
                // loads from the network instead.
                configSet = new JSONObject(config);
                listener.onSuccess(configSet);
                KGLog.i(TAG, "ConfigUtils.loadConfig: load config from cache success");
            } else {
                loadRemoteConfig(listener);
                return;
            }
        } catch (JSONException e) {
            KGLog.e(TAG, "[ConfigUtils|loadConfig]==> data parse failed", e);
            //read cache failed then read remote
            loadRemoteConfig(listener);
            return;
        }

        /* load config has success */
        asyncLoadConfigFlag = 3;
        // The counter is set to 3 just before the first background request, allowing that request
        // plus two retries. Each call decrements it first, and a failure retries only while it is
        // still nonzero: 3→2, 2→1, 1→0, and then the failure is reported.
        asyncLoadConfig();
    }

    /**
     * The first stored timestamp wins: an existing stored value is never overwritten, and a null
     * argument is ignored.
     */
    private static void saveAppInstallTS(String appInstallTS) {
        String appInstallTSTemp = LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
        if (appInstallTSTemp == null) {
            if (appInstallTS != null) {
                LocalStorageUtils.save(KEY_FPCS_APP_INSTALL_TS, appInstallTS);
            }
        }
    }

    public static String getAppInstallTs() {
        return LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
    }

    /**
     * Joins the four parts with hyphens: game 123, env prod, config 4.0 and game version 1.2.0
     * give 123-prod-4.0-1.2.0.
     */
    private static String getConfigMetaID(String gameID, String env, String version, String gameVersion) {
        return String.format("%s-%s-%s-%s", gameID, env, version, gameVersion);
    }

    /**
     * Fetches config while the listener waits. The same map fills the form body and feeds the
     * signature, so the Authorization header covers exactly the values sent.
     */
    private static void loadRemoteConfig(final OnLoadConfigListener listener) {
        Activity currentActivity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(currentActivity));
        params.put("android_id", DeviceUtils.getAndroidId(currentActivity));
        params.put("device", "android");
        params.put("domain", ContextUtils.getDomain());
        KGLog.i(TAG, "[ConfigUtils.loadRemoteConfig]==> Request parameters: ", params);
        final String url = RuntimeConstantsUtils.getConfigEndpoint();
        // Computed before the request so the error path can report the same request ID and start
        // time; no request parameters are sent as the trace's user id.
        final String rumTargetUserId = "";
        final String rumRequestId = UUID.randomUUID().toString();
        final long rumRequestTs = System.currentTimeMillis();
        KGRequestBody body = new KGRequestBody();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }

        KGRequest request = new KGRequest();
        request.url(url)
                .post()
                .body(body)
                .addHeader("Authorization", makeSignature(params))
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[ConfigUtils.loadRemoteConfig|onResponse]==> ", response.string());
                        final JSONObject jsonObject = response.toJSONObject();
                        try {
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // For versions 3.0 and 4.0, config_set arrives as an encrypted
                                // string that is decrypted with the game key. Other versions send
                                // it as a plain JSON object.
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                    if (jsonObject.has("ts")) {
                                        // The same ts value is stored twice: as text for the
                                        // install time, where only the first value ever kept is
                                        // retained, and as a long for the open time, where zero or
                                        // below is replaced by the current time.
                                        saveAppInstallTS(jsonObject.getString("ts"));
                                        long apk_open_time = jsonObject.getLong("ts");
                                        SystemUtil.saveApkOpenTime(apk_open_time <= 0 ? System.currentTimeMillis() : apk_open_time);
                                    }
                                    String config = DeviceUtils.decryptAES(jsonObject.getString("config_set"), ContextUtils.getGameKey());
                                    configSet = new JSONObject(config);
                                } else {
                                    configSet = jsonObject.getJSONObject("config_set");
                                }
                                KGLog.i(TAG, "ConfigUtils::loadRemoteConfig > onResponse.configSet: ", configSet);
                                // Config and key are written together, so a later loadConfig hits
                                // the cache only for the same game, environment and versions.
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                // collect config server Eagle
                                CoreEagle.configServer(url, true, 200, 0, "ok");
                                listener.onSuccess(configSet);
                            } else {
                                // Any status other than 1 is reported as InvalidConfigRequestData;
                                // configSet and the cache are left untouched.
                                Log.w(TAG, "[ConfigUtils.loadRemoteConfig|onResponse]==> Invalid configuration response: " + jsonObject);
                                int errorCode = ObterexError.InvalidConfigRequestData.getIntValue();
                                // collect config server Eagle
                                CoreEagle.configServer(url, false, 200, errorCode, "statusCode:" + status);
                                listener.onError(ObterexError.InvalidConfigRequestData);
                            }
                        } catch (Exception e) {
                            // A status-1 response that fails while being read is reported as
                            // FailedToParseConfig; causes include a missing field, a decrypt error
                            // or invalid JSON.
                            Log.w(TAG, "[ConfigUtils.loadRemoteConfig|catch]==> data parse failed", e);
                            int errorCode = ObterexError.FailedToParseConfig.getIntValue();
                            // collect config server Eagle
                            CoreEagle.configServer(url, false, 200, errorCode, "onResponse.catch:" + e);
                            listener.onError(ObterexError.FailedToParseConfig);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        Log.w(TAG, "[ConfigUtils.loadRemoteConfig|onError]==> " + response.toString());
                        // Latency is the number of milliseconds since the request started,
                        // narrowed to int. Request and response sizes are zero because no body
                        // came back.
                        long now = System.currentTimeMillis();
                        int requestLatency = (int) (now - rumRequestTs);
                        Bundle bundle = new Bundle();
                        bundle.putString("rumServiceName", "load_config");
                        bundle.putString("rumServiceUrl", url);
                        bundle.putString("rumHttpStatus", "connect_error");
                        bundle.putInt("rumRequestLatency", requestLatency);
                        bundle.putInt("rumRequestSize", 0);
                        bundle.putInt("rumResponseSize", 0);
                        bundle.putString("rumTargetUserId", rumTargetUserId);
                        bundle.putString("rumRequestId", rumRequestId);
                        bundle.putString("rumGameServerId", "sdk");
                        bundle.putLong("rumRequestTs", rumRequestTs);
                        bundle.putLong("rumResponseTs", now);
                        ObterexSdk.callApi("rum.traceServiceMonitoringWithBundle", new Class[]{Bundle.class}, bundle);

                        int errorCode = ObterexError.FailedToParseConfig.getIntValue();
                        // collect config server Eagle
                        CoreEagle.configServer(url, false, response.code(), errorCode, "onError:" + response);

                        // On a transport failure, whatever config is cached is used without
                        // checking its key, so a config stored for an older game or config version
                        // can still reach onSuccess. Only a missing or unparseable cache leads to
                        // FailedToConnectToConfigServer.
                        String localConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
                        if (localConfig != null) {
                            try {
                                configSet = new JSONObject(localConfig);
                                listener.onSuccess(configSet);
                            } catch (JSONException e) {
                                KGLog.e(TAG, "[ConfigUtils.loadRemoteConfig|onError|catch]==> build JSONObject failed", e);
                                listener.onError(ObterexError.FailedToConnectToConfigServer);
                            }
                        } else {
                            KGLog.e(TAG, "[ConfigUtils.loadRemoteConfig|onError] Can neither load config from server nor load config from local cache");
                            listener.onError(ObterexError.FailedToConnectToConfigServer);
                        }
                    }
                }).timeout(20 * 1000)
                .start();

    }

    /**
     * Background refresh after a cache hit. No listener is involved: success only replaces
     * configSet and the cache, and each failure either retries or, once the counter reaches zero,
     * is reported to CoreEagle.
     */
    private static void asyncLoadConfig() {
        KGLog.i(TAG, "ConfigUtils.asyncLoadConfig: Async load config request asyncLoadConfigFlag: ", asyncLoadConfigFlag);
        // Decrementing before sending makes the counter count the attempts still allowed, e.g. 3
        // on entry becomes 2 while the first request is in flight.
        asyncLoadConfigFlag--;
        Activity currentActivity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(currentActivity));
        params.put("android_id", DeviceUtils.getAndroidId(currentActivity));
        params.put("device", "android");
        params.put("domain", ContextUtils.getDomain());

        KGLog.i(TAG, "[ConfigUtils.asyncLoadConfig]==> Request parameters: ", params);
        final String url = RuntimeConstantsUtils.getConfigEndpoint();

        // The body is built field by field rather than from params, so a parameter added to one
        // must also be added to the other or the Authorization header will be computed over
        // different values than are sent.
        KGRequestBody body = new KGRequestBody()
                .add("game_id", ContextUtils.getGameId())
                .add("version", configVersion)
                .add("environment", RuntimeConstantsUtils.getEnvironment())
                .add("game_version", DeviceUtils.getGameVersionName(currentActivity))
                .add("android_id", DeviceUtils.getAndroidId(currentActivity))
                .add("device", "android")
                .add("domain", ContextUtils.getDomain());

        new KGRequest().url(url)
                .body(body)
                .addHeader("Authorization", makeSignature(params))
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(TAG, "[ConfigUtils.asyncLoadConfig|onResponse]==> ", response);
                        final JSONObject jsonObject = response.toJSONObject();
                        try {
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                    if (jsonObject.has("ts")) {
                                        saveAppInstallTS(jsonObject.getString("ts"));
                                        long apk_open_time = jsonObject.getLong("ts");
                                        SystemUtil.saveApkOpenTime(apk_open_time <= 0 ? System.currentTimeMillis() : apk_open_time);
                                    }
                                    String config = DeviceUtils.decryptAES(jsonObject.getString("config_set"), ContextUtils.getGameKey());
                                    configSet = new JSONObject(config);
                                } else {
                                    configSet = jsonObject.getJSONObject("config_set");
                                }
                                KGLog.i(TAG, "ConfigUtils::asyncLoadConfig > onResponse.configSet: ", configSet);
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                // Stores the key computed by the loadConfig call that started this
                                // refresh.
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                KGLog.i(TAG, "[ConfigUtils.asyncLoadConfig|onResponse] async config from server success");
                                // collect config server Eagle
                                CoreEagle.configServer(url, true, 200, 0, null);
                            } else {
                                Log.w(TAG, "ConfigUtils.asyncLoadConfig -> Invalid configuration response: " + jsonObject);
                                // Retries with a new request while attempts remain; after the last
                                // attempt, the response status is reported as the error code.
                                if (asyncLoadConfigFlag != 0) {
                                    asyncLoadConfig();
                                } else {
                                    String otherInfo = "asyncLoadConfig.onResponse:" + response;
                                    // collect config server Eagle
                                    CoreEagle.configServer(url, false, 200, status, otherInfo);
                                }

                            }
                        } catch (Exception e) {
                            Log.w(TAG, "[ConfigUtils.asyncLoadConfig|catch]==> data parse failed", e);
                            // Parse failures follow the same retry rule and are reported with
                            // error code -1 after the last attempt.
                            if (asyncLoadConfigFlag != 0) {
                                asyncLoadConfig();
                            } else {
                                String otherInfo = "asyncLoadConfig.onResponse.catch:" + response;
                                int errorCode = -1;
                                // collect config server Eagle
                                CoreEagle.configServer(url, false, 200, errorCode, otherInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        Log.w(TAG, "[ConfigUtils.asyncLoadConfig|onError]==> Can neither load config from server: " + response);
                        // Transport failures also retry; only the last one is reported, with the
                        // HTTP code from the response.
                        if (asyncLoadConfigFlag != 0) {
                            asyncLoadConfig();
                        } else {
                            String otherInfo = "asyncLoadConfig.onError.catch:" + response;
                            int errorCode = -1;
                            // collect config server Eagle
                            CoreEagle.configServer(url, false, response.code(), errorCode, otherInfo);
                        }
                    }
                })
                .timeout(20 * 1000)
                .start();
    }

    public static JSONObject getConfigSet() {
        return configSet;
    }

    /**
     * Sorts the keys with a TreeSet and appends each value followed by #, then the game key, then
     * takes the MD5 of the whole string. For the config requests the order is android_id, device,
     * domain, environment, game_id, game_version, version. The result reads FP, the game ID, a
     * colon and the hash, and a null value is appended as the text null.
     */
    public static String makeSignature(Map<String, String> params) {
        StringBuilder buf = new StringBuilder();

        for (Iterator<String> it = new TreeSet<>(params.keySet()).iterator(); it.hasNext(); ) {
            buf.append(params.get(it.next()));
            buf.append('#');
        }

        buf.append(ContextUtils.getGameKey());

        String toBeMD5 = buf.toString();
        buf.setLength(0);
        buf.append("FP ").append(ContextUtils.getGameId()).append(':');
        return buf.append(DeviceUtils.md5(toBeMD5)).toString();
    }
}
