/*
 * Shows a NetEase captcha described by JSON parameters and turns its outcome into the SDK's JSON
 * result objects. The public showCaptcha reads the options on the calling thread and then posts
 * the dialog build to the UI thread. The listener reports a validation or an error as JSON with
 * code, message and type through the given callback. onReady and onClose only write to the log.
 */
package com.lorlabex.guard.impl.netease;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

public class Netease {

    /**
     * The defaults are an empty captchaId, a hidden close button and English. The values are read
     * into locals before posting, so the UI-thread lambda captures plain values instead of the
     * JSONObject.
     */
    public static void showCaptcha(JSONObject params, final OnGuardCallback callback) {
        String captchaId = JsonUtil.optStr(params, "captchaId", "");
        boolean isHideCloseButton = JsonUtil.optBool(params, "isHideCloseButton", true);
        String lang = JsonUtil.optStr(params, "lang", "en");
        ThreadUtil.runOnUI(() -> showCaptcha(captchaId, isHideCloseButton, lang, callback));
    }

    /**
     * Binds the captcha to the activity returned by KGTools.getActivity. Tapping outside does not
     * dismiss it, and the library's default fallback is off. The configuration is then handed to
     * the shared Captcha instance.
     */
    private static void showCaptcha(String captchaId, boolean isHideCloseButton, String lang, final OnGuardCallback callback) {
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .languageType(mapToLangType(lang))
                .hideCloseButton(isHideCloseButton)
                .touchOutsideDisappear(false)
                .useDefaultFallback(false)
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        KGLog.i(KGGuard.TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String message) {
                        // result意义:
                        // true，CAPTCHA_VALIDATE_PASS，验证通过；
                        // false，CAPTCHA_VALIDATE_NO_PASS，验证不通过，用户完成验证但是验证结果为未通过，建议继续验证；
                        KGLog.i_F(KGGuard.TAG, "[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}", result, validate, message);
                        // With a null callback, both validation outcomes are only logged.
                        if (callback == null) {
                            return;
                        }
                        JSONObject resp = new JSONObject();
                        // The result string is compared to "true" ignoring case. For example,
                        // "TRUE" gives code 0, type verification_success and the validate token.
                        // Any other value, null included, gives code 1005 and type
                        // verification_error with no validate field.
                        if ("true".equalsIgnoreCase(result)) {
                            JsonUtil.put(resp, "code", 0);
                            JsonUtil.put(resp, "message", message);
                            JsonUtil.put(resp, "validate", validate);
                            JsonUtil.put(resp, "type", "verification_success");
                        } else {
                            JsonUtil.put(resp, "code", KGGuard.ERROR_VALIDATE);
                            JsonUtil.put(resp, "message", message);
                            JsonUtil.put(resp, "type", "verification_error");
                        }
                        callback.onCallback(resp);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        KGLog.e_F(KGGuard.TAG, "[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", code, msg);
                        if (callback == null) {
                            return;
                        }
                        // Library error codes are mapped to the SDK's codes: 1004→1001, 501→1004,
                        // 502 or 503→1002, 2001→1003. Every other code stays 1000. For example,
                        // onError(503, msg) yields
                        // {"code":1002,"message":msg,"type":"verification_error"}.
                        int newCode = KGGuard.ERROR_UNKNOWN;
                        switch (code) {
                            case 1004:
                                newCode = KGGuard.ERROR_INIT_FAILED;
                                break;
                            case 501:
                                newCode = KGGuard.ERROR_REQUEST_GET;
                                break;
                            case 502:
                            case 503:
                                newCode = KGGuard.ERROR_TIMEOUT;
                                break;
                            case 2001:
                                newCode = KGGuard.ERROR_NO_NETWORK;
                                break;
                        }
                        JSONObject resp = new JSONObject();
                        JsonUtil.put(resp, "code", newCode);
                        JsonUtil.put(resp, "message", msg);
                        JsonUtil.put(resp, "type", "verification_error");
                        callback.onCallback(resp);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // Closing sends nothing through the callback, so a user who closes the
                        // dialog without validating produces no result for the host.
                        KGLog.i(KGGuard.TAG, "[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }
                })
                .build(KGTools.getActivity());

        // init must come before validate so that the shared instance uses this configuration when
        // it shows the dialog.
        Captcha.getInstance().init(configuration).validate();
    }


    private static CaptchaConfiguration.LangType mapToLangType(String lang) {
        // Input is normalised before matching: lowercased and "_" replaced by "-". So "zh_CN"
        // becomes "zh-cn" and maps to LANG_ZH_CN. A null input becomes "", which reaches the
        // default.
        String languageCode = lang == null
                ? ""
                : lang.toLowerCase().replace("_", "-");

        switch (languageCode) {
            case "zh-cn":
                return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "zh-tw":
                return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "en":
                return CaptchaConfiguration.LangType.LANG_EN;
            case "ja":
                return CaptchaConfiguration.LangType.LANG_JA;
            case "ko":
                return CaptchaConfiguration.LangType.LANG_KO;
            case "th":
                return CaptchaConfiguration.LangType.LANG_TH;
            case "ar":
                return CaptchaConfiguration.LangType.LANG_AR;
            case "es":
                return CaptchaConfiguration.LangType.LANG_ES;
            case "fr":
                return CaptchaConfiguration.LangType.LANG_FR;
            case "id":
                return CaptchaConfiguration.LangType.LANG_ID;
            case "ru":
                return CaptchaConfiguration.LangType.LANG_RU;
            case "tr":
                return CaptchaConfiguration.LangType.LANG_TR;
            case "it":
                return CaptchaConfiguration.LangType.LANG_IT;
            case "de":
                return CaptchaConfiguration.LangType.LANG_DE;
            case "pl":
                return CaptchaConfiguration.LangType.LANG_PL;
            case "pt":
                return CaptchaConfiguration.LangType.LANG_PT;
            case "vi":
                return CaptchaConfiguration.LangType.LANG_VI;
            // Unmatched codes, such as "zh", "en-us" or "", fall back to English. Only the exact
            // normalised forms in the cases above select another language.
            default:
                return CaptchaConfiguration.LangType.LANG_EN;
        }
    }
}
