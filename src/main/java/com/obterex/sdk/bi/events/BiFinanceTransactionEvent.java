package com.obterex.sdk.bi.events;

import org.json.JSONException;

/**
 * The transaction event, named "transaction" and tagged Finance. It records currency and item
 * movement for a single in-game action. Null arguments remove their keys.
 */
public class BiFinanceTransactionEvent extends BiBaseEvent {

    @Deprecated
    public BiFinanceTransactionEvent(String dCurrencyReceivedType,
                                     String mCurrencyReceived,
                                     String dCurrencySpentType,
                                     String mCurrencySpent,
                                     String dTransactionType,
                                     String dAction,
                                     String cItemsReceived,
                                     String cItemsUsed) {
        // Uses the global session id. Prefer the overload that takes sessionId.
        super("transaction", EventTag.Finance);

        try {
            properties.put("d_currency_received_type", dCurrencyReceivedType); // Currency type when receiving
            properties.put("m_currency_received", mCurrencyReceived); // Currency amount when receiving
            properties.put("d_currency_spent_type", dCurrencySpentType); // Currency type when spending
            properties.put("m_currency_spent", mCurrencySpent); // Currency amount when spending
            properties.put("d_transaction_type", dTransactionType); // Transaction type
            properties.put("d_action", dAction); // (e.g. start game)
            properties.put("c_items_received", cItemsReceived); // Item received (e.g. energy +5)
            properties.put("c_items_used", cItemsUsed); //Item used (e.g. energy -5)
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BiFinanceTransactionEvent(String dCurrencyReceivedType,
                                     String mCurrencyReceived,
                                     String dCurrencySpentType,
                                     String mCurrencySpent,
                                     String dTransactionType,
                                     String dAction,
                                     String cItemsReceived,
                                     String cItemsUsed,
                                     String sessionId) {
        super("transaction", EventTag.Finance, sessionId);

        try {
            properties.put("d_currency_received_type", dCurrencyReceivedType); // Currency type when receiving
            properties.put("m_currency_received", mCurrencyReceived); // Currency amount when receiving
            properties.put("d_currency_spent_type", dCurrencySpentType); // Currency type when spending
            properties.put("m_currency_spent", mCurrencySpent); // Currency amount when spending
            properties.put("d_transaction_type", dTransactionType); // Transaction type
            properties.put("d_action", dAction); // (e.g. start game)
            properties.put("c_items_received", cItemsReceived); // Item received (e.g. energy +5)
            properties.put("c_items_used", cItemsUsed); //Item used (e.g. energy -5)
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
