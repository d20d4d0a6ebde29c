/*
 * Receives JSON results from the payment layer, e.g. error codes.
 */
package com.lorlabex.payment;

import org.json.JSONObject;

/**
 * 支付回调
 */
public interface OnPayCallback {

    void onPayCallback(JSONObject data);

}
