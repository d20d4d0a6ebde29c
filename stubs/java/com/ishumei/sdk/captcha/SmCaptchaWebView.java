// Stand-in for the ishumei captcha SDK, which no registry serves. The captcha is a view that
// shows the tip; a tap stands for the solved puzzle and answers {"rid", "pass": true}, the rid
// that the app's server then checks. An option without organization or app id fails to init.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class SmCaptchaWebView extends TextView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_SDK_OPTION_EMPTY = 1001;

    private SimpleResultListener listener;

    public SmCaptchaWebView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> solve());
    }

    public int initWithOption(SmOption option, SimpleResultListener listener) {
        if (TextUtils.isEmpty(option.organization) || TextUtils.isEmpty(option.appId)) {
            return SMCAPTCHA_SDK_OPTION_EMPTY;
        }
        this.listener = listener;
        setText(option.tipMessage == null ? option.mode : option.tipMessage);
        return SMCAPTCHA_SUCCESS;
    }

    /** Shows a new puzzle: the next tap solves it again. */
    public void reloadCaptcha() {
        setEnabled(true);
    }

    private void solve() {
        if (listener == null) {
            return;
        }
        try {
            listener.onSuccessWithContent(new JSONObject()
                    .put("rid", "sm-" + UUID.randomUUID()).put("pass", true));
        } catch (JSONException ignored) {
            // put with a String key never fails
        }
    }

    public static class SmOption {
        String organization;
        String appId;
        String mode = "slide";
        String tipMessage;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
        }

        public void setChannel(String channel) {
        }

        public void setCaptchaUuid(String captchaUuid) {
        }

        public void setCdnHost(String cdnHost) {
        }

        public void setHost(String host) {
        }

        public void setCaptchaHtml(String captchaHtml) {
        }
    }
}
