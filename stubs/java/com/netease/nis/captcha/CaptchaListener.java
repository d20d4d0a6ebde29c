// Stand-in for the NetEase captcha SDK (not served by any registry): what the captcha reports.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    /** result is "true" when the user passed; validate is the token for the game's server. */
    void onValidate(String result, String validate, String message);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
