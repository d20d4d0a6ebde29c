// Stand-in for the NetEase captcha SDK (not served by any registry): the captcha's settings.
package com.netease.nis.captcha;

import android.content.Context;

public final class CaptchaConfiguration {

    public enum LangType {
        LANG_ZH_CN, LANG_ZH_TW, LANG_EN, LANG_JA, LANG_KO, LANG_TH, LANG_AR, LANG_ES, LANG_FR,
        LANG_ID, LANG_RU, LANG_TR, LANG_IT, LANG_DE, LANG_PL, LANG_PT, LANG_VI
    }

    final Context context;
    final String captchaId;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.hideCloseButton = builder.hideCloseButton;
        this.touchOutsideDisappear = builder.touchOutsideDisappear;
        this.listener = builder.listener;
    }

    public static final class Builder {
        private String captchaId;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        /** The stand-in's dialog is in English; the language is accepted and ignored. */
        public Builder languageType(LangType languageType) {
            return this;
        }

        public Builder hideCloseButton(boolean hide) {
            this.hideCloseButton = hide;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        /** The stand-in has no fallback page; the flag is accepted and ignored. */
        public Builder useDefaultFallback(boolean useDefaultFallback) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
