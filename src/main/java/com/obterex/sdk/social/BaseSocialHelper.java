/*
 * Base for social login helpers. Subclasses supply the platform name, initialization from an
 * adapter config, login, logout and a login-state check, while the lifecycle hooks default to
 * doing nothing. The initialized flag and config are held here, and clearing the flag also drops
 * the config.
 */
package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * BaseSocialHelper
 */
public abstract class BaseSocialHelper {

    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    /**
     * Removes every occurrence of either word from the simple class name, then lowercases what is
     * left.
     */
    public String getHelperName() {
        // e.g. ObterexFacebookHelper -> facebook
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void setInitialized(boolean isInitialized) {
        this.helperInitialized = isInitialized;
        if (helperInitialized == false) {
            helperConfig = null;
        }
    }

    public abstract String getPlatformName();

    public abstract void initialize(JSONObject adapterConfig) throws Exception;

    public abstract void login(ObterexCallback callback);

    public abstract boolean isUserLoggedIn();

    public abstract void logout();

    public void onStart() { }

    public void onStop() { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

}
