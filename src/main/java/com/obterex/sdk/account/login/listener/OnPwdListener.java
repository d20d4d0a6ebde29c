/*
 * Declares the callback for account-and-password login, with third-party login inherited.
 */
package com.obterex.sdk.account.login.listener;

public interface OnPwdListener extends OnThirdLoginListener {
    void onPwdLogin(String account, String password);
}
