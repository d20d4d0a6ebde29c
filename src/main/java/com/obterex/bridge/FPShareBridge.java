/*
 * Unity-facing entry points for FPShareSDK. init binds FunSdk to the Unity activity and relays
 * every callback JSON to the stored game object's FPSDKShareCallback method. shareToSocial parses
 * its JSON and passes it to shareImage on the UI thread.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsharesdk.FPShareSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * FPShare Unity bridge interface
 */
public class FPShareBridge {
    /**
     * Set by setGameObject and looked up on each callback, so every message goes to whatever name
     * is held at that moment.
     */
    private static  String sGameObjectName;

    public static void setGameObject(String name) {
        FunLog.i("[FPShareBridge|from] gameObjectName: {0}", name);
        sGameObjectName = name;
    }

    public static void init(String jsonStr) {
        FunLog.i("[FPShareBridge|from] init: {0}", jsonStr);
        // The share's loading view, cache and upload run on the FunSdk activity: the game's.
        FunSdk.setActivity(UnityPlayer.currentActivity);

        FPShareSDK.Instance().init(FunJson.toJObject(jsonStr), jobj -> {
            String message = jobj.toString();
            FunLog.i("[FPShareBridge|to] msg: {0}", message);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKShareCallback", message);
        });
    }

    public static void shareToSocial(String jsonStr) {
        FunLog.i("[FPShareBridge|from] shareToSocial: {0}", jsonStr);
        ThreadUtil.runOnUI(() -> {
            FPShareSDK.Instance().shareImage(FunJson.toJObject(jsonStr));
        });
    }
}
