// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves. The
// carrier knows the number of the SIM: here the SIM's number (TelephonyManager) and operator
// stand for it. The authorization page is a dialog with the app's content view, the agreement
// check box and the login button; the token it gives is the Base64 of the app id and the number,
// which the game-server stand-in reads back.
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import java.nio.charset.StandardCharsets;

public class RichAuth {
    private static final RichAuth instance = new RichAuth();
    private String appId;
    private String number;
    private String carrier;
    private Dialog page;

    public static RichAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitCallback callback, long timeoutMillis) {
        if (TextUtils.isEmpty(appId)) {
            callback.onInitFailure("appId is empty");
            return;
        }
        this.appId = appId;
        callback.onInitSuccess();
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        String error = readSim(activity);
        if (error == null) {
            callback.onPreLoginSuccess();
        } else {
            callback.onPreLoginFailure(error);
        }
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        String error = appId == null ? "not initialized" : readSim(activity);
        if (error != null) {
            callback.onTokenFailureResult(error);
            return;
        }
        closeOauthPage();
        page = new Dialog(activity);
        page.setOnCancelListener(d -> callback.onBackPressedListener());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (config.authContentView != null) {
            if (config.authContentView.getParent() != null) {
                ((ViewGroup) config.authContentView.getParent()).removeView(config.authContentView);
            }
            layout.addView(config.authContentView);
        }
        CheckBox agree = new CheckBox(activity);
        agree.setText(config.privacyContentText);
        agree.setChecked(config.protocolSelected);
        agree.setOnCheckedChangeListener((v, checked) -> callback.onCheckboxCheckedChange(checked));
        layout.addView(agree);
        Button login = new Button(activity);
        login.setText(config.loginBtnText);
        login.setOnClickListener(v -> {
            if (!agree.isChecked()) {
                Toast.makeText(activity, config.checkTipText, Toast.LENGTH_SHORT).show();
                return;
            }
            callback.onLoginClickStart(activity, null);
            String token = Base64.encodeToString((appId + ":" + number).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            callback.onTokenSuccessResult(token, carrier);
            callback.onLoginClickComplete(activity, null);
            if (config.autoCloseAuthPage) {
                closeOauthPage();
            }
        });
        layout.addView(login);
        page.setContentView(layout);
        page.show();
    }

    public void closeOauthPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    /** Reads the SIM's number and carrier; returns why it can't, or null. */
    private String readSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            return "no permission to read the phone number";
        }
        if (TextUtils.isEmpty(number)) {
            return "no SIM number";
        }
        String operator = String.valueOf(tm.getSimOperator());
        if (operator.matches("4600[027]")) {
            carrier = "mobile";
        } else if (operator.matches("4600[16]")) {
            carrier = "unicom";
        } else if (operator.matches("46003|46011")) {
            carrier = "telecom";
        } else {
            carrier = "unknown";
        }
        return null;
    }
}
