/*
 * Singleton that loads and drives every module. attachBaseContext reads the two config files,
 * builds one instance per configured module into an insertion-ordered cache, and hands each its
 * own config entry. init does nothing unless that cache is already filled. It runs a chain:
 * privacy consent if a privacy module is cached, then a permission request built from all modules'
 * lists, then the stats and tools modules, then init on each cached module. Afterwards call routes
 * named requests to a module, wrapperCallback reports results as JSON to the global listener, and
 * lifecycle events fan out in cache order.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper's Manager, manage the life cycle of all wrapper
 */
public class BaseWrapperManager {

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
     * without explicit locking.
     */
    private static class InstanceImpl {
        private final static BaseWrapperManager mInstance = new BaseWrapperManager();
    }

    /**
     * Keyed by module name, and insertion order sets the order of init, appOnCreate and every
     * lifecycle event. Permission, stats and tools are added during init, so they come after
     * config modules. If a config entry already used one of those names, put replaces the instance
     * but keeps the first position.
     */
    private final LinkedHashMap<String, BaseCoreWrapper> mWrappersCache;
    /**
     * Set only when attachBaseContext reads a non-empty main config. getFpxConfig returns null
     * before then.
     */
    private JSONObject fpxConfigJson;
    /**
     * Set in init before the privacy step, so a refusal can be reported. Until then
     * wrapperCallback only logs.
     */
    private OnWrapperListener globalWrapperListener;

    private BaseWrapperManager() {
        mWrappersCache = new LinkedHashMap<>();
    }

    public static BaseWrapperManager getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Returns with only a log when the cache is empty, meaning attachBaseContext did not run or
     * loaded no module. In that case the global listener stays unset and no module is initialised.
     */
    public void init(final Map<String, String> params, final OnWrapperListener wrapperListener) {
        if (mWrappersCache.size() <= 0) {
            FunLog.e("init error, may be no config application, or failed to read config file, please check!");
            return;
        }
        globalWrapperListener = wrapperListener;
        // With a privacy module present, all further setup waits for its consent callback. On
        // refusal, the listener gets code -1004 under module "platform", function "init", and no
        // other module is initialised.
        if (mWrappersCache.containsKey(WrapperConstant.privacy.WRAPPER_NAME)) {
            FunLog.d("start privacy module");
            BaseCoreWrapper wp = mWrappersCache.get(WrapperConstant.privacy.WRAPPER_NAME);
            if (wp instanceof PrivacyBaseWrapper) {
                PrivacyBaseWrapper wrapper = (PrivacyBaseWrapper) wp;
                FunLog.d("start privacy module init");
                wrapper.init(params, isAppAgreed -> {
                    if (isAppAgreed) {
                        permissionWrapperInit(params, wrapperListener);
                    }else{
                        wrapperCallback("platform", "init", -1004, "privacy refused, fpx module forbid", null);
                    }
                });
            } else {
                // A privacy entry that is not a PrivacyBaseWrapper is skipped, and setup continues
                // as if consent were given.
                FunLog.e("init error, privacy module instanceof error. plz check!");
                permissionWrapperInit(params, wrapperListener);
            }
        }else{
            permissionWrapperInit(params, wrapperListener);
        }
    }

