/*
 * Process-wide module that loads social login helpers by name and routes calls to them. initialize
 * reads a list of adapter names and resolves each to a helper singleton by reflection. It
 * initializes that helper with its own config section and stores it in a map under the lowercased
 * name. login, logout and isUserLoggedIn look helpers up by the social_type in a Bundle, and
 * onResume, onDestroy and onActivityResult fan out to every stored helper. A separate ShareSDK
 * path can add helpers from its own config and relays ShareSDK results to callbacks registered by
 * key.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGLog;

import dw.sdk.social.Version;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {

    private static final String LOG_TAG = "sdk-log-social";
    private static final ObterexSocial instance = new ObterexSocial();

    /**
     * Filled by initialize and initShareSDK; read by every routing and lifecycle method.
     */
    private Map<String, BaseSocialHelper> socialHelpers;

    public static ObterexSocial getInstance() {
        return ObterexSocial.instance;
    }

    public ObterexSocial() {
        Version.print();
        socialHelpers = new HashMap<>();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Once initialized, further calls return at once, so helpers are registered at most once
        // per init cycle.
        if (isModuleInitialized()) {
            return;
        }

        // With no default config string, the passed config is used and any adapter failure
        // propagates, leaving the module uninitialized. Otherwise the passed config is ignored and
        // the social section of the default config is used.
        if (ObterexSdk.defaultConfigString == null) {
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); ++i) {
                String adapter = adapters.getString(i).toLowerCase();
                // Each adapter name needs a matching top-level object in config; for example,
                // adapters ["Facebook"] needs a "facebook" key.
                JSONObject adapterConfig = config.getJSONObject(adapter);

                BaseSocialHelper helper = getHelper(adapter);
                helper.initialize(adapterConfig);
                socialHelpers.put(adapter, helper);

                if (adapter.equals("facebook")) {
                    // 支持facebook需要在adapters中添加facebook，并配置Facebook表
                    // 以保障FunplusFacebook正常工作
                    KGLog.i(LOG_TAG, "ObterexSocial.initialize # isSupportFacebookService = true");
                    ObterexSdk.isSupportFacebookService = true;
                }
            }
            KGLog.i(LOG_TAG, "ObterexSocial.initialize # Enabled helpers: ", socialHelpers.keySet());
            this.moduleConfig = config;
            moduleInitialized = true;
        } else {
            JSONObject defaultJson = new JSONObject(ObterexSdk.defaultConfigString);
            // Without a social section the module is still marked initialized, with no helpers.
            if (!defaultJson.has("social")) {
                moduleInitialized = true;
                return;
            }

            JSONObject socialDefaultConfig = defaultJson.getJSONObject("social");
            JSONArray adapters = socialDefaultConfig.getJSONArray("adapters");

            for (int idx = 0; idx < adapters.length(); ++idx) {
                // Here each adapter is isolated: a failure is logged and the remaining adapters
                // still load. This branch never sets the Facebook support flag.
                try {
                    String adapterKey = adapters.getString(idx).toLowerCase();
                    JSONObject adapterConfig = socialDefaultConfig.getJSONObject(adapterKey);
                    BaseSocialHelper helper = getHelper(adapterKey);
                    helper.initialize(adapterConfig);
                    socialHelpers.put(adapterKey, helper);
                } catch (Throwable throwable) {
                    KGLog.e(LOG_TAG, "ObterexSocial.initialize failed: ", throwable);
                }
            }

            KGLog.i(LOG_TAG, "ObterexSocial.initialize Enabled helpers: ", socialHelpers.keySet());
            // moduleConfig holds only the social section here, not the whole default config.
            this.moduleConfig = socialDefaultConfig;
            moduleInitialized = true;
        }
    }

    @Override
    public void setModuleInitialized(boolean initialized) {
        try {
            super.setModuleInitialized(initialized);
            // Resetting to false also resets each helper, which drops its stored config; the
            // helpers stay in the map.
            if (!initialized) {
                for (BaseSocialHelper helper : socialHelpers.values()) {
                    helper.setInitialized(false);
                }
            }
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "ObterexSocial.setModuleInitialized error", throwable);
        }
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // True only when the module is initialized and the named helper is present and itself
        // initialized; the name must match the map key exactly.
        return isModuleInitialized() && socialHelpers.containsKey(helperName) && socialHelpers.get(helperName)
                .isHelperInitialized();
    }

    public void login(Bundle extras, ObterexCallback callback) {
        // social_type must name a helper loaded earlier, since the map lookup result is used
        // directly; lowercasing lets callers pass any case.
        String socialType = extras.getString("social_type").toLowerCase();
        BaseSocialHelper helper = socialHelpers.get(socialType);
        helper.login(callback);
    }

    public void logout(Bundle extras) {
        String socialType = extras.getString("social_type").toLowerCase();
        BaseSocialHelper helper = socialHelpers.get(socialType);
        helper.logout();
    }

    public boolean isUserLoggedIn(Bundle extras) {
        String socialType = extras.getString("social_type").toLowerCase();
        return socialHelpers.get(socialType).isUserLoggedIn();
    }

    /**
     * Looks up the helper singleton com.obterex.sdk.social.<type>.Obterex<Type>Helper by reflection.
     */
    private BaseSocialHelper getHelper(String socialType)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        socialType = socialType.toLowerCase();
        // For "facebook" this builds com.obterex.sdk.social.facebook.ObterexFacebookHelper; an
        // empty type throws on charAt(0).
        String className = String.format(
                "com.obterex.sdk.social.%s.Obterex%c%sHelper", socialType,
                Character.toUpperCase(socialType.charAt(0)), socialType.substring(1)
        );
        // Calls the class's static getInstance; a result that is not a BaseSocialHelper fails the
        // cast, and reflection failures propagate to the caller.
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onResume() {
        // Helpers receive the call in HashMap iteration order, which is not fixed.
        Set<String> websites = socialHelpers.keySet();
        for (String website : websites) {
            socialHelpers.get(website).onResume();
        }
    }

    @Override
    public void onDestroy() {
        Set<String> websites = socialHelpers.keySet();
        for (String website : websites) {
            socialHelpers.get(website).onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<String> websites = socialHelpers.keySet();
        for (String website : websites) {
            socialHelpers.get(website).onActivityResult(requestCode, resultCode, data);
        }
    }

    //=================================ShareSDK===========================================//
    private Map<String, OnShareSDKCallback> shareSDKCallbacks;

    public void initShareSDK(JSONObject configJson) {
        KGLog.i(LOG_TAG, "[ObterexSocial|initShareSDK]==> configJson: ", configJson);

        // A null or empty config skips both helper registration and ShareSDK initialization.
        if (configJson == null || configJson.length() == 0) {
            return;
        }

        Iterator keys = configJson.keys();
        // The try wraps the whole loop, so the first failing key stops the rest, but ShareSDK is
        // still initialized below.
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                BaseSocialHelper helper = getHelper(key);
                if (helper != null) {
                    helper.initialize(configJson.getJSONObject(key));
                    socialHelpers.put(key, helper);
                }
            }
        } catch (Exception ex) {
            KGLog.w(LOG_TAG, "[ObterexSocial|initShareSDK]==> config parse failed", ex);
        }

        // Receives the full config, including the keys used for helpers above.
        KGShareSDK.getInstance().initWithConfig(configJson, getOnShareSDKCallback());
    }

    private OnShareSDKCallback getOnShareSDKCallback() {
        return new OnShareSDKCallback() {

            @Override
            public void onShareSDKCallback(final JSONObject jsonObject) {
                // The map is read at delivery time, so callbacks registered after initShareSDK
                // still receive results; with none registered, the result is dropped.
                if (null != ObterexSocial.this.shareSDKCallbacks && !ObterexSocial.this.shareSDKCallbacks.isEmpty()) {
                    for (final Map.Entry<String, OnShareSDKCallback> entry : ObterexSocial.this.shareSDKCallbacks.entrySet()) {
                        entry.getValue().onShareSDKCallback(jsonObject);
                    }
                }
            }
        };
    }

    public void registerShareSDKCallback(final String clazz, final OnShareSDKCallback callback) {
        // Created on first registration; registering the same key again replaces the earlier
        // callback.
        if (null == ObterexSocial.this.shareSDKCallbacks) {
            ObterexSocial.this.shareSDKCallbacks = new HashMap<>();
        }

        ObterexSocial.this.shareSDKCallbacks.put(clazz, callback);
    }

    public void unregisterShareSDKCallback(final String clazz) {
        // An unknown key or a map never created is ignored.
        if (null != ObterexSocial.this.shareSDKCallbacks) {
            ObterexSocial.this.shareSDKCallbacks.remove(clazz);
        }
    }

}
