/*
 * Passes calls from Unity into the gift-store SDK and sends its results back to Unity.
 * setGameObject stores the receiving object's name, and initWithConfig registers a callback that
 * turns each JSON result into a string and sends it to that object's nativeGiftStoreCallback
 * method. sendMessageToSdk parses a JSON string and forwards it to the SDK.
 */
package com.lorlabex.giftstore.unity;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONObject;

public class UnityBridge {

    /**
     * Shared by all callbacks and read only when a callback fires, so a later setGameObject call
     * changes where results go.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-gift-store]", "[setGameObject|from-unity]==> gameObject: ", gameObject);
        UnityBridge.gameObject = gameObject;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-gift-store]", "[initWithConfig|from-unity]==> ", config);
        KGGiftStore.get().initWithConfig(config, new OnGiftStoreCallback() {
            @Override
            public void onGiftStoreCallback(JSONObject json) {
                String callback = StrUtil.toString(json);
                KGLog.i("[sdk-log-gift-store]", "[to-unity]==> ", callback);
                KGUnityHelper.sendToUnity(gameObject, "nativeGiftStoreCallback", callback);
            }
        });
    }

    public static void sendMessageToSdk(String data) {
        KGLog.i("[sdk-log-gift-store]", "[sendMessageToSdk|from-unity]==> ", data);
        KGGiftStore.get().sendMessageToSdk(JsonUtil.buildJSONObject(data));
    }

    public static void cleanAllGiftStoreWindow() {
        // Closes every window in the group keyed by KGGiftStore's class name, with the closing
        // posted through ThreadUtil.runOnUI.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
            }
        });
    }
}
