/*
 * Holds one payment channel's API settings together with a single purchase's product, amount,
 * currency, payload and receipt, all as public mutable fields. Only payChannel is fixed, set by
 * the constructor. clone gives a field-by-field copy, and toString prints the fields for logging.
 */
package com.obterex.sdk.payment.data;

import java.util.List;

import org.json.JSONObject;

/**
 * API信息
 */
public class ApiInfo implements Cloneable {

    public final String payChannel;//渠道：Google、Amazon...
    public List<String> backupUrls;//API服务提供的备用地址
    public String secretKey;//解密的key
    public byte[] ivBytes;//向量的byte数组
    public JSONObject params;//API服务需要的参数
    public String payAppId;
    public String apiUrl;//API服务地址
    public String productId;//商品标识
    public String payload;//透传参数
    public String amount;//商品的金额
    public String currency;//内购币种

    public String iapOrderInfo;//订单回执

    /**
     * Every field except payChannel starts as null and is filled in afterwards.
     */
    public ApiInfo(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * The copy is shallow: backupUrls, ivBytes and params still point to the same list, array and
     * JSONObject, so changing one of them inside the copy changes the original too.
     */
    @Override
    public ApiInfo clone() {
        ApiInfo ai = new ApiInfo(payChannel);
        ai.backupUrls = backupUrls;
        ai.secretKey = secretKey;
        ai.ivBytes = ivBytes;
        ai.params = params;
        ai.payAppId = payAppId;
        ai.apiUrl = apiUrl;
        ai.productId = productId;
        ai.payload = payload;
        ai.amount = amount;
        ai.currency = currency;
        ai.iapOrderInfo = iapOrderInfo;
        return ai;
    }

    @Override
    public String toString() {
        // ivBytes is the only field left out of the string.
        return "ApiInfo{" +
                "payChannel='" + payChannel + '\'' +
                ", backupUrls=" + backupUrls +
                ", secretKey='" + secretKey + '\'' +
                ", params=" + params +
                ", payAppId='" + payAppId + '\'' +
                ", apiUrl='" + apiUrl + '\'' +
                ", productId='" + productId + '\'' +
                ", payload='" + payload + '\'' +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", iapOrderInfo='" + iapOrderInfo + '\'' +
                '}';
    }
}
