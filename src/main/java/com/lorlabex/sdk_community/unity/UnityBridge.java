/*
 * Static entry points that forward calls to KGCommunity and relay its JSON callbacks back to a
 * named Unity game object. initWithConfig runs on the caller's thread, while message sending and
 * window cleanup are posted to the UI thread through ThreadUtil.runOnUI.
 */
package com.lorlabex.sdk_community.unity;

import com.lorlabex.sdk_community.KGCommunity;
import com.lorlabex.sdk_community.OnKGCommunityCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONObject;

public final class UnityBridge {

    /**
     * Read each time a callback fires, not when initWithConfig is called, so the name may be set
     * before or after init as long as it is set before the first callback.
     */
    private static String GAME_OBJECT;

    public static void setGameObjectName(String gameObject) {
        KGLog.i("[sdk-log-community]", "[from-unity|setGameObjectName]==> ", gameObject);
        GAME_OBJECT = gameObject;
    }

    public static void initWithConfig(String json) {
        KGLog.i("[sdk-log-community]", "[from-unity|initWithConfig]==> ", json);
        KGCommunity.Instance().initWithConfig(json, new OnKGCommunityCallback() {
            @Override
            public void onCallback(JSONObject msg) {
                String extMessage = msg.toString();
                KGLog.i("[sdk-log-community]", "[to-unity|onCallback]==> msg: ", extMessage);
                // Every callback goes to the same Unity method name; only the serialized JSON text
                // differs.
                KGUnityHelper.sendToUnity(GAME_OBJECT, "nativeKGCommunityCallback", extMessage);
            }
        });
    }

    public static void sendMessageToSdk(String messageJsonObject) {
        KGLog.i("[sdk-log-community]", "[from-unity|sendMessageToSdk]==> ", messageJsonObject);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGCommunity.Instance().sendMessageToSdk(messageJsonObject);
            }
        });
    }

    public static void cleanAllCommunityWindow() {
        KGLog.i("[sdk-log-community]", "[from-unity|cleanAllCommunityWindow]");
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.closeWindowsByGroup(KGCommunity.GROUP_VIEW_ID);
            }
        });
    }

}
