/*
 * Bridges the ObterexHuaweiiabHelper singleton to Unity: static methods called from Unity forward
 * to the helper, and helper events come back through HuaweiiabDelegate as UnitySendMessage calls
 * to the GameObject named by setGameObject. setGameObject should precede startHelper, because
 * every callback message is addressed by that stored name. All calls run on the caller's thread,
 * and each query logs its result before returning it.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.huaweiiab.ObterexHuaweiiabHelper;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexHuaweiiapWrapper {
    /**
     * Target GameObject name for every callback; it is read at send time.
     */
    private static String gameObject;

    /**
     * Maps initialize and purchase outcomes to four fixed Unity method names, each with a JSON
     * text payload.
     */
    private static class HuaweiiabDelegate implements ObterexHuaweiiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products){
            try{
                // A null product list becomes an empty string, and the payload is also written to
                // the debug log.
                String param = (products == null) ? "" : products.toString();
                KGLog.d("sdk-log-huawei","[HuaweiiabDelegate|onInitializeSuccess]" + param);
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
            // productId and throughCargo are JSON-quoted and escaped.
            String param = String.format("{\"product_id\": %s, \"through_cargo\": %s}", JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
            // For productId gem_100 and a null throughCargo, param reads {"product_id": "gem_100",
            // "through_cargo": "null"}, because String.valueOf turns null into the text null
            // before quoting.
            KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | onPurchaseSuccess] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", param);
        }

        @Override
        public void onPurchaseError(ObterexError error){
            String param = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | onPurchaseError] ==> " + param);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", param);
        }
    }
  

    public static void setGameObject(String arg0){
        gameObject = arg0;
    }

    public static void startHelper(){
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper:startHelper");
        // The delegate is set before startHelper, so it is in place when the helper starts.
        ObterexHuaweiiabHelper.getInstance().setDelegate(new HuaweiiabDelegate());
        ObterexHuaweiiabHelper.getInstance().startHelper();
    }

    /**
     * 判断是否有购买权限
     */
    public static boolean canMakePurchases(){
        boolean result = ObterexHuaweiiabHelper.getInstance().canMakePurchases();  
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: canMakePurchases =" + result);
        return result;
    }

    public static void buy(String productId, String throughCargo){

        KGLog.i("[sdk-log-tools]","[ObterexHuaweiiapWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        ObterexHuaweiiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Overload that also passes serverId to the helper; otherwise it is identical to the
     * two-argument buy.
     */
    public static void buy(String productId, String serverId, String throughCargo){
        
        KGLog.i("[sdk-log-tools]","[ObterexHuaweiiapWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexHuaweiiabHelper.getInstance().buy(productId, serverId, throughCargo);

    }

    /** 
     * 是否有自动续费订阅产品
     */
    public static boolean getSubsRenewing(String productId){
        boolean result = ObterexHuaweiiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: getSubsRenewing =" + result);
        return result;
    }

    public static boolean canCheckSubs(){
        boolean result = ObterexHuaweiiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: canCheckSubs =" + result);
        return result;
    }
}
