/*
 * Singleton front for the payment layer: initWithConfig parses a JSON config, has KGPayImpl build
 * one implementation per listed channel and hands each its channel config, then pay routes a
 * purchase to the implementation for a type. A successful init is required before pay does
 * anything; sendMessageToPayment queues messages until then, and the queue is replayed once init
 * succeeds. Errors go to the OnPayCallback given at init as JSON with a code and a message.
 */
package com.lorlabex.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KGPay {

    /** logTag */
    public static final String _TAG = "[sdk-log-Pay]";

    /** sdk_version */
    private static final String SDK_VERSION = "1.1.0";

    /** 支付初始化异常 */
    public static final int INIT_FAILED = 1001;
    /** 不支持的支付类型 */
    public static final int NOT_SUPPORT_PAY_TYPE = 1002;
    /** 支付接口配置解析异常 */
    public static final int PARSE_CONFIG_FAILED = 1003;

    /** 默认支付类型 */
    static final String TYPE_DEFAULT = "test_pay";

    private static KGPay INSTANCE;
    private OnPayCallback mCallback;
    private boolean initialized;
    private final KGPayImpl mPayImpl;
    /**
     * Messages held while not initialized; null when nothing is waiting, and set back to null
     * after a replay.
     */
    private List<JSONObject> mMsgDelayed;

    public static KGPay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGPay();
        }
        return INSTANCE;
    }

    private KGPay() {
        mPayImpl = new KGPayImpl();
        KGLog.i(_TAG, "[KGPay] ==> sdk_version=" + SDK_VERSION + " & build_code=develop:d12e9db670d73b85f2e6ac77ab9565af75ef4610");
    }

    /**
     * 接口初始化
     * @param config 初始化配置数据
     * */
    public void initWithConfig(final Activity activity, final String config, OnPayCallback payCallback) {
        // 配置中含有密钥，只记录长度
        KGLog.i(_TAG, "[KGPay | initWithConfig] ==> configJsonStr length: " + (config == null ? 0 : config.length()));
        // Cleared up front so pay and sendMessageToPayment treat the SDK as uninitialized (pay
        // ignored, messages queued) until this run of parsing finishes.
        initialized = false;

        this.mCallback = payCallback;
        // Drops the implementations from any earlier init so each call builds fresh ones from the
        // new config.
        mPayImpl.reset();

        if (TextUtils.isEmpty(config)) {
            KGLog.w(_TAG, "[KGPay | initWithConfig] ==> load init config is empty");
            initialized = false;
            if (payCallback != null) {
                JSONObject object = JsonUtil.put("code", INIT_FAILED);
                JsonUtil.put(object, "message", "init failed: " + "config is empty");
                payCallback.onPayCallback(object);
            }
            return;
        }

        try {
            JSONObject params = new JSONObject(config);
            // getJSONObject and getString throw JSONException when a key is missing, so userInfo
            // and its gameId, paymentId, gameUid, fpid and lang are required, and any gap lands in
            // the catch below with INIT_FAILED.
            JSONObject userInfo = params.getJSONObject("userInfo");

            String gameId = userInfo.getString("gameId");
            String appServId = userInfo.getString("paymentId");
            String gameUid = userInfo.getString("gameUid");
            String fpid = userInfo.getString("fpid");
            String lang = userInfo.getString("lang");

            // optString yields an empty string for a missing key, so these three fields are
            // optional.
            String appotaCheckIdSecretKey = userInfo.optString("appotaCheckIdSecretKey");
            String appotaGameId = userInfo.optString("appotaGameId");
            String pkgChannel = userInfo.optString("pkgChannel");
            KGTools.init(activity);
            KGTools.setLang(lang);

            // 解析并初始化
            JSONArray array = params.optJSONArray("payChannelInfo");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // Each channel entry gets the shared user fields copied in before init, so
                        // an implementation reads everything from one object, with paymentId
                        // stored as appServId; an entry without payChannel fails the whole parse.
                        JSONObject payConfig = array.getJSONObject(i);
                        payConfig.put("gameId", gameId);
                        payConfig.put("appServId", appServId);
                        payConfig.put("gameUid", gameUid);
                        payConfig.put("fpid", fpid);
                        payConfig.put("lang", lang);
                        payConfig.put("appotaCheckIdSecretKey", appotaCheckIdSecretKey);
                        payConfig.put("appotaGameId", appotaGameId);
                        payConfig.put("pkgChannel", pkgChannel);
                        String payType = payConfig.getString("payChannel");
                        BasePayment impl = mPayImpl.getPayImpl(payType);
                        impl.init(activity, payConfig);
                    }
                }
            }

            // Set before the replay so the sendMessageToPayment calls below dispatch directly
            // instead of queueing again.
            initialized = true;
            KGLog.i(_TAG, "[KGPay | initWithConfig] ==> KGPayment init succeed");

            if (mMsgDelayed != null) {
                KGLog.i(_TAG, "[KGPay|initWithConfig]==> task count: " + mMsgDelayed.size());
                // Removes from the end, so queued messages go out newest first: queued A, B, C are
                // sent as C, B, A.
                JSONObject task = mMsgDelayed.remove(mMsgDelayed.size() - 1);
                while (task != null) {
                    sendMessageToPayment(task);
                    // remove next element
                    if (mMsgDelayed.isEmpty()) {
                        break;
                    } else {
                        task = mMsgDelayed.remove(mMsgDelayed.size() - 1);
                    }
                }
                // Only reached on success; if init fails, the queue is kept for a later successful
                // init.
                mMsgDelayed = null;
            }
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGPay | initWithConfig] ==> parse config failed", e);
            initialized = false;
            if (mCallback != null) {
                JSONObject object = JsonUtil.put("code", INIT_FAILED);
                JsonUtil.put(object, "message", "init failed: " + "config is empty");
                mCallback.onPayCallback(object);
            }
        }
    }

    /**
     * 支付接口
     *
     * @param activity 当前页面
     * @param payType 支付类型ID
     * @param payInfo 支付信息
     * @param otherPayInfo 透传商品信息
     */
    public void pay(final Activity activity, final String payType, final String payInfo, final String otherPayInfo) {
        // Before a successful init the call is only logged and no callback fires.
        if (initialized) {
            // A null type falls back to the test channel, which KGPayImpl resolves to
            // DefaultPayImpl.
            final String type = payType != null ? payType : TYPE_DEFAULT;
            BasePayment impl = mPayImpl.getPayImpl(type);
            if (impl == null) {
                KGLog.w(_TAG, "[KGPay|pay]==> not support pay type: " + type);
                if (mCallback != null) {
                    JSONObject object = JsonUtil.put("code", NOT_SUPPORT_PAY_TYPE);
                    JsonUtil.put(object, "message", "not support pay type");
                    mCallback.onPayCallback(object);
                }
            } else {
                impl.pay(activity, payInfo, otherPayInfo);
            }
        } else {
            KGLog.w(_TAG, "[KGPay | pay] ==> payment initialize failed");
        }
    }

    /**
     * 发送消息，未初始化时缓存，初始化完成后再发送
     *
     * @param message 消息内容
     */
    public void sendMessageToPayment(final JSONObject message) {
        if (initialized) {
            // Broadcasts to every implementation cached in KGPayImpl's map.
            Collection<BasePayment> values = mPayImpl.getAllPayImpl().values();
            for (BasePayment value : values) {
                value.sendMessageToPayment(message);
            }
        } else {
            // The list is created on first use, matching the null check in initWithConfig.
            if (mMsgDelayed == null) mMsgDelayed = new ArrayList<>();
            mMsgDelayed.add(message);
            KGLog.i(_TAG, "[KGPay|sendMessageToPayment]==> not initialized, task run delay");
        }
    }

    /** 支付回调 */
    public OnPayCallback getCallback() {
        return this.mCallback;
    }

}
