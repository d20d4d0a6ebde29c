package com.obterex.sdk.caffeine;

import org.json.JSONObject;

/**
 * Base for push helpers. Subclasses set helperConfig and helperInitialized themselves in
 * initialize; clearing the flag through setModuleInitialized also drops the stored config.
 */
public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized = false;

    public void onStart() {

    }

    public void onResume() {

    }

    public void onUserLogin(String uid) {

    }

    public String getHelperName() {
        // Strips every "Obterex" and "Helper" occurrence, so ObterexGcmHelper yields "gcm", the
        // same key used in the module config.
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    public boolean isHelperInitialized() {
        return this.helperInitialized;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        helperInitialized = moduleInitialized;
        if (!moduleInitialized) {
            this.helperConfig = null;
        }
    }

    public abstract void initialize(JSONObject helperConfig) throws Exception;

}
