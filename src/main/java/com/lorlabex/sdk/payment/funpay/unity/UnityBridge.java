/*
 * Relays calls from the Unity side into FunPay and sends FunPay results back to Unity as messages.
 * setGameObject records the receiver that the init and payment callbacks address, so it must be
 * called before those callbacks fire. paymentInit, pay and openUrl defer their FunPay work through
 * ThreadUtil.runOnUI, while closeWindow calls FunPay directly on the caller's thread. pay and
 * openUrl first check IapUtil.isQuickClick and drop the call, with no callback at all, when it
 * reports true.
 */
package com.lorlabex.sdk.payment.funpay.unity;

import android.text.TextUtils;

import com.lorlabex.sdk.payment.funpay.FunPay;
import com.lorlabex.sdk.payment.funpay.IapCallback;
import com.lorlabex.sdk.payment.funpay.IapUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.lorlabex.tools.webview.DataCallback;

import org.json.JSONObject;

public final class UnityBridge {

    /**
     * Read each time a callback fires rather than captured at init, so a later setGameObject call
     * redirects callbacks already registered with FunPay.
     */
    private static String GAME_OBJECT_NAME;

    public static void setGameObject(String gameObject) {
        KGLog.d("sdk-log-funPay", "[from-unity|setGameObject]==> gameObject: " + gameObject);
        GAME_OBJECT_NAME = gameObject;
    }

    public static void paymentInit(final String itemIdsJsonArray, final String initConfigJson) {
        KGLog.i("sdk-log-funPay", "[from-unity|paymentInit] data: ", initConfigJson);
        ThreadUtil.runOnUI(() -> FunPay.get().init(initConfigJson, new IapCallback() {
            @Override
            public void localizedProducts(String msg) {
                KGLog.i("sdk-log-funPay", "[to-unity|localizedProducts] msg: ", msg);
                KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeInitFinishCallback", msg);
            }

            @Override
            public void payResult(String payResult) {
                KGLog.i("sdk-log-funPay", "[to-unity|onPayResult] msg: ", payResult);
                KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativePayResultCallback", payResult);
            }

        }));
    }

    public static void pay(final String productId, final String devPayload, final String payExtJson) {
        KGLog.i_F("sdk-log-funPay", "[from-unity|pay] productId:{0}, payExtJson:{1}", productId, payExtJson);
        // The gate runs on the calling thread before anything is scheduled, so a rejected call
        // never reaches FunPay.
        if (IapUtil.isQuickClick()) {
            KGLog.d("sdk-log-funPay", "[from-unity|pay] quick click, ignore...");
            return;
        }
        ThreadUtil.runOnUI(() -> FunPay.get().pay(productId, payExtJson));
    }

    public static void openUrl(String openUrl, String cfgJson) {
        KGLog.i_F("sdk-log-funPay", "[from-unity|openUrl] url: {0}, cfg: {1}", openUrl, cfgJson);
        if (IapUtil.isQuickClick()) {
            KGLog.d("sdk-log-funPay", "[from-unity|pay] quick click, ignore...");
            return;
        }

        ThreadUtil.runOnUI(() -> {
            final JSONObject cfg = JsonUtil.buildJSONObject(cfgJson);
            // optString yields an empty string for a missing key, so a cfg lacking either name
            // leaves callback null and openUrl gets no channel back to Unity.
            final String unityGoName = cfg.optString("unity_go_name");
            final String unityFuncName = cfg.optString("unity_func_name");

            DataCallback callback = null;
            if (!TextUtils.isEmpty(unityGoName) && !TextUtils.isEmpty(unityFuncName)) {
                // For example cfg {"unity_go_name":"Shop","unity_func_name":"OnData"} sends each
                // data string to method OnData on object Shop.
                callback = data -> KGUnityHelper.sendToUnity(unityGoName, unityFuncName, data);
            }

            FunPay.get().openUrl(openUrl, cfg, callback);

        });
    }

    public static void closeWindow() {
        FunPay.get().closeWindow();
    }

}
