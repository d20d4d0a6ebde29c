package com.obterex.sdk.bi.events;

import org.json.JSONException;

/**
 * Event which called when the user completes on the payment flow.
 */

public class BiKpiPaymentEvent extends BiBaseEvent {

    /**
     * @param amount               The amount of the payment, with respect to the
     *                             currency parameter.
     *                             (Column Name: amount)
     * @param currency             The local currency of the transaction.
     *                             (Column Name: currency)
     * @param iapProductId         Product Id/ Stock Keeping Unit (SKU). This is
     *                             a unique identifier for the product sold within
     *                             the app.
     *                             (Column Name: iap_product_id)
     * @param iapProductName       The name of the product.
     *                             (Column Name: iap_product_name)
     * @param iapProductType       The type of the product. This may be 'Virtual
     *                             Item', 'Real World Good', or 'Other'. If the
     *                             product type is a 'Virtual Item', then the
     *                             parameter 'c_items_received' should be filled.
     *                             (Column Name: iap_product_type)
     * @param transactionId        Store-Generated receipt. This is the id which
     *                             is received as part of the response from the
     *                             'sales' block. This is required for server-side
     *                             validation of a transaction.
     *                             (Column Name: transaction_id)
     * @param paymentProcessor     The payment processor used for the purchase. In
     *                             iOS, the payment processor should always be set
     *                             to 'Apple'. In Android, the payment processor
     *                             should always be set to 'Google'.
     *                             (Column Name: payment_processor)
     * @param dCurrencyReceivedType The details about the premium currency
     *                             received as part of the payment. The format of
     *                             the collection is an array of JSONs, and each
     *                             JSON refers to a premium currency. Each JSON
     *                             has two fields – the premium currency name
     *                             (v_d_currency_type) and the amount received
     *                             (v_d_currency_received).
     *                             (Column Name: d_currency_received_type)
     * @param mCurrencyReceived    The premium currency received as part of the
     *                             payment.
     *                             (Column Name: m_currency_received)
     * @param cItemsReceived       The details of the in-game items received as
     *                             part of the in-app purchase. The format of the
     *                             collection is an array of JSONs, and each JSON
     *                             refers to a particular in-game item. The JSON
     *                             itself has two fields – the item category
     *                             (v_c_items_category), the item id
     *                             (v_c_items_item), and the quantity of the item
     *                             (v_c_items_quantity). If multiple quantities of
     *                             the same item are received, then one single
     *                             JSON object should be formed and the quantity
     *                             parameter should be set to the collective
     *                             quantity.
     *                             (Column Name: c_items_received)
     */
    @Deprecated
    public BiKpiPaymentEvent(String amount, String currency, String iapProductId, String iapProductName, String iapProductType, String transactionId, String paymentProcessor, String dCurrencyReceivedType, String mCurrencyReceived, String cItemsReceived) {
        // Uses the base event without a channel type; the three-argument base constructor is used
        // by the non-deprecated overload.
        super("payment", EventTag.Core);
        // Every value is stored as a string exactly as passed, including the two JSON collections,
        // so callers must serialize those arrays to text before calling.
        try {
            // A null argument goes straight to put, so whether the key is dropped or kept depends
            // on the JSON library, not on this class.
            this.properties.put("amount", amount);
            this.properties.put("currency", currency);
            this.properties.put("iap_product_id", iapProductId);
            this.properties.put("iap_product_name", iapProductName);
            this.properties.put("iap_product_type", iapProductType);
            this.properties.put("transaction_id", transactionId);
            this.properties.put("payment_processor", paymentProcessor);
            this.properties.put("d_currency_received_type", dCurrencyReceivedType);
            this.properties.put("m_currency_received", mCurrencyReceived);
            this.properties.put("c_items_received", cItemsReceived);
        } catch (JSONException exp) {
            // A failed put is only logged; the event is still built and may be sent missing the
            // failed column and every column after it.
            exp.printStackTrace();
        }
    }

    /**
     * @param amount               The amount of the payment, with respect to the
     *                             currency parameter.
     *                             (Column Name: amount)
     * @param currency             The local currency of the transaction.
     *                             (Column Name: currency)
     * @param iapProductId         Product Id/ Stock Keeping Unit (SKU). This is
     *                             a unique identifier for the product sold within
     *                             the app.
     *                             (Column Name: iap_product_id)
     * @param iapProductName       The name of the product.
     *                             (Column Name: iap_product_name)
     * @param iapProductType       The type of the product. This may be 'Virtual
     *                             Item', 'Real World Good', or 'Other'. If the
     *                             product type is a 'Virtual Item', then the
     *                             parameter 'c_items_received' should be filled.
     *                             (Column Name: iap_product_type)
     * @param transactionId        Store-Generated receipt. This is the id which
     *                             is received as part of the response from the
     *                             'sales' block. This is required for server-side
     *                             validation of a transaction.
     *                             (Column Name: transaction_id)
     * @param paymentProcessor     The payment processor used for the purchase. In
     *                             iOS, the payment processor should always be set
     *                             to 'Apple'. In Android, the payment processor
     *                             should always be set to 'Google'.
     *                             (Column Name: payment_processor)
     * @param dCurrencyReceivedType The details about the premium currency
     *                             received as part of the payment. The format of
     *                             the collection is an array of JSONs, and each
     *                             JSON refers to a premium currency. Each JSON
     *                             has two fields – the premium currency name
     *                             (v_d_currency_type) and the amount received
     *                             (v_d_currency_received).
     *                             (Column Name: d_currency_received_type)
     * @param mCurrencyReceived    The premium currency received as part of the
     *                             payment.
     *                             (Column Name: m_currency_received)
     * @param cItemsReceived       The details of the in-game items received as
     *                             part of the in-app purchase. The format of the
     *                             collection is an array of JSONs, and each JSON
     *                             refers to a particular in-game item. The JSON
     *                             itself has two fields – the item category
     *                             (v_c_items_category), the item id
     *                             (v_c_items_item), and the quantity of the item
     *                             (v_c_items_quantity). If multiple quantities of
     *                             the same item are received, then one single
     *                             JSON object should be formed and the quantity
     *                             parameter should be set to the collective
     *                             quantity.
     *                             (Column Name: c_items_received)
     * @param channelType          Google Play=Google Play
     *                             Apple App Store=App Store
     */
    public BiKpiPaymentEvent(String amount, String currency, String iapProductId, String iapProductName, String iapProductType, String transactionId, String paymentProcessor, String dCurrencyReceivedType, String mCurrencyReceived, String cItemsReceived, String channelType) {
        // Same column set as the deprecated constructor; only the channel type passed to the base
        // event differs, so keep the two key lists in step.
        super("payment", EventTag.Core, channelType);
        try {
            this.properties.put("amount", amount);
            this.properties.put("currency", currency);
            this.properties.put("iap_product_id", iapProductId);
            this.properties.put("iap_product_name", iapProductName);
            this.properties.put("iap_product_type", iapProductType);
            this.properties.put("transaction_id", transactionId);
            this.properties.put("payment_processor", paymentProcessor);
            this.properties.put("d_currency_received_type", dCurrencyReceivedType);
            this.properties.put("m_currency_received", mCurrencyReceived);
            this.properties.put("c_items_received", cItemsReceived);
        } catch (JSONException exp) {
            // As above, an exception leaves later properties unset while the event object remains
            // usable.
            exp.printStackTrace();
        }
    }

}
