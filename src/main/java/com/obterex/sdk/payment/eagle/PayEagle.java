package com.obterex.sdk.payment.eagle;

import android.text.TextUtils;

import com.obterex.sdk.bi.eagle.BiEagle;
import com.obterex.sdk.payment.utils.SdkTool;
import com.lorlabex.tools.JsonUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * <pre>
 * 上报SDK内购流程上下文
 * 上报功能实现：{@link BiEagle}
 *
 * 内购流程中：pay_init -> pay_start -> pay_purchase -> pay_verify -> pay_consume -> pay_end
 * 一次内购流程中trace_id是同一个；service是固定值payment；
 * </pre>
 */
public final class PayEagle {

    //一次内购流程中生成的trace_id是一样的
    private static String traceId = null;

    /**
     * Replaces the id shared by every later pay_* event; calling it mid-flow splits one purchase
     * across two trace ids.
     */
    public static void createTraceId() {
        traceId = UUID.randomUUID().toString();
    }

    /**
     * Returns an empty string until createTraceId has run, so events are still reported without a
     * null trace_id.
     */
    public static String traceID() {
        return SdkTool.fixNull(traceId);
    }

    /**
     * pay_init后台统计 - SDK初始化 （不带trace_id）
     *
     * @param platform 渠道：Google、Amazon
     * @param prdInfo  商品info
     * @param success  是否成功
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public static void init(String platform, String prdInfo, boolean success, int errCode, String errMsg) {
        // pay_init carries no trace_id; it is reported outside any single purchase flow.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        if (!success) {
            JsonUtil.put(jo, "error_code", errCode);
            JsonUtil.put(jo, "error_message", errMsg);
        }
        JsonUtil.put(jo, "channel", platform);
        JsonUtil.put(jo, "product_id", SdkTool.fixNull(prdInfo));
        JsonUtil.put(jo, "service", "payment");
        BiEagle.report("pay_init", jo);
    }

    /**
     * pay_start后台统计 - 开始购买流程
     *
     * @param params 除了包含 pay_start后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     */
    public static void payStart(JSONObject params) {
        // The caller's object is mutated in place, so trace_id and service written here stay in it
        // after the call.
        if (params == null) {
            params = new JSONObject();
        }
        // trace_id and service are put after the caller's data, so they overwrite any same-named
        // keys the caller supplied.
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_start", params);
    }

    /**
     * pay_purchase后台统计 - 请求用户购买
     *
     * @param params  除了包含 pay_purchase后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     * @param success 是否成功拉起购买
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public static void purchase(JSONObject params, boolean success, int errCode, String errMsg) {
        if (params == null) {
            params = new JSONObject();
        }
        // Error fields are added only on failure; a success event has no error_code or
        // error_message keys.
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", success ? "success" : "fail");
        if (!success) {
            JsonUtil.put(params, "error_code", errCode);
            JsonUtil.put(params, "error_message", errMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_purchase", params);
    }

    /**
     * pay_verify后台统计 - 验证购买收据
     *
     * @param params  除了包含 pay_verify后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     * @param success 是否成功验证
     * @param errCode 错误码
     * @param errMsg  错误信息
     * @param httpCode http状态码
     * @param url 请求地址
     */
    public static void verify(JSONObject params, String url, boolean success, int httpCode, int errCode, String errMsg) {
        if (params == null) {
            params = new JSONObject();
        }
        // Unlike purchase, error_code, error_message, http_code and url are written on success
        // too, so dashboards see them on every verify event.
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", success ? "success" : "fail");
        JsonUtil.put(params, "error_code", errCode);
        JsonUtil.put(params, "error_message", errMsg);
        JsonUtil.put(params, "http_code", httpCode);
        JsonUtil.put(params, "url", url);
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_verify", params);
    }

    /**
     * pay_consume后台统计 - 消耗商品
     *
     * @param params  除了包含 pay_consume后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     * @param success 是否成功,
     * @param errCode 错误码,
     * @param errMsg  错误信息
     */
    public static void consume(JSONObject params, boolean success, int errCode, String errMsg) {
        if (params == null) {
            params = new JSONObject();
        }
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", success ? "success" : "fail");
        if (!success) {
            JsonUtil.put(params, "error_code", errCode);
            JsonUtil.put(params, "error_message", errMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_consume", params);
    }

    /**
     * pay_end后台统计 - 流程结束
     *
     * @param params  除了包含 pay_end后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     * @param success 是否成功
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    public static void payEnd(JSONObject params, boolean success, int errCode, String errMsg) {
        if (params == null) {
            params = new JSONObject();
        }
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", success ? "success" : "fail");
        if (!success) {
            JsonUtil.put(params, "error_code", errCode);
            JsonUtil.put(params, "error_message", errMsg);
        }
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_end", params);
    }

    /**
     * pay_consume_server后台统计 - 发起请求给游戏方消耗商品
     *
     * @param params  除了包含 pay_consume后台统计 定义的标准属性值，还可以包含额外的自定义属性值{@link BiEagle}
     * @param status   状态
     * @param httpCode  http状态码
     * @param errCode 错误码,
     * @param errMsg  错误信息
     * @param url 请求地址
     */
    public static void consumeByServer(JSONObject params, String url, String status, int httpCode, int errCode, String errMsg) {
        // status is passed through as given rather than derived from a boolean, so any string the
        // caller chooses is reported.
        if (params == null) {
            params = new JSONObject();
        }
        JsonUtil.put(params, "trace_id", traceID());
        JsonUtil.put(params, "status", status);
        JsonUtil.put(params, "error_code", errCode);
        JsonUtil.put(params, "error_message", errMsg);
        JsonUtil.put(params, "http_code", httpCode);
        JsonUtil.put(params, "url", url);
        JsonUtil.put(params, "service", "payment");
        BiEagle.report("pay_consume_server", params);
    }

    /**
     * 按照约定构造 pay_start 等参数
     *
     * @param channel 渠道：Google、Amazon
     * @param productId  商品标识
     * @param orderId  订单id
     * @param amount  订单金额
     * @param currencyCode   货币code
     */
    public static JSONObject buildPayInfo(String channel, String productId, String orderId, String amount, String currencyCode) {
        // Delegates with a null receipt, which the overload below omits from the result.
        return buildPayInfo(channel, productId, orderId, amount, currencyCode, null);
    }

    /**
     * 按照约定构造 pay_start 等参数
     *
     * @param channel 渠道：Google、Amazon
     * @param productId  商品标识
     * @param orderId  订单id
     * @param amount  订单金额
     * @param currencyCode   货币code
     * @param iapOrderInfo  iap订单回执
     */
    public static JSONObject buildPayInfo(String channel, String productId, String orderId, String amount, String currencyCode, String iapOrderInfo) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "channel", channel);
        JsonUtil.put(jo, "product_id", productId);
        JsonUtil.put(jo, "order_id", orderId);

        JsonUtil.put(jo, "product_amount", amount);
        JsonUtil.put(jo, "product_currency", currencyCode);

        // iap_order_info is left out entirely when null or empty, rather than written as an empty
        // value.
        if (!TextUtils.isEmpty(iapOrderInfo)) {
            JsonUtil.put(jo, "iap_order_info", iapOrderInfo);
        }
        return jo;
    }

}
