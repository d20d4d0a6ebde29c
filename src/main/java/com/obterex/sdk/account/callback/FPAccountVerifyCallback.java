/*
 * Receives either the verified FPUser or an int error code.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPAccountVerifyCallback {

    void onSuccess(FPUser fpUser);

    void onFail(int errorCode);
}
