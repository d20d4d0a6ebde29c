/*
 * Reads the two config files as text and turns them into JSON: the main config as one object, and
 * the module config as a map from module name to that module's entry. The map follows the order in
 * which the parsed object yields its keys, and the manager uses that order as module load order.
 * The module config can be read in two ways that share the same parsing: one returns the map, the
 * other passes it to a callback.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.AppUtils;
import com.milavia.sdk.base.utils.FunJson;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WrapperConfigInternal {
    private static class InstanceImpl {
        private final static WrapperConfigInternal mInstance = new WrapperConfigInternal();
    }

    private WrapperConfigInternal() {
    }

    public static WrapperConfigInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Returns null when the file is empty, and otherwise the parsed object, which is empty when
     * the text is no JSON object; callers check both cases.
     */
    public JSONObject getFpxConfig(final Context context) {
        String fpxConfig = AppUtils.readFileToString(context, WrapperConstant.CONFIG_FPX);
        if (TextUtils.isEmpty(fpxConfig)) {
            FunLog.e("init config file failed, file is empty, please check file " + WrapperConstant.CONFIG_FPX);
            return null;
        }

        JSONObject fpxJson = FunJson.toJObject(fpxConfig);
        return fpxJson;
    }

    /**
     * Never returns null. An empty file, a null parse result, or a file with no usable entries all
     * give an empty map, which the manager's attachBaseContext treats as fatal.
     */
    public LinkedHashMap<String, JSONObject> getWrapperConfig(final Context context) {
        String wrapperConfig = AppUtils.readFileToString(context, WrapperConstant.CONFIG_WRAPPER);
        if (TextUtils.isEmpty(wrapperConfig)) {
            FunLog.e("init module config file failed, file is empty, please check file " + WrapperConstant.CONFIG_WRAPPER);
            return new LinkedHashMap<>();
        }

        JSONObject jsonObject = FunJson.toJObject(wrapperConfig);
        if (jsonObject == null) {
            FunLog.e("init module config file failed, convert wrong, please check file " + WrapperConstant.CONFIG_WRAPPER);
            FunLog.e("file content: " + wrapperConfig);
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, JSONObject> mWrappersConfigCache = new LinkedHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // An entry is kept only if it is an object with a non-empty module_name, and that
            // name, not the top-level key, becomes the map key. For
            // {"a":{"module_name":"push"},"b":5,"c":{"module_name":""}} the result is just push
            // mapped to entry a. When two entries share a module_name, the later one replaces the
            // earlier but keeps its position.
            JSONObject moduleConfigJson = jsonObject.optJSONObject(key);

            if (moduleConfigJson != null && moduleConfigJson.has(WrapperConstant.MODULE_NAME)) {
                String module = moduleConfigJson.optString(WrapperConstant.MODULE_NAME);
                if (!TextUtils.isEmpty(module)) {
                    mWrappersConfigCache.put(module, moduleConfigJson);
                }
            }
        }
        if (mWrappersConfigCache.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file " + WrapperConstant.CONFIG_WRAPPER);
        }
        return mWrappersConfigCache;
    }


    /**
     * Receives the module map from the callback variant of getWrapperConfig.
     */
    public interface OnWrapperConfigCallback {
        public void callback(LinkedHashMap<String, JSONObject> wrapperConfigMap);
    }

    /**
     * Same parsing as the method above, but the map goes to the callback synchronously on the
     * calling thread, including an empty map on each failure path. A null callback drops the
     * result.
     */
    public void getWrapperConfig(final Context context, final OnWrapperConfigCallback callback) {
        String wrapperConfig = AppUtils.readFileToString(context, WrapperConstant.CONFIG_WRAPPER);
        if (TextUtils.isEmpty(wrapperConfig)) {
            FunLog.e("init module config file failed, file is empty, please check file " + WrapperConstant.CONFIG_WRAPPER);
            if (callback != null) {
                callback.callback(new LinkedHashMap<String, JSONObject>());
            }
            return;
        }

        JSONObject jsonObject = FunJson.toJObject(wrapperConfig);
        if (jsonObject == null) {
            FunLog.e("init module config file failed, convert wrong, please check file " + WrapperConstant.CONFIG_WRAPPER);
            FunLog.e("file content: " + wrapperConfig);
            if (callback != null) {
                callback.callback(new LinkedHashMap<String, JSONObject>());
            }
            return;
        }

        LinkedHashMap<String, JSONObject> mWrappersConfigCache = new LinkedHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject moduleConfigJson = jsonObject.optJSONObject(key);

            if (moduleConfigJson != null && moduleConfigJson.has(WrapperConstant.MODULE_NAME)) {
                String module = moduleConfigJson.optString(WrapperConstant.MODULE_NAME);
                if (!TextUtils.isEmpty(module)) {
                    mWrappersConfigCache.put(module, moduleConfigJson);
                }
            }
        }
        if (mWrappersConfigCache.isEmpty()) {
            FunLog.e("init module config file failed, no module, please check file " + WrapperConstant.CONFIG_WRAPPER);
        }
        if (callback != null) {
            callback.callback(mWrappersConfigCache);
        }
    }

}
