/*
 * Bridges the ObterexFpiapHelper singleton to Unity: setGameObject both stores the target
 * GameObject name and registers ObterexIapDelegate, which turns initialize and purchase outcomes
 * into UnitySendMessage calls with JSON text payloads. Because the delegate is registered there
 * and not in startHelper, calling startHelper first leaves the helper without this wrapper's
 * delegate when it starts. Every call runs on the caller's thread, and the query methods return
 * the helper's answer without logging it.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.fpiap.ObterexFpiapHelper;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexIapWrapper {
    /**
     * Target GameObject name for every callback; it is read at send time.
     */
    private static String gameObject;

    private static class ObterexIapDelegate implements ObterexFpiapHelper.ObterexIapListener {

        @Override
        public void onInitializeSuccess(JSONArray products){
            try{
                KGLog.d("sdk-log-obterex","[GoogleiabDelegate|onInitializeSuccess]");
                // A null product list is sent as an empty string; any exception becomes an
                // OnPaymentInitializeError carrying ObterexError.InitGoogleIabFailed.
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", (products == null) ? "" : products.toString());
            }catch(Exception e){
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", ObterexError.InitGoogleIabFailed.toJsonString());
                e.printStackTrace();
            }
        }

        @Override
        public void onInitializeError(ObterexError error){
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo){
            // Values are quoted and escaped as JSON strings.
            String param = String.format("{\"product_id\": %s, \"through_cargo\": %s}", JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
            // For productId gem_100 and throughCargo abc, param reads {"product_id": "gem_100",
            // "through_cargo": "abc"}.
            KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | onPurchaseSuccess] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", param);
        }

        @Override
        public void onPurchaseError(ObterexError error){
            String param = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | onPurchaseError] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", param);
        }
    }
  
    public static void setGameObject(String arg0){
        gameObject = arg0;
        // Registered here, so each later setGameObject call also replaces the delegate with a
        // fresh one.
        ObterexFpiapHelper.getInstance().setDelegate(new ObterexIapDelegate());
    }

    public static void startHelper(){
        ObterexFpiapHelper.getInstance().startHelper();
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        return ObterexFpiapHelper.getInstance().canMakePurchases();
    }

    /**
     * The only purchase entry point in this wrapper; it takes a product name and price as well as
     * the id, and forwards all four values unchanged.
     */
    public static void buy(String productId, String productName, String productPrice, String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObterexGoogleiabWrapper | buy | 3]" + throughCargo);
        ObterexFpiapHelper.getInstance().buy(productId, productName, productPrice, throughCargo);
    }

    /** 
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        return ObterexFpiapHelper.getInstance().getSubsForProductId(productId);
    }

    public static boolean canCheckSubs(){
        return ObterexFpiapHelper.getInstance().CanCheckSubsStatus();
    }
}
