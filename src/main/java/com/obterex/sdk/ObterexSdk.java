/*
 * Keeps the SDK's process-wide state in static fields and routes game and activity events to
 * feature modules that are loaded by reflection. install asks ConfigUtils for the configuration
 * and creates one module per name in its "modules" array. Modules that do not need a user are
 * initialized and enabled at once; the others wait in pendingModules until the first login or
 * new-user call. Lifecycle callbacks that arrive before install succeeds are held in jobQueue, and
 * install runs them just before it reports success. callApi sends "Module.method" calls to enabled
 * modules, and onStart, onResume and onNewIntent pass marketing codes and deep links from intents
 * to the registered listeners.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obterex.sdk.eagle.CoreEagle;
import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import dw.sdk.core.Version;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the state is shared by all callers for the life of the process, and
 * public fields can also be written from outside this class.
 */
@SuppressWarnings("unused")
public class ObterexSdk {
    static {
        // Runs once, when the class is first loaded, before any method here can be called.
        Version.print();
    }

    /**
     * SharedPreferences key that checkScreenOrientation reads with a default of false; when it is
     * stored as true, landscape is not enforced.
     */
    public static final String IGNORE_CHECK_ORIENTATION = "com.lorlabex.ignoreCheckOrientation";

    private static final String SDK_NAME = "Obterex SDK for Android";
    /**
     * The value returned by getSdkVersion; it is a plain constant, separate from the Version class
     * printed in the static block.
     */
    private static final String SDK_VERSION = "4.13.0";
    public static final String LOG_TAG = "sdk-log-core";


    /**
     * Set to true only in the success callback of install, after modules are enabled; reset sets
     * it back to false. runOrDelay and isModuleHelperEnabled depend on it.
     */
    private static boolean sdkInstalled = false;
    /**
     * Holds lifecycle jobs that runOrDelay receives before install has succeeded; runJobsInQueue
     * empties it once, and reset throws away anything still waiting.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Keyed by the module name exactly as the config lists it, while callApi looks modules up by
     * the lower-cased name, so callApi only finds entries whose config names are lower case.
     */
    public static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Config objects of modules that need a logged-in user, keyed by module name. Entries stay
     * after they are used, so every later login or new-user call runs initialize again on the same
     * getInstance object.
     */
    static final Map<String, JSONObject> pendingModules = new ConcurrentHashMap<String, JSONObject>();
    /**
     * Stored by registerPushNotificationListener; no method in this class calls it.
     */
    public static ObterexSdk.OnReceivePushNotificationListener notificationListener = null;
    /**
     * Called from logUserLogin and onStart once marketingCode, marketingScheme and a user id are
     * all known.
     */
    public static OnReceiveMarketingMessageListener marketingListener = null;
    /**
     * Receives the raw intent data string, both when it is registered and whenever
     * androidDeepLinkOperation finds data.
     */
    public static OnReceiveDeepLinkURLListener deepLinkURLListener = null;
    /**
     * The last "code" value parsed from a launch intent's query in onStart; it stays set until
     * reset.
     */
    public static String marketingCode = null;
    /**
     * URI scheme of the last launch intent that had one; a later intent without a scheme keeps the
     * previous value.
     */
    public static String marketingScheme = null;
    /**
     * Set by logUserLogin and used by onStart to send a marketing message that arrives after
     * login.
     */
    public static String currentUserId = null;

    /**
     * Read from the "CHANNEL" manifest metadata each time setGamePackageChannel runs.
     */
    public static String gameSubChannel;
    /**
     * This field, appsflyerId and the fp_ and du_ fields below are written only by
     * obterexSdkDataUpdate, and only with non-empty values.
     */
    public static String appInstanceId;
    public static String appsflyerId;
    /**
     * Language code from setGameLanguage, in the forms that getLanguageCode returns.
     */
    public static String gameLanguageCode = null;
    /**
     * This field and the others down to googleClientIdJobj are filled by obterexSDKInit only when
     * their key is present.
     */
    public static String biAppTag = null;
    public static String biAppKey = null;
    public static String biLogServerUrl = null;
    public static String kgAccountServerUrl = null;
    public static String kgCaffeineServerUrl = null;
    public static JSONObject googleClientIdJobj = null;
    /**
     * This field and the five endpoint fields below are built by the setSDK...Endpoint methods
     * from a bare host name.
     */
    public static String configServerEndpoint = null;
    public static String passportClientEndpoint = null;
    public static String passportServerEndpoint = null;
    public static String paymentServerEndpoint = null;
    public static String paymentServerEndpointV2 = null;
    public static String thirdPartyPaymentServerEndpoint = null;
    /**
     * Written by setGamePackageChannel. install reads it to decide isObterexIap, so the channel
     * only affects that flag if it is set before install.
     */
    private static String gamePackageChannel = null;
    /**
     * This field and wechatAppKey are filled by getWechatParam from the "social" section of the
     * loaded config.
     */
    public static String wechatAppId;
    public static String wechatAppKey;
    /**
     * No method in this class sets it to true; reset puts it back to false.
     */
    public static Boolean isSupportFacebookService = false;
    public static String fp_device_id;
    public static String fp_device_token;
    public static String du_cdid;
    public static String du_oaid;
    // 备份域名相关
    public static List<String> backupPassports;
    /**
     * This list and backupPassports are replaced by handleBackupDomains only when a non-empty
     * array arrives, so an empty update keeps the old lists.
     */
    public static List<String> backupPayments;
    
    /**
     * This field and the next two are defaults that obterexSDKInit can override; reset restores
     * the same literal values.
     */
    public static String fpIapPaymentServerUrl = "http://203.0.113.10:10093";
    public static String fpIapInappProductsUrl = " http://203.0.113.11:8992";
    public static String fpIapProjectName = "gog_global";
    /**
     * Set by install when the package channel contains "obterex" and the fpiap helper class exists
     * on the classpath.
     */
    public static boolean isObterexIap = false;

