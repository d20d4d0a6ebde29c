/*
 * Marketing module singleton. On initialize it loads one helper by reflection for each name in the
 * config's "adapters" array, initializes it with the config object stored under that same
 * lower-cased name, and keeps the helpers that succeed in a map. After that, each lifecycle and
 * user callback is forwarded to every kept helper. The initialize body runs only while the module
 * is not yet initialized, and a helper that fails to load or initialize is logged and skipped
 * without stopping the others.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexMarketing extends BaseModule {
    private static final String LOG_TAG;
    /**
     * Built eagerly in the static block when the class loads, so getInstance returns the same
     * non-null object every time.
     */
    private static final ObterexMarketing instance;
    /**
     * A plain HashMap with no locking, keyed by lower-cased name: "Adjust" and "adjust" share one
     * entry, though initialize runs again for the duplicate before put replaces it.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers;

    public static ObterexMarketing getInstance() {
        return instance;
    }

    private ObterexMarketing() {
        this.marketingHelpers = new HashMap<>();
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (!this.isModuleInitialized()) {
            try {
                // optJSONArray gives null when "adapters" is missing or not an array; then no
                // helpers load, yet the module is still marked initialized.
                JSONArray adapters = moduleConfig.optJSONArray("adapters");
                String helperName;
                JSONObject helperConfig;
                BaseMarketingHelper helper;
                if (null != adapters) {
                    for(int i = 0; i < adapters.length(); ++i) {
                        try {
                            helperName = adapters.getString(i).toLowerCase();
                            // For adapters ["Adjust"], this reads the config key "adjust"; a
                            // missing key makes getJSONObject throw, and the per-helper catch
                            // turns that into a warning.
                            helperConfig = moduleConfig.getJSONObject(helperName);
                            helper = this.getHelper(helperName);
                            helper.initialize(helperConfig);
                            // A helper is registered only after its initialize returns normally.
                            this.marketingHelpers.put(helperName, helper);
                        } catch (Throwable e) {
                            KGLog.w(LOG_TAG, "MarketingHelper Module initialize failed", e);
                        }
                    }
                }

                KGLog.i(LOG_TAG, "Enabled helpers: " + this.marketingHelpers.keySet());
                // This is reached even when every helper failed, and moduleInitialized then blocks
                // any later retry.
                this.moduleConfig = moduleConfig;
                this.moduleInitialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
                KGLog.w(LOG_TAG, "Marketing Module initialize failed", e);
            }

        }
    }

    private BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // For "adjust" this is com.obterex.sdk.marketing.adjust.ObterexAdjustHelper; an empty name
        // throws at charAt(0).
        helperName = helperName.toLowerCase();
        // Helper classes live at com.obterex.sdk.marketing.<name>.Obterex<Name>Helper
        String clsName = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper", helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        // The cast throws ClassCastException if getInstance returns some other type; that failure,
        // or a failed lookup, is caught per helper in initialize.
        return (BaseMarketingHelper)ReflectionUtils.invokeStaticMethod(clsName, "getInstance", null);
    }

    @Override
    public void onStart() {
        // Before initialize, or when no helper loaded, the map is empty and these forwards do
        // nothing; the order follows HashMap iteration, not the adapters list.
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onStart();
        }

    }

    @Override
    public void onStop() {
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onStop();
        }

    }

    @Override
    public void onPause() {
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onPause();
        }

    }

    @Override
    public void onResume() {
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onResume();
        }

    }

    @Override
    public void onDestroy() {
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onDestroy();
        }

    }

    @Override
    public void onUserLogin(String uid) {
        // The uid reaches every registered helper unchanged; helpers that do not override
        // onUserLogin ignore it.
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onUserLogin(uid);
        }

    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Iterator<String> iterator = this.marketingHelpers.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            this.marketingHelpers.get(key).onInstallReferrerReceiver(context, intent);
        }

    }

    static {
        // Runs once at class load, so the helper map exists before any caller can reach the
        // instance.
        LOG_TAG = "ObterexMarketing";
        instance = new ObterexMarketing();
    }
}
