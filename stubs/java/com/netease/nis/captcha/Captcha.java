// Stand-in for the NetEase captcha SDK (not served by any registry). The real SDK shows NetEase's
// puzzle, checked by NetEase's servers; this one shows a plain dialog with a "Verify" button that
// passes and, unless hidden, a close button. A missing captcha id is reported as an error.
package com.netease.nis.captcha;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.UUID;

public final class Captcha {

    public enum CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE }

    /** The error code for a configuration without a captcha id. */
    public static final int ERROR_NO_CAPTCHA_ID = 1004;

    private static final Captcha INSTANCE = new Captcha();

    private CaptchaConfiguration configuration;
    private Dialog dialog;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaConfiguration cfg = configuration;
        CaptchaListener listener = cfg.listener;
        if (cfg.captchaId == null || cfg.captchaId.isEmpty()) {
            listener.onError(ERROR_NO_CAPTCHA_ID, "captchaId is empty");
            return;
        }
        destroy();
        Dialog d = new Dialog(cfg.context);
        d.setCanceledOnTouchOutside(cfg.touchOutsideDisappear);
        LinearLayout panel = new LinearLayout(cfg.context);
        Button verify = new Button(cfg.context);
        verify.setText("Verify");
        verify.setOnClickListener(v -> {
            d.dismiss();
            listener.onValidate("true", cfg.captchaId + ":" + UUID.randomUUID(), "passed");
            listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        });
        panel.addView(verify);
        if (!cfg.hideCloseButton) {
            Button close = new Button(cfg.context);
            close.setText("Close");
            close.setOnClickListener(v -> {
                d.dismiss();
                listener.onClose(CloseType.USER_CLOSE);
            });
            panel.addView(close);
        }
        d.setContentView(panel);
        dialog = d;
        d.show();
        listener.onReady();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
