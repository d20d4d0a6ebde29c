/*
 * Holds four independent result slots, for bind, switch, verify and login, each made of a
 * callback, a success flag and an error code. A caller attaches a callback, the flow later records
 * success or failure, and the matching call method delivers the outcome. On success the callback
 * gets AccountManager's current user; otherwise it gets the stored error code. The single instance
 * is created lazily and shared by all callers.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.callback.FPAccountVerifyCallback;

public class CallbackManager {
    private static CallbackManager instance;


    private boolean isBindRoleSuccess = false;
    /**
     * Each code starts at -1 and that value is reported if onFail runs with no failure recorded.
     */
    private int bindRoleCode = -1;

    private boolean isSwitchAccountSuccess = false;
    private int switchAccountCode = -1;

    private boolean isVerifyAccountSuccess = false;
    private int verifyAccountCode = -1;

    private boolean isLoginAccountSuccess = false;
    private int loginAccountCode = -1;

    private FPAccountVerifyCallback fpAccountBindCallback;
    private FPAccountVerifyCallback fpAccountSwitchCallback;
    private FPAccountVerifyCallback fpAccountVerifyCallback;
    private FPAccountVerifyCallback fpAccountLoginCallback;



    public static CallbackManager getInstance() {
        if (instance == null) {
            instance =  new CallbackManager();
        }
        return instance;
    }

    /**
     * Attaching replaces any earlier callback and clears the success flag, but the error code from
     * an earlier failure stays.
     */
    public void attachSwitchCallback(FPAccountVerifyCallback verifyCallback) {
        this.fpAccountSwitchCallback = verifyCallback;
        isSwitchAccountSuccess = false;
    }

    public void attachBindCallback(FPAccountVerifyCallback bindCallback) {
        this.fpAccountBindCallback = bindCallback;
        isBindRoleSuccess = false;

    }

    public void attachVerifyCallback(FPAccountVerifyCallback verifyCallback) {
        this.fpAccountVerifyCallback = verifyCallback;
        isVerifyAccountSuccess = false;

    }

    public void attachLoginCallback(FPAccountVerifyCallback loginCallback) {
        this.fpAccountLoginCallback = loginCallback;
        isLoginAccountSuccess = false;
    }

    public void setBindRoleSuccess() {
        isBindRoleSuccess = true;
    }

    /**
     * Recording a failure does not clear the success flag, so a success set since the last attach
     * still wins.
     */
    public void setBindRoleFail(int errorCode) {
        this.bindRoleCode = errorCode;
    }

    /**
     * Does nothing without an attached callback; the callback stays attached, so calling again
     * delivers the same outcome again.
     */
    public void callBindRole() {
        if (isBindRoleSuccess) {
            if(fpAccountBindCallback != null) {
                // The user passed on success may be null if AccountManager has not recorded one.
                fpAccountBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if(fpAccountBindCallback != null) {
                fpAccountBindCallback.onFail(bindRoleCode);
            }
        }
    }

    public void setSwitchAccountSuccess() {
        isSwitchAccountSuccess = true;
    }

    public void setSwitchAccountFail(int errorCode) {
        this.switchAccountCode = errorCode;
    }

    public void callSwitchAccount() {
        if (isSwitchAccountSuccess) {
            if(fpAccountSwitchCallback != null) {
                fpAccountSwitchCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if(fpAccountSwitchCallback != null) {
                fpAccountSwitchCallback.onFail(switchAccountCode);
            }
        }
    }

    public void setVerifyAccountSuccess() {
        isVerifyAccountSuccess = true;
    }

    public void setVerifyAccountFail(int errorCode) {
        this.verifyAccountCode = errorCode;
    }

    public void callVerifyAccount() {
        if (isVerifyAccountSuccess) {
            if(fpAccountVerifyCallback != null) {
                fpAccountVerifyCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if(fpAccountVerifyCallback != null) {
                fpAccountVerifyCallback.onFail(verifyAccountCode);
            }
        }
    }


    public void setLoginAccountSuccess() {
        isLoginAccountSuccess = true;
    }

    public void setLoginAccountFail(int errorCode) {
        this.loginAccountCode = errorCode;
    }

    public void callLoginAccount() {
        if (isLoginAccountSuccess) {
            if(fpAccountLoginCallback != null) {
                fpAccountLoginCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if(fpAccountLoginCallback != null) {
                fpAccountLoginCallback.onFail(loginAccountCode);
            }
        }

    }



}
