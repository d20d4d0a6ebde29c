/*
 * Static entry points called from Unity that forward to FunPay on the UI thread and send results
 * back to Unity. Init and pay results go to the GameObject set by setGameObject, while openUrl
 * results go to a GameObject and method named in its own config.
 */
package com.lorlabex.payment.obterex.unity;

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

/**
 * 接收来自 unity 的调用
 */
public final class UnityBridge {

    // unity 回调的 go_name
    private static String GAME_OBJECT_NAME;

    /** 初始化，设置GO名称 */
    public static void setGameObject(String gameObjectName) {
        KGLog.d("sdk-log-funPay", "[from-unity|setGameObject]==> gameObject: " + gameObjectName);
        // Read when each init callback fires, not when paymentInit runs, so a later call here
        // redirects pending results.
        GAME_OBJECT_NAME = gameObjectName;
    }

    /** 1.接口初始化 */
    public static void paymentInit(final String itemIdsJsonArray, final String data) {
        KGLog.i("sdk-log-funPay", "[from-unity|paymentInit] data: ", data);
        // Work is posted to the UI thread, so this returns before FunPay init runs.
        ThreadUtil.runOnUI(() ->
                FunPay.get().init(data, new IapCallback() {
                    @Override
                    public void localizedProducts(String result) {
                        KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativeInitFinishCallback", result);
                    }

                    @Override
                    public void payResult(String result) {
                        KGUnityHelper.sendToUnity(GAME_OBJECT_NAME, "nativePayResultCallback", result);
                    }
                })
        );
    }

    /** 支付接口 */
    public static void pay(final String productId, final String devPayload, final String payExtJson) {
        KGLog.i_F("sdk-log-funPay", "[from-unity|pay] productId:{0}, payExtJson:{1}", productId, payExtJson);
        // Calls flagged by IapUtil.isQuickClick are dropped with only a log, so a repeated tap
        // never reaches FunPay.
        if (IapUtil.isQuickClick()) {
            KGLog.d("sdk-log-funPay", "[from-unity|pay] quick click, ignore...");
            return;
        }
        ThreadUtil.runOnUI(() -> FunPay.get().pay(productId, payExtJson));
    }

    /** 打开URL */
    public static void openUrl(String url, String configJson) {
        KGLog.i_F("sdk-log-funPay", "[from-unity|openUrl] url: {0}, cfg: {1}", url, configJson);
        if (IapUtil.isQuickClick()) {
            KGLog.d("sdk-log-funPay", "[from-unity|pay] quick click, ignore...");
            return;
        }
        ThreadUtil.runOnUI(() -> {
            // Both unity_go_name and unity_func_name must be non-empty for a result callback;
            // otherwise FunPay gets a null callback and nothing is sent back.
            JSONObject config = JsonUtil.buildJSONObject(configJson);
            String unityGo = config.optString("unity_go_name");
            String unityFuncName = config.optString("unity_func_name");
            DataCallback callback = null;
            if (!TextUtils.isEmpty(unityGo) && !TextUtils.isEmpty(unityFuncName)) {
                callback = result -> KGUnityHelper.sendToUnity(unityGo, unityFuncName, result);
            }

            FunPay.get().openUrl(url, config, callback);
        });
    }

    /**
     * 关闭当前窗口
     */
    public static void closeWindow() {
        // Unlike the other calls, this runs on the caller's thread rather than being posted to the
        // UI thread.
        FunPay.get().closeWindow();
    }

}
