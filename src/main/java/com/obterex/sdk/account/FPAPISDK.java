/*
 * Offers callback-based phone-code and password sign-in on top of FPAccountAPI and APIManager,
 * plus read access to the account config held by ConfigManager. Each request reports result code 0
 * as success and any other code as failure through FPAPISDKCallback, except 110011, which shows
 * the captcha from SMCaptchaManager and, once the captcha completes, repeats the same call with
 * the same arguments, so one user action can produce several requests. Successful phone-code and
 * password logins are recorded through AccountManager.loginSuccess before the callback runs.
 */
package com.obterex.sdk.account;

import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.presenter.FPLoadingView;

import java.util.List;

public class FPAPISDK {
    private static FPAPISDK instance;

    public static FPAPISDK getInstance(){
        if (null ==instance){
            instance = new FPAPISDK();
        }
        return instance;
    }

    /**
     * onSucess receives the user after a login and null after a code is sent; onFail receives the
     * whole result so the caller can read its code.
     */
    public interface FPAPISDKCallback{
        void onSucess(FPUser user);
        void onFail(FPResult rult);

    }

    /**
     *  获取授权码登录
     * @param authCode  调用授权码后获得的 authcode
     * @param type  登录类型
     * @param callback 结果回调
     */
    public void authloginWithPhoneToken(String authCode, int type, FPAPISDKCallback callback) {
        // A success here reaches the callback without the AccountManager.loginSuccess step used by
        // the two login methods below; rult.data is cast to FPUser, so it must hold one when code
        // is 0.
        FPAccountAPI.authloginWithPhoneToken((rult) -> {
            if(rult.code == 0) {
                callback.onSucess((FPUser) rult.data);
            } else {
                callback.onFail(rult);

            }

        }, authCode, type);

    }

    /**
     * Each config getter returns an empty string (null for the list) while ConfigManager has no
     * config loaded, and otherwise the stored field, which may itself be null.
     */
    public String getCscPhoneDefault() {
        if(ConfigManager.getInstance().getConfig() == null) {
            return "";
        } else {
            return ConfigManager.getInstance().getConfig().defaultMobileCsc;
        }

    }

    public List getCscPhoneList() {
        if(ConfigManager.getInstance().getConfig() == null) {
            return null;
        } else {
            return ConfigManager.getInstance().getConfig().cscList;
        }

    }

    public String getPrivacyAgreement() {
        if(ConfigManager.getInstance().getConfig() == null) {
            return "";
        } else {
            return ConfigManager.getInstance().getConfig().privacyAgreement;
        }
    }

    public String getUserAgreement() {
        if(ConfigManager.getInstance().getConfig() == null) {
            return "";
        } else {
            return ConfigManager.getInstance().getConfig().userAgreement;
        }

    }

    public void sendCodeWithPhoneNum(String phoneNum, String area_code, ViewGroup viewGroup, FPAPISDKCallback callback) {
        APIManager.getInstance().sendCode(101, phoneNum, area_code, 1, (task) ->{
            if(task.code == 0) {
                // Only a code was sent at this point, so there is no user to pass and onSucess
                // gets null.
                callback.onSucess(null);
                return;
            }
            if (task.code == 110011) {
                // The loading indicator is closed before the captcha appears; the two login flows
                // below do not do this.
                FPLoadingView.dismissView();
                // captcha go here
                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), viewGroup, FunSizeAdapter.obtain(1332, 750), () -> {
                    // Retries with the same arguments; if the server asks again, another captcha
                    // is shown, and the original callback is reached only once a result other than
                    // 110011 arrives.
                    sendCodeWithPhoneNum(phoneNum, area_code, viewGroup, callback);
                });
                return;
            }
            callback.onFail(task);

        });

    }


    public void loginWithPhoneNum(String phoneNum, String area_code, String code, ViewGroup viewGroup, FPAPISDKCallback callback) {
        FPAccountAPI.login(101, phoneNum, area_code, code, (task) -> {

            if (task.code == 0) {
                // loginSuccess runs before onSucess, so its effect is already in place when the
                // caller's callback runs.
                AccountManager.getInstance().loginSuccess(null, (FPUser) task.data);
                callback.onSucess((FPUser) task.data);
                return;
            }
            if (task.code == 110011) {
                // captcha go here
                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), viewGroup, FunSizeAdapter.obtain(1332, 750), () -> {
                    loginWithPhoneNum(phoneNum, area_code, code, viewGroup, callback);
                });
                return;
            }

            callback.onFail(task);
        });

    }

    public void loginWithPWD(String account, String pwd, ViewGroup viewGroup, FPAPISDKCallback callback){
        FPAccountAPI.loginPwd(account, pwd, (task) -> {
            if(task.code == 0) {
                AccountManager.getInstance().loginSuccess(null, (FPUser) task.data);
                callback.onSucess((FPUser) task.data);
                return;
            }
            if(task.code == 110011) {
                // captcha go here
                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), viewGroup, FunSizeAdapter.obtain(1332, 750), () -> {
                    // Same retry scheme as above: completing the captcha reruns the login with the
                    // same credentials and callback.
                    loginWithPWD(account, pwd, viewGroup, callback);
                });
                return;
            }

            callback.onFail(task);
        });
    }

}
