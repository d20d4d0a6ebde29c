/*
 * Singleton entry point for the web payment flow. init stores the callback, builds the Config from
 * a JSON string and immediately requests the product list through IapApi, reporting the outcome
 * through IapCallback.localizedProducts. pay must follow init, since it updates the shared Config
 * with language, key and IV and then opens the pay page in an SdkWebView. Each view opened here
 * joins one window group, which closeWindow uses to close them together, and the pay view's close
 * button reports a cancel through IapCallback.payResult.
 */
package com.lorlabex.sdk.payment.funpay;

import android.text.TextUtils;
import android.view.View;

import com.lorlabex.sdk.payment.funpay.api.IapApi;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.webview.DataCallback;
import com.lorlabex.tools.webview.SdkWebView;

import kg.sdk.payment.funpay.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunPay {

    public static final String TAG = "sdk-log-funPay";

    /**
     * Created when the class loads, so the constructor's version print runs once.
     */
    private static final FunPay sdkImpl = new FunPay();



    /**
     * Null until init runs; IapApi.iapConfig writes isUsedWebViewPay onto this same object.
     */
    private Config mConfig;

    private IapCallback mIapCallback;



    private FunPay() {
        Version.print();
    }

    public static FunPay get() {
        return sdkImpl;
    }



    public Config getConfig() {
        return this.mConfig;
    }

    public void init(String json, IapCallback iapCallback) {
        this.mIapCallback = iapCallback;
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        mConfig = new Config();
        // Each field becomes an empty string when its key is missing, except source, which
        // defaults to "app".
        mConfig.lang = jsonObject.optString("lang");
        mConfig.payUrl = jsonObject.optString("obterexIapServer");
        mConfig.iapProductsUrl = jsonObject.optString("obterexIapProductsServer");
        mConfig.project = jsonObject.optString("projectId");
        mConfig.source = jsonObject.optString("source", "app");
        // The request starts right away, and its callbacks report through the iapCallback argument
        // captured here rather than the field.
        IapApi.iapProducts(mConfig, new IapApi.ApiCallback() {
            @Override
            public void onSuccess(final JSONArray itemArray) {
                JSONArray productArray = new JSONArray();
                // Each server item is mapped by IapUtil.parseProduct into the productId, price and
                // micros shape IapCallback documents.
                for (int i=0; i<itemArray.length(); i++) {
                    JSONObject content = itemArray.optJSONObject(i);
                    productArray.put(IapUtil.parseProduct(content));
                }

                JSONObject result = new JSONObject();
                JsonUtil.put(result, "errorCode", 0);
                JsonUtil.put(result, "errorMessage", "FunPay: products init success...");
                JsonUtil.put(result, "products", productArray);
                iapCallback.localizedProducts(result.toString());
            }

            @Override
            public void onFail(String msg) {
                JSONObject result = new JSONObject();
                // 59007 marks a product-list failure; msg is either the server's raw reply or
                // "code | message" from a network error.
                JsonUtil.put(result, "errorCode", 59007);
                JsonUtil.put(result, "errorMessage", "FunPay: products init fail | " + msg);
                iapCallback.localizedProducts(result.toString());
            }
        });
    }

    public void pay(String productId, String contentJson) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(contentJson);
        final String lang = jsonObject.optString("lang");
        // Only a non-empty lang overrides the one from init, while apiSecret and apiIV replace the
        // stored values on every call and become empty strings when absent.
        mConfig.lang = TextUtils.isEmpty(lang) ? mConfig.lang : lang;
        mConfig.encKey = jsonObject.optString("apiSecret");
        mConfig.encIV = jsonObject.optString("apiIV");
        final String uid = jsonObject.optString("uid");
        final String orderId = jsonObject.optString("orderId");
        // getWebUrl encrypts uid with the key and IV set just above, so those assignments must
        // come first.
        String payUrl = mConfig.getWebUrl(uid, orderId);
        showFunPayView(payUrl);
    }

    public void openUrl(String url, JSONObject content, DataCallback callback) {
        // Writes the same display options as showFunPayView into the caller's object, overwriting
        // matching keys; no close listener is set, so closing this view sends no payResult.
        JsonUtil.put(content, "show_loading", 1);
        JsonUtil.put(content, "show_close", 1);
        JsonUtil.put(content, "loading_icon", "android_asset://kg-sdk-funpay/loading.png");
        JsonUtil.put(content, "close_icon", "android_asset://kg-sdk-funpay/web_close.png");
        JsonUtil.put(content, "close_size", 56);
        JsonUtil.put(content, "close_top_margin", 34);
        JsonUtil.put(content, "close_right_margin", 34);
        JsonUtil.put(content, "ignore_ssl_error", 0);

        SdkWebView funPayView = new SdkWebView(url, content, callback);
        // Same group and id as the pay view, so closeWindow closes pages opened here too.
        funPayView.setWindowGroupAndId(Const.ID__VIEW_GROUP, Const.ID__VIEW_GROUP);
        funPayView.setWebUrlInterceptor(IapUtil::handleWebUrlInterceptor);

        KGTools.showKGView(funPayView);
    }

    public void closeWindow() {
        KGWindowManager.closeWindowsByGroup(Const.ID__VIEW_GROUP);
    }



    private void showFunPayView(String url) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "show_loading", 1);
        JsonUtil.put(jsonObject, "show_close", 1);
        JsonUtil.put(jsonObject, "loading_icon", "android_asset://kg-sdk-funpay/loading.png");
        JsonUtil.put(jsonObject, "close_icon", "android_asset://kg-sdk-funpay/web_close.png");
        JsonUtil.put(jsonObject, "close_size", 56);
        JsonUtil.put(jsonObject, "close_top_margin", 34);
        JsonUtil.put(jsonObject, "close_right_margin", 34);
        JsonUtil.put(jsonObject, "ignore_ssl_error", 0);

        SdkWebView funPayView = new SdkWebView(url, jsonObject, null);
        funPayView.setWindowGroupAndId(Const.ID__VIEW_GROUP, Const.ID__VIEW_GROUP);
        funPayView.setWebUrlInterceptor(IapUtil::handleWebUrlInterceptor);
        // The close button is the only path in this class that calls payResult.
        funPayView.setCloseClickListener(this::handleClickCloseButton);

        KGTools.showKGView(funPayView);
    }

    private void handleClickCloseButton(SdkWebView webView, View view) {
        // Without a callback from init the close is not reported; otherwise payResult gets
        // errorCode 59008.
        if (null == this.mIapCallback) {
            return;
        }
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", 59008);
        JsonUtil.put(result, "errorMessage", "FunPay: user close view...");
        this.mIapCallback.payResult(result.toString());
    }

}
