/*
 * Static entry points for Unity. Configuration and messages go to the KGGuard singleton, and guard
 * callbacks return as strings to a named Unity game object.
 */
package com.lorlabex.guard.unity;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.netease.nis.captcha.Captcha;

public final class UnityBridge {
    /**
     * Read each time a callback fires rather than captured at init, so setGameObjectName must run
     * before initWithConfig replies arrive.
     */
    private static String GAME_OBJECT_NAME;

    public static void setGameObjectName(String gameObjectName) {
        GAME_OBJECT_NAME = gameObjectName;
    }

    public static void initWithConfig(String message) {
        KGLog.i("[sdk-log-guard]", "[initWithConfig|from-unity]==> ", message);
        // Each callback object is serialised and delivered to the "nativeKGGuardCallback" method
        // of the named game object.
        KGGuard.Instance().initWithConfig(message, cbObj -> {
            String cbMessage = cbObj.toString();
            KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeKGGuardCallback", cbMessage);
        });
    }

    public static void sendMessageToSdk(String message) {
        KGLog.i("[sdk-log-guard]", "[sendMessageToSdk|from-unity]==> ", message);
        // Message handling is posted to the UI thread through ThreadUtil instead of running on the
        // caller's thread.
        ThreadUtil.runOnUI(() -> {
            KGGuard.Instance().sendMessageToSdk(message);
        });
    }

    /**
     * Uses two independent try blocks, so a failure while closing the guard's window group still
     * lets the Captcha instance be destroyed.
     */
    public static void cleanAllNativeWindow() {
        KGLog.i("[sdk-log-guard]", "UnityBridge.cleanAllNativeWindow");
        try {
            KGWindowManager.closeWindowsByGroup(KGGuard.V_GROUP_ID);
        } catch (Throwable t) {
            KGLog.w("[sdk-log-guard]", "cleanAllNativeWindow fail", t);
        }

        try {
            Captcha.getInstance().destroy();
        } catch (Throwable t) {
            KGLog.w("[sdk-log-guard]", "cleanAllNativeWindow:Captcha.destroy fail", t);
        }
    }
}
