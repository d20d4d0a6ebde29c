/*
 * Forwards screen-orientation lock and unlock requests to Unity through KGUnityHelper.sendToUnity,
 * but only when the app's kg_sdk__lock_screen_orientation bool, read once when the class loads, is
 * true.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.util.Log;

import com.lorlabex.tools.unity.KGUnityHelper;

public class KGScreenLock {
    /**
     * Read during static initialization, so a changed resource has effect only in a new process;
     * each public method returns at once while this is false.
     */
    private static final boolean sLockScreenOrientation = checkIsLockScreenOrientaticon();
 
    private static boolean checkIsLockScreenOrientaticon(){
        return UIUtil.getBool(KGTools.getAppContext(), "kg_sdk__lock_screen_orientation");
    }

    public static void lockScreenOrientation(Activity activity){
        if (!sLockScreenOrientation) return;

        lockScreenOrientation(UIUtil.isHorScreen(activity));
    }

    public static void lockScreenOrientation(boolean isHorScreen){
        if (!sLockScreenOrientation) return;

        try {
            if (isHorScreen) {
                KGUnityHelper.sendToUnity("SdkLockScreenOrientation", "LANDSCAPE");
            } else {
                KGUnityHelper.sendToUnity("SdkLockScreenOrientation", "PORTRAIT");
            }
        }
        catch (Throwable e) {
            Log.w("[sdk-log-tools]", "KGScreenLock::lockScreenOrientation > error", e);
        }
    }

    public static void unlockScreenOrientation(){
        if (!sLockScreenOrientation) return;

        // Unlike lockScreenOrientation, a throwable from sendToUnity here is not caught and
        // reaches the caller.
        KGUnityHelper.sendToUnity("SdkUnlockScreenOrientation", "UNLOCK");
    }
}
