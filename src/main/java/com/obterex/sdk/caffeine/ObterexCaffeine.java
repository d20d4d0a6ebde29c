/*
 * Loads the push helpers named in the module config and fans app lifecycle calls out to them.
 * initialize reads the "adapters" array, turns each name into a helper class by naming convention,
 * gets that class's singleton through a reflective static getInstance call, initializes it with
 * the config object stored under the same name, and registers it in a map keyed by the lowercased
 * name. onStart, onResume and onUserLogin call each registered helper. setModuleInitialized(false)
 * resets every helper and empties the map so a later initialize rebuilds it.
 */
package com.obterex.sdk.caffeine;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {

    private static final String LOG_TAG = ObterexCaffeine.class.getSimpleName();
    private static final ObterexCaffeine instance = new ObterexCaffeine();
    private Map<String, BaseCaffeineHelper> caffeineHelpers;

    public static ObterexCaffeine getInstance() {
        return instance;
    }

    private ObterexCaffeine() {
        caffeineHelpers = new HashMap<>();
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // Once the module is marked initialized, repeated calls return at once; the flag is set
        // only after every listed helper has initialized.
        if (isModuleInitialized()) {
            return;
        }
        // Any failure, such as a missing "adapters" array, a missing per-helper config object or
        // an unknown helper class, is logged and swallowed. Helpers registered before the failure
        // stay in the map, but moduleConfig and moduleInitialized stay unset, so a later call
        // retries the whole list.
        try {
            JSONArray caffeineConfigList = moduleConfig.getJSONArray("adapters");
            for (int i = 0; i < caffeineConfigList.length(); ++i) {
                // Lowercasing means an adapter listed as "GCM" reads the config object under
                // "gcm", so the per-helper keys in the config must be lowercase.
                String helperName = caffeineConfigList.getString(i).toLowerCase();
                JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
                BaseCaffeineHelper helper = getHelper(helperName);
                helper.initialize(helperConfig);
                caffeineHelpers.put(helperName, helper);
            }
            KGLog.i(LOG_TAG, "Enabled helpers: " + caffeineHelpers.keySet());

            this.moduleConfig = moduleConfig;
            this.moduleInitialized = true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Caffeine module initialize failed");
        }
    }

    /**
     * Passing false resets every helper, which drops its config, and then clears the map. Any
     * error is only logged, so the caller never sees it.
     */
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            super.setModuleInitialized(moduleInitialized);
            if (moduleInitialized) {
                return;
            }
            for (BaseCaffeineHelper caffeineHelper : caffeineHelpers.values()) {
                caffeineHelper.setModuleInitialized(false);
            }
            caffeineHelpers.clear();
        } catch (Throwable ex) {
            Log.w(LOG_TAG, "setModuleInitialized error", ex);
        }
    }

    private BaseCaffeineHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        // Builds the class name by convention: "gcm" becomes
        // com.obterex.sdk.caffeine.gcm.ObterexGcmHelper. An empty name throws at charAt(0).
        String className = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper", helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        // Calls the class's static getInstance with no arguments, so the map holds the shared
        // helper singletons. A class that is not a BaseCaffeineHelper fails the cast, and
        // initialize catches that.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    public boolean isUserLoginRequired() {
        return false;
    }

    public void onStart() {
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(helperName);
            helper.onStart();
        }
    }

    public void onResume() {
        for (BaseCaffeineHelper helper : caffeineHelpers.values()) {
            helper.onResume();
        }
    }

    public void onUserLogin(String uid) {
        for (String helperName : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(helperName);
            helper.onUserLogin(uid);
        }
    }
}
