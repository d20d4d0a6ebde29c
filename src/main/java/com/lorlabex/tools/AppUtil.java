/*
 * Ends or restarts the app's process. exitApp kills the current process and falls back to
 * System.exit, either immediately or after a delay on a background thread. restart does not kill
 * anything itself: it starts KillerActivity, passing this process's pid and the launch intent as
 * extras under the two public keys, and then finishes the current activity.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorlabex.tools.activity.KillerActivity;

public final class AppUtil {

    private AppUtil() {}

    public static final String K_MAIN_PROCESS_PID = "main_process_pid";
    public static final String K_START_INTENT = "start_intent";

    /**
     * killProcess on the app's own pid normally ends the process at once, so System.exit(0) runs
     * only if killProcess returned.
     */
    public static void exitApp() {
        try {
            Log.d("core.bridge", "[AppUtil] start Process killProcess");
            System.out.println("[AppUtil] start Process killProcess");
            android.os.Process.killProcess(android.os.Process.myPid());

            Log.d("core.bridge", "[AppUtil] start System exit");
            System.out.println("[AppUtil] start System exit");
            System.exit(0);
        } catch (Throwable throwable) {
            Log.e("core.bridge", "System.java.exit failed", throwable);
            System.err.println("[AppUtil] System.java.exit failed");
        }
    }

    /**
     * Returns at once, sleeps delay milliseconds on a new thread, and exits even if the sleep is
     * interrupted, because the catch also calls exitApp.
     */
    public static void exitApp(final long delay) {
        new Thread(() -> {
            Log.e("core.bridge", "[AppUtil.exitApp] sleep: " + delay);
            try {
                Thread.sleep(delay);
                exitApp();
            } catch (Throwable throwable) {
                exitApp();
            }
        }).start();
    }

    public static void restart() {
        try {
            final Activity context = KGTools.getActivity();
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // addFlags then throws, the catch logs it, and no restart happens.
            final Intent startIntent = pm.getLaunchIntentForPackage(KGTools.pkgName);
            // CLEAR_TASK together with NEW_TASK makes the launch intent start a fresh task in
            // place of the existing one.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final Intent killerIntent = new Intent(context, KillerActivity.class);
            int myPid = android.os.Process.myPid();
            Log.d("[sdk-log]", "AppUtil.restart.myPid: " + myPid);
            killerIntent.putExtra(K_MAIN_PROCESS_PID, myPid);
            killerIntent.putExtra(K_START_INTENT, startIntent);
            // KillerActivity is started before finish so that the activity used as context is
            // still alive.
            context.startActivity(killerIntent);
            context.finish();
        } catch (Throwable throwable) {
            Log.w("[sdk-log]", "AppUtil.restart: start KillerActivity fail", throwable);
        }
    }
}
