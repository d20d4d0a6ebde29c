/*
 * Reports verification success with a count, failure with a code, or a kick-out.
 */
package com.obterex.sdk.fpx.core.wrapper.userverify;

public interface OnUserVerifyWrapperListener {

    void onAuthInfoSuccess(int times);

    void onAuthInfoFail(int code, String msg);

    void onKickOut(String jsonData);
}
