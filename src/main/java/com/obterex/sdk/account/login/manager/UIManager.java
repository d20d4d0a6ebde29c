/*
 * Routes a login request by type to the password screen, to WeChat auth, or to the phone screen
 * plus a one-time quick phone login. A successful server login records the user, fires the login
 * callbacks and closes every view in the "fp-user-center" group. A server result of 110011 opens a
 * captcha inside a transparent EmptyGroup. When the captcha succeeds, the same API call is retried
 * with the same callback. The singleton holds the shared isCheck and isFirstPhoneLogin flags, and
 * the static isShowWx flag.
 */
package com.obterex.sdk.account.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.viewmodel.PhoneModel;
import com.obterex.sdk.account.login.viewmodel.PwdModel;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.plugin.social.SocialFactory;

public class UIManager {
    /**
     * Eagerly created singleton, so the flags below are shared by every caller of getInstance().
     */
    private static UIManager accountManager = new UIManager();

    /**
     * Set to true by handleLogin when a WeChat appId is configured; this class never sets it back
     * to false.
     */
    public static boolean isShowWx = false;

    public static UIManager getInstance() {
        return accountManager;
    }

    private boolean isCheck;

    /**
     * Quick phone login is tried only while this is true. mobileLogin clears it before scheduling
     * the attempt, so later phone logins skip quick login until setFirstPhoneLogin(true) is
     * called.
     */
    private boolean isFirstPhoneLogin = true;

    private void handlePhoneLogin() {
        ThreadUtil.runOnUI(new PhoneModel(FunSdk.getActivity())::onCreate);
    }

    private void handlePwdLogin() {
        ThreadUtil.runOnUI(new PwdModel(FunSdk.getActivity())::onCreate);
    }

