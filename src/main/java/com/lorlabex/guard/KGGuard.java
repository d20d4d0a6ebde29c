/*
 * Routes JSON messages from the host app to captcha, device-fingerprint and risk-check handlers,
 * and hands their results back through a single shared callback. initWithConfig should come first:
 * it stores the callback and starts ShuMei fingerprinting with the config. sendMessageToSdk parses
 * a message such as {"method":"displayCaptcha","parameters":{...}}, picks a handler by "method"
 * and passes it the "parameters" object together with the stored callback. Before initWithConfig
 * runs, that callback is null.
 */
package com.lorlabex.guard;

import com.lorlabex.guard.impl.netease.Netease;
import com.lorlabex.guard.impl.shumei.ShuMei;
import com.lorlabex.guard.risk.SecurityRiskHelp;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import kg.sdk.guard.Version;

import org.json.JSONObject;

/**
 * [KGGuard]
 *
 */
public final class KGGuard {
    public static final String TAG = "[sdk-log-guard]";
    public static final String V_GROUP_ID = KGGuard.class.getName();

    // 1000: unknown error.（未知错误）
    // 1001: initialize failed.（初始化失败）
    // 1002: timeout. （接口请求超时）
    // 1003: no internet connection.（没有网络）
    // 1004: request id fail.（请求接口出错）
    // 1005: verification fail（captcha验证不通过）
    // 1006: sm getValue failed: 埋点采集异常错误 (特殊错误由sdk确定)
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_INIT_FAILED = 1001;
    public static final int ERROR_TIMEOUT = 1002;
    public static final int ERROR_NO_NETWORK = 1003;
    public static final int ERROR_REQUEST_GET = 1004;
    public static final int ERROR_VALIDATE = 1005;
    public static final int ERROR_SM_GET_VALUE = 1006;

    /**
     * Eager singleton built in the static initializer, so Version.print runs once, when the class
     * is loaded.
     */
    private static final KGGuard sImpl;
    /**
     * Set by initWithConfig and read by every later handler call; each new init call replaces it.
     */
    private OnGuardCallback mCallback;

    private KGGuard() {
        Version.print();
    }

    public static KGGuard Instance() {
        return sImpl;
    }

    static {
        sImpl = new KGGuard();
    }

    public void initWithConfig(final String config, OnGuardCallback callback) {
        KGLog.i(TAG, "[KGGuard|initWithConfig]==> config: ", config);
        this.mCallback = callback;
        ShuMei.fpDeviceFinger(config, callback);
    }

    public void sendMessageToSdk(final String msg) {
        final JSONObject json = JsonUtil.buildJSONObject(msg);
        // A missing or non-string method becomes "", which matches no case and only logs.
        final String method = JsonUtil.optStr(json, "method", "");
        switch (method) {
            case "displayCaptcha":
                showCaptcha(JsonUtil.optJObject(json, "parameters"));
                break;
            case "smTrack":
                ShuMei.track(JsonUtil.optJObject(json, "parameters"));
                break;
            case "getSmDeviceId":
                ShuMei.getSmDeviceId(mCallback);
                break;
            case "checkEmulator":
                SecurityRiskHelp.getInstance().checkEmulator(JsonUtil.optJObject(json, "parameters"),
                        result -> {
                            // Until initWithConfig has stored a callback, checkEmulator results
                            // are dropped here without notice.
                            if (mCallback != null)
                                mCallback.onCallback(result);
                        });
                break;
            case "recordTarget":
                SecurityRiskHelp.getInstance().checkConfig(JsonUtil.optJObject(json, "parameters"),
                        result -> {
                            // Same guard as checkEmulator: recordTarget results are discarded
                            // while no callback is stored.
                            if (mCallback != null)
                                mCallback.onCallback(result);
                        });
                break;
            default:
                KGLog.i(TAG, "[KGGuard|sendMessageToSdk]==> unknown method: ", method);
        }
    }

    private void showCaptcha(JSONObject params) {
        // A missing sdkType falls back to netease. Any value other than "netease" or "shumei"
        // matches no case, so no captcha is shown and no callback fires.
        String sdkType = JsonUtil.optStr(params, "sdkType", "netease");
        switch (sdkType) {
            case "netease":
                Netease.showCaptcha(params, mCallback);
                break;
            case "shumei":
                ShuMei.showCaptcha(params, mCallback);
                break;
        }
    }
}
