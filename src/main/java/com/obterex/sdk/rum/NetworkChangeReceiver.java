package com.obterex.sdk.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.obterex.sdk.bi.utils.BiTool;

/**
 * Follows the device's network ("wifi", "4G", "unknown") and reports each switch to ObterexRum.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkChangeReceiver receiver;
    private static String currentNetworkType;

    /** Registers once, on the application context; a null context is ignored. */
    public static synchronized void initialize(Context context) {
        // The static receiver stops a second registration; synchronized keeps two threads from
        // both registering.
        if (receiver != null || context == null) {
            return;
        }
        currentNetworkType = BiTool.currentNetworkType();
        receiver = new NetworkChangeReceiver();
        // It is registered on the application context, so it outlives any activity. Not exported
        // means other apps cannot send it the action, but system broadcasts still arrive.
        ContextCompat.registerReceiver(context.getApplicationContext(), receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static String getCurrentNetworkType() {
        // Before initialize, the type is read fresh on every call.
        return currentNetworkType != null ? currentNetworkType : BiTool.currentNetworkType();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String oldNetworkType = currentNetworkType;
        String newNetworkType = BiTool.currentNetworkType();
        // Broadcasts repeat for the same network, so only an actual change is reported.
        if (!newNetworkType.equals(oldNetworkType)) {
            currentNetworkType = newNetworkType;
            ObterexRum.getInstance().onNetworkChange(oldNetworkType, newNetworkType);
        }
    }
}
