/*
 * Static entry points that a Unity game calls to drive PopupUniversalSDK. setGameObject stores the
 * receiving game object's name. init binds FunSdk to the Unity activity and forwards every SDK
 * message to that object's FPSDKPopupUniversalCallback through UnitySendMessage. showEvent and
 * closeAll hand their work to the UI thread. The name is read when each message is sent, so
 * setGameObject should run before any message arrives.
 */
package com.obterex.bridge;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.popupuniversal.PopupUniversalSDK;
import com.obterex.popupuniversal.interfaces.OnFPPopupUniversalCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class FPPopupUniversalBridge {
    /**
     * Read on each send rather than captured at init, so a later setGameObject redirects all later
     * messages.
     */
    private static String sGameObjectName;

    public static void setGameObject(String gameObjectName) {
        FunLog.i("[FPPopupUniversalBridge|from] gameObjectName: {0}", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    public static void init(String jsonStr) {
        FunLog.i("[FPPopupUniversalBridge|from] init: {0}", jsonStr);
        // The popups' views and their shown-times store run on the FunSdk activity: the game's.
        FunSdk.setActivity(UnityPlayer.currentActivity);
        JSONObject jObj = FunJson.toJObject(jsonStr);
        PopupUniversalSDK.getInstance().initConfig(jObj, new OnFPPopupUniversalCallback() {
            @Override
            public void sendMessage(JSONObject jobj) {
                String message = jobj.toString();
                FunLog.i("[FPPopupUniversalBridge|to] msg: {0}", message);
                UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKPopupUniversalCallback", message);
            }
        });
    }

    public static void showEvent(String jsonStr) {
        FunLog.i("[FPNoticeUniversalBridge|from] isShow: {0}", jsonStr);
        // Parsing and the SDK call both run inside the UI-thread task, so this method returns
        // before the popup work is done.
        ThreadUtil.runOnUI(()->{
            JSONObject jObj = FunJson.toJObject(jsonStr);
            PopupUniversalSDK.getInstance().showEvent(jObj);
        });
    }

    public static void closeAll(){
        FunLog.i("[FPNoticeUniversalBridge|from] close");
        ThreadUtil.runOnUI(()->{
            PopupUniversalSDK.getInstance().closeAll();
        });
    }
}
