/*
 * Bridges the ObterexFlexioniabHelper singleton to Unity: Unity-side code calls these static
 * methods, and helper events come back as UnityPlayer.UnitySendMessage calls to the GameObject
 * named by setGameObject. setGameObject should run before startHelper, because every callback
 * addresses its message by that stored name. startHelper and both buy overloads hand their work to
 * ThreadUtil.runOnUI. The query methods call the helper directly on the caller's thread and log
 * the result before returning it.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.flexioniab.ObterexFlexioniabHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexFlexionWrapper {

    /**
     * Name of the Unity GameObject that receives every callback message; it is read when each
     * callback fires, so a later setGameObject redirects later messages.
     */
    private static String gameObject;

    /**
     * Turns helper events into Unity messages: initialize results go to OnPaymentInitializeSuccess
     * or OnPaymentInitializeError, and purchase results go to OnPaymentPurchaseSuccess or
     * OnPaymentPurchaseError, each with a JSON text payload.
     */
    private static class FlexioniabDelegate implements ObterexFlexioniabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products){
            try{
                KGLog.d("sdk-log-flexion","[FlexioniabDelegate|onInitializeSuccess]");
                // A null product list is sent as an empty string rather than the text null.
                String param = products == null ? "" : products.toString();
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", param);
            }catch(Exception e){
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError",ObterexError.InitGoogleIabFailed.toJsonString());
                e.printStackTrace();
            }
        }

        @Override
        public void onInitializeError(ObterexError error){
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo){
            // productId and throughCargo are quoted and escaped as JSON strings; a null value
            // prints as the text null.
            String param = String.format("{\"product_id\": %s, \"through_cargo\": %s}", JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
            KGLog.i("[sdk-log-tools]", "[ObterexFlexionWrapper | onPurchaseSuccess] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", param);
        }

        @Override
        public void onPurchaseError(ObterexError error){
            String param = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexFlexionWrapper | onPurchaseError] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", param);
        }
    }
  

    public static void setGameObject(String arg0){
        gameObject = arg0;
    }

    public static void startHelper(){
        KGLog.d("[sdk-log]", "ObterexFlexionWrapper:startHelper");

        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The delegate is installed before startHelper, so it is already in place when the
                // helper starts.
                ObterexFlexioniabHelper.getInstance().setDelegate(new FlexioniabDelegate());
                ObterexFlexioniabHelper.getInstance().startHelper();
            }
        });
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        // Runs on the caller's thread, unlike startHelper and buy, which go through
        // ThreadUtil.runOnUI.
        boolean result = ObterexFlexioniabHelper.getInstance().canMakePurchases();
        KGLog.d("[sdk-log]", "ObterexFlexionWrapper: canMakePurchases =" + result);
        return result;
    }
    
    public static void buy(final String productId, final String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObterexFlexionWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                ObterexFlexioniabHelper.getInstance().buy(productId, throughCargo);
            }
        });
    }

    /**
     * Same as the two-argument buy, but also forwards serverId to the helper.
     */
    public static void buy(final String productId, final String serverId, final String throughCargo){
        
        KGLog.i("[sdk-log-tools]","[ObterexFlexionWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                ObterexFlexioniabHelper.getInstance().buy(productId, serverId, throughCargo);
            }
        });

    }

    /** 
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        boolean result = ObterexFlexioniabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]", "ObterexFlexionWrapper: getSubsRenewing =" + result);
        return result;
    }

    public static boolean canCheckSubs(){
        boolean result = ObterexFlexioniabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]", "ObterexFlexionWrapper: canCheckSubs =" + result);
        return result;
    }

 
}