    public static String lang;
    public static String cdnSource;

    /**
     * Replaced as a whole by obterexSDKInit (it becomes null when the key is missing) and merged
     * key by key by obterexSdkDataUpdate.
     */
    public static JSONObject fpUserCenter;
    
    /**
     * Written together with configServerTs, and only when obterexSDKInit gets both the key and a
     * timestamp string.
     */
    public static long accountCacheTimeout = 0;
    public static boolean accountSessionRefreshable = false;
    public static long configServerTs = 0L;
    public static boolean isBiActionLogReport = false;
    /**
     * Defaults to 1, and reset puts it back to 1.
     */
    public static int biActionLogThreshold = 1;
    public static boolean sdkLog = false;

    /**
     * The last deep-link data string seen, kept so that a listener registered later still receives
     * it; it becomes null when an intent has no data.
     */
    private static String currentIntentDataString = null;
    /**
     * Stored by setDefaultConfig; no method in this class reads it.
     */
    public static String defaultConfigString = null;

    /**
     * You need to call this method to reset internal states,
     * in case you want to initialize the SDK and Modules again.
     */
    private static void reset() {
        // Modules are flagged uninitialized before the map is cleared, because getModuleByName
        // hands out the same getInstance object, and a later install must initialize it again.
        // Fields filled by obterexSdkDataUpdate, the backup domain lists and the WeChat keys are
        // not cleared here, so they keep their values across uninstall.
        jobQueue.clear();
        for (BaseModule module : enabledModules.values()) {
            module.setModuleInitialized(false);
        }
        enabledModules.clear();
        pendingModules.clear();
        // With the flag false, runOrDelay queues lifecycle jobs again until the next install
        // succeeds.
        ObterexSdk.sdkInstalled = false;
        notificationListener = null;
        marketingListener = null;
        deepLinkURLListener = null;
        marketingCode = null;
        marketingScheme = null;
        currentUserId = null;
        gameLanguageCode = null;
        biAppTag = null;
        biAppKey = null;
        biLogServerUrl = null;
        kgAccountServerUrl = null;
        kgCaffeineServerUrl = null;
        googleClientIdJobj = null;
        configServerEndpoint = null;
        passportClientEndpoint = null;
        passportServerEndpoint = null;
        paymentServerEndpoint = null;
        paymentServerEndpointV2 = null;
        thirdPartyPaymentServerEndpoint = null;
        gamePackageChannel = null;
        gameSubChannel =null;
        isSupportFacebookService = false;
        cdnSource = null;
        // These are the same literals as the field initializers, so a reinstall starts from the
        // defaults.
        fpIapPaymentServerUrl = "http://203.0.113.10:10093";
        fpIapInappProductsUrl = " http://203.0.113.11:8992";
        fpIapProjectName = "gog_global";
        isObterexIap = false;
        lang = null;
        fpUserCenter = null;
        
        ObterexSdk.accountCacheTimeout = 0;
        ObterexSdk.accountSessionRefreshable = false;
        ObterexSdk.configServerTs = 0L;
        ObterexSdk.isBiActionLogReport = false;
        ObterexSdk.biActionLogThreshold = 1;
        ObterexSdk.sdkLog = false;

        currentIntentDataString = null;
        defaultConfigString = null;
    }

    /**
     * 是否输出SDK中的日志.
     *
     * @param sdkLog true:输出SDK中的日志;false:不输出SDK中的日志
     */
    public static void setDebugLog(boolean sdkLog) {
        // Only switches KGLog output; the sdkLog field, which comes from config, is not changed.
        KGLog.setDebug(sdkLog);
    }

