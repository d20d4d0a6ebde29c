/*
 * Wraps the Play Billing client for one-time and subscription products: it reads its configuration
 * once, queries product details, then buys, verifies with a payment server, and consumes or
 * acknowledges purchases. startHelper queries INAPP details, then SUBS details on a worker thread,
 * then checkSkuDetailsAndCallback marks the helper started, and buy requires that flag. Every
 * purchase goes through handlePurchase, then sendRequest2 for server verification, then
 * consumePurchase with a server-side consume fallback; purchases may come from the buy flow, an
 * owned-purchase query or an in-app message. All billing work passes through execute, which
 * connects first when no connection has succeeded yet. Each stage reports to PayEagle tracing, to
 * BiUtil events and to the Delegate.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.callback.RequestCallback;
import com.obterex.sdk.payment.data.ApiInfo;
import com.obterex.sdk.payment.eagle.PayEagle;
import com.obterex.sdk.payment.googleiab.utils.BiUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ObjectSerializer;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ListUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import dw.sdk.payment.google_iab.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ObterexGoogleiabHelper is the payment helper for Google Play in-app billing.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    /**
     * Tag shared by every log line from this helper, for both KGLog and android.util.Log.
     */
    public static final String LOG_TAG = "sdk-log-pay-gp";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed helper to
     * other threads.
     */
    private static volatile ObterexGoogleiabHelper INSTANCE;

    /**
     * Product details keyed by product ID. getProductsInfo creates the map fresh and both query
     * callbacks fill it. buy, handlePurchase, sendRequest2 and consumePurchase look products up
     * here, so a purchase whose product was not returned by a query is rejected.
     */
    private HashMap<String, ProductDetails> mSkuDetailMap;

    /**
     * Built once in the constructor with this helper as purchase listener; set to null by
     * onDestroy.
     */
    private BillingClient mBillingClient;

    /**
     * Receives every initialize and purchase result. It is called without a null check, so
     * setDelegate must run before startHelper or buy.
     */
    private Delegate delegate;

    /**
     * Sent as appid in the verification request and set as payAppId on the ApiInfo.
     */
    private String paymentAppId;

    /**
     * Verification endpoint. serverConsume also derives the consume URL from it by replacing its
     * path.
     */
    private String paymentServerUrl;

    /**
     * Configured product IDs from the products array; getProductsInfo splits them into
     * subscription and one-time lists, and checkSkuDetailsAndCallback compares them with what Play
     * returned.
     */
    private JSONArray productIds;

    /**
     * 请求Pay服务端时上报的server ID
     */
    private String requestServerId;

    /**
     * 产品信息查询成功后置为true, 之后才允许购买.
     */
    private boolean helperStarted;

    /**
     * Set true by the SUBS owned-purchase query callback whatever its result code, so after that
     * point at least one subscription query has completed.
     */
    private boolean canCheckSubsStatus;

    /**
     * Cached connection state read by execute. Only the startConnection result sets it, and
     * onDestroy clears it.
     */
    private boolean hasConnectSuccessfully = false;

    /**
     * Subscription purchases by product ID. handlePurchase writes one for every non-INAPP product
     * and getSubsForProductId reads them. The field is final so setInitialized can clear it in
     * place.
     */
    private final HashMap<String, Purchase> mSubPurchaseMap = new HashMap<>();

    // region constants

    private static final int STEP_INIT = 1;
    /**
     * The STEP values tag a RunData with the operation that needed a connection, so
     * handleConnectPlayFail knows which failure to report. STEP_INIT covers both product-detail
     * queries.
     */
    private static final int STEP_BUY = 2;
    private static final int STEP_CONSUME = 3;
    private static final int STEP_CHECK_OWNED = 4;

    /**
     * Verify codes are passed to BiUtil.verify. The payment and consume codes below reuse the same
     * negative values, so a code means something only together with the BiUtil method that
     * received it.
     */
    private static final int ERR_VERIFY_OK = 1;
    private static final int ERR_VERIFY_NOT_PURCHASED = -1;
    private static final int ERR_VERIFY_NOT_SKU = -2;
    private static final int ERR_VERIFY_NET = -3;
    private static final int ERR_VERIFY_DATA_PARSE_ERROR = -4;
    private static final int ERR_PAYMENT_DISCONN = -1;
    private static final int ERR_PAYMENT_NOT_START = -2;
    private static final int ERR_PAYMENT_NOT_SKU = -3;
    private static final int ERR_CONSUME_DISCONN = -1;

    /**
     * Key under which savePurchaseToSP and getCachePurchaseFromSP keep the serialized SubPurchase
     * list in local storage.
     */
    private static final String KEY_GOOGLE_SUBS_LIST = "google_purchase_subscription_list";

    /**
     * Result callbacks for the caller. checkSkuDetailsAndCallback posts initialize results to the
     * UI thread after the product queries. The connection-failure init error and all purchase
     * callbacks run on whatever thread reports them.
     */
    public interface Delegate {
        /**
         * Telling InitParam successful,
         *
         * @param products Google product's detailed info, json format. <br/>
         *                 <pre>
         * *   String productId
         * *   String title
         * *   String description
         * *   String price_currency_code
         * *   String price
         * *   long price_amount_micros
         *                 </pre>
         */
        void onInitializeSuccess(JSONArray products);

        /**
         * Failed to InitParam.
         */
        void onInitializeError(ObterexError obterexError);

        /**
         * Put game logic here.
         */
        void onPurchaseSuccess(String productId, String payload);

        /**
         * purchase failed
         */
        void onPurchaseError(ObterexError obterexError);
    }

    /**
     * Immutable context for one execute call: the step plus whatever IDs are known. It is used
     * only when the connection fails, to report the right BiUtil event. Callers put the payload
     * into orderId, not a store order.
     */
    private static class RunData {
        final int step;
        final String productId;
        final String orderId;
        final String iapOrderId;

        /**
         * Used for STEP_INIT and STEP_CHECK_OWNED, where no single product is involved.
         */
        RunData(int step) {
            this.step = step;
            this.productId = null;
            this.orderId = null;
            this.iapOrderId = null;
        }

        RunData(int step, String productId, String orderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = null;
        }

        /**
         * Used by consumePurchase, where the store order ID is already known and goes into
         * iapOrderId.
         */
        RunData(int step, String productId, String orderId, String iapOrderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = iapOrderId;
        }
    }
    // endregion

    // region singleton
    /** Use {@link #getInstance()} instead.*/
    private ObterexGoogleiabHelper() {
        Version.print();
        // The client is bound to whatever activity is current when getInstance first runs.
        // enableOneTimeProducts means one-time purchases can arrive as PENDING, which
        // handlePurchase reports as a purchase error instead of verifying.
        final Activity activity = ContextUtils.getCurrentActivity();
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        // Registering this helper as listener routes every purchase-flow result to
        // onPurchasesUpdated; auto reconnection lets the client restore its own service
        // connection.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
    }

    /**
     * Lazily creates the single helper; the second null check inside the lock stops two threads
     * that both saw null from each building a BillingClient.
     */
    public static ObterexGoogleiabHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ObterexGoogleiabHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ObterexGoogleiabHelper();
                }
            }
        }
        return INSTANCE;
    }
    // endregion

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // A second initialize is ignored, so a new config takes effect only after
        // setInitialized(false).
        if (isHelperInitialized()) {
            return;
        }

        // getString and getJSONArray throw when a key is missing. Because helperInitialized is set
        // last, a failed call leaves the helper uninitialized and it can be retried.
        paymentAppId = helperConfig.getString("payment_app_id");
        // A global V2 endpoint, when set, overrides payment_server_url, which is then not read at
        // all.
        if (ObterexSdk.paymentServerEndpointV2 != null) {
            paymentServerUrl = ObterexSdk.paymentServerEndpointV2;
        } else {
            paymentServerUrl = helperConfig.getString("payment_server_url");
        }
        productIds = helperConfig.getJSONArray("products");

        this.helperConfig = helperConfig;
        this.helperInitialized = true;

        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> ", helperConfig);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> paymentServerUrl: ", paymentServerUrl);
    }

    @Override
    public void setInitialized(boolean initialized) {
        try {
            // Resetting to false clears all config and query results, so startHelper must follow a
            // fresh initialize. The billing client and hasConnectSuccessfully are kept.
            super.setInitialized(initialized);

            if (!initialized) {
                helperStarted = false;
                canCheckSubsStatus = false;
                paymentAppId = null;
                paymentServerUrl = null;
                productIds = null;
                requestServerId = null;
                mSubPurchaseMap.clear();
                // mSkuDetailMap stays null until the first getProductsInfo.
                if (mSkuDetailMap != null) {
                    mSkuDetailMap.clear();
                }
            }

        } catch (Exception e) {
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.setInitialized error", e);
        }
    }

    /**
     * Provide callback.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Prepare for purchase. When this function is called, the callback
     * {@link ObterexGoogleiabHelper.Delegate#onInitializeSuccess(JSONArray)} will be triggered, if successful.
     */
    public void startHelper() {
        // Each start begins a new trace. getProductsInfo then runs the INAPP query, the SUBS query
        // and checkSkuDetailsAndCallback in that order.
        PayEagle.createTraceId(); // 每个start都开启一个新的pay eagle跟踪链路.

        getProductsInfo();
    }

    @Override
    public boolean canMakePurchases() {
        // Turns true only once at least one product detail has come back; it stays false if both
        // queries return nothing.
        return helperStarted;
    }

    /**
     * Function for making a purchase.
     *
     * @param productId       The product identification plan.
     * @param requestServerId The requestServerID
     * @param payload         payload
     */
    public void buy(String productId, String requestServerId, String payload) {
        KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.buy] pid:{0} sid:{1} payload: {2}", productId, requestServerId, payload);

        // Kept for later verification, where it is sent as appservid. It stays set for later
        // purchases and owned-purchase checks until changed or reset.
        this.requestServerId = requestServerId;

        buy(productId, payload);
    }

    /**
     * Buy prod.
     *
     * @param productId The product identification plan.
     * @param payload   The trade marker.
     */
    public void buy(String productId, String payload) {

        // A new trace for each purchase attempt; the early error paths below close it with payEnd.
        PayEagle.createTraceId();
        PayEagle.payStart(PayEagle.buildPayInfo("google", productId, payload, null, null));

        // Both early exits report GoogleIabFailedToBuy to the delegate synchronously, before any
        // billing call.
        if (!helperStarted) {
            int errCode = ERR_PAYMENT_NOT_START;
            ObterexError error = ObterexError.GoogleIabFailedToBuy;
            String errMsg = error.getErrorMsg() + " & not started";
            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, error.getIntValue(), errMsg);
            // The delegate hears only the generic GoogleIabFailedToBuy; the more specific reason
            // goes to PayEagle and BiUtil.
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, errCode, errMsg, productId, payload, 0, null, null);
            return;
        }

        // Only IDs returned by the product queries can be bought, so a configured ID unknown to
        // Play fails here.
        ProductDetails skuDetails = mSkuDetailMap.get(productId);
        if (skuDetails == null) {
            int errCode = ERR_PAYMENT_NOT_SKU;
            ObterexError error = ObterexError.GoogleIabFailedToBuy;
            String errMsg = error.getErrorMsg() + " & sku is null";
            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, error.getIntValue(), errMsg);
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, errCode, errMsg, productId, payload, 0, null, null);
            return;
        }

        // The launch runs once connected, and its outcome arrives later through
        // onPurchasesUpdated. A connection failure is sent only to BiUtil, with no delegate
        // callback.
        execute(new RunData(STEP_BUY, productId, payload), () -> launchBillingFlow(skuDetails, payload));
    }

    /**
     * Whether owned subscriptions have been queried.
     *
     * @return true once the subscription status can be checked.
     */
    public boolean CanCheckSubsStatus() {
        return canCheckSubsStatus;
    }

    /**
     * Get subscription status by product ID.
     */
    public boolean getSubsForProductId(String productId) {
        // Returns false until owned subscriptions have been handled. After that it gives
        // isAutoRenewing of the last purchase stored for the product.
        if (TextUtils.isEmpty(productId) || mSubPurchaseMap.isEmpty()) {
            return false;
        }
        Purchase subPurchase = mSubPurchaseMap.get(productId);
        if (subPurchase == null) {
            return false;
        }
        return subPurchase.isAutoRenewing();
    }

    /**
     * This function is the implementation of PurchasesUpdatedListener#onPurchasesUpdated(BillingResult,
     * List), used for handling the products a user has just purchased.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.onPurchasesUpdated] code:{0}, msg:{1}", responseCode, debugMessage);

            ObterexError error = null;
            // Only OK carries purchases. Every other code, and OK with a null list, becomes one
            // error reported without a product or payload, since neither is known here.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        error = ObterexError.GoogleIabFailedToBuy;
                    } else {
                        // Each purchase is handled on its own; handlePurchase sends PURCHASED
                        // one-time purchases on to server verification.
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    error = ObterexError.GoogleIabUserCanceled;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    error = ObterexError.GoogleIabItemUnavailable;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    error = ObterexError.GoogleIabAlreadyOwned;
                    break;
                default:
                    error = ObterexError.GoogleIabFailedToBuy;
            }
            if (error != null) {
                int errCode = error.getIntValue();
                // The message is the error text, the response code and the debug message joined by
                // " & ".
                String errMsg = error.getErrorMsg() + " & " + responseCode + " & " + debugMessage;
                PayEagle.purchase(PayEagle.buildPayInfo("google", null, null, null, null), false, errCode, errMsg);
                PayEagle.payEnd(PayEagle.buildPayInfo("google", null, null, null, null), false, errCode, errMsg);
                delegate.onPurchaseError(error);
                BiUtil.payment(false, errCode, errMsg, null, null, responseCode, debugMessage, null);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure here produces no delegate
            // callback.
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.onPurchasesUpdated exception", e);
        }
    }

    /**
     * Starts a connection. On OK it records success, shows pending transactional in-app messages
     * and runs onConnected. Any other setup result goes to handleConnectPlayFail with data.
     * onBillingServiceDisconnected only logs, leaving hasConnectSuccessfully unchanged.
     */
    private void connect(Runnable onConnected, final RunData data) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    hasConnectSuccessfully = true;

                    // 展示应用内消息
                    showInAppMessages(ContextUtils.getCurrentActivity());

                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    hasConnectSuccessfully = false;
                    handleConnectPlayFail(data);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(LOG_TAG, "ObterexGoogleiabHelper.onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Reports a failed connection according to the step that needed it. Only STEP_INIT notifies
     * the delegate; buy and consume failures go to BiUtil alone, and owned checks are only logged.
     */
    private void handleConnectPlayFail(RunData data) {
        if (data.step == STEP_INIT) {
            // Only the product queries use STEP_INIT, so this ends initialization with an error.
            PayEagle.init("google", null, false, ObterexError.InitGoogleIabFailed.getIntValue(), ObterexError.InitGoogleIabFailed.getErrorMsg() + " & Conn play failed");
            delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
            BiUtil.initProducts(false, null);
        } else if (data.step == STEP_BUY) {
            BiUtil.payment(false, ERR_PAYMENT_DISCONN, "disConn", data.productId, data.orderId, 0, null, data.iapOrderId);
        } else if (data.step == STEP_CONSUME) {
            BiUtil.consume(false, ERR_CONSUME_DISCONN, "disConn", data.productId, data.orderId, data.iapOrderId);
        } else if (data.step == STEP_CHECK_OWNED) {
            // ignore
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.handleConnectPlayFail: check owned failed");
        }
    }

    /**
     * Runs onConnected at once if any earlier connection succeeded. Otherwise it connects first,
     * and onConnected runs only if that setup returns OK.
     */
    private void execute(final RunData data, final Runnable onConnected) {
        if (hasConnectSuccessfully) {
            onConnected.run();
        } else {
            connect(onConnected, data);
        }
    }


    /**
     * Splits configured IDs by whether they contain "subscription": for example
     * ["coin_100","vip_subscription_month"] gives INAPP ["coin_100"] and SUBS
     * ["vip_subscription_month"]. It then queries INAPP details and chains the SUBS query after
     * them. The BI product list is the array text with the brackets stripped, so the quotes stay:
     * "coin_100","vip_subscription_month".
     */
    private void getProductsInfo() {
        BiUtil.productList((productIds == null ? "" : productIds.toString())
                .replace("[", "").replace("]", ""));
        List<String> subsSkus = new ArrayList<>();
        List<String> inAppSkus = new ArrayList<>();
        for (int i = 0; i < productIds.length(); i++) {
            String skuItem = productIds.optString(i);
            if (skuItem.contains("subscription")) {
                subsSkus.add(skuItem);
            } else {
                inAppSkus.add(skuItem);
            }
        }

        // Replaced before the queries, so details from an earlier start are dropped.
        mSkuDetailMap = new HashMap<>();
        // 查询IAP产品
        getSkuDetails(BillingClient.ProductType.INAPP, inAppSkus, () -> getSkuInfosOnThread(subsSkus));
    }

    /**
     * Queries SUBS details on a new thread and then finishes initialization through
     * checkSkuDetailsAndCallback.
     */
    private void getSkuInfosOnThread(List<String> subsProdIds) {
        ThreadUtil.start(() -> {
            getSkuDetails(BillingClient.ProductType.SUBS, subsProdIds, this::checkSkuDetailsAndCallback);
        });
    }

    /**
     * Get a list of SkuDetails based on the product ID
     *
     * @param productType  inapp/subs 用于区分订阅跟非订阅产品(Google Play Billing 订阅型产品（Subscription）)
     * @param productIds   product ids
     * @param finishRunner run after the request finishes.
     */
    private void getSkuDetails(@BillingClient.ProductType String productType, List<String> productIds,
                               FinishListener finishRunner) {
        // An empty ID list skips the query but still calls finishRunner. This lets the chain reach
        // checkSkuDetailsAndCallback when there are no one-time or no subscription products.
        if (productIds == null || productIds.isEmpty()) {
            finishRunner.onFinish();
            return;
        }
        // A connection failure here reports InitGoogleIabFailed through STEP_INIT, and the chain
        // stops without reaching finishRunner.
        execute(new RunData(STEP_INIT), () -> {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String id : productIds) {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(productType)
                        .build();
                productList.add(product);
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // Details are added to mSkuDetailMap only on OK. On failure the chain still continues
            // through finishRunner, and initialization then depends on what the other query found.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
                // The result list is read and logged before the response code is checked.
                List<ProductDetails> skuDetailsArrayList = productDetailsResult.getProductDetailsList();
                KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getSkuDetails] NewApi skuDetailList.size: ", skuDetailsArrayList.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    KGLog.v(LOG_TAG, "------------------------------------------------------");
                    for (ProductDetails skuDetails : skuDetailsArrayList) {
                        KGLog.v_F(LOG_TAG, "ObterexGoogleiabHelper::getSkuDetails > {1}", skuDetails);
                        mSkuDetailMap.put(skuDetails.getProductId(), skuDetails);
                    }
                    KGLog.v(LOG_TAG, "------------------------------------------------------");
                } else {
                    KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.getSkuDetails failed: " + billingResult.getDebugMessage());
                }
                finishRunner.onFinish();
            });
        });
    }

    /**
     * Re-reads owned INAPP and SUBS purchases and passes each one to handlePurchase, so unconsumed
     * one-time purchases and new subscription orders are verified again. Both queries are issued
     * back to back from a new thread, and their callbacks may arrive in either order.
     */
    private void checkOwnedPurchases() {
        execute(new RunData(STEP_CHECK_OWNED), () -> {
            ThreadUtil.start(() -> {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
                    // Failed or empty results are skipped without any report.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                        for (Purchase purchase : list) {
                            KGLog.d_F(LOG_TAG, "ObterexGoogleiabHelper::checkOwnedPurchases > {1}", purchase.getOriginalJson());
                            handlePurchase(purchase);
                        }
                    }
                });
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                        for (Purchase purchase : list) {
                            KGLog.d_F(LOG_TAG, "ObterexGoogleiabHelper::checkOwnedPurchases > {1}", purchase.getOriginalJson());
                            handlePurchase(purchase);
                        }
                    }
                    // Set after the loop, so subscriptions from this query are already in
                    // mSubPurchaseMap when the flag turns true.
                    canCheckSubsStatus = true;
                });
            });
        });
    }


    /**
     * Routes each product of a purchase by the type in its stored details. PURCHASED one-time
     * purchases go to verification, and other states are reported as failed buys. Subscriptions
     * are recorded in mSubPurchaseMap and verified only when the local list shows a new order. A
     * product without details ends the whole method, skipping the purchase's remaining products.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> productIds = purchase.getProducts();
        for (String productId : productIds) {
            ProductDetails skuDetails = mSkuDetailMap.get(productId);
            // skuDetail没查到, should never be null
            if (skuDetails == null) {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper::handlePurchase > sku details is null");
                return;
            }

            if (BillingClient.ProductType.INAPP.equals(skuDetails.getProductType())) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    sendRequest(purchase);
                } else {
                    ObterexError error = ObterexError.GoogleIabFailedToBuy;
                    String errMsg = error.getErrorMsg() + " & " + purchase.getPurchaseState();
                    String elProductId = skuDetails.getProductId();
                    String elCurrency = getPrice(skuDetails);
                    String elCurrencyCode = getPriceCurrencyCode(skuDetails);
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    String elProductOrder = (accountIdentifiers != null) ? accountIdentifiers.getObfuscatedAccountId() : "";
                    PayEagle.purchase(PayEagle.buildPayInfo("google", elProductId, elProductOrder, elCurrency, elCurrencyCode, purchase.getOrderId()), false, error.getIntValue(), errMsg);
                    PayEagle.payEnd(PayEagle.buildPayInfo("google", elProductId, elProductOrder, elCurrency, elCurrencyCode, purchase.getOrderId()), false, error.getIntValue(), errMsg);
                    delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
                    BiUtil.verify(false, ERR_VERIFY_NOT_PURCHASED, errMsg, productId, elProductOrder, purchase.getOrderId());
                }
            } else {
                // Stored before the local-list check, so getSubsForProductId also sees orders that
                // were already verified.
                mSubPurchaseMap.put(skuDetails.getProductId(), purchase);
                // isInPurchaseListSP also records this order, so the same order with the same
                // purchase time is skipped on the next check.
                if (!isInPurchaseListSP(purchase)) {
                    sendRequest(purchase);
                }
            }
        }
    }

    /**
     * Ends initialization. With no details at all it fails; otherwise it marks the helper started,
     * starts an owned-purchase check and posts the product list to the delegate on the UI thread.
     */
    private void checkSkuDetailsAndCallback() {
        if (mSkuDetailMap == null || mSkuDetailMap.isEmpty()) {
            PayEagle.init("google", null, false, ObterexError.InitGoogleIabFailed.getIntValue(), ObterexError.InitGoogleIabFailed.getErrorMsg());
            ThreadUtil.runOnUI(() -> delegate.onInitializeError(ObterexError.InitGoogleIabFailed));
            BiUtil.initProducts(false, null);
            return;
        }

        // Set before checkOwnedPurchases, so buys made after this point pass the started check in
        // buy.
        helperStarted = true;
        checkOwnedPurchases();


        // 初始化过程结束后，再调用回调方法
        Set<String> productIdSet = new HashSet<>();
        // productIdSet ends up holding configured IDs for which Play returned no details:
        // configured a, b and c with details for a and c leaves b. PayEagle gets these missing IDs
        // and BiUtil gets the found ones, each joined with commas in hash-set order.
        for (int i = 0; i < productIds.length(); i++) {
            productIdSet.add(productIds.optString(i, ""));
        }
        Set<String> elProductIdSet = new HashSet<>();
        Collection<ProductDetails> productDetailsValues = mSkuDetailMap.values();
        JSONArray productDetailsArray = new JSONArray();
        for (ProductDetails skuInfo : productDetailsValues) {
            productDetailsArray.put(toProductInfo(skuInfo));
            String productId = skuInfo.getProductId();
            productIdSet.remove(productId);
            elProductIdSet.add(productId);
        }
        PayEagle.init("google", TextUtils.join(",", productIdSet), true, 0, "ok");
        // Posted to the UI thread; owned purchases may already be processing on other threads by
        // then.
        ThreadUtil.runOnUI(() -> delegate.onInitializeSuccess(productDetailsArray));
        BiUtil.initProducts(true, TextUtils.join(",", elProductIdSet));
    }

    /**
     * Builds the JSON shape documented on onInitializeSuccess. A failed put is logged and the
     * partly filled object is still returned.
     */
    private JSONObject toProductInfo(ProductDetails skuDetails) {
        JSONObject productInfo = new JSONObject();
        try {
            productInfo.put("productId", skuDetails.getProductId());
            productInfo.put("title", skuDetails.getTitle());
            productInfo.put("description", skuDetails.getDescription());
            productInfo.put("price_currency_code", getPriceCurrencyCode(skuDetails));
            productInfo.put("price", getPrice(skuDetails));
            // For subscriptions, price values come from the first pricing phase of the first
            // offer, as picked by getSubInfo.
            productInfo.put("price_amount_micros", getPriceAmountMicros(skuDetails));
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.toProductInfo error", e);
        }

        return productInfo;
    }

    @Override
    public void onStart() {
        super.onStart();

        KGLog.i(LOG_TAG, "ObterexGoogleiabHelper.onStart");

        // Owned purchases are re-checked only after a successful start, so purchases completed
        // while the app was in the background get verified and consumed.
        if (mBillingClient != null && helperStarted && mSkuDetailMap != null) {
            checkOwnedPurchases();
        }
    }

    private void sendRequest(Purchase purchase) {
        sendRequest2(purchase);
    }

    /**
     * Verifies one purchase with the payment server. It builds the request from the purchase and
     * its stored details, decrypts the response, and then acknowledges a subscription or consumes
     * a one-time product. Only the first product ID of the purchase is used.
     */
    private void sendRequest2(Purchase purchase) {

        KGLog.i(LOG_TAG, "ObterexGoogleiabHelper::sendRequest2 > ", purchase.getOriginalJson());

        String productId = purchase.getProducts().get(0);
        ProductDetails skuDetails = mSkuDetailMap.get(productId);
        // Without details no price is known, so the purchase is not sent and the delegate gets
        // GoogleIabFailedToBuy.
        if (skuDetails == null) {
            ObterexError error = ObterexError.GoogleIabFailedToBuy;
            String errMsg = error.getErrorMsg() + " & skuDetails is null";
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            String payload = (accountIdentifiers != null) ? accountIdentifiers.getObfuscatedAccountId() : "";
            PayEagle.payEnd(
                    PayEagle.buildPayInfo("google",
                            productId,
                            payload,
                            null,
                            null,
                            purchase.getOrderId()),
                    false,
                    error.getIntValue(),
                    errMsg);
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.verify(false, ERR_VERIFY_NOT_SKU, errMsg, productId, payload, purchase.getOrderId());
            return;
        }

        final ApiInfo info = new ApiInfo("google");
        // The key and IV come from string resources and are used again in onResponse to decrypt
        // the reply.
        info.secretKey = findApiAesSecretKey();
        info.ivBytes = findApiAesIvBytes();
        String purchaseInfo = purchase.getSignature();
        String orderData = purchase.getOriginalJson();

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String payload = (accountIdentifiers != null) ? accountIdentifiers.getObfuscatedAccountId() : "";

        String currencyIso = getPriceCurrencyCode(skuDetails);
        // The price in micros becomes a decimal string: 990000 micros gives "0.99", and 4990000
        // gives "4.99".
        String revenue = Double.toString(getPriceAmountMicros(skuDetails) / 1000000.0d);
        String iapOrderInfo = purchase.getOrderId();

        // The store purchase itself has succeeded at this point, so BiUtil records a successful
        // payment before verification.
        BiUtil.payment(true, 0, "ok", productId, payload, 0, null, iapOrderInfo);
        JSONObject payInfo = PayEagle.buildPayInfo("google", productId, payload, revenue, currencyIso, iapOrderInfo);
        JsonUtil.put(payInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
        // The purchase stage of the trace closes as a success here; payEnd waits for verification
        // and consume.
        PayEagle.purchase(payInfo, true, 0, null);

        info.payAppId = paymentAppId;
        info.apiUrl = paymentServerUrl;

        info.productId = productId;
        info.payload = payload;
        info.amount = revenue;
        info.currency = currencyIso;
        info.iapOrderInfo = iapOrderInfo;

        JSONObject params = new JSONObject();
        JsonUtil.put(params, "appid", paymentAppId);
        // getCurrentUser must return a user at this point, since getUid is called on it directly.
        JsonUtil.put(params, "uid", ContextUtils.getCurrentUser().getUid());
        JsonUtil.put(params, "product_id", productId);
        JsonUtil.put(params, "signature", purchaseInfo); // purchase.getSignature(), base64
        JsonUtil.put(params, "signed_data", orderData); // purchase.getOriginalJson()
        JsonUtil.put(params, "through_cargo", payload); // custom data
        // Set by the three-argument buy; it stays null if only the two-argument buy has run since
        // the last reset.
        JsonUtil.put(params, "appservid", requestServerId); // 发起支付时由buy传入

        JsonUtil.put(params, "amount", revenue);
        JsonUtil.put(params, "currency_code", currencyIso);
        JSONObject extension = new JSONObject();
        JsonUtil.put(extension, "package_channel", ObterexSdk.getPackageChannel());
        // extension is sent as a JSON string, not as a nested object.
        JsonUtil.put(params, "extension", extension.toString());
        JsonUtil.put(params, "device_id", DeviceUtils.getDeviceUUID(KGTools.getActivity()));
        info.params = params;

        // backUpInfo is taken from info before the request is sent. consumePurchase hands it to
        // serverConsume, which rewrites its apiUrl and backupUrls.
        final ApiInfo backUpInfo = info.clone();
        verifyOrder(info, new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                String requestUrl = response.request().url();
                try {
                    // The body is Base64 text of AES-CBC ciphertext. It is decoded, then decrypted
                    // with the same key and IV, and a status of 1 means verified.
                    byte[] resultBytes = Base64.decode(response.toByteArray(), Base64.NO_WRAP);
                    String bodyJson = dec_AES_CBC(info.secretKey, info.ivBytes, resultBytes);
                    KGLog.i(LOG_TAG, "ObterexGoogleiabHelper|sendRequest|onResponse|bodyJson:", bodyJson);
                    JSONObject bodyObject = JsonUtil.buildJSONObject(bodyJson);
                    int status = bodyObject.getInt("status");
                    if (status == 1) {
                        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse] order verify success: ", status);

                        JSONObject purchaseData = bodyObject.getJSONObject("data");
                        // 订阅型消费，无需再调用consume，在此时即表示成功消费
                        if (BillingClient.ProductType.SUBS.equals(skuDetails.getProductType())) {
                            // The return value is ignored; the call makes sure this order is in
                            // the local subscription list.
                            isInPurchaseListSP(purchase);   // 记录到本地订阅列表
                            String pId = purchase.getProducts().get(0);
                            ObterexSdk.logPayment(pId, purchase.getOrderId(), payload, purchaseData);
                            JSONObject verifyInfo = PayEagle.buildPayInfo("google", pId, payload, revenue, currencyIso, iapOrderInfo);
                            JsonUtil.put(verifyInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
                            PayEagle.verify(verifyInfo, requestUrl, true, 200, status, "ok-subs");
                            JSONObject endInfo = PayEagle.buildPayInfo("google", pId, payload, revenue, currencyIso, iapOrderInfo);
                            JsonUtil.put(endInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
                            PayEagle.payEnd(endInfo, true, 0, "ok-subs");
                            // The delegate hears of subscription success before the acknowledge
                            // call, which is not awaited.
                            delegate.onPurchaseSuccess(pId, payload);
                            KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse]==> Subs Purchase consumed");
                            BiUtil.verify(true, 1, "ok-subs", pId, payload, purchase.getOrderId());

                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                            });
                        } else {
                            // A verified one-time product is traced and then consumed with
                            // purchaseData, which lets the consume callback report full success
                            // and log the payment.
                            String elMsg = "status: " + status;
                            JSONObject verifyInfo = PayEagle.buildPayInfo("google", productId, payload, revenue, currencyIso, iapOrderInfo);
                            JsonUtil.put(verifyInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
                            PayEagle.verify(verifyInfo, requestUrl, true, 200, status, elMsg);
                            BiUtil.verify(true, 1, elMsg, productId, payload, purchase.getOrderId());

                            // 尝试执行消耗型商品的消耗
                            consumePurchase(purchase, purchaseData, backUpInfo);
                        }
                    } else {
                        // A status other than 1 is traced, and the purchase is still consumed with
                        // null purchaseData. If that consume succeeds, the delegate gets
                        // UnsuccessfulPaymentResponsedata.
                        KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse] order verify failed: " + bodyJson);
                        JSONObject verifyInfo = PayEagle.buildPayInfo("google", productId, payload, revenue, currencyIso, iapOrderInfo);
                        JsonUtil.put(verifyInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
                        PayEagle.verify(verifyInfo, requestUrl, true, 200, status, bodyJson);
                        BiUtil.verify(true, status, "status error", productId, payload, purchase.getOrderId());

                        // 校验失败也尝试消耗
                        consumePurchase(purchase, null, backUpInfo);
                        String elMessage = "[ObterexGoogleIabHelper] payment sendRequest response error: " + response;
                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, elMessage);
                    }
                } catch (Exception e) {
                    // Any exception in decoding, decrypting or parsing ends here, including a
                    // missing status key, and the purchase is consumed with null purchaseData as
                    // well.
                    KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse|catch]==> Send request failed", e);
                    JSONObject verifyInfo = PayEagle.buildPayInfo("google", productId, payload, revenue, currencyIso, iapOrderInfo);
                    JsonUtil.put(verifyInfo, "iap_order_info", StrUtil.fixNull(iapOrderInfo, "null"));
                    PayEagle.verify(verifyInfo, requestUrl, false, 200, response.code(), "parse failed, try-catch | " + e + " | " + response);
                    BiUtil.verify(true, ERR_VERIFY_DATA_PARSE_ERROR, "parse failed, try-catch | " + e + " | " + response, productId, payload, purchase.getOrderId());

                    // 解析失败也尝试消耗
                    consumePurchase(purchase, null, backUpInfo);

                    String elMessage = "[ObterexGoogleIabHelper] payment sendRequest exception: " + e;
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, elMessage);
                }
            }

            @Override
            public void onError(KGResponse response) {
                // A network failure does not consume, so a one-time purchase stays owned and the
                // next owned-purchase check picks it up again.
                KGLog.e_F(LOG_TAG, "ObterexGoogleiabHelper::sendRequest2 > onError: {1}", response);
                delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
                String errMsg = response.toString();
                BiUtil.verify(false, ERR_VERIFY_NET, errMsg, productId, payload, purchase.getOrderId());

                JSONObject endInfo = PayEagle.buildPayInfo(info.payChannel, info.productId, info.payload, info.amount, info.currency, iapOrderInfo);
                JsonUtil.put(endInfo, "iap_order_info", StrUtil.fixNull(info.iapOrderInfo, "null"));
                PayEagle.payEnd(endInfo, false, response.code(), errMsg);

                String elMessage = "[ObterexGoogleIabHelper] payment sendRequest: " + errMsg;
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, elMessage);
            }
        });
    }

    /**
     * Looked up by resource name through UIUtil on the current activity.
     */
    private static String findApiAesSecretKey() {
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_secret_key");
    }

    private static byte[] findApiAesIvBytes() {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_iv").getBytes();
    }

    /**
     * Consumes a one-time purchase through Play. On success the outcome depends on purchaseData.
     * On failure a server-side consume is tried with backUpInfo, and its result goes to the same
     * onConsumed handler.
     */
    private void consumePurchase(Purchase purchase, JSONObject purchaseData, ApiInfo backUpInfo) {
        final String productId = purchase.getProducts().get(0);
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String payload = (accountIdentifiers != null) ? accountIdentifiers.getObfuscatedAccountId() : "";
        // The consume step carries the store order ID, so a connection failure can be reported
        // with it.
        final RunData data = new RunData(STEP_CONSUME, productId, payload, purchase.getOrderId());
        execute(data, () -> {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Shared by the Play consume and the server consume. true with purchaseData is a full
            // success, true without it reports a failed verification, and false reports
            // GoogleIabFailedToConsume.
            ICallback<Boolean> onConsumed = (consumeOk) -> {
                if (consumeOk) {
                    KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] success: productId: {0} payload: {1}", productId, payload);
                    ProductDetails skuInfo = mSkuDetailMap.get(productId);
                    String currency = null;
                    String revenue = null;
                    if (skuInfo != null) {
                        currency = getPriceCurrencyCode(skuInfo);
                        // Revenue and currency stay null when the product has no stored details.
                        revenue = Double.toString(getPriceAmountMicros(skuInfo) / 1000000.0d);
                    }
                    PayEagle.consume(PayEagle.buildPayInfo("google", productId, payload, revenue, currency, purchase.getOrderId()), true, 0, null);
                    if (purchaseData != null) {
                        ObterexSdk.logPayment(productId, purchase.getOrderId(), payload, purchaseData);
                        PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null, purchase.getOrderId()), true, 0, null);
                        delegate.onPurchaseSuccess(productId, payload);
                        BiUtil.consume(true, 0, "ok", productId, payload, purchase.getOrderId());
                    } else {
                        ObterexError error = ObterexError.UnsuccessfulPaymentResponsedata;
                        int errCode = error.getIntValue();
                        PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null, purchase.getOrderId()), false, errCode, "purchaseData is null");
                        delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                        BiUtil.consume(true, errCode, "purchaseData is null", productId, payload, purchase.getOrderId());
                    }
                } else {
                    delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
                }
            };

            // The consumeAsync result decides whether the server fallback runs.
            mBillingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConsumed.callback(true);
                } else {
                    KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] Failed to consume purchase: " + billingResult.getDebugMessage());
                    ObterexError error = ObterexError.GoogleIabFailedToConsume;
                    int errCode = error.getIntValue();
                    String errMsg = "consume response code not ok: " + billingResult.getResponseCode() + "&" + billingResult.getDebugMessage();

                    PayEagle.consume(PayEagle.buildPayInfo("google", productId, payload, null, null, purchase.getOrderId()), false, errCode, errMsg);
                    PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null, purchase.getOrderId()), false, errCode, errMsg);
                    BiUtil.consume(false, billingResult.getResponseCode(), errMsg, productId, payload, purchase.getOrderId());
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleIabHelper] consumePurchase onConsumeFinished failed");

                    // 消耗失败, 尝试服务端消耗
                    if (backUpInfo != null) {
                        // A throw while starting the server consume is traced to PayEagle only, so
                        // the delegate hears nothing for this purchase.
                        JSONObject elPayInfo = null;
                        try {
                            serverConsume(purchase, purchaseData, backUpInfo, onConsumed);
                        } catch (Throwable e) {
                            elPayInfo = PayEagle.buildPayInfo(backUpInfo.payChannel, backUpInfo.productId, backUpInfo.payload, backUpInfo.amount, backUpInfo.currency, purchase.getOrderId());
                            JsonUtil.put(elPayInfo, "iap_order_info", StrUtil.fixNull(backUpInfo.iapOrderInfo, "null"));
                            PayEagle.consumeByServer(elPayInfo, backUpInfo.apiUrl, "fail", -1, -1, "server consume exception: " + e.getMessage());
                        }
                    }
                }
            });
        });
    }

    /**
     * Asks the payment server to consume the purchase. It keeps the scheme and host of
     * paymentServerUrl, replaces its path with /consume/google/, adds the SDK backup endpoints,
     * and reports status 1 as true to finishListener. oneError only traces the failure to
     * PayEagle, while onError reports false.
     */
    protected void serverConsume(Purchase purchase, JSONObject purchaseData, ApiInfo backUpInfo, ICallback<Boolean> finishListener) {
        KGLog.d_F(LOG_TAG, "ObterexGoogleiabHelper::serverConsume > {1}", backUpInfo);
        backUpInfo.apiUrl = Uri.parse(paymentServerUrl).buildUpon().path("/consume/google/").build().toString();
        backUpInfo.backupUrls = ListUtil.copy(ObterexSdk.backupPayments);
        final JSONObject elPayInfo = PayEagle.buildPayInfo("google", backUpInfo.productId, backUpInfo.payload, null, null, purchase.getOrderId());
        JsonUtil.put(elPayInfo, "iap_order_info", StrUtil.fixNull(backUpInfo.iapOrderInfo, "null"));
        // A start event is traced before the request, followed by a success or fail event when the
        // server answers.
        PayEagle.consumeByServer(elPayInfo, backUpInfo.apiUrl, "start", 0, 0, "start server consume");
        requestV1Server(backUpInfo, new RequestCallback() {
            @Override
            public void oneError(KGResponse response) {
                String err = response.toString();
                PayEagle.consumeByServer(elPayInfo, response.request().url(), "fail", response.code(), response.code(), err);
            }

            @Override
            public void onResponse(KGResponse response) {
                String body = response.string();
                JSONObject bodyJson = JsonUtil.buildJSONObject(body);
                int status = JsonUtil.optInt(bodyJson, "status");
                // Only a status of exactly 1 counts as consumed; the raw body is traced either
                // way.
                if (status == 1) {
                    PayEagle.consumeByServer(elPayInfo, response.request().url(), "success", 200, response.code(), body);
                } else {
                    PayEagle.consumeByServer(elPayInfo, response.request().url(), "fail", 200, response.code(), body);
                }
                if (finishListener != null) {
                    finishListener.callback(status == 1);
                }
            }

            @Override
            public void onError(KGResponse response) {
                if (finishListener != null) {
                    finishListener.callback(false);
                }
            }
        });
    }

    /**
     * Reads the serialized subscription list. It returns null when nothing is stored or
     * deserialization throws IOException, and isInPurchaseListSP treats null like an empty list.
     */
    private ArrayList<SubPurchase> getCachePurchaseFromSP() {
        String subsJson = LocalStorageUtils.getSubscriptionLocalSave(KEY_GOOGLE_SUBS_LIST);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getCachePurchaseFromSP]==> subsJson: ", subsJson);
        if (subsJson != null) {
            try {
                // The result is placed in a new ArrayList so the caller can change it; the
                // unchecked cast relies on savePurchaseToSP having written the value.
                return new ArrayList<>((ArrayList<SubPurchase>) ObjectSerializer.deserialize(subsJson));
            } catch (IOException e) {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.getCachePurchaseFromSP error", e);
            }
        }
        return null;
    }

    /**
     * Overwrites the whole stored list. Failures are only logged, so a later check may treat an
     * order as new again.
     */
    private void savePurchaseToSP(ArrayList<SubPurchase> purchaseItemList) {
        try {
            LocalStorageUtils.saveSubscriptionToLocal(KEY_GOOGLE_SUBS_LIST, ObjectSerializer.serialize(purchaseItemList));
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.savePurchaseToSP error", e);
        }
    }

    /**
     * Reports whether this subscription order was already seen, and records it if not. An entry
     * matches when the product ID is equal and the order ID plus purchase time form the same
     * string. A cached order A1 at time 1000 gives "A11000", so the same order returns true. A
     * renewal with another order ID or time replaces the entry and returns false. At most one
     * entry per product is kept.
     */
    private boolean isInPurchaseListSP(Purchase purchase) {
        ArrayList<SubPurchase> purchaseItemArrayList = getCachePurchaseFromSP();
        String productId = purchase.getProducts().get(0);
        // First subscription ever recorded: the list starts with this order, and false is returned
        // so the order gets verified.
        if (purchaseItemArrayList == null || purchaseItemArrayList.isEmpty()) {
            ArrayList<SubPurchase> list = new ArrayList<>();
            SubPurchase purchaseItem = new SubPurchase();
            purchaseItem.setOrderId(purchase.getOrderId());
            purchaseItem.setProductId(productId);
            purchaseItem.setPurchaseDate(purchase.getPurchaseTime());
            list.add(purchaseItem);
            savePurchaseToSP(list);
            return false;
        } else {
            for (SubPurchase purchaseItem : purchaseItemArrayList) {
                String orderInfo = purchaseItem.getOrderId() + purchaseItem.getPurchaseDate();
                String newOrderInfo = purchase.getOrderId() + purchase.getPurchaseTime();
                if (purchaseItem.getProductId().equals(productId)) {
                    if (orderInfo.equals(newOrderInfo)) {
                        return true;
                    } else {
                        // The method returns right after removing the entry, so the for-each loop
                        // never continues over the changed list.
                        purchaseItemArrayList.remove(purchaseItem);
                        SubPurchase newItem = new SubPurchase();
                        newItem.setOrderId(purchase.getOrderId());
                        newItem.setProductId(productId);
                        newItem.setPurchaseDate(purchase.getPurchaseTime());
                        purchaseItemArrayList.add(newItem);
                        savePurchaseToSP(purchaseItemArrayList);
                        return false;
                    }
                }
            }
            // No entry exists for this product yet, so the order is appended.
            SubPurchase newItem = new SubPurchase();
            newItem.setOrderId(purchase.getOrderId());
            newItem.setProductId(productId);
            newItem.setPurchaseDate(purchase.getPurchaseTime());
            purchaseItemArrayList.add(newItem);
            savePurchaseToSP(purchaseItemArrayList);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // After this the client is null; showInAppMessages and launchBillingFlow check for that
        // and return.
        if (mBillingClient != null) {
            // 断开链接
            mBillingClient.endConnection();
            helperStarted = false;
            hasConnectSuccessfully = false;
            mBillingClient = null;
        }
    }

    /**
     * Step callback for getSkuDetails. It runs after each query whether or not the query
     * succeeded, but not when the connection fails.
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * Shows transactional in-app messages from Play on the UI thread after each successful
     * connection. It checks the activity and client again inside the post, since either may change
     * before it runs. A SUBSCRIPTION_STATUS_UPDATED result re-reads owned purchases.
     */
    private void showInAppMessages(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }

            BillingClient billingClient = mBillingClient;
            if (billingClient == null || !billingClient.isReady()) {
                return;
            }

            InAppMessageParams inAppMessageParams = InAppMessageParams
                    .newBuilder()
                    .addInAppMessageCategoryToShow(
                            InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                    .build();

            mBillingClient.showInAppMessages(
                    activity,
                    inAppMessageParams,
                    inAppMessageResult -> {
                        // NO_ACTION_NEEDED only logs; other codes are ignored.
                        if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                            Log.d(LOG_TAG, "ObterexGoogleiabHelper.showInAppMessages: NO_ACTION_NEEDED");
                        } else if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                            checkOwnedPurchases();
                        }
                    });
        });
    }

    /**
     * The price helpers share one rule: one-time offer details first, else the first pricing phase
     * of the first subscription offer through getSubInfo, else null.
     */
    private static String getPriceCurrencyCode(ProductDetails skuInfo) {
        if (skuInfo == null) {
            return null;
        }

        // Subscription products have no one-time offer details, so they fall through to
        // getSubInfo.
        if (skuInfo.getOneTimePurchaseOfferDetails() != null) {
            return skuInfo.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }

        ProductDetails.PricingPhase subInfo = getSubInfo(skuInfo);
        if (subInfo != null) {
            return subInfo.getPriceCurrencyCode();
        }

        return null;
    }

    /**
     * Returns the formatted price text used by toProductInfo and by handlePurchase's failure
     * trace.
     */
    private static String getPrice(ProductDetails skuInfo) {
        if (skuInfo == null) {
            return null;
        }
        if (skuInfo.getOneTimePurchaseOfferDetails() != null) {
            return skuInfo.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        ProductDetails.PricingPhase subInfo = getSubInfo(skuInfo);
        if (subInfo != null) {
            return subInfo.getFormattedPrice();
        }
        return null;
    }

    /**
     * Returns micros, for example 990000 for a price of 0.99. It returns 0 when no price is found,
     * which sendRequest2 turns into revenue "0.0".
     */
    private static long getPriceAmountMicros(ProductDetails skuInfo) {
        if (skuInfo == null) {
            return 0l;
        }

        if (skuInfo.getOneTimePurchaseOfferDetails() != null) {
            return skuInfo.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }

        ProductDetails.PricingPhase subInfo = getSubInfo(skuInfo);
        if (subInfo != null) {
            return subInfo.getPriceAmountMicros();
        }

        return 0l;
    }

    private void launchBillingFlow(
            final ProductDetails productDetails,
            String payload) {
        if (mBillingClient == null || productDetails == null) {
            return;
        }

        // Uses the activity from KGTools, which need not be the one the client was built with.
        final Activity activity = KGTools.getActivity();
        final BillingFlowParams.Builder builder = BillingFlowParams
                .newBuilder()
                .setObfuscatedAccountId(payload);

        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails);

        // Subscriptions need an offer token. The first offer is used, and with no offers the
        // launch goes ahead without a token.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offerList = productDetails.getSubscriptionOfferDetails();
            if (!isEmptyList(offerList)) {
                productParamsBuilder.setOfferToken(offerList.get(0).getOfferToken());
            } else {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.launchBillingFlow subscription offer details is empty: " + productDetails.getProductId());
            }
        }
        productList.add(productParamsBuilder.build());
        builder.setProductDetailsParamsList(productList);

        final BillingResult billingResult = mBillingClient.launchBillingFlow(activity, builder.build());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            final String elMessage = "LAUNCH_BILLING_FLOW, "
                    + billingResult.getDebugMessage()
                    + ", subCode:" + billingResult.getOnPurchasesUpdatedSubResponseCode();
            PayEagle.purchase(PayEagle.buildPayInfo("google", null, null, null, null), false, billingResult.getResponseCode(), elMessage);
        }
    }

    /**
     * Picks the first pricing phase of the first subscription offer, whatever kind of phase that
     * is; it returns null when either list is empty.
     */
    private static ProductDetails.PricingPhase getSubInfo(ProductDetails skuDetails) {
        if (skuDetails == null) {
            return null;
        }
        if (isEmptyList(skuDetails.getSubscriptionOfferDetails())) {
            return null;
        }
        ProductDetails.PricingPhases pricingPhases = skuDetails.getSubscriptionOfferDetails().get(0).getPricingPhases();
        if (isEmptyList(pricingPhases.getPricingPhaseList())) {
            return null;
        }
        return pricingPhases.getPricingPhaseList().get(0);
    }

    /**
     * Null-tolerant emptiness check used for offer and pricing-phase lists.
     */
    public static <T> boolean isEmptyList(List<T> list) {
        return list == null || list.isEmpty();
    }

}
