/*
 * Shows a Shumei captcha web view as a modal overlay and reports the outcome to an OnGuardCallback
 * as a JSON object. When the captcha is passed, it also posts a signed verification request to a
 * backend. show builds the view and hands it to KGTools; onAttached then creates and initialises
 * the SmCaptchaWebView, whose listener routes error, close and success events into backData and
 * closeCurrentWindow. On success, doVerify assembles a request body from the captcha result and
 * the config JSON. It signs the body with sortAndConvertJsonObject, generateRandomString and
 * generateSignature, and sends it without waiting for the reply.
 */
package com.lorlabex.guard.impl.shumei;

import android.app.Activity;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;

import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.sdk.captcha.SimpleResultListener;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGViewGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CaptchaView extends KGViewGroup {

    /**
     * The view is returned so the caller can attach a callback with setCallback; the width and
     * height become the captcha's RelativeLayout size when it is added.
     */
    public static CaptchaView show(SmCaptchaWebView.SmOption option, int captchaWidth, int captchaHeight, JSONObject config) {
        CaptchaView view = new CaptchaView(KGTools.getActivity(), option, captchaWidth, captchaHeight, config);
        KGTools.showKGView(view);
        return view;
    }

    /**
     * Results reported while this is null are silently dropped by backData.
     */
    private OnGuardCallback mCallback;
    /**
     * Created in onAttached and reset to null by closeCurrentWindow.
     */
    private SmCaptchaWebView mCaptchaView;
    private final SmCaptchaWebView.SmOption mOption;
    private final JSONObject mParams;
    private final int mCaptchaWidth;
    private final int mCaptchaHeight;


    private CaptchaView(Activity context, SmCaptchaWebView.SmOption option, int captchaWidth, int captchaHeight, JSONObject params) {
        super(context);
        setCanClear(false);
        setCancelable(false);
        setWindowGroup(KGGuard.V_GROUP_ID);
        setBackgroundColor(Color.parseColor("#96000000"));
        this.mOption = option;
        this.mParams = params;
        this.mCaptchaWidth = captchaWidth;
        this.mCaptchaHeight = captchaHeight;
    }

    @Override
    protected void onAttached() {
        // A fresh web view is built on every attach, since closeCurrentWindow clears the previous
        // one.
        mCaptchaView = new SmCaptchaWebView(getContext());
        // 初始化验证
        int code = mCaptchaView.initWithOption(mOption, new SimpleResultListener() {

            @Override
            public void onErrorWithContent(JSONObject err) {
                super.onErrorWithContent(err);
                KGLog.w(KGGuard.TAG, "CaptchaView.onAttached.onErrorWithContent: " + err);
                // The SDK's code, or -1 when err has none, is mapped to a KGGuard code; -1 hits
                // the default branch and becomes ERROR_VALIDATE.
                backData(mapToSdkCode(JsonUtil.optInt(err, "code", -1)), "[ShuMei] SmCaptcha error: " + err, null);
                closeCurrentWindow();
            }

            @Override
            public void onCloseWithContent(JSONObject closeRes) {
                super.onCloseWithContent(closeRes);
                KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.onCloseWithContent: " + closeRes);
                // Closing reports nothing to the callback; only errors and a passed captcha do.
                closeCurrentWindow();
            }

            @Override
            public void onSuccessWithContent(JSONObject result) {
                super.onSuccessWithContent(result);
                KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.onSuccess: " + result);
                boolean pass = JsonUtil.optBool(result, "pass");
                // When pass is false nothing is reported and the window stays open.
                if (pass) {
                    // doVerify only queues the backend request, so code 0 goes to the callback
                    // before any server reply and regardless of it.
                    doVerify(result);
                    backData(0, "[ShuMei] captcha verify success", result);
                    closeCurrentWindow();
                }
            }
        });

        KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.initWithOption.code: " + code);

        // The web view is added to the layout, centred, only when init succeeds.
        if (code == SmCaptchaWebView.SMCAPTCHA_SUCCESS) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCaptchaWidth, mCaptchaHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mCaptchaView, params);
        } else {
            String msg = "[ShuMei] SmCaptcha initWithOption fail, code: " + code;
            // sdk的初始化失败，用sdk的错误码通知出错信息
            int ec = mapToSdkCode(code);
            backData(ec, msg, null);
            closeCurrentWindow();
        }
    }

    @Override
	public void closeCurrentWindow() {
        KGLog.d(KGGuard.TAG, "CaptchaView.closeCurrentWindow");
        // The web view is removed before the superclass closes the window and only then dropped,
        // so later calls see null here.
        removeView(mCaptchaView);
        super.closeCurrentWindow();
        mCaptchaView = null;
	}

    public void setCallback(OnGuardCallback callback) {
        this.mCallback = callback;
    }

    private void backData(int code, String msg, JSONObject validate) {
        if (mCallback == null) {
            return;
        }
        JSONObject response = new JSONObject();
        JsonUtil.put(response, "code", code);
        JsonUtil.put(response, "message", msg);
        // Any non-zero code, whether from init or from the SDK error event, is labelled
        // verification_error.
        JsonUtil.put(response, "type", code == 0
                ? "verification_success"
                : "verification_error");
        // The captcha result is passed as its JSON text, not as a nested object.
        JsonUtil.put(response, "validate", (validate == null
                ? null
                : validate.toString()));
        mCallback.onCallback(response);
    }

    private void doVerify(JSONObject result) {
        // 参数中的baseUrl -> 本地预设url
        final String defaultUrl = JsonUtil.optStr(mParams, "baseUrl", localPresetUrl());
        // The path is joined with exactly one slash: a base of "api" or "api/" both give
        // "api/custom-verify/android". With neither baseUrl nor a preset, the base is "" and the
        // URL is "/custom-verify/android".
        final String url = defaultUrl + (defaultUrl.endsWith("/") ? "custom-verify/android" : "/custom-verify/android");
        String smCaptchaUuid = JsonUtil.optStr(result, "captchaUuid");
        // smCaptchPass 的值为 true/false string type
        String smCaptchPass = Boolean.toString(JsonUtil.optBool(result, "pass"));
        String organization = JsonUtil.optStr(mParams, "smOrganization");
        String rid = JsonUtil.optStr(result, "rid");
        String expectedMode = mOption.getMode();
        String appId = JsonUtil.optStr(mParams, "gameId");
        String uid = JsonUtil.optStr(mParams, "uid", "0");
        String fpid = JsonUtil.optStr(mParams, "fpid", "0");
        String channel = JsonUtil.optStr(mParams, "pkgChannel");
        // The same millisecond value is both a body field and the start of the salt passed to
        // generateSignature.
        String timestamp = Long.toString(System.currentTimeMillis());

        String sign = KGTools.getSignature(getContext(), "SHA-1");
        String vc = Long.toString(KGTools.versionCode(getContext()));
        String vn = KGTools.versionName(getContext());
        JSONObject body = new JSONObject();
        JsonUtil.put(body, "smCaptchaUuid", smCaptchaUuid);
        JsonUtil.put(body, "smCaptchPass", smCaptchPass);
        JsonUtil.put(body, "organization", organization);
        JsonUtil.put(body, "rid", rid);
        JsonUtil.put(body, "packageName", KGTools.pkgName);
        JsonUtil.put(body, "signatureHash", sign);
        JsonUtil.put(body, "versionCode", vc);
        JsonUtil.put(body, "versionName", vn);
        String deviceId = null;
        try {
            deviceId = FPDeviceFinger.getFpDeviceId();
        } catch (Throwable t) {
            Log.w(KGGuard.TAG, "CaptchaView.doVerify: get device ID fail", t);
        }
        // 获取deviceId失败时传空串
        JsonUtil.put(body, "deviceId", StrUtil.fixEmpty(deviceId, ""));
        JsonUtil.put(body, "expectedMode", expectedMode);
        JsonUtil.put(body, "expectedAppId", appId);
        JsonUtil.put(body, "uid", uid);
        JsonUtil.put(body, "fpid", fpid);
        // "channel" 为空时使用 "Android"
        JsonUtil.put(body, "channel", StrUtil.fixEmpty(channel, "Android"));
        JsonUtil.put(body, "timestampAsString", timestamp);

        // The string to sign is built before the signature key is added, so it covers every other
        // body field.
        String signStr = sortAndConvertJsonObject(body);
        String randomStr = generateRandomString();
        // The second argument is the timestamp followed by 16 random characters, which
        // generateSignature both hashes and appends in clear.
        JsonUtil.put(body, "signature", generateSignature(signStr, timestamp + randomStr));

        KGRequestBody requestBody = new KGRequestBody().json(body.toString());
        // The reply is only logged, with up to two retries 500 ms apart; its outcome never reaches
        // mCallback.
        new KGRequest()
                .url(url)
                .body(requestBody)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(KGGuard.TAG, "CaptchaView.doVerify.success: ", response);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(KGGuard.TAG, "CaptchaView.doVerify.error: " + response);
                    }
                })
                .retryCount(2)
                .retryInterval(500L)
                .start();
    }

    // sm xml文件中预设url
    private String localPresetUrl() {
        // A resource id of 0 or less means the string is absent, which leaves url empty.
        final int urlId = UIUtil.findStrId(getContext(), "sm_captcha_verify_url");
        String url = "";
        if (urlId > 0) {
            url = getResources().getString(urlId);
        }
        return url;
    }

    private int mapToSdkCode(int code) {
        // Only 0 passes through unchanged; any code not listed maps to ERROR_VALIDATE.
        int ec = KGGuard.ERROR_VALIDATE;
        switch (code) {
            case 0:
                ec = 0;
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 2003:
                ec = KGGuard.ERROR_INIT_FAILED;
                break;
            case 2005:
                ec = KGGuard.ERROR_NO_NETWORK;
                break;
            case 1005:
                ec = KGGuard.ERROR_TIMEOUT;
                break;
            default:
                break;
        }
        return ec;
    }

    private String generateRandomString() {
        // PRNG => Pseudo-Random Number Generator
        SecureRandom random = new SecureRandom();
        StringBuilder randomString = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each of the 16 characters is drawn uniformly from the 62 letters and digits.
            int randomIndex = random.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length());
            randomString.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(randomIndex));
        }
        return randomString.toString();
    }

    /**
     * Builds key=value pairs sorted by key and joined by &, so {"b":"2","a":"1"} gives "a=1&b=2".
     * Sorting makes the result independent of JSONObject's key iteration order, and optString
     * renders nested objects as their JSON text.
     */
    private String sortAndConvertJsonObject(JSONObject jsonObject) {
        // 取出所有的键
        List<String> keys = new ArrayList<>();
        Iterator<String> keysITerator = jsonObject.keys();
        while (keysITerator.hasNext()) {
            keys.add(keysITerator.next());
        }
        // 按照字典序排序
        Collections.sort(keys);
        // 拼装成字符串
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            // A separator goes before every pair but the first, so there is no leading or trailing
            // &.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(key).append("=").append(jsonObject.optString(key));
        }

        return stringBuilder.toString();
    }

    private String generateSignature(String signStr, String randomStr) {
        try {
            // 生成 UUID
            String uuidStr = UUID.randomUUID().toString();
            // 将 signStr randomStr uuidStr 拼接
            String combinedStr = signStr + randomStr + uuidStr;
            // 使用 MessageDigest 生成 sha-256 hash
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(combinedStr.getBytes(StandardCharsets.UTF_8));
            // 格式化成十六进制
            String hashStr = KGTools.bytes2HexStr(hashBytes);
            // 生成 sign
            String signature = hashStr + randomStr + uuidStr;
            String output = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);
            // 对生成的 signature 进行再加工处理
            String part1 = output.substring(0, 12);
            String part2 = output.substring(12, output.length() - 8);
            String part3 = output.substring(output.length() - 8);

            return part3 + part2 + part1;

        } catch (Throwable throwable) {
            Log.e(KGGuard.TAG, "CaptchaView.generateSignature fail", throwable);
        }

        // On any failure the signature is the empty string, and doVerify still sends the request.
        return "";
    }
}