    /**
     * Dispatches on the code: ACCOUNT opens the password screen and WECHAT starts WeChat auth. Any
     * other value, the PHONE code included, opens the phone screen and tries quick login. Errors
     * from the WeChat and quick-login paths are logged and do not reach the caller.
     */
    public void handleLogin(int loginType) {
        try {
            // If there is no WeChat config, the chained get calls fail. The exception is logged
            // and isShowWx keeps its previous value.
            if (!TextUtils.isEmpty((String) FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat").get("appId"))) {
                isShowWx = true;
            }
        } catch (Exception e) {
            FunLog.w("UIManager.handleLogin exception", e);
        }
        if (loginType == Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT.code) {
            handlePwdLogin();
        } else if (loginType == Constant.LoginType.KEY_LOGIN_TYPE_WECHAT.code) {
            try {
                handleWechatLogin();
            } catch (Throwable e) {
                Log.w("F+Sdk", "UIManager.handleLogin: handleWechatLogin error", e);
            }
        } else {
            // The phone screen is posted to the UI thread first; the quick-login auth in
            // mobileLogin runs 500 ms later.
            handlePhoneLogin();
            try {
                mobileLogin();
            } catch (Throwable e) {
                Log.w("F+Sdk", "UIManager.handleLogin: mobileLogin error", e);
            }
        }
    }

    private void mobileLogin() {
        FunLog.d("UIManager.mobileLogin");
        // Counts as disabled while no config has been loaded.
        boolean quickLoginEnabled = ConfigManager.getInstance().getConfig() != null && ConfigManager.getInstance().getConfig().enableQuickLogin;
        // Quick login is skipped entirely when no phone social-login plugin is registered.
        if (SocialFactory.getSocialLogin(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code) != null) {
            if (isFirstPhoneLogin && quickLoginEnabled) {
                isFirstPhoneLogin = false;
                // new Handler() uses the calling thread's Looper and throws on a thread without
                // one; handleLogin catches and logs that.
                new Handler().postDelayed(() -> SocialFactory.auth(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code, (isSuccess, msg1, jsonObject) -> {
                    FunLog.d("UIManager.mobileLogin.isSuccess:{0}", isSuccess);
                    if (isSuccess) {
                        // A result without "loginType" defaults to 0 and so goes to the token
                        // exchange below.
                        int loginType = jsonObject.optInt("loginType", 0);
                        FunLog.d("UIManager.mobileLogin.loginType:{0}", loginType);
                        // 11 starts WeChat login, 114 opens the password screen and 0 exchanges
                        // the phone token; any other value is ignored.
                        switch (loginType) {
                            case 11:
                                handleWechatLogin();
                                break;
                            case 114:
                                handlePwdLogin();
                                break;
                            case 0:
                                FPAccountAPI.authloginWithPhoneToken(new FPAccountAPI.ApiCallback<FPUser>() {
                                    @Override
                                    public void onResult(FPResult<FPUser> result) {
                                        // Success needs both code 0 and non-null user data; a 0
                                        // code with no data falls through to the toast branch.
                                        if (result.code == 0 && result.data != null) {
                                            FunLog.d("UIManager.mobileLogin.authLoginWithPhoneToken.success");
                                            // The user is recorded before the success flag is set
                                            // and the login callback fires, and views are closed
                                            // last.
                                            AccountManager.getInstance().loginSuccess(null, result.data);
                                            CallbackManager.getInstance().setLoginAccountSuccess();
                                            CallbackManager.getInstance().callLoginAccount();
                                            FunViewManager.closeAllView("fp-user-center");
                                        } else if (result.code == 110011) {
                                            // The retry passes this same callback and rereads
                                            // token and carrier from the same auth JSON. Another
                                            // 110011 result therefore shows the captcha again.
                                            showEmptySmCaptchaView(() -> FPAccountAPI.authloginWithPhoneToken(this, jsonObject.optString("token"), jsonObject.optInt("carrier")));
                                        } else {
                                            FunLog.w("UIManager.mobileLogin.authLoginWithPhoneToken.fail");
                                            FPToast.show(result.msg, false);
                                        }
                                    }

                                }, jsonObject.optString("token"), jsonObject.optInt("carrier"));
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A failed auth is only logged, and the phone screen opened earlier stays
                        // up.
                        FunLog.w("UIManager.mobileLogin.auth: 一键登录失败 [{0}]", msg1);
                    }
                }), 500);
            }
        }
    }

    /**
     * Runs WeChat auth through the social plugin, then sends the auth JSON to socialLogin with
     * type 11. On success it closes the phone social view and runs the same success sequence as
     * the phone token path.
     */
    private void handleWechatLogin() {
        SocialFactory.auth(Constant.LoginType.KEY_LOGIN_TYPE_WECHAT.code, (isSuccess, msg, jsonObject) -> {
            FunLog.d("UIManager.handleWechatLogin: {0}, {1}", isSuccess, jsonObject);
            if (isSuccess) {
                FPAccountAPI.socialLogin(11, jsonObject, new FPAccountAPI.ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> result) {
                        if (result.code == 0 && result.data != null) {
                            FunLog.d("UIManager.handleWechatLogin.socialLogin: {0}, {1}", result.code, result.data);
                            try {
                                // Closing the phone social view can fail without blocking the
                                // login; the error is only logged.
                                SocialFactory.closeSocialView(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code);
                            } catch (Throwable e) {
                                Log.w("F+Sdk", "UIManager.handleWechatLogin: closeSocialView error", e);
                            }
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                            FunViewManager.closeAllView("fp-user-center");
                        } else if (result.code == 110011) {
                            // On 110011, resends the same JSON with this callback after the
                            // captcha succeeds.
                            showEmptySmCaptchaView(() -> FPAccountAPI.socialLogin(11, jsonObject, this));
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    }
                });
            } else {
                FPToast.show(msg, false);
            }
        });
    }

    /**
     * Returns true if it was set through setCheck or if ConfigManager.isCnBanShu() is true, so
     * setCheck(false) alone cannot make it false.
     */
    public boolean isCheck() {
        return isCheck || ConfigManager.getInstance().isCnBanShu();
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isFirstPhoneLogin() {
        return isFirstPhoneLogin;
    }

    public void setFirstPhoneLogin(boolean firstPhoneLogin) {
        isFirstPhoneLogin = firstPhoneLogin;
    }

    /**
     * Showing the group is posted to the UI thread, but the group is returned at once, so callers
     * can attach children before it appears.
     */
    public EmptyGroup showEmptyView(Context context) {
        return new EmptyGroup(context).showView();
    }

    /**
     * The captcha is hosted in a fresh EmptyGroup. On success the group is closed before the
     * listener runs, and a null listener only closes the group.
     */
    public void showEmptySmCaptchaView(SMCaptchaManager.OnSmCaptchaListener onSmCaptchaListener) {
        Activity activity = FunSdk.getActivity();
        EmptyGroup emptyGroup = showEmptyView(activity);
        SMCaptchaManager.getInstance().showSmCaptcha(activity, emptyGroup, emptyGroup.getSizeAdapter(), () -> {
            emptyGroup.closeCurrentView();
            if (onSmCaptchaListener != null) {
                onSmCaptchaListener.onSuccess();
            }
        });
        // This callback closes the group whenever a layout request finds it with no children. It
        // is set after showSmCaptcha, so empty layouts before this point do nothing.
        emptyGroup.setEmptyCallback(new FPCallback<EmptyGroup, Void, Void>() {
            @Override
            public Void onSuccess(EmptyGroup result) {
                result.closeCurrentView();
                return null;
            }

            @Override
            public Void onFail(Void errorBody) {
                return null;
            }
        });
    }

    /**
     * A transparent, non-cancelable container in the "fp-user-center" group, so
     * closeAllView("fp-user-center") removes it too.
     */
    public static class EmptyGroup extends FunViewGroup<EmptyGroup> {
        private static final String PAGE_ID = "fp_usercenter_empty";
        private FPCallback<EmptyGroup, Void, Void> callback;

        public EmptyGroup(Context context) {
            super(context);
            // The design size follows orientation: 1332×750 in landscape, 750×1332 in portrait.
            if (DensityUtils.isLandscape(context)) {
                super.setAxureSize(1332, 750);
            } else {
                super.setAxureSize(750, 1332);
            }
            setGroupAndViewId("fp-user-center", PAGE_ID);
            if (FunLanguageUtils.isLTR()) {
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
            } else {
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
            setCancelable(false);
            setBackgroundColor(0);
        }

        /**
         * After each layout request, reports itself through callback.onSuccess when it has no
         * children. This can fire more than once, and it does nothing while no callback is set, as
         * during construction.
         */
        @Override
        public void requestLayout() {
            super.requestLayout();
            if (getChildCount() == 0) {
                if (callback != null) {
                    callback.onSuccess(this);
                }
            }
        }

        public EmptyGroup showView() {
            ThreadUtil.runOnUI(() -> {
                FunViewManager.showView(this);
            });
            return this;
        }

        public void setEmptyCallback(FPCallback<EmptyGroup, Void, Void> callback) {
            this.callback = callback;
        }
    }
}
