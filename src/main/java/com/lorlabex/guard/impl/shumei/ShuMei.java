/*
 * Connects device fingerprinting, anti-fraud event tracking and captcha display to the guard
 * layer. Each result goes back through OnGuardCallback as a JSON object with code, message, data
 * and type keys. fpDeviceFinger and getSmDeviceId report identifiers from SDK callbacks, so
 * replies arrive whenever the SDK delivers them. track calls SmAntiFraud.track by reflection and
 * turns itself off through the shared static hasSmTrack flag after its first failure. showCaptcha
 * reads a flat JSON parameter object, maps the mode and language strings to the captcha SDK's
 * values, sizes the view from the screen and passes everything to CaptchaView.
 */
package com.lorlabex.guard.impl.shumei;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShuMei {
    /**
     * Process-wide switch read by track. It starts true, becomes false the first time the
     * reflective call throws, and nothing in this class sets it back, so every later track call
     * only logs and returns.
     */
    public static boolean hasSmTrack = true;

    public static void fpDeviceFinger(String organization, OnGuardCallback callback) {
        try {
            // The activity is set on FunSdk before the fingerprint SDK starts. If either call
            // throws, the catch below only logs and the callback is never invoked.
            FunSdk.setActivity(KGTools.getActivity());
            FPDeviceFinger.initDeviceFinger(organization, new DeviceFingerCallback() {
                // Errors are only logged and the callback gets no reply for them, so a caller
                // cannot count on hearing back.
                @Override
                public void onError(String s) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger onError:" + s);
                }

                @Override
                public void onDeviceId(String deviceId) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger.onDeviceId: " + deviceId);

                    JSONObject wrap = new JSONObject();
                    JsonUtil.put(wrap, "code", 0);
                    JsonUtil.put(wrap, "message", "ok");
                    JsonUtil.put(wrap, "data", deviceId);
                    JsonUtil.put(wrap, "type", "fp_deviceId");
                    callback.onCallback(wrap);
                }

                // The token is reported with type "sm_device_id", the same type getSmDeviceId
                // uses, so the receiver sees both sources under one type.
                @Override
                public void onDeviceToken(String sdDeviceToken) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger.onDeviceToken: " + sdDeviceToken);

                    JSONObject wrap = new JSONObject();
                    JsonUtil.put(wrap, "code", 0);
                    JsonUtil.put(wrap, "message", "ok");
                    JsonUtil.put(wrap, "data", sdDeviceToken);
                    JsonUtil.put(wrap, "type", "sm_device_id");
                    callback.onCallback(wrap);
                }
            });
        } catch (Throwable e) {
            Log.w("[sdk-log-guard]", "ShuMei.fpDeviceFinger.catch fail", e);
        }
    }

    public static void getSmDeviceId(OnGuardCallback callback) {
        try {
            // The lambda runs when SmAntiFraud delivers the id and wraps it in the same success
            // shape as the fingerprint callbacks.
            SmAntiFraud.getDeviceId(s -> {
                JSONObject wrap = new JSONObject();
                JsonUtil.put(wrap, "code", 0);
                JsonUtil.put(wrap, "message", "ok");
                JsonUtil.put(wrap, "data", s);
                JsonUtil.put(wrap, "type", "sm_device_id");
                callback.onCallback(wrap);
            });
        } catch (Throwable e) {
            Log.w("[sdk-log-guard]", "[ShuMei|getSmDeviceId] getSmDeviceId failed", e);

            // Only a synchronous throw from getDeviceId reaches this block. It is reported as code
            // 1006 with the exception message and no data key.
            JSONObject err = new JSONObject();
            JsonUtil.put(err, "code", 1006);
            JsonUtil.put(err, "message", e.getMessage());
            JsonUtil.put(err, "type", "sm_device_id");
            callback.onCallback(err);
        }
    }

    public static void track(JSONObject params) {
        if (!hasSmTrack) {
            KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack method not find");
            return;
        }

        try {
            // A missing eventId or viewId becomes an empty string. The MotionEvent argument is
            // always passed as null.
            String eventId = JsonUtil.optStr(params, "eventId", "");
            String viewId = JsonUtil.optStr(params, "viewId", "");

            // The method is looked up by reflection on every call. Any throwable lands in the
            // catch and clears hasSmTrack: a missing class, a missing track(String, String,
            // MotionEvent) method, or an exception thrown inside track.
            Class.forName("com.ishumei.smantifraud.SmAntiFraud")
                    .getMethod("track", String.class, String.class, MotionEvent.class)
                    .invoke(null, eventId, viewId, null);
        } catch (Throwable t) {
            try {
                hasSmTrack = false;
                KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack method not find", t);
            } catch (Throwable t1) {
                KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack failed", t1);
            }
        }
    }

    public static void showCaptcha(JSONObject params, OnGuardCallback callback) {

        // The fields read here without a default are applied below only when TextUtils.isEmpty is
        // false, and it treats null as empty. mode and lang get "" defaults because mapToMode
        // switches on the string and mapToLang calls toLowerCase, and both throw on null.
        String smOrganization = JsonUtil.optStr(params, "smOrganization");
        String smAppId = JsonUtil.optStr(params, "smAppId");
        String captchaId = JsonUtil.optStr(params, "captchaId");
        String pkgChannel = JsonUtil.optStr(params, "pkgChannel");
        String tipMessage = JsonUtil.optStr(params, "tipMessage");
        String mode = JsonUtil.optStr(params, "mode", "");
        String lang = JsonUtil.optStr(params, "lang", "");
        String host = JsonUtil.optStr(params, "host");
        String cdnHost = JsonUtil.optStr(params, "cdnHost");
        String captchaHtml = JsonUtil.optStr(params, "captchaHtml");
        String style = JsonUtil.optStr(params, "style");

        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(smOrganization);
        option.setAppId(smAppId);
        option.setMode(mapToMode(mode));
        option.setChannel(StrUtil.fixEmpty(pkgChannel, "Android"));

        if (!TextUtils.isEmpty(tipMessage)) {
            option.setTipMessage(tipMessage);
        }

        if (!TextUtils.isEmpty(captchaId)) {
            option.setCaptchaUuid(captchaId);
        }

        if (!TextUtils.isEmpty(cdnHost)) {
            option.setCdnHost(cdnHost);
        }

        if (!TextUtils.isEmpty(host)) {
            option.setHost(host);
        }

        if (!TextUtils.isEmpty(captchaHtml)) {
            option.setCaptchaHtml(captchaHtml);
        }

        // extOption always carries lang. style is added only when it parses to a non-empty JSON
        // object that has a withTitle key, so a style without withTitle is dropped entirely.
        Map<String, Object> extOption = new HashMap<>();
        extOption.put("lang", mapToLang(lang));
        boolean withTitle = false;
        JSONObject styleObj;

        if (!TextUtils.isEmpty(style) && (styleObj = JsonUtil.buildJSONObject(style)).length() > 0) {
            if (styleObj.has("withTitle")) {
                withTitle = JsonUtil.optBool(styleObj, "withTitle");
                extOption.put("style", styleObj);
            }
        }

        option.setExtOption(extOption);

        // With a width of 810, slide mode with a title gives 810*5/6 = 675, and anything else
        // gives 810*2/3 = 540. Because mapToMode falls back to "slide", an empty or unknown mode
        // with a title also gets the taller 5/6 ratio.
        int width = calCaptchaWidth();
        int height = "slide".equals(mapToMode(mode)) && withTitle ?
                (int) ((width * 5) / 6.f) : (int) ((width * 2) / 3.f);

        // CaptchaView also receives the raw params, and the guard callback is attached to the view
        // it returns.
        CaptchaView.show(option, width, height, params)
                .setCallback(callback);
    }

    /**
     * Uses the screen height when UIUtil.isHorScreen is true and the width otherwise, then returns
     * three quarters of it. If UIUtil.Screen throws, it falls back to scHeight or scWidth, and an
     * exception from that fallback propagates to showCaptcha.
     */
    private static int calCaptchaWidth() {
        Activity activity = KGTools.getActivity();
        int w;

        try {
            if (UIUtil.isHorScreen(activity)) {
                w = UIUtil.Screen.height();
            } else {
                w = UIUtil.Screen.width();
            }
        } catch (Throwable e) {
            KGLog.w("[sdk-log-guard]", "[ShuMei|calCaptchaWidth] get screen size failed", e);
            if (UIUtil.isHorScreen(activity)) {
                w = UIUtil.scHeight();
            } else {
                w = UIUtil.scWidth();
            }
        }

        // Float division, then truncation: 1080 becomes 3240 / 4.0 = 810.
        return (int) ((w * 3) / 4.0f);
    }

    /**
     * Lowercases the code and turns underscores into hyphens before matching. Only the five bare
     * codes are renamed: "JA" becomes "jp", but "ja_JP" becomes "ja-jp" and is returned as is, the
     * same as any unlisted code.
     */
    private static String mapToLang(String lang) {
        lang = lang.toLowerCase().replace("_", "-");

        switch (lang) {
            case "th":
                return "tha";
            case "ja":
                return "jp";
            case "vi":
                return "vn";
            case "id":
                return "ina";
            case "ko":
                return "kr";
            default:
                return lang;
        }

    }

    /**
     * Exact, case-sensitive match on four MODE_ constants. Anything else, including the empty
     * string, yields "slide".
     */
    private static String mapToMode(String mode) {
        switch (mode) {
            case "MODE_SPATIAL_SELECT":
                return "spatial_select";
            case "MODE_SELECT":
                return "select";
            case "MODE_SEQ_SELECT":
                return "seq_select";
            case "MODE_ICON_SELECT":
                return "icon_select";
            default:
                return "slide";
        }
    }
}
