/*
 * Wraps the two payment server calls, each run asynchronously with a 5 second timeout. iapConfig
 * reads the web-view pay switch and stores it on FunPay's shared Config, falling back to a
 * source-based default on any error or unexpected reply. iapProducts sends the project and device
 * country as JSON and passes either the item array or a failure message to ApiCallback.
 */
package com.lorlabex.sdk.payment.funpay.api;

import android.text.TextUtils;

import com.lorlabex.sdk.payment.funpay.Config;
import com.lorlabex.sdk.payment.funpay.FunPay;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IapApi {

    /**
     * SDK 读取支付行为配置
     */
    public static void iapConfig(Config config) {
        String iapConfigUrl = config.getIapConfigUrl();
        new KGRequest().url(iapConfigUrl).get().timeout(5000).backOnThread().callback(new Callback () {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(FunPay.TAG, "IapApi.iapConfig.success: " + response.string());
                JSONObject resultJson = response.toJSONObject();
                // A missing code reads as -1, so such a reply fails the check below and takes the
                // default.
                int code = resultJson.optInt("code", -1);
                JSONObject dataJson = resultJson.optJSONObject("data");
                // The switch is on only for code 0 with webview_pay equal to "1"; a data object
                // lacking webview_pay also falls to the default.
                if (0 == code && dataJson != null && dataJson.has("webview_pay")) {
                    String webview_pay = dataJson.optString("webview_pay");
                    // Writes to FunPay's current Config, which is null before init, while the
                    // default below reads source from the config passed in.
                    FunPay.get().getConfig().isUsedWebViewPay = TextUtils.equals(webview_pay, "1");
                } else {
                    FunPay.get().getConfig().isUsedWebViewPay = defaultPayType(config.source);
                }
            }

            @Override
            public void onError(KGResponse error) {
                KGLog.w(FunPay.TAG, "IapApi.iapConfig.error: " + error);
                FunPay.get().getConfig().isUsedWebViewPay = defaultPayType(config.source);
            }
        }).start();
    }

    private static boolean defaultPayType(String source) {
        // Web-view pay is on for every source except "pc", compared ignoring case: "PC" gives
        // false, "app" or null gives true.
        return !("pc".equalsIgnoreCase(source));
    }

    /**
     * 请求应用内商品列表
     */
    public static void iapProducts(Config config, final ApiCallback apiCallback) {
        JSONObject queryObj = new JSONObject();
        JsonUtil.put(queryObj, "game_project", config.project);
        JsonUtil.put(queryObj, "country", Locale.getDefault().getCountry());
        KGRequestBody requestBody = new KGRequestBody().json(queryObj.toString());

        new KGRequest().url(config.getIapProductsUrl()).body(requestBody).callback(new Callback() {
            @Override
            public void onResponse (KGResponse response) {
                KGLog.d(FunPay.TAG, "IapApi.iapProducts.success: " + response.string());
                JSONObject resultJson = response.toJSONObject();
                int code = resultJson.optInt("code", -1);
                JSONArray dataArray = resultJson.optJSONArray("data");
                // An empty data array counts as a failure, and onFail then receives the whole raw
                // response text.
                if (code == 0 && dataArray != null && dataArray.length() > 0) {
                    apiCallback.onSuccess(dataArray);
                } else {
                    apiCallback.onFail(response.string());
                }
            }

            @Override
            public void onError(KGResponse error) {
                KGLog.w(FunPay.TAG, "IapApi.iapProducts.error: " + error);
                // Network errors reach onFail as "code | message".
                String msg = error.code() + " | " + error.message();
                apiCallback.onFail(msg);
            }
        }).timeout(5000).retryCount(1).backOnThread().start();
    }

    /**
     * Each iapProducts response or error leads to one call here: the raw item array on success or
     * a message on failure.
     */
    public interface ApiCallback {
        void onSuccess(JSONArray jsonArray);
        void onFail(String errorMsg);
    }

}
