package com.obterex.sdk.payment.fpcoiniap.callback;

import org.json.JSONObject;

/**
 * Results of the FpCoin helper: method is the name of the Unity message.
 */
public interface Callback {

    /**
     * method is one of the OnPayment… names; jsonObject holds that event's result.
     */
    void callback(String method, JSONObject jsonObject);
}
