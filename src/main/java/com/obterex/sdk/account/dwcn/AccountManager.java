/*
 * Singleton wrapper around FPAccountSDK for the login flow. loginWithFP starts a session login and
 * turns the resulting FPUser into a JSON object of social fields, which it passes to
 * AuthCallback.onSuccess. Failure codes are forwarded unchanged. loginFinish closes the FP page,
 * and isPopLoginWindow passes the SDK's answer through.
 */
package com.obterex.sdk.account.dwcn;

import android.util.Log;

import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public enum AccountManager {
    INSTANCE;

    /**
     * Result contract for loginWithFP, giving either the social JSON or an error code.
     */
    public interface AuthCallback {
        void onSuccess(JSONObject result);

        void onFail(int errorCode);
    }

    public void loginWithFP(final AccountManager.AuthCallback callback) {
        try {
            FPAccountSDK.getInstance().loginExBySession(new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    callback.onSuccess(fpUser2Json(fpUser));
                }

                @Override
                public void onFail(int i) {
                    callback.onFail(i);
                }
            });
        } catch (Throwable e) {
            Log.w("sdk-log-account", "AccountManager.loginWithFP exception", e);
            // Reached only if loginExBySession throws synchronously, so the caller still gets a
            // failure, with code -1.
            callback.onFail(-1);
        }
    }

    public void loginFinish() {
        try {
            FPAccountSDK.getInstance().closeFPPage();
        } catch (Throwable e) {
            Log.w("sdk-log-account", "AccountManager.loginFinish exception", e);
        }
    }

    /**
     * Unlike the other methods, any exception from the SDK reaches the caller here.
     */
    public boolean isPopLoginWindow() {
        return FPAccountSDK.getInstance().isPopLoginWindow();
    }

    private static JSONObject fpUser2Json(FPUser fpUser) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "socialType", ObterexAccountType.toIntType(ObterexAccountType.LorlaBex));
        JsonUtil.put(json, "socialId", fpUser.fpUid);
        JsonUtil.put(json, "socialName", fpUser.userDisplayName);
        JsonUtil.put(json, "socialToken", fpUser.sessionKey);
        // Concatenating with "" makes fpUid a string whatever its type, so uid 123 gives the
        // platformId "<socialPlatform>:123".
        JsonUtil.put(json, "platformId", getFpPlatformId(fpUser.fpUid + ""));
        return json;
    }

    /**
     * Joins the LorlaBex social platform and uid with a colon, the same form BiUtil later splits
     * on.
     */
    public static String getFpPlatformId(String fpUid) {
        return String.format("%s:%s", ObterexAccountType.LorlaBex.getSocialPlatform(), fpUid);
    }
}
