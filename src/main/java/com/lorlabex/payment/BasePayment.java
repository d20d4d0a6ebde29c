package com.lorlabex.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Base for one payment channel. Instances are created by KGPayImpl and cached per pay type; init
 * is called once per matching payChannelInfo entry.
 */
public abstract class BasePayment {

    /**
     * 支付类型ID
     */
    private final String mPayType;

    /**
     * payType is only stored here; lookup uses the map key, not this value.
     */
    public BasePayment(String payType) {
        this.mPayType = payType;
    }

    /**
     * 初始化
     */
    protected void init(final Activity activity, JSONObject config) { }

    /**
     * 支付接口
     *
     * @param activity 当前页面
     * @param payInfo 支付信息
     * @param throughCargo 透传商品信息
     */
    public abstract void pay(Activity activity, String payInfo, String throughCargo);

    /**
     * 发送消息
     *
     * @param message 消息内容
     */
    public abstract void sendMessageToPayment(JSONObject message);

}
