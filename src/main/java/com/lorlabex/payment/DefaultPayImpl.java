/*
 * Fallback payment channel registered under the test type: paying only logs the arguments and
 * shows a toast, and messages are only logged.
 */
package com.lorlabex.payment;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.widget.IToast;

import org.json.JSONObject;

/**
 * 接口实现：支付测试
 * type => "test_pay"
 */
final class DefaultPayImpl extends BasePayment {

    DefaultPayImpl() {
        // Registers under the default type that KGPay.pay falls back to when no type is given.
        super(KGPay.TYPE_DEFAULT);
    }

    @Override
    public void pay(Activity activity, String payInfo, String otherPayInfo) {
        KGLog.w(KGPay._TAG, "[DefaultPayImpl | pay] ==> 调用[支付接口]成功 & payInfo: " + payInfo + " & throughCargo: " + otherPayInfo);
        IToast.show(activity, "[DefaultPayImpl | pay]");
    }

    @Override
    public void sendMessageToPayment(JSONObject msg) {
        KGLog.d(KGPay._TAG, "[DefaultPayImpl|sendMessageToPayment]");
    }

}