    /**
     * Gathers permission requests from the modules cached at this point, then loads the permission
     * module by its fixed class name. With no module or no requests, setup moves on at once.
     * Otherwise coreWrapperInit waits for the permission module's completion callback.
     */
    private void permissionWrapperInit(final Map<String, String> params, final OnWrapperListener wrapperListener) {
        FunLog.d("start permission module init");
        List<PermissionInfo> permissionInfoList = new ArrayList<>();
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            permissionInfoList.addAll(wp.providerPermission());
        }
        PermissionBaseWrapper wrapper = ClassUtils.classLoadingPermission(WrapperConstant.permission.WRAPPER_CLASS);
        if (wrapper != null) {
            // Cached before coreWrapperInit runs, so this module also receives the common init
            // call in that loop and every later lifecycle event.
            mWrappersCache.put(WrapperConstant.permission.WRAPPER_NAME, wrapper);

            if (permissionInfoList.isEmpty()) {
                coreWrapperInit(params, wrapperListener);
            } else {
                wrapper.init(permissionInfoList, () -> coreWrapperInit(params, wrapperListener));
            }
        } else {
            coreWrapperInit(params, wrapperListener);
        }
    }

    /**
     * Stats and tools come from fixed class names rather than the module config. A missing class
     * simply leaves that module out.
     */
    private void coreWrapperInit(final Map<String, String> params, final OnWrapperListener wrapperListener) {
        logAgentInit(params, wrapperListener);
        toolsInit(params, wrapperListener);
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.init(params, wrapperListener);
        }
    }

    /**
     * A null result from the loader skips the stats module without a log.
     */
    private void logAgentInit(Map<String, String> params, OnWrapperListener wrapperListener) {
        BaseCoreWrapper wrapper = ClassUtils.classLoading(WrapperConstant.stats.WRAPPER_CLASS);
        if (wrapper != null) {
            wrapper.init(params, wrapperListener);
            mWrappersCache.put(WrapperConstant.stats.WRAPPER_NAME, wrapper);
        }
    }

    /**
     * Same pattern as the stats step, using the tools class name and cache key.
     */
    private void toolsInit(Map<String, String> params, OnWrapperListener wrapperListener) {
        BaseCoreWrapper wrapper = ClassUtils.classLoading(WrapperConstant.tools.WRAPPER_CLASS);
        if (wrapper != null) {
            wrapper.init(params, wrapperListener);
            mWrappersCache.put(WrapperConstant.tools.WRAPPER_NAME, wrapper);
        }
    }

    /**
     * appOnCreate and init both work off the cache filled here. Nothing is loaded if the main
     * config is null or has no keys, or if the module config yields no entries.
     */
    public void attachBaseContext(final Application application, final Context base) {
        JSONObject fpxConfig = WrapperConfigInternal.getInstance().getFpxConfig(base);
        if (fpxConfig == null || fpxConfig.length() == 0) {
            FunLog.e("init fpx config file failed, application end");
            return;
        }
        fpxConfigJson = fpxConfig;

        LinkedHashMap<String, JSONObject> wrapperConfigMap = WrapperConfigInternal.getInstance().getWrapperConfig(base);
        if (wrapperConfigMap == null || wrapperConfigMap.isEmpty()) {
            FunLog.e("init module config file failed, application end");
            return;
        }

        // The first pass only builds instances, and a privacy entry goes through the
        // privacy-specific loader. An entry with an empty name, or whose class can't be loaded, is
        // skipped with a warning.
        for (JSONObject moduleConfigJson : wrapperConfigMap.values()) {
            final String moduleName = moduleConfigJson.optString(WrapperConstant.MODULE_NAME);
            BaseCoreWrapper wrapper = null;
            if(moduleName.equals(WrapperConstant.privacy.WRAPPER_NAME)){
                wrapper = ClassUtils.classLoadingPrivacy(moduleConfigJson.optString(WrapperConstant.CLASS_NAME));
            }else{
                wrapper = ClassUtils.classLoading(moduleConfigJson.optString(WrapperConstant.CLASS_NAME));
            }
            if (TextUtils.isEmpty(moduleName) || wrapper == null) {
                FunLog.w("wrapper: " + moduleName + " init instance failed");
                continue;
            }

            mWrappersCache.put(moduleName, wrapper);
            FunLog.d("wrapper: " + moduleName + "_v" + wrapper.getWrapperVersion() + " init instance success");
        }

        // The second pass starts only after every instance exists, handing each module its own
        // entry as a JSON string. Entries that failed to load have no cache entry and are skipped.
        for (JSONObject moduleConfigJson : wrapperConfigMap.values()) {
            final String moduleName = moduleConfigJson.optString(WrapperConstant.MODULE_NAME);
            final BaseCoreWrapper wrapper = mWrappersCache.get(moduleName);
            if (wrapper != null)
                wrapper.attachBaseContext(application, base, moduleConfigJson.toString());
        }
    }

    /**
     * After logging an empty cache it still runs the loop, which then does nothing.
     */
    public void appOnCreate(final Context context) {
        FunLog.d(" appOnCreate ");
        if (mWrappersCache.size() <= 0) {
            FunLog.e("don't have a module, please check config file!");
        }
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.appOnCreate(context);
        }
    }


    /**
     * Returns whatever the module's callFunction returns. For a name not in the cache it returns
     * null and also reports code -1001 to the global listener. params must be non-null, since
     * toString is called on it before the lookup.
     */
    public Object call(final String module, final String function, final Map<String, Object> params) {
        FunLog.d("call: " + module + ", " + function);
        FunLog.v(params.toString());
        BaseCoreWrapper wrapper = mWrappersCache.get(module);
        if (wrapper != null) {
            return wrapper.callFunction(function, params);
        } else {
            wrapperCallback(module,function,-1001,
                    "NoSuchModule, please check whether call moduleName error, or module has forbid",null);
            FunLog.w(module + " NoSuchModule, please check whether call moduleName error, or module has forbid");
            return null;
        }
    }

    /**
     * Returns the raw value from the main config, or null if that config was never stored or lacks
     * the key.
     */
    public Object getFpxConfig(String key) {
        if (fpxConfigJson == null) {
            return null;
        }
        if (fpxConfigJson.has(key)) {
            return fpxConfigJson.opt(key);
        }
        return null;
    }

    /**
     * Builds an object with code, msg and data keys and hands it to the global listener as a
     * string, with a null data becoming an empty string. For example, an unknown module gives code
     * -1001, the NoSuchModule text and an empty data string. Exceptions are logged, never thrown.
     */
    public void wrapperCallback(String wrapperName, String functionName, int code, String msg, JSONObject data) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put(WrapperConstant.callback.FPX_CALLBACK_CODE, code);
            resultJson.put(WrapperConstant.callback.FPX_CALLBACK_MSG, msg);
            resultJson.put(WrapperConstant.callback.FPX_CALLBACK_DATA, (data == null ? "" : data));
            if (globalWrapperListener != null) {
                FunLog.d("platform callback success wrapperName:" + wrapperName + "  funcName:" + functionName + " result:" + resultJson.toString());
                globalWrapperListener.onModule(wrapperName, functionName, resultJson.toString());
            }else{
                FunLog.w("platform callback fail:must set global listener");
            }
        } catch (JSONException e) {
            FunLog.w("platform callback fail:JSONException");
            FunLog.w(e.getMessage());
        } catch (Exception e) {
            FunLog.w("platform callback fail");
            FunLog.w(e.getMessage());
        }

    }

    /**
     * Lifecycle forwarding reaches only modules cached at the time of the event. Permission, stats
     * and tools are included only once init has added them.
     */
    public void onStart() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onStart();
        }
    }

    public void onResume() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onResume();
        }
        // The log agent hears about resume only after every module has.
        FPXLogAgent.getInstance().onResume();
    }


    public void onPause() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onPause();
        }
    }

    public void onStop() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onStop();
        }

        // As with onResume, the log agent is told after all modules have handled the stop.
        FPXLogAgent.getInstance().onStop();
    }


    public void onRestart() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onConfigurationChanged(newConfig);
        }
    }


    public void onDestroy() {
        for (BaseCoreWrapper wp : mWrappersCache.values()) {
            wp.onDestroy();
        }
    }

}
