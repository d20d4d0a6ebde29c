/*
 * Runs the account SDK's login, session re-login, account switch, role binding, user center and
 * verification flows. Each public flow first registers its caller's callback with CallbackManager,
 * then goes through checkInit, which makes sure a configuration is loaded from the server or from
 * the cached FPConfig. It then either shows a login view or replays a stored LoginHistory session
 * through FPAccountAPI.sessionLogin. Results go back through CallbackManager's set…Success or
 * set…Fail methods, followed by the matching call… method. The isFinish flags block re-entry for
 * each kind of flow, and most flows lock screen orientation until their wrapped callback fires.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.account.presenter.FPVerifyAccountView;
import com.obterex.sdk.account.utils.AccountLangUtil;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.plugin.social.SocialFactory;
import com.lorlabex.tools.KGScreenLock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountInternal {

    /**
     * Becomes true once a configuration is in place, whether from the server, from the cache, or
     * because no request is needed. No shown code resets it to false, so checkInit fetches only
     * until the first success.
     */
    private boolean isInit = false;
    /**
     * Each isFinish flag is true while no flow of its kind is running. A flow sets it to false on
     * entry and back to true when its checkInit listener or network callback finishes.
     */
    private boolean isFinishLoginAccount = true;
    private boolean isFinishSwitchAccount = true;
    private boolean isFinishBindRole = true;
    private boolean isFinishOpenUserCenter = true;

    /**
     * Pairs lock and unlock calls, so repeated locks lock only once and an unlock without a lock
     * does nothing.
     */
    private boolean mScreenOrientationLocked;

    public AccountInternal() {

    }

    /**
     * When ConfigManager asks for a request, the config is fetched asynchronously. A code 0
     * response with data is stored; otherwise the cached FPConfig is used. isInit stays false only
     * when both are missing, and checkInit then retries later. The language setup below runs at
     * once and does not wait for the config.
     */
    public void init(FPInfo fpInfo) {
        FunLog.d("AccountInternal|init");

        final Activity activity = FunSdk.getActivity();

        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig(result -> {
                if (result.code == 0 && result.data != null) {
                    ConfigManager.getInstance().setConfig(result.data);
                    isInit = true;
                } else {
                    // Falls back to the last cached configuration, so a server failure with a
                    // cache still counts as initialized.
                    FPConfig cacheFpConfig = ConfigManager.getInstance().getFpConfigCache();
                    if (cacheFpConfig == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(cacheFpConfig);
                        isInit = true;
                    }
                }
                // SocialFactory is set up even when neither the server nor the cache gave a
                // config. Any error is logged and swallowed so the init callback finishes.
                try {
                    SocialFactory.init(fpInfo.socialConfig, getLoginType());
                } catch (Throwable t) {
                    Log.w("F+Sdk", "AccountInternal.init: SocialFactory init error", t);
                }
            });
        } else {
            isInit = true;
            try {
                SocialFactory.init(fpInfo.socialConfig, getLoginType());
            } catch (Throwable t) {
                Log.w("F+Sdk", "AccountInternal.init: SocialFactory init error", t);
            }
        }

        // The language comes from FPAccountSDK's stored FPInfo, not the fpInfo parameter. It is
        // skipped when there is no activity or when lang is null or empty.
        if (activity != null) {
            if (FPAccountSDK.getInstance().getFpInfo().lang != null && !FPAccountSDK
                    .getInstance().getFpInfo().lang.isEmpty()) {
                AccountLangUtil.initLang(activity, FPAccountSDK.getInstance().getFpInfo().lang);
            }
        }
    }

    /**
     * Builds the login types that SocialFactory enables. Phone is always first, account is added
     * when isShowAccountLogin is set, and WeChat is added when the "WeChat" social entry has a
     * non-empty appId. With both set, the list is phone, account, WeChat. Any exception while
     * reading the WeChat entry is logged, and the list is returned without WeChat.
     */
    private List<Integer> getLoginType() {
        List<Integer> types = new ArrayList<>();
        types.add(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code);
        FPInfo fpInfo = FPAccountSDK.getInstance().getFpInfo();
        if (fpInfo != null && fpInfo.isShowAccountLogin) {
            types.add(Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT.code);
        }
        try {
            JSONObject wechatJSONObject = FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat");

            if (wechatJSONObject != null && !TextUtils.isEmpty(wechatJSONObject.optString("appId"))) {
                types.add(Constant.LoginType.KEY_LOGIN_TYPE_WECHAT.code);
            }
        } catch (Exception e) {
            Log.w("F+Sdk", "AccountInternal.getLoginType error", e);
        }
        return types;
    }

    /**
     * Receives true when a configuration is ready and false when neither the server nor the cache
     * gave one.
     */
    public interface OnCheckInitListener {
        void onResult(boolean isInit);
    }

    /**
     * Shared gate for every flow. It clears EuMinorsHelper's cached views on every call, even when
     * already initialized. The listener may run right away, when initialized or when no request is
     * needed, or later from the getConfig callback.
     */
    private void checkInit(OnCheckInitListener listener) {
        // 清除缓存的视图
        EuMinorsHelper.getInstance().clearViewCache();
        if (isInit) {
            if (listener != null) {
                listener.onResult(true);
            }
        } else {

            // Same server-then-cache fallback as init, but without the SocialFactory setup. Only
            // the no-cache case reports false.
            if (ConfigManager.getInstance().isNeedHttpRequest()) {
                FPAccountAPI.getConfig(resultData -> {
                    if (resultData.code == 0 && resultData.data != null) {
                        ConfigManager.getInstance().setConfig(resultData.data);
                        isInit = true;
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    } else {
                        FPConfig cacheFpConfig = ConfigManager.getInstance().getFpConfigCache();
                        if (cacheFpConfig == null) {
                            if (listener != null) {
                                listener.onResult(false);
                            }
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                        } else {
                            FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                            ConfigManager.getInstance().setConfig(cacheFpConfig);
                            isInit = true;
                            if (listener != null) {
                                listener.onResult(true);
                            }
                        }
                    }
                });
            } else {
                isInit = true;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        }
    }

    /**
     * Wraps the caller's callback so the orientation unlock always runs before success or failure
     * is passed on, even when the caller passed null. loginEx and loginExBySession attach the
     * caller's callback unwrapped, and those two flows never lock.
     */
    private FPAccountVerifyCallback obtainVerifyCallback(FPAccountVerifyCallback callback) {
        return new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                unlockScreenOrientation();
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFail(int code) {
                unlockScreenOrientation();
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        };
    }

    /**
     * Returns silently on a fast click or while a login is still running. In that case the
     * callback is not attached and is never called. Without a current login, it shows login view
     * mode 4 with the default login type. With one, it replays the stored session; success records
     * the user and reports success. A config failure reports -10000.
     */
    public void login(FPAccountVerifyCallback callback) {
        FunLog.d("AccountInternal.verify");

        if (FPClickUtils.isFastClick() ||
                !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        CallbackManager.getInstance().attachLoginCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        isFinishLoginAccount = false;

        checkInit(isInit -> {
            if (isInit) {

                LoginHistory mCurrentHistory = AccountManager.getInstance().getCurrentLogin();
                if (mCurrentHistory == null) {
                    FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                } else {
                    // Replays the stored type and session. On success, AccountManager.loginSuccess
                    // records the returned user before the login callback fires.
                    FPAccountAPI.sessionLogin(mCurrentHistory.type, mCurrentHistory.session, loginData -> {

                        if (loginData.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, loginData.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            // A failed replay falls through to the switch flow with
                            // callSessionLogin false, so the login view opens directly. The
                            // caller's callback is wrapped again and attached as the switch
                            // callback, and isFinishSwitchAccount can still block this step.
                            switchAccount(false, callback);
                        }
                    });
                }
                // This reset runs as soon as the sessionLogin request has been issued, inside the
                // checkInit listener, not when the response arrives.
                isFinishLoginAccount = true;
            } else {
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Has no fast-click or isFinishLoginAccount guard and picks the history entry by fpUid. A
     * missing entry reports 110002. A server code of 110017 deletes that entry, and the current
     * login too if it has the same uid, before the code is reported. Other failure codes are
     * passed on unchanged.
     */
    public void sessionLogin(long fpUid, FPAccountVerifyCallback callback) {
        FunLog.i("AccountInternal::sessionLogin > fpUid: {1}", fpUid);

        CallbackManager.getInstance().attachLoginCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        isFinishLoginAccount = false;

        checkInit(isInit -> {
            if (isInit) {
                LoginHistory loginHistory = AccountManager.getInstance().getLoginHistory(fpUid);
                FunLog.i("AccountInternal::sessionLogin > find history: {1}", loginHistory);
                if (loginHistory == null) {
                    CallbackManager.getInstance().setLoginAccountFail(110002);
                    CallbackManager.getInstance().callLoginAccount();
                } else {
                    FPAccountAPI.sessionLogin(loginHistory.type, loginHistory.session, loginData -> {
                        if (loginData.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, loginData.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            if (loginData.code == 110017) {
                                deleteLoginHistory(loginHistory.fpUid);
                            }
                            CallbackManager.getInstance().setLoginAccountFail(loginData.code);
                            CallbackManager.getInstance().callLoginAccount();
                        }
                    });
                }
                isFinishLoginAccount = true;
            } else {
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * The callback is attached before the fast-click check, so even a rejected call registers it.
     * The login UI is handed to UIManager with the default login type, and no orientation lock is
     * taken.
     */
    public void loginEx(FPAccountVerifyCallback callback) {
        FunLog.d("[AccountInternal|verify]");

        // 先在CallbackManager里cache起来
        CallbackManager.getInstance().attachLoginCallback(callback);

        if (FPClickUtils.isFastClick() ||
                !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;

        checkInit(isInit -> {
            if (isInit) {
                FunLog.d("AccountInternal.loginEx.isInit = true");
                UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                isFinishLoginAccount = true;
            } else {
                FunLog.d("AccountInternal.loginEx.isInit = false");
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });

    }

    /**
     * Like loginEx, but tries the stored current session before showing the login UI. Any failing
     * code other than 110017 opens the login UI at once.
     */
    public void loginExBySession(FPAccountVerifyCallback callback) {
        FunLog.d("[AccountInternal|verify]");

        // 先在CallbackManager里cache起来
        CallbackManager.getInstance().attachLoginCallback(callback);

        if (FPClickUtils.isFastClick() ||
                !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;

        checkInit(isInit -> {
            if (isInit) {
                FunLog.d("AccountInternal.loginExBySession.isInit = true");
                LoginHistory mCurrentHistory = AccountManager.getInstance().getCurrentLogin();
                if (mCurrentHistory == null) {
                    UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                } else {
                    FPAccountAPI.sessionLogin(mCurrentHistory.type, mCurrentHistory.session, loginData -> {
                        if (loginData.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, loginData.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else if (loginData.code == 110017) {
                            FPToast.show(loginData.msg, false);
                            ThreadUtil.runOnUI(() -> {
                                UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                            }, 1500);
                            removeCurrentLogin();
                        } else {
                            UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                        }
                    });
                }
                isFinishLoginAccount = true;
            } else {
                FunLog.d("AccountInternal.loginExBySession.isInit = false");
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Guarded only by isFinishSwitchAccount, with no fast-click check. When callSessionLogin is
     * false or there is no current login, it goes straight to login view mode 1. It passes 10086
     * as the login type when any history exists and the default login type otherwise.
     */
    public void switchAccount(boolean callSessionLogin, FPAccountVerifyCallback callback) {
        if (!isFinishSwitchAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishSwitchAccount = false;
        FunLog.d("[AccountInternal|switchAccount]");
        // 先在CallbackManager里cache起来
        CallbackManager.getInstance().attachSwitchCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();

        checkInit(isInit -> {
            if (isInit) {
                LoginHistory mCurrentHistory = AccountManager.getInstance().getCurrentLogin();
                if (mCurrentHistory == null || !callSessionLogin) {
                    if (!AccountManager.getInstance().getLoginHistory().isEmpty()) {
                        FPLoginView.showLoginView(1, null, 10086, true);
                    } else {
                        FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    isFinishSwitchAccount = true;
                } else {
                    // The loading view covers the session replay and is dismissed first in the
                    // response. On this path the flag is reset inside the response, unlike in
                    // login.
                    FPLoadingView.showView();
                    FPAccountAPI.sessionLogin(mCurrentHistory.type, mCurrentHistory.session, loginData -> {
                        FPLoadingView.dismissView();
                        if (loginData.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, loginData.data);
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            CallbackManager.getInstance().callSwitchAccount();
                        } else {
                            if (!AccountManager.getInstance().getLoginHistory().isEmpty()) {
                                FPLoginView.showLoginView(1, null, 10086, true);
                            } else {
                                FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }
                        }
                        isFinishSwitchAccount = true;
                    });
                }
            } else {
                isFinishSwitchAccount = true;
                CallbackManager.getInstance().setSwitchAccountFail(-10000);
                CallbackManager.getInstance().callSwitchAccount();
            }
        });
    }

    /**
     * Rejected calls return before attaching the callback. When initialized, the current login is
     * cleared first, so the bind view starts with no logged-in user. It opens login view mode 2
     * with the role, using the same choice between 10086 and the default type as switchAccount.
     */
    public void bindRole(FPRole fpRole, FPAccountVerifyCallback callback) {
        if (FPClickUtils.isFastClick() ||
                !isFinishBindRole) {
            FunLog.w("[AccountInternal|bindRole] fast click");
            return;
        }
        isFinishBindRole = false;
        FunLog.d("[AccountInternal|bindRole]");
        // 先在CallbackManager里cache起来
        CallbackManager.getInstance().attachBindCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();

        checkInit(isInit -> {
            if (isInit) {
                // 清除之前的登录态用户
                AccountManager.getInstance().clearCurrentLogin();
                boolean historyLogin = !AccountManager.getInstance().getLoginHistory().isEmpty();
                if (historyLogin) {
                    FPLoginView.showLoginView(2, fpRole, 10086, true);
                } else {
                    FPLoginView.showLoginView(2, fpRole, ConfigManager.getInstance().getDefaultLoginType(), true);
                }

                isFinishBindRole = true;
                FPClickUtils.isFastClick();
            } else {
                isFinishBindRole = true;
                CallbackManager.getInstance().setBindRoleFail(-10000);
                CallbackManager.getInstance().callBindRole();
            }
        });

    }

    /**
     * Tries the matched history's session first; on success it records the user and shows the user
     * center for fpUid. When the session fails or no entry matches, it loads login info for
     * channelId and opens session login view mode 1, or shows the server message. The flag is
     * reset only inside these network callbacks.
     */
    public void openUserCenter(long channelId, long fpUid) {
        FunLog.d("[AccountInternal|openUserCenter]");

        if (FPClickUtils.isFastClick() ||
                !isFinishOpenUserCenter) {
            FunLog.w("[AccountInternal|openUserCenter] fast click");
            return;
        }
        isFinishOpenUserCenter = false;

        checkInit(isInit -> {
            if (isInit) {
                LoginHistory needLoginHistory = null;
                List<LoginHistory> loginHistories = AccountManager.getInstance().getLoginHistory();
                // Matches history entries whose fpUid equals channelId, not the fpUid parameter.
                // If several match, the last one wins.
                for (LoginHistory loginHistory : loginHistories) {
                    if (loginHistory.fpUid == channelId) {
                        needLoginHistory = loginHistory;
                    }
                }

                if (needLoginHistory != null) {
                    FPAccountAPI.sessionLogin(needLoginHistory.type, needLoginHistory.session, result -> {
                        if (result.code == 0) {
                            isFinishOpenUserCenter = true;
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            FPUserCenterView.showView(fpUid);
                        } else {
                            FPAccountAPI.getLoginInfo(channelId, resultData -> {
                                isFinishOpenUserCenter = true;
                                if (resultData.code == 0) {
                                    FPSessionLoginView.showLoginView(1, channelId, fpUid, resultData.data);

                                } else {
                                    FPToast.show(resultData.msg, false);
                                }
                            });
                        }
                    });
                } else {
                    FPAccountAPI.getLoginInfo(channelId, resultData -> {
                        isFinishOpenUserCenter = true;
                        if (resultData.code == 0) {
                            FPSessionLoginView.showLoginView(1, channelId, fpUid, resultData.data);
                        } else {
                            FPToast.show(resultData.msg, false);
                        }
                    });
                }
            } else {
                // On config failure, only a -10000 bind-role failure is recorded on
                // CallbackManager, and no callback is dispatched here.
                isFinishOpenUserCenter = true;
                CallbackManager.getInstance().setBindRoleFail(-10000);
            }
        });

    }

    /**
     * Has no re-entry guard. It loads login info for fpUid and opens session login view mode 2,
     * passing -1 as the second uid. A server error shows its message and reports its code through
     * the verify callback.
     */
    public void verifyAccount(long fpUid, FPAccountVerifyCallback callback) {

        CallbackManager.getInstance().attachVerifyCallback(obtainVerifyCallback(callback));

        lockScreenOrientation();

        checkInit(isInit -> {
            if (isInit) {
                FPAccountAPI.getLoginInfo(fpUid, resultData -> {
                    if (resultData.code == 0) {
                        FPSessionLoginView.showLoginView(2, fpUid, -1, resultData.data);
                    } else {
                        FPToast.show(resultData.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(resultData.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }

    /**
     * Same flow as verifyAccount, but the loaded info opens FPVerifyAccountView instead of the
     * session login view.
     */
    public void verifyCurrentAccount(long fpUid, FPAccountVerifyCallback callback) {

        CallbackManager.getInstance().attachVerifyCallback(obtainVerifyCallback(callback));

        lockScreenOrientation();

        checkInit(isInit -> {
            if (isInit) {
                FPAccountAPI.getLoginInfo(fpUid, resultData -> {
                    if (resultData.code == 0) {
                        FPVerifyAccountView.showVerifyView(2, fpUid, -1, resultData.data);
                    } else {
                        FPToast.show(resultData.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(resultData.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }

    /**
     * Closes every view registered under the "fp-user-center" group with FunViewManager.
     */
    public void closeFPPage() {
        FunViewManager.closeAllView("fp-user-center");
    }

    /**
     * Deletes the current login's history entry, then clears the current login. It does nothing
     * when no one is logged in.
     */
    public void removeCurrentLogin() {
        LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
        if (currentLogin != null) {
            AccountManager.getInstance().deleteHistoryAccount(currentLogin.fpUid);
            AccountManager.getInstance().clearCurrentLogin();
        }
    }

    /**
     * Always deletes the entry for fpUid, but clears the current login only when it belongs to
     * that same uid.
     */
    public void deleteLoginHistory(long fpUid) {
        AccountManager.getInstance().deleteHistoryAccount(fpUid);
        LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
        if (currentLogin != null && currentLogin.fpUid == fpUid) {
            AccountManager.getInstance().clearCurrentLogin();
        }
    }

    /**
     * Reports whether FunViewManager currently holds the "fp-user-center" group.
     */
    public boolean isPopLoginWindow() {
        return FunViewManager.containsGroup("fp-user-center");
    }

    /**
     * Returns an empty string rather than null when no one is logged in.
     */
    public String findCurrentSessionKey() {
        LoginHistory currentLogin = AccountManager.getInstance().getCurrentLogin();
        if (currentLogin == null) {
            return "";
        }
        return currentLogin.session;
    }

    /**
     * Same shape as verifyAccount, but opens session login view mode 3. Results and failures go
     * through the verify callback, not a separate unbind callback.
     */
    public void unbindAuth(long fpUid, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachVerifyCallback(obtainVerifyCallback(callback));

        lockScreenOrientation();

        checkInit(isInit -> {
            if (isInit) {
                FPAccountAPI.getLoginInfo(fpUid, resultData -> {
                    if (resultData.code == 0) {
                        FPSessionLoginView.showLoginView(3, fpUid, -1, resultData.data);
                    } else {
                        FPToast.show(resultData.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(resultData.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }

    /**
     * The flag is set before the lock call, so a failed lock still counts as locked. The next
     * unlock then still attempts the unlock, and the failure is only logged.
     */
    private void lockScreenOrientation() {
        if (!mScreenOrientationLocked) {
            mScreenOrientationLocked = true;
            try {
                KGScreenLock.lockScreenOrientation(FunSdk.getActivity());
            } catch (Throwable t) {
                FunLog.w("{0} >> AccountInternal::lockScreenOrientation", "ObteRexAccountSDK", t);
            }
        }
    }

    /**
     * The flag is cleared before the call, so a second unlock, for example from a callback firing
     * twice, does nothing.
     */
    private void unlockScreenOrientation() {
        if (mScreenOrientationLocked) {
            mScreenOrientationLocked = false;
            try {
                KGScreenLock.unlockScreenOrientation();
            } catch (Throwable t) {
                FunLog.w("{0} >> AccountInternal::unlockScreenOrientation", "ObteRexAccountSDK", t);
            }
        }
    }

}
