package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract base class for all SDK modules.
 */
abstract public class BaseModule
{

    /**
     * @return the name of this module, derived from the class name without "Obterex", in lower case
     */
    public String getModuleName()
    {
        // Strips every occurrence of "Obterex", not only a prefix, before lower-casing;
        // "ObterexPayment" becomes "payment". Lower-casing uses the default locale.
        return getClass().getSimpleName().replaceAll("Obterex", "").toLowerCase();
    }

    /***
     * Initializes the state of the module given a game's configuration block
     */
    abstract public void initialize(JSONObject gameConfig) throws Exception;

    /***
     * @return the configuration block given to this module
     */
    public JSONObject getModuleConfig()
    {
        return moduleConfig;
    }

    /****
     * @return whether this module has been successfully initialized
     */
    public boolean isModuleInitialized()
    {
        return moduleInitialized;
    }

    /***
     * Sets the initialization state of the module
     * @param initialized  whether the module has been successfully initialized
     */
    public void setModuleInitialized( boolean initialized )
    {
        // Clearing the flag also drops the stored config, so getModuleConfig returns null until
        // the module sets moduleConfig again.
        moduleInitialized = initialized;
        if ( !moduleInitialized ) {
            moduleConfig = null;
        }
    }

    /**
     * Determines whether the given helper name represents an enabled helper in this module.
     *
     * @param helperName the name of the helper service
     * @return  whether the given helper is enabled in this module
     */
    public boolean isHelperEnabled( String helperName )
    {
        // Defaults to false; modules that expose helpers override this.
        return false;
    }

    /**
     * Determines whether a user needs to login for this module to be usable
     * @return whether the module requires a user to login
     */
    public boolean isUserLoginRequired()
    {
        // Defaults to false, meaning the module works without a logged-in user unless it overrides
        // this.
        return false;
    }


    /**
     * Allows a module to respond to a returned activity result. If this module has previously started an activity for
     * result and is interested in the outcome, it should use this method as a callback to process the request code and
     * result code.
     *
     * @param requestCode the request code of the activity being checked.  The module can use this to decide whether it wants
     *                    to handle a certain onActivityResult callback
     * @param resultCode  the result code of the activity result
     * @param data        the data returned
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Handler for when a user has finished their first login in the game.
     *
     * @param userId  the ID of the new user created
     */
    public void onNewUser( String userId ) {}

    /**
     * Handler for when a user has completed login in the game.
     *
     * @param userId  the ID of the user that has logged in
     */
    public void onUserLogin( String userId ) {}

    /**
     * Handler for events of when a user has explicitly logged out of the game.
     */
    public void onUserLogout() {}

    /**
     * Handler for events of when the user's in-game information has been updated
     *
     * @param updateData  the user's profile information to be updated.  Could be in JSON format or as a field map
     */
    public void onUserInfoUpdate(JSONObject updateData) {}

    /**
     * Handler for events of when the user's in-game information has been updated
     *
     * @param updateData  the user's profile information to be updated.  Could be in JSON format or as a field map
     */
    public void onUserInfoUpdate(Map<String, String> updateData) {}

    /**
     * Handler for events of when a payment transaction has completed.
     *
     * @param orderId   the ID of the order in this transaction
     * @param productId the ID of the purchased product in this transaction
     * @param revenue   the amount of revenue for this transaction
     * @param extraData any extra data for this payment transaction
     */
    public void onPayment(String orderId, String productId, String revenue, JSONObject extraData) {}

    /**
     * Handler for events of when the game activity has been resumed.
     */
    public void onResume() {}

    /**
     * Handler for events of when the game activity has been paused.
     */
    public void onPause() {}

    /**
     * Handler for events of when the game activity has been stopped.
     */
    public void onStop() {}

    /**
     * Handler for events of when the game activity has been restarted.
     */
    public void onStart() {}

    /**
     * Handler for events of when the game activity has been destroyed.
     */
    public void onDestroy() {}

    /***
     * Callback used to notify a module about an install referrer being received by the SDK.
     *
     * @param context  the context
     * @param intent   the intent received containing the referrer information
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {};

    /**
     * Filled by subclasses during initialize; the base class only clears it.
     */
    protected JSONObject moduleConfig;  // stores the config block for this module
    protected boolean moduleInitialized;
}
