/*
 * Bridges the ObterexMgiabHelper singleton to Unity: static methods called from Unity forward to
 * the helper, and helper events come back through MgiabDelegate as UnitySendMessage calls to the
 * GameObject named by setGameObject. setGameObject should precede startHelper, because every
 * callback message is addressed by that stored name. All calls run on the caller's thread, and
 * each query logs its result before returning it.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.mgiab.ObterexMgiabHelper;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexMgiapWrapper {
    /**
     * Target GameObject name for every callback; it is read at send time.
     */
    private static String gameObject;

    /**
     * Maps initialize and purchase outcomes to four fixed Unity method names, each with a JSON
     * text payload.
     */
    private static class MgiabDelegate implements ObterexMgiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products){
            try{
                // A null product list becomes an empty string, and the payload is also written to
                // the debug log.
                String param = (products == null) ? "" : products.toString();
                KGLog.d("sdk-log-ObterexMgiabHelper","[MgiabDelegate|onInitializeSuccess]" + param);
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", param);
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
            // productId and throughCargo are quoted and escaped as JSON strings.
            String param = String.format("{\"product_id\": %s, \"through_cargo\": %s}", JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
            // For productId gem_100 and a null throughCargo, param reads {"product_id": "gem_100",
            // "through_cargo": "null"}, because String.valueOf turns null into the text null
            // before quoting.
            KGLog.i("[sdk-log-tools]", "[ObterexMgiapWrapper | onPurchaseSuccess] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", param);
        }

        @Override
        public void onPurchaseError(ObterexError error){
            String param = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexMgiapWrapper | onPurchaseError] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", param);
        }
    }
  

    public static void setGameObject(String arg0){
        gameObject = arg0;
    }

    public static void startHelper(){
        KGLog.d("[sdk-log]", "ObterexMgiapWrapper:startHelper");
        // The delegate is set before startHelper, so it is in place when the helper starts.
        ObterexMgiabHelper.getInstance().setDelegate(new MgiabDelegate());
        ObterexMgiabHelper.getInstance().startHelper();
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        boolean result = ObterexMgiabHelper.getInstance().canMakePurchases();  
        KGLog.d("[sdk-log]", "ObterexMgiapWrapper: canMakePurchases =" + result);
        return result;
    }

    public static void buy(String productId, String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObterexMgiapWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        ObterexMgiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Overload that also passes serverId to the helper; otherwise it is identical to the
     * two-argument buy.
     */
    public static void buy(String productId, String serverId, String throughCargo){
        
        KGLog.i("[sdk-log-tools]","[ObterexMgiapWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexMgiabHelper.getInstance().buy(productId, serverId, throughCargo);

    }

    /** 
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        boolean result = ObterexMgiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]", "ObterexMgiapWrapper: getSubsRenewing =" + result);
        return result;
    }

    public static boolean canCheckSubs(){
        boolean result = ObterexMgiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]", "ObterexMgiapWrapper: canCheckSubs =" + result);
        return result;
    }
}
