// Stand-in for the Google Play Store's billing service on the device (part of the app-store
// stand-in): a BillingClient over AppStore.get("googleplayiap") that the real Play Billing library
// would reach on a phone. A test hands it to the Google helper in place of the library's client
// (under Robolectric the library finds no Play Store and answers BILLING_UNAVAILABLE). It sells the
// products of stubs/server/pay/stores.json, ids with "subscription" as subscriptions, and answers
// unpaid (USER_CANCELED) unless a test called pay(productId) first.
package appstore;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ExternalOfferAvailabilityListener;
import com.android.billingclient.api.ExternalOfferInformationDialogListener;
import com.android.billingclient.api.ExternalOfferReportingDetailsListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlayStore extends BillingClient {
    public final AppStore store = AppStore.get("googleplayiap");
    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private boolean connected;

    public PlayStore(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play store stand-in").build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // The listener runs before startConnection returns, while the library answers later on the
        // main thread.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<String> ids = new ArrayList<>();
        String type = ProductType.INAPP;
        for (Object item : params.zza()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) item;
            ids.add(product.zza());
            type = product.zzb();
        }
        List<ProductDetails> details = new ArrayList<>();
        try {
            Constructor<ProductDetails> parse = ProductDetails.class.getDeclaredConstructor(String.class);
            parse.setAccessible(true);
            JSONArray products = store.products(ids);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String id = product.getString("productId");
                if (type.equals(ProductType.SUBS) != id.contains("subscription")) {
                    continue;
                }
                JSONObject price = new JSONObject()
                        .put("priceAmountMicros", product.getLong("price_amount_micros"))
                        .put("priceCurrencyCode", product.getString("price_currency_code"))
                        .put("formattedPrice", product.getString("price"));
                JSONObject json = new JSONObject().put("productId", id).put("type", type)
                        .put("title", product.getString("title")).put("name", product.getString("title"))
                        .put("description", product.getString("description"));
                if (type.equals(ProductType.SUBS)) {
                    price.put("billingPeriod", "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0);
                    json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                            .put("basePlanId", "monthly").put("offerIdToken", id + ".monthly")
                            .put("offerTags", new JSONArray()).put("pricingPhases", new JSONArray().put(price))));
                } else {
                    json.put("oneTimePurchaseOfferDetails", price);
                }
                details.add(parse.newInstance(json.toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Ids the store lacks are dropped here, not listed as unfetched as Play Billing does.
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(details, Collections.emptyList()));
    }

    /** Answers through the PurchasesUpdatedListener: the purchase if paid, else USER_CANCELED. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.zzk().isEmpty() ? null : ((BillingFlowParams.ProductDetailsParams) params.zzk().get(0)).zza();
        JSONObject receipt = product == null ? null : store.purchase(product.getProductId(), params.zze());
        if (receipt == null) {
            // The answer comes before launchBillingFlow returns and without any purchase screen,
            // while on a device it follows the Play purchase screen.
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(receipt)));
        }
        return result(BillingResponseCode.OK);
    }

    /** The Play form of a receipt, signed by the store over that form. */
    private Purchase purchase(JSONObject receipt) {
        try {
            JSONObject data = new JSONObject(receipt.getString("signed_data"));
            String json = new JSONObject()
                    .put("orderId", data.getString("order_id"))
                    .put("packageName", packageName)
                    .put("productId", data.getString("product_id"))
                    .put("purchaseTime", data.getLong("purchase_time"))
                    .put("purchaseState", 0)
                    .put("purchaseToken", data.getString("purchase_token"))
                    .put("obfuscatedAccountId", data.optString("through_cargo"))
                    .put("autoRenewing", data.getBoolean("auto_renewing"))
                    .put("acknowledged", false).toString();
            return new Purchase(json, AppStore.sign(store.name, json));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        JSONArray owned = store.owned();
        for (int i = 0; i < owned.length(); i++) {
            Purchase purchase = purchase(owned.optJSONObject(i));
            if (params.zza().equals(ProductType.SUBS) == purchase.getProducts().get(0).contains("subscription")) {
                purchases.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Answers OK even for a token the store never issued, while Play reports an error.
        store.consume(params.getPurchaseToken());
        responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Nothing is recorded, so later queries still show acknowledged false, while Play keeps
        // the acknowledgement.
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        responseListener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
        return result(BillingResponseCode.OK);
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature, subscriptions included, is refused here, while Play answers OK for those
        // it supports.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener dialogListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener dialogListener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener detailsListener) {
        // These throw, while the library reports through the listener.
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener detailsListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener availabilityListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener availabilityListener) {
        throw new UnsupportedOperationException();
    }
}
