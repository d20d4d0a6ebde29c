package com.obterex.sdk.payment.fpcoiniap;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BaseStoreHelper;
import com.obterex.sdk.payment.fpcoiniap.callback.Callback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payments through the FpCoin store (module config "fpcoiniap"); results go to one Callback under
 * the Unity message names of the other stores, each with a JSON object.
 */
public class ObterexFpcoiniapHelper extends BaseStoreHelper {

    private static final ObterexFpcoiniapHelper INSTANCE = new ObterexFpcoiniapHelper();

    public static ObterexFpcoiniapHelper getInstance() {
        return INSTANCE;
    }

    private ObterexFpcoiniapHelper() {
        super("fpcoiniap", ObterexError.InitIabFailed, ObterexError.IabFailToPay, ObterexError.IabUserCanceled);
    }

    public void setCallback(final Callback callback) {
        // This replaces any earlier delegate. Each event becomes one JSON object, so a single
        // Callback carries all four.
        setDelegate(new Delegate() {
            @Override
            public void onInitializeSuccess(JSONArray products) {
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "products", products);
                callback.callback("OnPaymentInitializeSuccess", result);
            }

            @Override
            public void onInitializeError(ObterexError obterexError) {
                // The error's JSON string is parsed back into an object, so every message carries
                // a JSONObject.
                callback.callback("OnPaymentInitializeError", JsonUtil.buildJSONObject(obterexError.toJsonString()));
            }

            @Override
            public void onPurchaseSuccess(String productId, String payload) {
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "product_id", productId);
                // The payload goes out under the key "through_cargo".
                JsonUtil.put(result, "through_cargo", payload);
                callback.callback("OnPaymentPurchaseSuccess", result);
            }

            @Override
            public void onPurchaseError(ObterexError obterexError) {
                callback.callback("OnPaymentPurchaseError", JsonUtil.buildJSONObject(obterexError.toJsonString()));
            }
        });
    }

    /**
     * Name and price go no further; only the id and the payload reach the store.
     */
    public void buy(String productId, String productName, String productPrice, String payload) {
        buy(productId, payload);
    }

    /**
     * This is a lowercase-named wrapper around the base class's CanCheckSubsStatus.
     */
    public boolean canCheckSubsStatus() {
        return CanCheckSubsStatus();
    }
}
