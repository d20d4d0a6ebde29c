/*
 * Builds the phone-number login screen and runs its login requests. onCreate clears the views
 * shown through FunViewManager, shows a PhoneLoginWindow that offers the other login types, and
 * wires its listener. Picking another type goes to UIManager, while submitting a country code,
 * phone and verification code calls login. login sends the request through FPAccountAPI and
 * branches on the result code: on success it reports to AccountManager and CallbackManager, on
 * 110011 it shows a captcha and retries, and otherwise it shows the returned message.
 */
package com.obterex.sdk.account.login.viewmodel;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.base.BaseModel;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPhoneListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.view.PhoneLoginWindow;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;

public class PhoneModel extends BaseModel {
    /**
     * Assigned in onCreate and used by the captcha branch of login as the dialog's anchor and size
     * source, so login must not run before onCreate.
     */
    private PhoneLoginWindow phoneLoginWindow;

    public PhoneModel(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.LoginType currentType = Constant.LoginType.KEY_LOGIN_TYPE_PHONE;

        // Clearing first makes the phone window replace whatever page was showing instead of
        // stacking on top of it.
        FunViewManager.cleanAllViews();
        ArrayList<Constant.LoginType> loginTypes = getLoginTypes();
        // The phone type is removed so the window offers only the other types as switches.
        loginTypes.remove(currentType);
        phoneLoginWindow = new PhoneLoginWindow(FunSdk.getActivity(), loginTypes);
        FunViewManager.showView(phoneLoginWindow);

        phoneLoginWindow.setLoginUIListener(new OnPhoneListener() {
            @Override
            public void onThirdLogin(Constant.LoginType type) {
                // Only the numeric type.code is handed on, so UIManager picks the next screen from
                // that code alone.
                UIManager.getInstance().handleLogin(type.code);
            }

            @Override
            public void onPhoneVerificationCodeLogin(String countryCode, final String phone, final String code) {
                // The argument order changes here: login takes the phone before the country code.
                login(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code, phone, countryCode, code);
            }
        });
    }

    private void login(final int loginType, final String phone, final String countryCode, final String code) {
        FPAccountAPI.login(loginType, phone, countryCode, code, result -> {
            // Code 0 is success: the returned FPUser is stored first, then the success flag is set
            // before callLoginAccount fires the callback.
            if (result.code == 0) {
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
            } else if (result.code == 110011) {
                // captcha required: retry the login once it has been passed
                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), phoneLoginWindow, phoneLoginWindow.getSizeAdapter(), () -> login(loginType, phone, countryCode, code));
            } else if (result.code == 110017) {
                // On 110017 the message is shown and, unlike the generic branch, the
                // "fp-user-center" view for this model's PAGE_ID is also closed.
                FPToast.show(result.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }
}
