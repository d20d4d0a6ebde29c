/*
 * Bridges the ObterexFpcoiniapHelper singleton to Unity through one generic callback:
 * setGameObject installs a Callback that forwards each (method, json) pair from the helper as a
 * UnitySendMessage to the stored GameObject, using the method name the helper chose. The
 * hasInstance flag records whether that registration succeeded. Every other method returns early,
 * or returns false, until it is true, so setGameObject must be called first.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.payment.fpcoiniap.ObterexFpcoiniapHelper;
import com.obterex.sdk.payment.fpcoiniap.callback.Callback;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ObterexFpCoinIapWrapper {

    private static String gameObject;
    private static boolean hasInstance = false;

    public static void setGameObject(String arg0){
        gameObject = arg0;
        try {
            ObterexFpcoiniapHelper.getInstance().setCallback(new Callback() {
                @Override
                public void callback(String method, JSONObject jsonObject) {
                    // A null JSON payload is sent as an empty string.
                    UnityPlayer.UnitySendMessage(gameObject, method, jsonObject == null ? "" : jsonObject.toString());
                }
            });
            hasInstance = true;
        }catch (Exception e){
            hasInstance = false;
        }
    }

    public static void buy(String productId, String productName, String productPrice, String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObteRexFpCoinIapWrapper | buy | 3]" + throughCargo + ",hasInstance:" + hasInstance);
        if (!hasInstance) return;
        ObterexFpcoiniapHelper.getInstance().buy(productId, productName, productPrice, throughCargo);
    }

    public static void startHelper(){
        if(!hasInstance) return;
        ObterexFpcoiniapHelper.getInstance().startHelper();
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        if(!hasInstance) return false;
        return ObterexFpcoiniapHelper.getInstance().canMakePurchases();
    }

    /**
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        if (!hasInstance) return false;
        return ObterexFpcoiniapHelper.getInstance().getSubsForProductId(productId);
    }

    public static boolean canCheckSubs(){
        if(!hasInstance) return false;
        return ObterexFpcoiniapHelper.getInstance().canCheckSubsStatus();
    }
}
