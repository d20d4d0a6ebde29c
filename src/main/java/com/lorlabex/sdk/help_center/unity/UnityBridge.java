/*
 * Static entry points called from Unity. Each call is logged, then its configuration or message is
 * passed to the help-center singleton. The singleton's callback results go back to a named Unity
 * game object as strings.
 */
package com.lorlabex.sdk.help_center.unity;

import com.lorlabex.sdk.help_center.KGHelpCenter;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

public final class UnityBridge {
    /**
     * Target Unity game object for callbacks. It is read each time a callback fires, not when
     * initWithConfig registers it, so it must be set before results arrive.
     */
    private static String GAME_OBJECT;

    public static void setGameObjectName(String gameObjectName) {
        KGLog.i("[sdk-log-help]", "[from-unity|setGameObjectName]==> ", gameObjectName);
        GAME_OBJECT = gameObjectName;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-help]", "[from-unity|initWithConfig]==> ", config);
        KGHelpCenter.Instance().initWithConfig(config, model -> {
            String msg = model.toString();
            KGLog.i("[sdk-log-help]", "[to-unity|onCallback]==> msg: ", msg);
            KGUnityHelper.sendToUnity(GAME_OBJECT, "nativeHelpCenterCallback", msg);
        });
    }

    public static void sendMessageToSdk(String message) {
        KGLog.i("[sdk-log-help]", "[from-unity|sendMessageToSdk]==> ", message);
        // The hand-off is posted to the UI thread, so this method returns before the help center
        // handles the message.
        ThreadUtil.runOnUI(() -> KGHelpCenter.Instance().sendMessageToSdk(message));
    }

    public static void cleanAllHelpCenterWindow() {
        KGWindowManager.closeWindowsByGroup(KGHelpCenter.GROUP_VIEW_ID);
    }

}
