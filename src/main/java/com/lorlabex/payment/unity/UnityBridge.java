/*
 * Forwards calls from Unity script code to the KGPay singleton, and returns every payment callback
 * to Unity by sending its JSON text to the named game object's nativeSoutheastAsiaCallback method.
 * setGameObject should run before the first callback, because the static name is read only when a
 * callback fires.
 */
package com.lorlabex.payment.unity;

import com.lorlabex.payment.KGPay;
import com.lorlabex.payment.OnPayCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {

    /**
     * Target object name for UnitySendMessage; it stays null until setGameObject is called.
     */
    private static String gameObject;


    public static void setGameObject(String gameObj) {
        gameObject = gameObj;
    }

    public static void initWithConfig(final String jsonConfig) {
        KGPay.getInstance().initWithConfig(KGTools.getActivity(), jsonConfig,
                new OnPayCallback() {
                    @Override
                    public void onPayCallback(JSONObject jData) {
                        String tmp = jData.toString();
                        KGLog.i("[sdk-log-Pay]", "[UnityBridge|to unity]==> " + tmp);
                        // gameObject is read at callback time, not when initWithConfig runs, so a
                        // later setGameObject call redirects all further callbacks.
                        UnityPlayer.UnitySendMessage(gameObject,"nativeSoutheastAsiaCallback", tmp);
                    }
                });
    }

    public static void pay(String type, String payInfo, String throughCargo) {
        KGLog.i("[sdk-log-Pay]", "[UnityBridge|pay|from unity]==> " +
                "[type=" + type + " & info=" + payInfo + " & throughCargo=" + throughCargo + "]");
        KGPay.getInstance().pay(KGTools.getActivity(), type, payInfo, throughCargo);
    }

    public static void sendMessageToPayment(String jsonMessage) {
        KGLog.i("[sdk-log-Pay]", "[UnityBridge|sendMessageToPayment|from unity]==> " + jsonMessage);
        KGPay.getInstance().sendMessageToPayment(JsonUtil.buildJSONObject(jsonMessage));
    }
}
