/*
 * Declares the callback for phone and verification-code login, with third-party login inherited.
 */
package com.obterex.sdk.account.login.listener;

public interface OnPhoneListener extends OnThirdLoginListener {

    /**
     * 普通通道登录
     */
    void onPhoneVerificationCodeLogin(String account, String password, String areaCode);
}
