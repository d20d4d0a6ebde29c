/*
 * Bridges the ObterexGoogleiabHelper singleton to Unity: static methods called from Unity forward
 * to the helper, and helper events come back through GoogleiabDelegate as UnitySendMessage calls
 * to the GameObject named by setGameObject. setGameObject should precede startHelper, because
 * every callback message is addressed by that stored name. All calls, startHelper and buy
 * included, run on the caller's thread, and each query logs its result before returning it.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexGoogleiabWrapper {
    /**
     * Target GameObject name for every callback; it is read at send time.
     */
    private static String gameObject;

    /**
     * Maps initialize and purchase outcomes to four fixed Unity method names, each with a JSON
     * text payload.
     */
    private static class GoogleiabDelegate implements ObterexGoogleiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products){
            try{
                KGLog.d("sdk-log-gp-pay","[GoogleiabDelegate|onInitializeSuccess]");
                // A null product list is sent as an empty string; any exception here becomes an
                // OnPaymentInitializeError message with ObterexError.InitGoogleIabFailed.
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
            // Values are inserted as JSON-quoted strings.
            String param = String.format("{\"product_id\": %s, \"through_cargo\": %s}", JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
            // For productId gem_100 and a null throughCargo, param reads {"product_id": "gem_100",
            // "through_cargo": "null"}, because String.valueOf turns null into the text null
            // before quoting.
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
    }

    public static void startHelper(){
        KGLog.d("[sdk-log]", "ObterexGoogleiabWrapper:startHelper");
        // The delegate is set before startHelper, so it is in place when the helper starts.
        ObterexGoogleiabHelper.getInstance().setDelegate(new GoogleiabDelegate());
        ObterexGoogleiabHelper.getInstance().startHelper();
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        boolean result = ObterexGoogleiabHelper.getInstance().canMakePurchases();  
        KGLog.d("[sdk-log]", "ObterexGoogleiabWrapper: canMakePurchases =" + result);
        return result;
    }

    public static void buy(String productId, String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObterexGoogleiabWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Overload that also passes serverId to the helper; otherwise it is identical to the
     * two-argument buy.
     */
    public static void buy(String productId, String serverId, String throughCargo){
        
        KGLog.i("[sdk-log-tools]","[ObterexGoogleiabWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexGoogleiabHelper.getInstance().buy(productId, serverId, throughCargo);

    }

    /** 
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        boolean result = ObterexGoogleiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]", "ObterexGoogleiabWrapper: getSubsRenewing =" + result);
        return result;
    }

    public static boolean canCheckSubs(){
        boolean result = ObterexGoogleiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]", "ObterexGoogleiabWrapper: canCheckSubs =" + result);
        return result;
    }
}