    /**
     * 读取 sdkConfig 中配置的字段
     *
     * @param sdkJsonConfig     Json 配置参数
     * @param configServerTsStr 请求配置的时间戳
     */
    public static void obterexSDKInit(String sdkJsonConfig, String configServerTsStr) {
        // Logged through android.util.Log, so the raw config appears even when KGLog debug output
        // is off.
        Log.i(LOG_TAG, "[ObterexSdk.obterexSDKInit] config:" + sdkJsonConfig + " # configServerTsString:" + configServerTsStr);
        if (sdkJsonConfig != null) {
            try {
                JSONObject json = new JSONObject(sdkJsonConfig);
                // The timeout and the server timestamp are stored as a pair. A timestamp that is
                // not a number throws NumberFormatException, which the catch below logs; keys read
                // earlier keep their new values and all later keys are skipped.
                if (json.has("account_cache_timeout") && configServerTsStr != null) {
                    ObterexSdk.accountCacheTimeout = json.getLong("account_cache_timeout");
                    ObterexSdk.configServerTs = Long.parseLong(configServerTsStr);
                }

                if (json.has("account_session_refreshable")) {
                    // Each getBoolean, getInt or getString here throws when the value has the
                    // wrong type, which also stops the remaining keys from being read.
                    ObterexSdk.accountSessionRefreshable = json.getBoolean("account_session_refreshable");
                }

                if (json.has("sdk_log")) {
                    ObterexSdk.sdkLog = json.getBoolean("sdk_log");
                }

                if (json.has("is_bi_actionLog_report")) {
                    ObterexSdk.isBiActionLogReport = json.getBoolean("is_bi_actionLog_report");
                }

                if (json.has("bi_actionLog_threshold")) {
                    ObterexSdk.biActionLogThreshold = json.getInt("bi_actionLog_threshold");
                }
                if (json.has("bi_app_tag")) {
                    ObterexSdk.biAppTag = json.getString("bi_app_tag");
                }
                if (json.has("bi_app_key")) {
                    ObterexSdk.biAppKey = json.getString("bi_app_key");
                }
                if (json.has("bi_log_server_url")) {
                    ObterexSdk.biLogServerUrl = json.getString("bi_log_server_url");
                }
                if (json.has("kg_account_server_url")) {
                    ObterexSdk.kgAccountServerUrl = json.getString("kg_account_server_url");
                }
                if (json.has("kg_caffeine_server_url")) {
                    ObterexSdk.kgCaffeineServerUrl = json.getString("kg_caffeine_server_url");
                }
                if (json.has("googleClientId")) {
                    ObterexSdk.googleClientIdJobj = json.getJSONObject("googleClientId");
                }
                if (json.has("fpIapPaymentServerUrl")) {
                    ObterexSdk.fpIapPaymentServerUrl = json.optString("fpIapPaymentServerUrl");
                }
                if (json.has("fpIapInappProductsUrl")) {
                    ObterexSdk.fpIapInappProductsUrl = json.optString("fpIapInappProductsUrl");
                }
                if (json.has("fpIapProjectName")) {
                    ObterexSdk.fpIapProjectName = json.optString("fpIapProjectName");
                }
                // Always overwritten, so values that obterexSdkDataUpdate merged in before this
                // call are lost when the key is missing or holds no object.
                ObterexSdk.fpUserCenter = json.optJSONObject("fpUserCenter");
                // When useUserCenter is true, getInstance of the user-center agent is called by
                // reflection; any exception, such as the class being absent, is ignored.
                if (fpUserCenter != null && fpUserCenter.optBoolean("useUserCenter")) {
                    try {
                        ReflectionUtils.invokeStaticMethod("com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                // optString returns "" when the key is missing, so cdnSource is empty rather than
                // null after a successful parse.
                ObterexSdk.cdnSource = json.optString("cdnSource");
                KGLog.i(LOG_TAG, "[ObterexSdk] obterexSDKInit success !");
            } catch (Exception e) {
                KGLog.e(LOG_TAG, "[ObterexSdk] obterexSDKInit sdkJsonConfig format error !", e);
            }
        } else {
            KGLog.e(LOG_TAG, "[ObterexSdk] obterexSDKInit sdkJsonConfig is null !");
        }
        // Runs whatever the outcome, so the config is logged a second time after success or
        // failure.
        KGLog.i(LOG_TAG, "[ObterexSdk|obterexSDKInit]==> ", sdkJsonConfig);
    }

    public static void setDefaultConfig(String config) {
        KGLog.i(LOG_TAG, "[ObterexSdk|setDefaultConfig]==> config: ", config);
        // Only stores the string; nothing is parsed or checked here.
        ObterexSdk.defaultConfigString = config;
    }

    /**
     * We use this function to obtain necessary <code>Activity</code> and <code>Context</code>
     * references, and initialize modules via our configuration file. <br/>
     * <b>Note:</b> Please DO NOT call other ObterexSdk functions unless this function completes
     * successfully.
     *
     * @param appContext the current activity
     * @param appId      the application id
     * @param appKey     the application key
     * @param listener   code that gets executed upon attempting to install Obterex SDK
     */
    public static void install(final Activity appContext, String appId, String appKey, final OnInstallSdkListener listener) {
        // Same as the five-argument overload with no createArguments.
        install(appContext, appId, appKey, null, listener);
    }

    public static void install(final Activity appContext, String appId, String appKey, Map<String, String> createArguments, final OnInstallSdkListener listener) {
        // Runs on every call, including repeated installs that return early.
        DeviceUtils.initDeviceInfo();

        // Both parts are required: a package channel containing "obterex" that was set before this
        // call, and the fpiap helper class on the classpath.
        if (getPackageChannel() != null && getPackageChannel().contains("obterex") && ReflectionUtils.classExists("com.obterex.sdk.payment.fpiap.ObterexFpiapHelper")){
            ObterexSdk.isObterexIap = true;
        }

        // A repeated install does not reload config or touch modules; it reports success at once.
        // listener must not be null on this path or on any other.
        if (ObterexSdk.isSdkInstalled()) {
            KGLog.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            CoreEagle.sdkInit(true, 0, "");
            listener.onSuccess();
        } else {
            // Context, runtime arguments and the first-launch mark are set up before the config
            // request, so modules created in the callback can already use them.
            ContextUtils.initialize(appContext, appId, appKey);
            RuntimeConstantsUtils.update(createArguments);
            LocalStorageUtils.saveFirstLaunchIfNeed();

            try {
                // Starts an optional analytics module by reflection, passing one null argument;
                // any failure, such as the class being absent, is ignored so install goes on.
                ReflectionUtils.invokeStaticMethod("com.obterex.sdk.marketing.firebase.ObterexFirebaseAnalytics", "init", null, new Object[]{null});
            } catch (Exception e) {
                //do nothing
            }

            ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {

                @Override
                public void onSuccess(JSONObject config) {
                    try {
                        KGLog.i(LOG_TAG, "[ObterexSdk|install|onSuccess] loadConfig: ", config);
                        // A config without a "modules" array throws here and reaches the outer
                        // catch, which reports SdkNotInstall; sdkInstalled stays false and queued
                        // jobs keep waiting.
                        JSONArray modules = config.getJSONArray("modules");

                        // The wechat fields are read before any module is created, so module
                        // initializers can already see them.
                        getWechatParam(config);

                        for (int i = 0; i < modules.length(); i++) {
                            // Each module has its own try, so a missing class or a missing config
                            // section for one name only logs a warning and the loop goes on with
                            // the next.
                            try {
                                String moduleName = modules.getString(i);
                                JSONObject moduleConfig = config.getJSONObject(moduleName);
                                BaseModule module = getModuleByName(moduleName);

                                // Modules that need a user are only recorded here; onUserLogin or
                                // onNewUser creates and initializes them later.
                                if (!module.isUserLoginRequired()) {
                                    module.initialize(moduleConfig);
                                    enabledModules.put(moduleName, module);
                                } else {
                                    pendingModules.put(moduleName, moduleConfig);
                                }
                            } catch (Exception ex) {
                                Log.w(LOG_TAG, "ObterexSdk.install.loadConfig.onSuccess exception", ex);
                            }
                        }
                        // The order counts: local modules are installed first, then the flag is
                        // set so that queued jobs run instead of being queued again, and the
                        // game's onSuccess runs only after those jobs.
                        LocalModuleManager.installLocalModule(appContext);
                        sdkInstalled = true;
                        runJobsInQueue();
                        CoreEagle.sdkInit(true, 0, "");
                        listener.onSuccess();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "[ObterexSdk.install.loadConfig] The configuration document is not in a well format.", e);
                        CoreEagle.sdkInit(false, ObterexError.SdkNotInstall.getIntValue(), "onSuccess.catch:"+e);
                        listener.onError(ObterexError.SdkNotInstall);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    // On failure sdkInstalled stays false, so lifecycle jobs stay queued until a
                    // later install succeeds.
                    Log.w(LOG_TAG, "[ObterexSdk.install.loadConfig] Failed to install Obterex SDK, error: " + error.getErrorMsg());
                    CoreEagle.sdkInit(false, error.getIntValue(), "onError");
                    listener.onError(error);
                }
            });
        }
    }

    private static void getWechatParam(JSONObject jsonObject) {
        // Nothing changes unless both social and social.wechat exist; a key missing inside wechat
        // becomes "" through optString.
        JSONObject socialJson = jsonObject.optJSONObject("social");
        if (socialJson != null) {
            JSONObject weChatJson = socialJson.optJSONObject("wechat");
            if (weChatJson != null) {
                wechatAppId = weChatJson.optString("app_id");
                wechatAppKey = weChatJson.optString("app_key");
            }
        }
    }

    /**
     * Resets the SDK state so that it can be installed again.
     */
    public static void uninstall() {
        // Resets this class first, then the context and runtime-constant helpers; call install
        // again afterwards to use the SDK.
        ObterexSdk.reset();
        ContextUtils.reset();
        RuntimeConstantsUtils.reset();
    }

    /**
     * Set a new domain for the sdk
     *
     * @param domain - new domain
     */
    public static void setSdkDomain(String domain) {
        // Only passes the domain to ContextUtils.
        ContextUtils.setDomain(domain);
    }

    /**
     * 用于设置sdk相关数据
     *
     * @param obterexSdkData Json 数据
     */
    public static void obterexSdkDataUpdate(String obterexSdkData) {
        // Null or empty input is ignored. Values are read with optString, so an empty string is
        // skipped and can never clear a stored field.
        if (!TextUtils.isEmpty(obterexSdkData)) {
            JSONObject json = JsonUtil.buildJSONObject(obterexSdkData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // For object values optString returns their JSON text, so even "{}" is non-empty
                // and reaches the switch.
                String value = json.optString(key);
                if (TextUtils.isEmpty(value)) {
                    //ignore
                    continue;
                }

                // Keys not listed in the switch are ignored.
                switch (key) {
                    case "app_instance_id":
                        appInstanceId = value;
                        break;
                    case "fp_device_id":
                        fp_device_id = value;
                        break;
                    case "fp_device_token":
                        fp_device_token = value;
                        break;
                    case "appsflyer_id":
                        appsflyerId = value;
                        break;
                    case "du_cdid":
                        du_cdid = value;
                        break;
                    case "du_oaid":
                        du_oaid = value;
                        break;
                    case "backupDomains": {
                        JSONObject backupDomains = JsonUtil.optJObject(json, key);
                        handleBackupDomains(backupDomains);
                        break;
                    }
                    case "fpUserCenter": {
                        // Each key sent overwrites the same key in fpUserCenter, and keys not sent
                        // keep their old values.
                        JSONObject userCenter = json.optJSONObject(key);
                        if (userCenter != null && userCenter.length() > 0) {
                            Iterator<String> itUc = userCenter.keys();
                            while (itUc.hasNext()) {
                                String ucKey = itUc.next();
                                Object ucValue = userCenter.opt(ucKey);
                                ObterexSdk.fpUserCenter = JsonUtil.put(ObterexSdk.fpUserCenter, ucKey, ucValue);
                            }
                        }
                        break;
                    }
                    // Every value is turned into a string and passed to ContextUtils as an
                    // incremental update; enabled modules are not told, unlike with
                    // logUserInfoUpdate.
                    case "gameUserInfoUpdate": {
                        JSONObject userInfo = json.optJSONObject(key);
                        if (userInfo != null && userInfo.length() > 0) {
                            Map<String, String> userCenterInfo = new HashMap<>();
                            Iterator<String> keys1 = userInfo.keys();
                            while (keys1.hasNext()) {
                                String key1 = keys1.next();
                                String value1 = userInfo.optString(key1);
                                userCenterInfo.put(key1, value1);
                            }
                            ContextUtils.onUserInfoIncrementalUpdate(userCenterInfo);
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Each list is replaced only when its array exists and is non-empty; a missing section or an
     * empty array keeps the previous list.
     */
    private static void handleBackupDomains(JSONObject backupDomains) {
        KGLog.i(LOG_TAG, "ObterexSdk::handleBackupDomains > config: ", backupDomains);
        if (backupDomains != null) {
            JSONArray passports = JsonUtil.optJArray(backupDomains, "passports");
            if (passports != null && passports.length() > 0) {
                backupPassports = JsonUtil.toList(passports);
            }
            JSONArray payments = JsonUtil.optJArray(backupDomains, "payments");
            if (payments != null && payments.length() > 0) {
                backupPayments = JsonUtil.toList(payments);
            }
        }
    }

    /**
     * The instance is kept in notificationListener; this class stores it but does not call it.
     */
    public interface OnReceivePushNotificationListener {
        /**
         * Called when the push registration finishes.
         *
         * @param isSuccess true if success, otherwise false
         */
        void onPushRegisterReady(boolean isSuccess, String deviceToken);

        /**
         * Called when receive push notification.
         *
         * @param title   the title of the push notification
         * @param message the message of the push notification
         */
        void onReceivePushNotification(String title, String message);
    }

    /**
     * Called only when scheme, code and user id are all known, from logUserLogin or from onStart.
     */
    public interface OnReceiveMarketingMessageListener {
        /**
         * Called when receive marketing message.
         *
         * @param scheme current App scheme.
         * @param code   current marketing code.
         * @param userId current user id.
         */
        void onReceiveMarketingMessage(String scheme, String code, String userId);
    }

    /**
     * Receives the raw data string of the intent.
     */
    public interface OnReceiveDeepLinkURLListener {
        /**
         * Called when Deep Link changes.
         *
         * @param deepLinkURL deep link url.
         */
        void OnReceiveDeepLinkURL(String deepLinkURL);
    }

    /**
     * Passed to install; a repeated install calls onSuccess without loading config again.
     */
    public interface OnInstallSdkListener {

        /**
         * <p>The default event handler for "SDK install success" event.</p>
         */
        void onSuccess();

        /**
         * <p>The default event handler for "SDK install failed" event.</p>
         */
        void onError(ObterexError error);
    }

    public static void registerPushNotificationListener(OnReceivePushNotificationListener callback) {
        notificationListener = callback;
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener callback) {
        marketingListener = callback;
    }

    public static void registerDeepLinkURLListener(OnReceiveDeepLinkURLListener callback) {
        deepLinkURLListener = callback;
        // Replays the last deep link already captured, so a listener registered after onResume
        // still receives it.
        if (currentIntentDataString != null && deepLinkURLListener != null) {
            deepLinkURLListener.OnReceiveDeepLinkURL(currentIntentDataString);
        }
    }

    public static void setSDKConfigServerEndpoint(String endpoint) {
        // The argument is a bare host; https is put in front and /api/config after it, so no
        // scheme or path may be passed in.
        configServerEndpoint = "https://" + endpoint + "/api/config";
        KGLog.i(LOG_TAG, "ObterexSdk.setSDKConfigServerEndpoint: ", configServerEndpoint);
    }

    public static void setSDKPassportServerEndpoint(String endpoint) {
        // One host gives both passport endpoints, which differ only in the script name at the end.
        passportClientEndpoint = "https://" + endpoint + "/client_api.php";
        passportServerEndpoint = "https://" + endpoint + "/server_api.php";
        KGLog.i(LOG_TAG, "ObterexSdk.setSDKPassportServerEndpoint: ", passportClientEndpoint);
        KGLog.i(LOG_TAG, "ObterexSdk.setSDKPassportServerEndpoint: ", passportServerEndpoint);
    }

    public static void setSDKPaymentServerEndpoint(String endpoint) {
        // One host gives three payment endpoints: the v1 and v2 callback paths and the local
        // package path.
        paymentServerEndpoint = "https://" + endpoint + "/callback/googleplayiap/";
        paymentServerEndpointV2 = "https://" + endpoint + "/callback/googleplayiap/v2/";
        thirdPartyPaymentServerEndpoint = "https://" + endpoint + "/payment/local_packages/";
        KGLog.i(LOG_TAG, "ObterexSdk.setSDKPaymentServerEndpoint: ", paymentServerEndpoint);
        KGLog.i(LOG_TAG, "ObterexSdk.setSDKPaymentServerEndpoint: ", thirdPartyPaymentServerEndpoint);
    }

    /**
     * gameLanguage must not be null, because the switch in getLanguageCode throws a
     * NullPointerException on null.
     */
    public static void setGameLanguage(ObterexLanguage gameLanguage) {
        KGLog.i(LOG_TAG, "ObterexSdk.setGameLanguage: language code = ", gameLanguage);
        gameLanguageCode = getLanguageCode(gameLanguage);
        KGTools.setLang(gameLanguageCode);
    }

    public static void setGamePackageChannel(final String packageChannel) {
        KGLog.i(LOG_TAG, "ObterexSdk.setGamePackageChannel: package packageChannel = ", packageChannel);
        // The channel is stored at once, while loading the social config is queued until install
        // succeeds, because callApi needs the Social module to be enabled.
        gamePackageChannel = packageChannel;
        tryGetSubChannel();
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                loadConfigFromLocalByPackageChannel(packageChannel);

            }
        });
    }

    private static void tryGetSubChannel() {
        // Read from the app manifest metadata, not from the package channel passed in.
        gameSubChannel = DeviceUtils.getAndroidAppMetadataValue("CHANNEL");
        KGLog.i(LOG_TAG, "[ObterexSdk|trySetSubPackage]==> gameSubChannel: ", gameSubChannel);
    }

    private static void loadConfigFromLocalByPackageChannel(String channel) {
        // Steps: base64 raw resource, then JSON, then the "android" object, then the channel's
        // object, then its "social" object. A missing level logs and returns, so nothing is sent.
        String base64Config = ObterexSdkUtils.getRawConfig("sdk_settings");
        if (TextUtils.isEmpty(base64Config)) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> base64 config is empty: ", channel);
            return;
        }
        // The decoded bytes are turned into a String with the platform default charset.
        String configString = new String(Base64.decode(base64Config, Base64.NO_WRAP));
        JSONObject configJson = JsonUtil.buildJSONObject(configString);
        JSONObject androidConfigJson = configJson.optJSONObject("android");
        if (androidConfigJson == null) {
            KGLog.w(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found android config");
            return;
        }
        JSONObject channelConfigJson = androidConfigJson.optJSONObject(channel);
        if (channelConfigJson == null) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found channel config: ", channel);
            return;
        }
        JSONObject socialJson = channelConfigJson.optJSONObject("social");
        if (socialJson == null) {
            KGLog.i(LOG_TAG, "[ObterexSdk|loadConfigFromLocalByPackageChannel]==> not found social config by ", channel);
            return;
        }
        // callApi returns null without any effect when the Social module is not enabled.
        callApi("Social.initShareSDK", new Class[]{JSONObject.class}, socialJson);
    }

    public static String getPackageChannel() {
        return gamePackageChannel;
    }

    public static String getLanguageCode(ObterexLanguage language) {
        // All 19 enum constants have a case, so the final null is only reached for constants added
        // later. The Chinese values use a language_region form, such as "zh_TW", and Norwegian
        // maps to "nb".
        switch (language) {
            case Arabic:
                return "ar";
            case Dutch:
                return "nl";
            case English:
                return "en";
            case French:
                return "fr";
            case German:
                return "de";
            case Italian:
                return "it";
            case Polish:
                return "pl";
            case Portuguese:
                return "pt";
            case Russian:
                return "ru";
            case Spanish:
                return "es";
            case Japanese:
                return "ja";
            case Korean:
                return "ko";
            case Swedish:
                return "sv";
            case Turkish:
                return "tr";
            case Thai:
                return "th";
            case TraditionalChinese:
                return "zh_TW";
            case SimplifiedChinese:
                return "zh_CN";
            case Indonesian:
                return "id";
            case Norwegian:
                return "nb";
        }
        return null;
    }

    /**
     * Check whether the Obterex SDK is installed.
     *
     * @return true if the Obterex SDK is installed, false otherwise
     */
    public static boolean isSdkInstalled() {
        // Only true after a successful install and until uninstall.
        return sdkInstalled;
    }

    /**
     * Check whether the game is first launch.
     *
     * @return true if the game is first launch, false otherwise.
     */
    public static boolean isFirstLaunch() {
        // The first-launch mark itself is saved during install.
        return LocalStorageUtils.isFirstLaunch();
    }

    /**
     * Get the name of the Obterex SDK.
     *
     * @return the name of the Obterex SDK
     */
    public static String getSdkName() {
        return ObterexSdk.SDK_NAME;
    }

    /**
     * Get the version of the Obterex SDK.
     *
     * @return the version of the Obterex SDK, in the format "major.minor.patch"
     */
    public static String getSdkVersion() {
        return ObterexSdk.SDK_VERSION;
    }

    public static BaseModule getModuleByName(String moduleName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String moduleNameLowerCased = moduleName.toLowerCase();
        // The class name is built from the lower-cased name with its first letter capitalised. For
        // example, "push" or "PUSH" gives com.obterex.sdk.push.ObterexPush. An empty name throws
        // from charAt(0).
        String className = String.format("com.obterex.sdk.%s.Obterex%c%s", moduleNameLowerCased, Character.toUpperCase(moduleNameLowerCased.charAt(0)), moduleNameLowerCased.substring(1));
        // The result is whatever getInstance returns, so repeated lookups of one name give the
        // same object; a result that is not a BaseModule throws ClassCastException.
        return (BaseModule) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    public static boolean isModuleEnabled(String moduleName) {
        // The key must match exactly, including letter case.
        return enabledModules.containsKey(moduleName);
    }

    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        // Also returns false before install, even if a module is already in the map.
        if (isSdkInstalled() && enabledModules.containsKey(moduleName)) {
            BaseModule module = enabledModules.get(moduleName);
            return module.isHelperEnabled(helperName);
        } else {
            return false;
        }
    }

    /**
     * Fire API calls to the internal modules of ObterexSdk.
     *
     * @param apiName        the API name, must be in the format "ModuleName.ApiName", e.g. Push.enablePush
     * @param parameterTypes the class type list of parameters
     * @param parameters     the parameter list
     * @return the return value of the internal API
     */
    public static Object callApi(String apiName, Class[] parameterTypes, Object... parameters) {
        // Split on the literal dot: "Push.enablePush" gives two parts and is accepted, while
        // "Push" or "a.b.c" returns null.
        String[] names = apiName.split("\\.");
        if (names == null || names.length != 2) {
            String message = "ObterexSdk.callApi: Error in callApi(), invalid api name: ";
            KGLog.w(LOG_TAG, message + names);
            return null;
        }

        String moduleNameLowerCased = names[0].toLowerCase();
        // The method name is used exactly as given, with no change to its case.
        String apiNameInitialCapitalized = names[1];

        if (!isModuleEnabled(moduleNameLowerCased)) {
            String message = "ObterexSdk.callApi: Error in callApi(), module not enabled: ";
            KGLog.w(LOG_TAG, message + moduleNameLowerCased);
            return null;
        }

        Object result;
        try {
            BaseModule baseModule = enabledModules.get(moduleNameLowerCased);
            // A null result can mean a void method, a method returning null, or a failure whose
            // stack trace was printed; the caller cannot tell these apart.
            result = ReflectionUtils.invokeInstanceMethod(baseModule, apiNameInitialCapitalized, parameterTypes, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * This is the callback form. Every failure path reports ReflectionError through the callback
     * and never throws. The target method must take exactly (Bundle, ObterexCallback).
     */
    public static void callApi(String apiName, Bundle parameterBundle, ObterexCallback callback) {
        String[] names = apiName.split("\\.");
        if (names == null || names.length != 2) {
            String message = "ObterexSdk.callApi: Error in callApi(), invalid api name: ";
            KGLog.w(LOG_TAG, message + names);
            callback.onError(ObterexError.ReflectionError);
            return;
        }

        String moduleNameLowerCased = names[0].toLowerCase();
        String apiNameInitialCapitalized = names[1];

        if (!ObterexSdk.isModuleEnabled(moduleNameLowerCased)) {
            String message = "ObterexSdk.callApi: Error in callApi(), module not enabled: ";
            KGLog.w(LOG_TAG, message + moduleNameLowerCased);
            callback.onError(ObterexError.ReflectionError);
            return;
        }
        try {
            BaseModule baseModule = enabledModules.get(moduleNameLowerCased);
            // The target method is always looked up with this fixed parameter list, whatever the
            // bundle holds.
            Class[] paramTypes = new Class[]{Bundle.class, ObterexCallback.class};
            Object[] params = new Object[]{parameterBundle, callback};
            ReflectionUtils.invokeInstanceMethod(baseModule, apiNameInitialCapitalized, paramTypes, params);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|callApi]", e);
            callback.onError(ObterexError.ReflectionError);
        }
    }

    public static void logNewUser(String userId) {
        onNewUser(userId);
    }

    public static void logUserLogin(String userId) {
        // The user id is stored first, so an onStart that runs later can still send the marketing
        // message; if onStart already caught a code, the message is sent here.
        currentUserId = userId;
        if (marketingCode != null && marketingScheme != null && marketingListener != null) {
            marketingListener.onReceiveMarketingMessage(marketingScheme, marketingCode, userId);
        }
        onUserLogin(userId);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    public static void logUserInfoUpdate(Map<String, String> roleAttributesMap) {
        onUserInfoUpdate(roleAttributesMap);
    }

    public static void logUserInfoUpdate(String roleAttributesJson) {
        onUserInfoUpdate(roleAttributesJson);
    }

    public static void logPayment(String productId, String price, String orderId, JSONObject payload) {
        onPayment(productId, price, orderId, payload);
    }

    private static void onNewUser(String userId) {
        // Starts the session, initializes every pending module, then tells all enabled modules.
        // Any exception ends the loop and also skips the onNewUser broadcast.
        ContextUtils.startSession(userId);
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule nativeModule = getModuleByName(moduleName);
                nativeModule.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, nativeModule);
            }
            KGLog.i(LOG_TAG, "ObterexSdk.onNewUser: Enabled modules: ", enabledModules.keySet());
            enabledModules.onNewUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onUserLogin(String userId) {
        // Same steps as onNewUser, except that the finally block tells enabled modules about the
        // login even when a pending module fails to initialize.
        ContextUtils.startSession(userId);
        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule nativeModule = getModuleByName(moduleName);
                nativeModule.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, nativeModule);
            }
            KGLog.i(LOG_TAG, "ObterexSdk.onUserLogin: Enabled modules: ", enabledModules.keySet());
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|onUserLogin]", e);
        } finally {
            enabledModules.onUserLogin(userId);
        }

    }

    private static void onUserLogout() {
        // Modules are told before the session ends, so they can still read the session during
        // logout.
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    private static void onUserInfoUpdate(Map<String, String> roleAttributesMap) {
        // The map form updates ContextUtils and the modules, while the JSON form below only
        // updates the modules.
        ContextUtils.onUserInfoUpdate(roleAttributesMap);
        enabledModules.onUserInfoUpdate(roleAttributesMap);
    }

    private static void onUserInfoUpdate(String roleAttributesJson) {
        KGLog.i(LOG_TAG, "ObterexSdk.onUserInfoUpdate userInfoJson: ", roleAttributesJson);
        try {
            // A string that is not valid JSON is only logged; no module is told.
            JSONObject roleAttributes = new JSONObject(roleAttributesJson);
            enabledModules.onUserInfoUpdate(roleAttributes);
        } catch (JSONException e) {
            KGLog.w(LOG_TAG, "ObterexSdk.onUserInfoUpdate parse failed", e);
        }
    }

    private static void onPayment(String productId, String price, String orderId, JSONObject payload) {
        enabledModules.onPayment(productId, price, orderId, payload);
    }

    public static void onStart(final Activity activity) {
        KGLog.i(LOG_TAG, "ObterexSdk.onStart()");
        try {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSdk|onStart]==> notificationManager cancelAll failed", e);
        }

        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            KGLog.i(LOG_TAG, "ObterexSdk.OnStart: get intent data = " + uri.toString() + " Scheme = " + uri.getScheme() + " Query = " + uri.getQuery());
            if (uri.getScheme() != null) {
                marketingScheme = uri.getScheme();
            }

            String query = uri.getQuery();
            // Every segment that contains "code" counts, and the last one wins. For
            // "a=1&code=XYZ&ref=2" marketingCode is "XYZ"; "promocode=5" would also match and give
            // "5".
            if (query != null && query.contains("code")) {
                String[] subQueryList = query.split("&");
                for (String codeStr : subQueryList) {
                    KGLog.i(LOG_TAG, "ObterexSdk.OnStart ObterexSdk query = ", codeStr);
                    if (!codeStr.contains("code")) {
                        continue;
                    }
                    String[] code = codeStr.split("=");
                    // A segment without "=" is skipped. "code=a=b" splits into three parts and
                    // gives "a".
                    if (code.length > 1) {
                        KGLog.i(LOG_TAG, "ObterexSdk.OnStart ObterexSdk code = ", code[1]);
                        marketingCode = code[1];
                    }
                }
            }
        }

        if (marketingCode != null && marketingScheme != null) {
            KGLog.i(LOG_TAG, "ObterexSdk.onStart ObterexSdk marketingCode = " + marketingCode + " marketingScheme = " + marketingScheme);
            // With no user yet, logUserLogin sends the message later; with one, it is sent now.
            if (currentUserId != null && marketingListener != null) {
                marketingListener.onReceiveMarketingMessage(marketingScheme, marketingCode, currentUserId);
            }
        }

        // The current activity and a new session id are set at once; only the module callback
        // below is queued before install.
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.createSessionId();
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    private static void androidDeepLinkOperation(Intent intent) {
        KGLog.i(LOG_TAG, "ObterexSdk.androidDeepLinkOperation intent data =  ", intent.getDataString());
        // Overwritten on every call, and becomes null when the intent has no data, so a later
        // listener registration has nothing to replay.
        currentIntentDataString = intent.getDataString();
        if (currentIntentDataString != null && deepLinkURLListener != null) {
            deepLinkURLListener.OnReceiveDeepLinkURL(currentIntentDataString);
        }
    }

    public static void onResume(final Activity activity) {
        KGLog.i(LOG_TAG, "onResume.onResume()");

        // Runs on every resume with activity.getIntent(), so the listener gets the same link again
        // on each resume while that intent is unchanged.
        androidDeepLinkOperation(activity.getIntent());

        ContextUtils.setCurrentActivity(activity);
        // The foreground flag must be set before checkScreenOrientation, which does nothing unless
        // the app is in the foreground.
        ContextUtils.setIsAppInForeground(true);

        checkScreenOrientation(activity);

        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    private static void checkScreenOrientation(final Activity activity) {
        // A true resource flag turns the check off before SharedPreferences is read at all.
        if (isIgnoreCheckScreenOrientation(activity)) {
            Log.d(ObterexSdk.LOG_TAG, "ObterexSdk.checkScreenOrientation: ignore check...");
            return;
        }
        boolean isIgnoreCheck = SPUtil.getBool(activity, IGNORE_CHECK_ORIENTATION,false);
        KGLog.w(LOG_TAG, "ObterexSdk.checkScreenOrientation:IGNORE_CHECK_ORIENTATION = " + isIgnoreCheck);
        if (!isIgnoreCheck) {
            if (ContextUtils.getIsAppInForeground()) {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    KGLog.i(LOG_TAG, "ObterexSdk.checkScreenOrientation");
                    // Asks for sensor landscape, then checks again every 100 ms through the decor
                    // view until the orientation is landscape or onPause clears the foreground
                    // flag.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    // keep re-checking until the activity turns landscape or leaves the foreground
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ContextUtils.getIsAppInForeground()) {
                                // The repeat check uses the activity held by ContextUtils, which
                                // may be a different activity than the one that started the loop.
                                checkScreenOrientation(ContextUtils.getCurrentActivity());
                            }
                        }
                    }, 100L);
                }
            }
        }
    }

    private static boolean isIgnoreCheckScreenOrientation(Activity activity) {
        try {
            Resources res = activity.getResources();
            // getIdentifier returns 0 when the bool resource does not exist, which gives false
            // below; any error also gives false.
            int resId = res.getIdentifier("dw__ignore_check_screen_orientation", "bool", KGTools.pkgName);
            if (resId > 0) {
                return res.getBoolean(resId);
            }
        } catch (Throwable e) {
            Log.w(ObterexSdk.LOG_TAG, "[ObterexSdk.isIgnoreCheckScreenOrientation] error", e);
        }
        return false;
    }

    public static void onPause(final Activity activity) {
        KGLog.i(LOG_TAG, "ObterexSdk.onPause()");
        ContextUtils.setCurrentActivity(activity);
        // Clearing the foreground flag here stops the orientation check loop at its next run.
        ContextUtils.setIsAppInForeground(false);

        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    public static void onStop(final Activity activity) {
        KGLog.i(LOG_TAG, "ObterexSdk.onStop()");
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onStop();
                // Clearing the session id is inside the job, so before install it only happens
                // when the queue is emptied.
                ContextUtils.clearSessionId();
            }
        });
    }

    public static void onDestroy(final Activity activity) {
        KGLog.i(LOG_TAG, "ObterexSdk.onDestroy()");
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        KGLog.i(LOG_TAG, "ObterexSdk.onActivityResult()");
        // The activity is recorded at once, while the result reaches modules only when the job
        // runs, after install if it is queued.
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, intent);
            }
        });
    }

    public static void onNewIntent(Intent intent) {
        KGLog.i(LOG_TAG, "ObterexSdk.onNewIntent()");
        // The new intent is not stored on the activity here, so the next onResume reads whatever
        // activity.getIntent() returns and overwrites the captured link.
        androidDeepLinkOperation(intent);
    }

    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        KGLog.i(LOG_TAG, "ObterexSdk.onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {

            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    private static void runOrDelay(JobQueue.Job job) {
        if (job != null) {
            // Once installed, the job runs at once on the caller's thread; null jobs are ignored.
            if (isSdkInstalled()) {
                job.run();
            } else {
                jobQueue.add(job);
            }
        }
    }

    private static void runJobsInQueue() {
        // Called from the install success path after the flag is set; it runs jobs until poll
        // returns null, so jobs added while it runs are also run.
        if (isSdkInstalled()) {
            JobQueue.Job job;
            while ((job = jobQueue.poll()) != null) {
                job.run();
            }
        }
    }

    /**
     * Get version info string by context.
     *
     * @param context android context
     * @return version info string
     */
    public static String getVersionInfo(Context context) {
        try {
            // A missing fp_versionInfo string gives id 0, and getString(0) then throws; the catch
            // logs it and returns null.
            int stringId = context.getResources().getIdentifier(
                    "fp_versionInfo", "string", context.getPackageName());
            String versionInfo = context.getString(stringId);
            KGLog.d(LOG_TAG, "ObterexSdk.getVersionInfo: " + versionInfo);
            return versionInfo;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ObterexSdk|getVersionInfo]", e);
            return null;
        }
    }

    /**
     * Turned into language codes by getLanguageCode; each constant has a case there.
     */
    public enum ObterexLanguage {
        Arabic,
        Dutch,
        English,
        French,
        German,
        Indonesian,
        Italian,
        Japanese,
        Korean,
        Norwegian,
        Polish,
        Portuguese,
        Russian,
        SimplifiedChinese,
        Spanish,
        Swedish,
        Thai,
        TraditionalChinese,
        Turkish,
    }
}
