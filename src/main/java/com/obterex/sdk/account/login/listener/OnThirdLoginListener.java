/*
 * Declares the base login callback that receives a selected third-party login type.
 */
package com.obterex.sdk.account.login.listener;

import com.obterex.sdk.account.login.base.Constant;

public interface OnThirdLoginListener {
    void onThirdLogin(Constant.LoginType loginType);
}
