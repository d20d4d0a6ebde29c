/*
 * Shared constants; ID__VIEW_GROUP groups FunPay's web views so closeWindow can close them
 * together.
 */
package com.lorlabex.sdk.payment.funpay;

public final class Const {

    public static final String K_UNITY_GO_NAME = "unity_go_name";

    public static final String K_UNITY_FUNC_NAME = "unity_func_name";

    public static final String ID__VIEW_GROUP = Const.class.getName();

}
