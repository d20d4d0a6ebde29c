/*
 * Builds the account-and-password login screen and runs its login requests. onCreate clears the
 * views shown, displays a PwdLoginWindow listing the other login types, and routes its listener:
 * another type goes to UIManager, and credentials go to login. login calls FPAccountAPI.loginPwd.
 * On code 0 it records the user and fires the login callback, on 110011 it shows a captcha that
 * re-sends the same credentials once passed, and on other codes it shows the returned message.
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
import com.obterex.sdk.account.login.listener.OnPwdListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.view.PwdLoginWindow;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;

public class PwdModel extends BaseModel {
    /**
     * Assigned in onCreate and used by the captcha branch as its anchor and size source, so login
     * depends on onCreate having run.
     */
    private PwdLoginWindow pwdLoginWindow;

    public PwdModel(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.LoginType currentType = Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT;

        FunViewManager.cleanAllViews();
        ArrayList<Constant.LoginType> loginTypes = getLoginTypes();
        // Removes the password type so the window lists only the alternatives.
        loginTypes.remove(currentType);
        pwdLoginWindow = new PwdLoginWindow(FunSdk.getActivity(), loginTypes);
        FunViewManager.showView(pwdLoginWindow);
        pwdLoginWindow.setOnPwdLoginListener(new OnPwdListener() {
            @Override
            public void onPwdLogin(final String account, final String password) {
                login(account, password);
            }

            @Override
            public void onThirdLogin(Constant.LoginType type) {
                UIManager.getInstance().handleLogin(type.code);
            }
        });
    }

    private void login(final String account, final String password) {
        FPAccountAPI.loginPwd(account, password, result -> {
            // On success the returned FPUser is stored first, and the success flag is set before
            // callLoginAccount fires.
            if (result.code == 0) {
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                CallbackManager.getInstance().setLoginAccountSuccess();
                CallbackManager.getInstance().callLoginAccount();
            } else if (result.code == 110011) {
                // captcha required: retry the login once it has been passed
                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), pwdLoginWindow, pwdLoginWindow.getSizeAdapter(), () -> login(account, password));
            } else if (result.code == 110017) {
                // In this screen the 110017 branch only shows the message and leaves the view
                // open.
                FPToast.show(result.msg, false);
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }
}
