package com.lorlabex.sdk.payment.funpay;

/**
 * Results arrive as JSON strings.
 */
public interface IapCallback {

    /**
     * errorCode: 结果码
     * errorMessage: 提示信息
     * products: 应用内商品数组
     * {
     *     price_currency_code: TWD
     *     productId: g6_100
     *     price: NT$6.0
     * }
     */
    void localizedProducts(String json);

    /**
     * 返回值: 充值结果
     * {
     *     errorCode: 59008,
     *     errorMessage: ""
     * }
     */
    void payResult(String json);

}
