package com.obterex.sdk.bi.events;

import org.json.JSONException;

/**
 * The payment event, named "payment" and tagged Finance. All values are stored as strings exactly
 * as given. A null argument removes that key, because JSONObject.put with null removes the key.
 */
public class BiFinancePaymentEvent extends BiBaseEvent {

    @Deprecated
    public BiFinancePaymentEvent(String amount,
                                 String currency,
                                 String iapProductId,
                                 String iapProductName,
                                 String iapProductType,
                                 String transactionId,
                                 String paymentProcessor,
                                 String dCurrencyReceivedType,
                                 String mCurrencyReceived,
                                 String cItemsReceived) {
        // Uses the global session id. Prefer the overload that takes sessionId.
        super("payment", EventTag.Finance);
        try {
            properties.put("amount", amount); // REAL $ currency
            properties.put("currency", currency); // REAL $ currency (USD, etc)
            properties.put("iap_product_id", iapProductId); // Real money product id
            properties.put("iap_product_name", iapProductName); // Real money product name
            properties.put("iap_product_type", iapProductType); // Real money product type
            properties.put("transaction_id", transactionId); // Transaction id
            properties.put("payment_processor", paymentProcessor); // Payment processor
            properties.put("d_currency_received_type", dCurrencyReceivedType); // Currency type when receiving payment
            properties.put("m_currency_received", mCurrencyReceived); // Currency amount when receiving payment
            properties.put("c_items_received", cItemsReceived); // e.g. energy +5
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BiFinancePaymentEvent(String amount,
                                 String currency,
                                 String iapProductId,
                                 String iapProductName,
                                 String iapProductType,
                                 String transactionId,
                                 String paymentProcessor,
                                 String dCurrencyReceivedType,
                                 String mCurrencyReceived,
                                 String cItemsReceived,
                                 String sessionId) {
        super("payment", EventTag.Finance, sessionId);
        try {
            properties.put("amount", amount); // REAL $ currency
            properties.put("currency", currency); // REAL $ currency (USD, etc)
            properties.put("iap_product_id", iapProductId); // Real money product id
            properties.put("iap_product_name", iapProductName); // Real money product name
            properties.put("iap_product_type", iapProductType); // Real money product type
            properties.put("transaction_id", transactionId); // Transaction id
            properties.put("payment_processor", paymentProcessor); // Payment processor
            properties.put("d_currency_received_type", dCurrencyReceivedType); // Currency type when receiving payment
            properties.put("m_currency_received", mCurrencyReceived); // Currency amount when receiving payment
            properties.put("c_items_received", cItemsReceived); // e.g. energy +5
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
