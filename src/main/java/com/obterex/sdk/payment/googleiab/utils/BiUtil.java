/*
 * Reports in-app purchase steps as BI custom events: product queries, product results, purchase
 * results, order verification and consumption. Each method puts its arguments into a new
 * JSONObject, passing the string ones through BiTool.fixNull. It tags the event with
 * ContextUtils.getSessionId() as its flow id and hands it to ObterexBi.getInstance().traceEvent.
 * The methods keep no state, so they can be called in any order.
 */
package com.obterex.sdk.payment.googleiab.utils;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * 内购相关的BI事件统计
 */
public class BiUtil {

    //product询单
    public static void productList(String products){
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "products", BiTool.fixNull(products));
        // The flow id is read at the moment of each call, not cached, so each event carries
        // whichever session id is current when it is built.
        String flowId = ContextUtils.getSessionId();
        BiCustomEvent pcd = new BiCustomEvent("product_list", jo, flowId);
        ObterexBi.getInstance().traceEvent(pcd);
    }

    //product请求的返回
    public static void initProducts(boolean success, String products) {
        JSONObject jo = new JSONObject();
        // status is the string "success" or "fail"; products is sent in both cases.
        JsonUtil.put(jo, "status", success ? "success" : "fail");
        JsonUtil.put(jo, "products", BiTool.fixNull(products));
        String flowId = ContextUtils.getSessionId();
        BiCustomEvent ip = new BiCustomEvent("init_products", jo, flowId);
        ObterexBi.getInstance().traceEvent(ip);
    }

    //购买结果返回
    public static void payment(boolean success, int err_code, String err_msg, String product, String order_id, int iap_code, String iap_msg, String iap_order_id) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail"); //状态
        // Integer codes are written unchanged; only the string fields go through fixNull.
        JsonUtil.put(jo, "err_code", err_code);       //错误码
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(err_msg));               //错误信息
        JsonUtil.put(jo, "product_id", BiTool.fixNull(product));            //product标识符
        JsonUtil.put(jo, "order_id", BiTool.fixNull(order_id));             //订单号
        // iap_code and iap_msg hold the store's own result next to the SDK's err_code and err_msg,
        // so one event shows both sides of a failure.
        JsonUtil.put(jo, "iap_code", iap_code);                             //Gp错误码
        JsonUtil.put(jo, "iap_msg", BiTool.fixNull(iap_msg));               //Gp错误信息
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iap_order_id));     //交易id
        String flowId = ContextUtils.getSessionId();
        BiCustomEvent pi = new BiCustomEvent("sdk_payment", jo, flowId);
        ObterexBi.getInstance().traceEvent(pi);
    }

    //Gp订单校验
    public static void verify(boolean success, int err_code, String err_msg, String product_id, String order_id, String iap_order_id) {
        // Same fields as the purchase event minus iap_code and iap_msg; only the event name
        // verify_order tells it apart.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail"); //状态
        JsonUtil.put(jo, "err_code", err_code);       //错误码
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(err_msg));               //错误信息
        JsonUtil.put(jo, "product_id", BiTool.fixNull(product_id));         //product标识符
        JsonUtil.put(jo, "order_id", BiTool.fixNull(order_id));             //订单号
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iap_order_id));     //交易id
        String flowId = ContextUtils.getSessionId();
        BiCustomEvent vo = new BiCustomEvent("verify_order", jo, flowId);
        ObterexBi.getInstance().traceEvent(vo);
    }

    //Gp订单消耗
    public static void consume(boolean success, int err_code, String err_msg, String product_id, String order_id, String iap_order_id) {
        // Same field set as verify; the event name consume marks the consumption step.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", success ? "success" : "fail"); //状态
        JsonUtil.put(jo, "err_code", err_code);       //错误码
        JsonUtil.put(jo, "err_msg", BiTool.fixNull(err_msg));               //错误信息
        JsonUtil.put(jo, "product_id", BiTool.fixNull(product_id));         //product标识符
        JsonUtil.put(jo, "order_id", BiTool.fixNull(order_id));             //订单号
        JsonUtil.put(jo, "iap_order_id", BiTool.fixNull(iap_order_id));     //交易id
        String flowId = ContextUtils.getSessionId();
        BiCustomEvent co = new BiCustomEvent("consume", jo, flowId);
        ObterexBi.getInstance().traceEvent(co);
    }


}
