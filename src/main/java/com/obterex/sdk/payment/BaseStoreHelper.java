package com.obterex.sdk.payment;

import android.text.TextUtils;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.payment.data.ApiInfo;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import appstore.AppStore;

/**
 * The helpers of the stores other than Google Play (huaweiiab, mgiab, flexioniab, fpiap,
 * fpcoiniap): the products of the config's "products" list come from the store, a purchase the
 * store reports is verified by the payment server at payment_server_url, and only then delivered.
 * Ids with "subscription" are subscriptions: they are not consumed, and their renewal state is
 * read from the store's owned purchases.
 */
public abstract class BaseStoreHelper extends BasePaymentHelper {

    private static final String LOG_TAG = "sdk-log-pay-store";

    /**
     * The Google helper's results, under the name the stores' wrappers use.
     */
    public interface Delegate extends ObterexGoogleiabHelper.Delegate {
    }

    private final String storeName;
    private final ObterexError initError;
    private final ObterexError buyError;
    private final ObterexError canceledError;

    protected Delegate delegate;
    private String paymentAppId;
    private String paymentServerUrl;
    private JSONArray productIds;
    private String requestServerId;
    private boolean helperStarted;
    private boolean canCheckSubsStatus;
    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, Boolean> subsRenewing = new HashMap<>();

    protected BaseStoreHelper(String storeName, ObterexError initError, ObterexError buyError, ObterexError canceledError) {
        this.storeName = storeName;
        this.initError = initError;
        this.buyError = buyError;
        this.canceledError = canceledError;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // A later initialize with another config is ignored until setInitialized(false).
        if (isHelperInitialized()) {
            return;
        }
        // getString and getJSONArray throw on a missing key. Fields read before the throw stay,
        // but the helper stays uninitialized, so initialize can run again.
        paymentAppId = helperConfig.getString("payment_app_id");
        paymentServerUrl = helperConfig.getString("payment_server_url");
        productIds = helperConfig.getJSONArray("products");
        this.helperConfig = helperConfig;
        this.helperInitialized = true;
    }

    @Override
    public void setInitialized(boolean initialized) {
        // After a reset, initialize and startHelper must run again before any buy.
        super.setInitialized(initialized);
        if (!initialized) {
            helperStarted = false;
            canCheckSubsStatus = false;
            productIds = null;
            products.clear();
            subsRenewing.clear();
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Answers onInitializeSuccess with the products the store sells among the configured ones, or
     * onInitializeError when there is none (or no config).
     */
    public void startHelper() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            ids.add(productIds.optString(i));
        }
        JSONArray found = AppStore.get(storeName).products(ids);
        // delegate must be set before startHelper, since every outcome is reported through it.
        if (found.length() == 0) {
            delegate.onInitializeError(initError);
            return;
        }
        for (int i = 0; i < found.length(); i++) {
            JSONObject product = found.optJSONObject(i);
            // Keyed by the store's "productId", the id buy looks up.
            products.put(product.optString("productId"), product);
        }
        helperStarted = true;
        // Owned purchases are read before the success callback, so subscription state is ready
        // when the game learns the init succeeded.
        checkOwnedPurchases();
        delegate.onInitializeSuccess(found);
    }

    private void checkOwnedPurchases() {
        JSONArray owned = AppStore.get(storeName).owned();
        for (int i = 0; i < owned.length(); i++) {
            // signed_data is JSON text. Only ids containing "subscription" are recorded, and a
            // later entry for the same id replaces an earlier one.
            JSONObject data = JsonUtil.buildJSONObject(owned.optJSONObject(i).optString("signed_data"));
            String productId = data.optString("product_id");
            if (productId.contains("subscription")) {
                subsRenewing.put(productId, data.optBoolean("auto_renewing"));
            }
        }
        // This is set even when the store reports no owned purchases.
        canCheckSubsStatus = true;
    }

    @Override
    public boolean canMakePurchases() {
        return helperStarted;
    }

    public void buy(String productId, String requestServerId, String payload) {
        // The server id stays for later buys without one.
        this.requestServerId = requestServerId;
        buy(productId, payload);
    }

    public void buy(String productId, String payload) {
        KGLog.i_F(LOG_TAG, "[BaseStoreHelper.buy] store:{0} pid:{1} payload:{2}", storeName, productId, payload);
        JSONObject product = products.get(productId);
        // An unknown product, or a helper not started, never reaches the store.
        if (!helperStarted || product == null) {
            delegate.onPurchaseError(buyError);
            return;
        }
        JSONObject receipt = AppStore.get(storeName).purchase(productId, payload);
        // A null receipt is taken as the user cancelling.
        if (receipt == null) {
            delegate.onPurchaseError(canceledError);
            return;
        }
        verify(productId, payload, product, receipt);
    }

    private void verify(final String productId, final String payload, JSONObject product, JSONObject receipt) {
        final JSONObject data = JsonUtil.buildJSONObject(receipt.optString("signed_data"));
        UserInfo user = ContextUtils.getCurrentUser();
        ApiInfo info = new ApiInfo(storeName);
        info.apiUrl = paymentServerUrl;
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "appid", paymentAppId);
        // With no current user, the uid is sent empty.
        JsonUtil.put(params, "uid", user == null ? "" : user.getUid());
        JsonUtil.put(params, "product_id", productId);
        JsonUtil.put(params, "signed_data", receipt.optString("signed_data"));
        JsonUtil.put(params, "signature", receipt.optString("signature"));
        JsonUtil.put(params, "through_cargo", payload);
        JsonUtil.put(params, "appservid", requestServerId);
        // Micros to units: 4990000 gives "4.99". A missing price gives "0.0".
        JsonUtil.put(params, "amount", Double.toString(product.optLong("price_amount_micros") / 1000000.0d));
        JsonUtil.put(params, "currency_code", product.optString("price_currency_code"));
        info.params = params;
        verifyOrder(info, new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                JSONObject body = response.toJSONObject();
                KGLog.i(LOG_TAG, "[BaseStoreHelper.verify] ", body);
                // Any status but 1 is a rejected payment.
                if (JsonUtil.optInt(body, "status") != 1) {
                    delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                    return;
                }
                // A consumable is consumed only after the server accepts it, so a rejected or
                // failed verify leaves the purchase unconsumed with the store.
                if (productId.contains("subscription")) {
                    subsRenewing.put(productId, data.optBoolean("auto_renewing"));
                } else {
                    AppStore.get(storeName).consume(data.optString("purchase_token"));
                }
                // The payment is logged before the game hears of the success.
                ObterexSdk.logPayment(productId, data.optString("order_id"), payload, body.optJSONObject("data"));
                delegate.onPurchaseSuccess(productId, payload);
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(LOG_TAG, "[BaseStoreHelper.verify] " + response);
                delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
            }
        });
    }

    public boolean CanCheckSubsStatus() {
        return canCheckSubsStatus;
    }

    public boolean getSubsForProductId(String productId) {
        // This is false for an empty or unknown id, and for a subscription that isn't renewing.
        return !TextUtils.isEmpty(productId) && Boolean.TRUE.equals(subsRenewing.get(productId));
    }
}
