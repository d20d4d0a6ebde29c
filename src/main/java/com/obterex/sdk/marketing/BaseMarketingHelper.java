/*
 * Base class for marketing integration helpers: each subclass implements initialize from its JSON
 * config, and every lifecycle and user callback defaults to a no-op, so a helper overrides only
 * the ones it needs.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class BaseMarketingHelper {
    /**
     * Nothing in this class writes these fields, so they stay false and null unless a subclass
     * assigns them, typically in initialize.
     */
    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public BaseMarketingHelper() {
    }

    /**
     * Derives the config key from the class name, e.g. ObterexAdjustHelper becomes "adjust".
     */
    public String getHelperName() {
        // Every match is removed, not only a prefix or suffix, and the rest is lower-cased.
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    public boolean isHelperInitialized() {
        return this.helperInitialized;
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin(String uid) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }
}
