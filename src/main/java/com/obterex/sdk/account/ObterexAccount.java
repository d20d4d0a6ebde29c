/*
 * Account module of the SDK. It builds request parameter maps for login, signup, bind, unbind,
 * password and session calls and passes them to ObterexSession.authenticate or RequestHelper. Each
 * result goes either to a WindowManager window or to the game's Delegate, depending on which
 * window is on the stack. Social flows first get a token from ObterexSdk.callApi("Social.login")
 * or the LorlaBex helper, then send it with a Base64 JSON platform_user_info. Switch flows store
 * the session before logging out so a failed login can restore it. When isUseUIAccount is set, the
 * account manager UI, its cached account list and its role list are kept in step with these
 * results.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.dwcn.AccountManager;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.mg.MGAccountManager;
import com.obterex.sdk.account.utils.FPAccountHelper;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.KGUIEvent;
import com.lorlabex.ui.account.user.CurrentRoleListData;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.KGUIStatus;
import com.lorlabex.ui.account.user.LorlaBexUserData;
import com.lorlabex.ui.account.user.RoleData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import dw.sdk.account.R;
import dw.sdk.account.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObterexAccount functions are delegated to its internal Session (which stores
 * all account related information) to implement functionalities like "login" and
 * "signup". It is also responsible for forwarding callbacks from its Session,
 * pre-/post-processing login info and so on.
 */

public class ObterexAccount extends BaseModule {

    /**
     * Public tag shared with other account classes for log output; TAG below is only used by the
     * LorlaBex role list and UI status helpers.
     */
    public static final String LOG_TAG = "sdk-log-account";
    private static final String TAG = "[sdk-log-account]";
    /**
     * Local storage key that onLogout sets to "1" each time a logout is reported.
     */
    private static final String KEY_SESSION_REFRESH_FLAG = "OBTEREX_ACCOUNT_SESSION_REFRESH_FLAG";
    /**
     * Holds ObterexSession.toJsonString(), written by socialLogin, switchAccount and kgSocialLogin
     * before they log out (socialLogin writes it for imports too). onSwitchAccountError reads it
     * back to restore the previous user when the new login fails.
     */
    private static final String KEY_RECENTLY_SESSION = "CONTEXT_UTILS_RECENTLY_SESSION";

    /**
     * Local storage key for the cached LorlaBex account list, stored as a JSON array of
     * LorlaBexUserData objects.
     */
    public static final String KEY_KG_ACCOUNT_INFO = "LORLABEX_ACCOUNT_INFO";

    /**
     * Each guarded callback captures this value into requestId when its request starts and ignores
     * the reply if lifeId has changed since. initialize and setModuleInitialized(false) set it to
     * the current time in milliseconds. For example, a request started at stamp 1000 whose reply
     * arrives after a reset moved the stamp to 2000 is dropped without touching the session or any
     * callback.
     */
    public long lifeId;//生命周期 避免 异步影响用户数据，每次重启添加

    /**
     * The defaults below stay in force until initialize reads the matching config key; an absent
     * key leaves the default unchanged.
     */
    private boolean enableWelcomeMessage = true;
    private boolean enableForceBinding = false;
    /**
     * Only replaced when enable_force_binding_window is also present in the config.
     */
    private long forceBindingAfterMillis = 259200000L; // 3 days
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableSwitchAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;
    private boolean enableSwitchToBoundAccount = true;
    private boolean enableChangePassword = true;
    private boolean enableFanpage = false;
    private String fanpageUrl;
    private boolean enableCheckSession = true;
    /**
     * Set when opening a session triggers the forced bind window. The next bind success or error
     * handled outside the user center clears it and reports onLoginSuccess to the delegate instead
     * of a bind result.
     */
    private boolean forceBindingFlag;

    /**
     * Holds at most the latest deferred bind callback, because onBindAccountSuccess and
     * onBindAccountError clear it before adding; runJobsInQueue drains it. It is static and only
     * cleared by those two methods and by setModuleInitialized(false).
     */
    private static final JobQueue jobQueue = new JobQueue();

    /**
     * Receiver of every game-facing result. Most paths skip the call silently when it is null, and
     * openSession, openGlobalSession and openCNSession only log and return without it.
     */
    private Delegate delegate;

    /**
     * Cache of the server's sign-in methods, filled by getAvailableAccountTypes. Null means not
     * fetched yet, and setModuleInitialized(false) sets it back to null so the next call asks the
     * server again.
     */
    private static Set<ObterexAccountType> availableAccountTypes;

    /**
     * Created when the class loads, so the constructor's Version.print() call runs at that point.
     */
    private static final ObterexAccount instance = new ObterexAccount();

    /**
     * True while a switch or social re-login is in progress. Error paths use it to choose between
     * onLoginError and onSwitchAccountError, and reset it to false afterwards, as a login success
     * does; onLogout uses it to skip the logout log during a switch.
     */
    public boolean isSwitchAccountLogin = false;

    /**
     * Set from the user info update ("is_sdk_account_manager"). When false, every LorlaBex UI
     * helper below returns without doing anything.
     */
    public boolean isUseUIAccount = false;

    /**
     * Read from fp_user_center_wechat_enable in initialize, with true as the default when the key
     * is absent.
     */
    public boolean fpUserCenterWeChatEnable = true;

    /**
     * Read from fp_user_center_password_login in initialize, with true as the default when the key
     * is absent.
     */
    public boolean fpUserCenterPasswordLogin = true;

    /**
     * Callback from the most recent authAndLogin* call. onAuthCallback fires it with the authInfo
     * that this call's auth returned; each call clears the one before.
     */
    private AuthCallback authCallback;

    /**
     * Auth result of the running authAndLogin* call, stored in its success path before socialLogin
     * starts. Each authAndLogin* call sets it back to null first, so onAuthCallback stays silent
     * until the new auth succeeds.
     */
    private JSONObject authInfo;

    /**
     * Result callback whose methods return a boolean to their caller. socialLogin passes it to
     * ObterexSession.authenticate, and authAndLoginWithFP returns true from onError only for
     * PlatformIdFpidMismatch.
     */
    public interface OnCallback<T, E> {
        boolean onSuccess(T data);

        boolean onError(E err);
    }

    public ObterexAccount() {
        Version.print();
    }


    /**
     * Sends reset_login_status with the current auth token. On success the callback gets only a
     * JSON object holding errorCode 0, not the server data. If that throws, the listener's own
     * onError runs with ErrorUnspecific, so the callback then gets onError instead.
     */
    public void refreshSessionKey(final ObterexCallback callback) {
        KGLog.i(LOG_TAG, "ObterexAccount.refreshSessionKey");
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("method", "reset_login_status");
        loginParams.put("auth_token", getSession().getAuthToken());

        KGLog.i(LOG_TAG, "[ObterexAccount|refreshSessionKey] method: ", loginParams.get("method"));
        final long requestId = ObterexAccount.getInstance().lifeId;
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                try {
                    KGLog.i(LOG_TAG, "[ObterexAccount|refreshSessionKey|onSuccess] ==> ", data);
                    if (callback != null) {
                        callback.onSuccess(JsonUtil.put(null, "errorCode", 0));
                    }
                } catch (Exception e) {
                    KGLog.e(LOG_TAG, "ObterexAccount.refreshSessionKey err", e);
                    onError(ObterexError.ErrorUnspecific);
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public static ObterexAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            KGLog.w(LOG_TAG, "ObterexAccount.initialize() is called more than once, please check your codes.");
            return;
        }

        lifeId = System.currentTimeMillis();//每次初始化 标记

        if (config.has("enable_welcome_msg")) {
            enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
        }
        if (config.has("enable_force_binding_window")) {
            enableForceBinding = config.getBoolean("enable_force_binding_window");
            // force_binding_after_seconds is in seconds and is only read inside this branch. A
            // value of 86400 becomes 86400000 ms, while the key alone, without
            // enable_force_binding_window, is ignored.
            if (config.has("force_binding_after_seconds")) {
                forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000L;
            }
        }
        if (config.has("enable_bind_account")) {
            enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }
        if (config.has("enable_switch_account")) {
            enableSwitchAccountInUserCenter = config.getBoolean("enable_switch_account");
        }
        if (config.has("enable_change_password")) {
            enableChangePassword = config.getBoolean("enable_change_password");
        }
        if (config.has("enable_logout")) {
            enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }
        if (config.has("enable_switch_to_bound_account")) {
            enableSwitchToBoundAccount = config.getBoolean("enable_switch_to_bound_account");
        }
        // Both keys are needed. With only enable_fanpage the flag stays false and fanpageUrl stays
        // null.
        if (config.has("enable_fanpage") && config.has("fanpage_url")) {
            enableFanpage = config.getBoolean("enable_fanpage");
            fanpageUrl = config.getString("fanpage_url");
        }

        if (config.has("enable_check_session")) {
            enableCheckSession = config.getBoolean("enable_check_session");
        }

        // Uses optBoolean with true as the fallback, unlike the has/getBoolean checks above. A
        // present but non-boolean value therefore gives true here, instead of throwing out of
        // initialize.
        fpUserCenterWeChatEnable = config.optBoolean("fp_user_center_wechat_enable", true);
        fpUserCenterPasswordLogin = config.optBoolean("fp_user_center_password_login", true);

        this.moduleConfig = config;
        moduleInitialized = true;

        ObterexLoginHelp.getInstance().init(ObterexSdk.fpUserCenter);

        MGAccountManager.INSTANCE.init();
    }

    @Override
    public void setModuleInitialized(boolean initialized) {
        try {
            super.setModuleInitialized(initialized);
            if (!initialized) {
                lifeId = System.currentTimeMillis();
                if (jobQueue != null) jobQueue.clear();
                availableAccountTypes = null;
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "ObterexAccount.setModuleInitialized error", e);
        }

    }

    /**
     * Returns the helper's current session key, or an empty string when the lookup throws.
     */
    public String getFpUserSessionKey() {
        KGLog.d(LOG_TAG, "ObterexAccount.getFpUserSessionKey");
        try {
            return ObterexFpHelper.getInstance().findCurrentSessionKey();
        } catch (Throwable e) {
            Log.w(LOG_TAG, "ObterexAccount.getFpUserSessionKey error", e);
        }
        return "";
    }


    /**
     * A leading "kg:" is stripped from the uid before the helper checks it, so "kg:123" is checked
     * as "123"; a null uid is passed on as null. Success reports code 0 with the helper's fpUid
     * and sessionKey. Failure logs the helper's code and reports code -1 with empty socialId and
     * accessToken. The callback is dereferenced in both paths, so it must not be null.
     */
    public void verifyCurrentAccount(final String requestUid, final OnCallback<JSONObject, JSONObject> callback) {

        String uid = requestUid;
        if (uid != null && uid.startsWith("kg:")) {
            uid = uid.substring(3);
        }

        ObterexFpHelper.getInstance().verifyCurrentAccount(uid, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code", 0);
                JsonUtil.put(jsonObject, "socialId", user.fpUid);
                JsonUtil.put(jsonObject, "accessToken", user.sessionKey);
                callback.onSuccess(jsonObject);
            }

            @Override
            public void onFail(int code) {
                KGLog.w(LOG_TAG, "ObterexAccount.verifyCurrentAccount.fail: " + code);
                JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "code", -1);//校验失败
                JsonUtil.put(jsonObject, "socialId", "");
                JsonUtil.put(jsonObject, "accessToken", "");
                callback.onError(jsonObject);
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Open a session.
     */
    public void openSession() {
        // Without a delegate the call only logs, and the session is left as it is.
        if (delegate == null) {
            KGLog.e(LOG_TAG, "ObterexAccount.openSession: delegate is null");
            return;
        }
        ObterexSession.getInstance().open();
    }

    /**
     * Open a global session.
     */
    public void openGlobalSession() {
        if (delegate == null) {
            KGLog.e(LOG_TAG, "ObterexAccount.openGlobalSession: delegate is null.");
            return;
        }
        // Both outcomes go through the two-argument onOpenSession, which tells the delegate and,
        // on success, decides between forced binding and login success.
        ObterexSession.getInstance().openGlobalSession(new OnCallback<Void, ObterexError>() {
            @Override
            public boolean onSuccess(Void ignore) {
                onOpenSession(true, ObterexError.ErrorNone);
                return false;
            }

            @Override
            public boolean onError(ObterexError error) {
                onOpenSession(false, error);
                return false;
            }
        });
    }

    /**
     * Marks the session Opened without a server call, after telling AccountEagle whether an auth
     * token is stored. It then reports through onOpenSession(false), so the delegate only gets
     * onOpenSession(false) here and this path raises no login success.
     */
    public void openCNSession() {
        if (delegate == null) {
            KGLog.e(LOG_TAG, "ObterexAccount.openCNSession: delegate is null.");
            return;
        }

        AccountEagle.checkToken(!TextUtils.isEmpty(getSession().getAuthToken()));

        ObterexSession.getInstance().setState(ObterexSession.State.Opened);
        ObterexAccount.getInstance().onOpenSession(false);
    }

    public void cleanSession() {
        ObterexSession.getInstance().cleanSession();
    }

    public void login() {
        login(null, null);
    }


    public void getCurrentUserSocialInfo() {
        getCurrentUserSocialInfo(null);
    }

    /**
     * Fetches the bound social accounts for the current auth token. When social_infos is present,
     * the delegate first gets the raw array as a string. Then each entry whose type maps to
     * Facebook, Google, VK, WeChat or LorlaBex is stored in the session and, in UI mode, in the
     * account manager data; other types are skipped. A reply without social_infos produces no
     * callback and no delegate call.
     */
    public void getCurrentUserSocialInfo(final RequestHelper.OnRequestListener callback) {
        KGLog.i(LOG_TAG, "ObterexAccount.getCurrentUserSocialInfo: ");
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("method", "get_social_info");
        loginParams.put("auth_token", getSession().getAuthToken());

        final long requestId = ObterexAccount.getInstance().lifeId;
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;

                try {
                    KGLog.i(LOG_TAG, "[ObterexAccount | getCurrentUserSocialInfo] ==> ", data);
                    if (data.has("social_infos")) {

                        JSONArray socialInfos = data.getJSONArray("social_infos");
                        if (delegate != null) {
                            delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), socialInfos.toString());
                        }

                        //SocialID
                        List<SocialUserData> socialInfoList = new ArrayList<>();
                        // fromString can give a type outside the five handled below; such an entry
                        // leaves socialType1 null and is not added.
                        for (int i = 0; i < socialInfos.length(); i++) {
                            JSONObject socialInfo = socialInfos.getJSONObject(i);
                            if (socialInfo != null) {
                                String socialType = socialInfo.getString("social_type");
                                String socialId = socialInfo.getString("social_id");
                                ObterexAccountType type = ObterexAccountType.fromString(socialType);

                                SocialType socialType1 = null;
                                if (type == ObterexAccountType.Facebook) {
                                    socialType1 = SocialType.Facebook;
                                } else if (type == ObterexAccountType.GooglePlus) {
                                    socialType1 = SocialType.Google;
                                } else if (type == ObterexAccountType.VK) {
                                    socialType1 = SocialType.VK;
                                } else if (type == ObterexAccountType.WeChat) {
                                    socialType1 = SocialType.Wechat;
                                } else if (type == ObterexAccountType.LorlaBex) {
                                    socialType1 = SocialType.LorlaBex;
                                }

                                if (socialType1 != null) {
                                    SocialUserData userData = new SocialUserData(socialType1);
                                    userData.update(socialId, null);
                                    socialInfoList.add(userData);
                                }
                            }

                        }

                        //保存SocialID信息
                        getSession().updateSocialInfo(socialInfoList, true);

                        // The caller's callback runs after the session has been updated with the
                        // parsed list, so it can read the new social info from the session.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }

                        if (isUseUIAccount) {
                            //保存SocialID信息 UI
                            int socialInfoLen = socialInfos.length();
                            KGUIAccountUserData accountUserData = KGUIAccount.getInstance().getKGUIAccountData();
                            // The UI social list is reset before the loop, so a platform missing
                            // from this reply ends up cleared. notifyUpdate is only sent when at
                            // least one entry mapped to a known platform.
                            accountUserData.resetSocialList();
                            boolean isUpdateUI = false;
                            for (int i = 0; i < socialInfoLen; i++) {
                                JSONObject socialInfo = socialInfos.getJSONObject(i);
                                String socialType = socialInfo.getString("social_type");
                                String socialId = socialInfo.getString("social_id");
                                ObterexAccountType type = ObterexAccountType.fromString(socialType);

                                SocialType socialType1 = null;
                                if (type == ObterexAccountType.Facebook) {
                                    socialType1 = SocialType.Facebook;
                                } else if (type == ObterexAccountType.GooglePlus) {
                                    socialType1 = SocialType.Google;
                                } else if (type == ObterexAccountType.VK) {
                                    socialType1 = SocialType.VK;
                                } else if (type == ObterexAccountType.WeChat) {
                                    socialType1 = SocialType.Wechat;
                                } else if (type == ObterexAccountType.LorlaBex) {
                                    socialType1 = SocialType.LorlaBex;
                                }

                                if (socialType1 != null) {
                                    SocialUserData socialUserData = accountUserData.getSocialUserDataByType(socialType1);
                                    socialUserData.setSocialId(socialId);
                                    isUpdateUI = true;
                                }
                            }

                            if (isUpdateUI) {
                                accountUserData.notifyUpdate();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, such as a missing social_type or social_id, sends null to
                    // the delegate and does not call the caller's callback.
                    KGLog.w(LOG_TAG, "[ObterexAccount | getCurrentUserSocialInfo] ==> data parse failed", e);
                    if (delegate != null) {
                        delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), null);
                    }
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;

                // Both the caller and the delegate are told of the failure; the delegate gets null
                // in place of the array.
                if (callback != null) {
                    callback.onError(error);
                }

                KGLog.w(LOG_TAG, "[ObterexAccount | getCurrentUserSocialInfo | onError] ==> " + error.getErrorMsg());
                if (delegate != null) {
                    delegate.onGetCurrentUserSocialInfo(getSession().getFpid(), null);
                }
            }
        });
    }

    public void login(ObterexAccountType type) {
        login(type, null);
    }

    /**
     * @param accountType If null is given, a login window will be shown to
     *                    allow user to choose an account type.
     */
    public void login(final ObterexAccountType accountType, final Map<String, String> extraParams) {

        // The checks run in this order: an active session returns early, then a session that is
        // not opened returns early, and only then is a type chosen. LorlaBex goes to the LorlaBex
        // helper, and the Social group first gets a token from Social.login. Every other type
        // sends device_login directly using extraParams.
        if (isUserLoggedIn()) {
            KGLog.w(LOG_TAG, "[ObterexAccount|login]==> isUserLoggedIn = true");
            return;
        }

        if (!getSession().isOpened()) {
            KGLog.w(LOG_TAG, "ObterexAccount.login: Session not open, please call openSession() first().");
            return;
        }

        if (accountType == null) {
            WindowManager.getInstance().showLogin();
        } else {
            if (accountType == ObterexAccountType.LorlaBex) {

                lorlaBexAccountLogin(accountType);

                return;
            }

            // Social types use two steps. The social module returns uid, access_token and
            // optionally email and name, and these become a social_login request. platform_id
            // joins the social platform and the uid with a colon, so uid 42 is sent as the
            // platform name followed by ":42".
            if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                final Bundle callParams = new Bundle();
                callParams.putString("social_type", accountType.getSocialType());

                final long requestId = ObterexAccount.getInstance().lifeId;

                ObterexSdk.callApi("Social.login", callParams, new ObterexCallback() {
                    @Override
                    public void onSuccess(JSONObject user) {
                        KGLog.i(LOG_TAG, "[ObterexAccount.login] Social Login Success uid = ", user.optString("uid"));
                        // The uid is logged before the stamp check, so a reply dropped after a
                        // reset still shows up in the log.
                        if (requestId != ObterexAccount.getInstance().lifeId) return;
                        try {
                            Map<String, String> loginParams = new HashMap<String, String>();
                            loginParams.put("method", "social_login");
                            loginParams.put("social_type", accountType.getSocialPlatform());
                            loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));
                            loginParams.put("access_token", user.getString("access_token"));
                            if (user.has("email")) {
                                loginParams.put("platform_email", user.getString("email"));
                            }

                            JSONObject platformUserInfo = new JSONObject();
                            platformUserInfo.put("socialType", accountType.getSocialPlatform());
                            platformUserInfo.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));

                            if (user.has("name")) {
                                loginParams.put("platform_name", user.getString("name"));
                                platformUserInfo.put("socialName", user.getString("name"));
                            }

                            // platform_user_info is the JSON {socialType, socialId, socialName
                            // when present} encoded with Base64 NO_WRAP, so the value holds no
                            // line breaks.
                            loginParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));

                            getSession().authenticate(accountType, loginParams, FPAccountHelper.makeSocialExtra(user));

                        } catch (JSONException e) {
                            Log.w(LOG_TAG, "ObterexAccount.login.onSuccess.catch", e);
                            // A missing uid or access_token ends up here. The UI helper is chosen
                            // by matching social_type against the enum names; both helpers return
                            // at once when isUseUIAccount is false.
                            String socialType = callParams.getString("social_type");
                            if (ObterexAccountType.Facebook.name().equals(socialType)
                                    || ObterexAccountType.GooglePlus.name().equals(socialType)
                                    || ObterexAccountType.VK.name().equals(socialType)
                                    || ObterexAccountType.WeChat.name().equals(socialType)
                                    || ObterexAccountType.Twitter.name().equals(socialType)) {
                                ObterexAccount.getInstance().switchOtherSocialAccountFailed(ObterexError.ErrorUnspecific);
                            } else if (ObterexAccountType.LorlaBex.name().equals(socialType)) {
                                ObterexAccount.getInstance().switchRoleFailed(ObterexError.ErrorUnspecific);
                            }

                            int code = ObterexError.ErrorUnspecific.getIntValue();
                            String msg = ObterexError.ErrorUnspecific.getErrorMsg();
                            AccountEagle.socialAuth(AccountEagle.authInfo(accountType, null, null)
                                    , false
                                    , code
                                    , msg);

                            // The switch branch goes to onSwitchAccountError, which copies the
                            // session saved before the switch back into the live session whenever
                            // one was stored.
                            if (!isSwitchAccountLogin) {
                                KGLog.i(LOG_TAG, "[ObterexAccount | login | catch] ==> onLoginError");
                                onLoginError(ObterexError.ErrorUnspecific);
                            } else {
                                KGLog.i(LOG_TAG, "[ObterexAccount | login | catch] ==> onSwitchAccountError");
                                onSwitchAccountError(ObterexError.ErrorUnspecific);
                            }
                            isSwitchAccountLogin = false;
                        }
                    }

                    // Reports the same way as the parse-failure path above, but with the social
                    // module's own error and code instead of ErrorUnspecific.
                    @Override
                    public void onError(ObterexError error) {
                        if (requestId != ObterexAccount.getInstance().lifeId) return;
                        String socialType = callParams.getString("social_type");
                        if (ObterexAccountType.Facebook.name().equals(socialType)
                                || ObterexAccountType.GooglePlus.name().equals(socialType)
                                || ObterexAccountType.VK.name().equals(socialType)
                                || ObterexAccountType.WeChat.name().equals(socialType)
                                || ObterexAccountType.Twitter.name().equals(socialType)) {
                            ObterexAccount.getInstance().switchOtherSocialAccountFailed(error);
                        } else if (ObterexAccountType.LorlaBex.name().equals(socialType)) {
                            ObterexAccount.getInstance().switchRoleFailed(error);
                        }

                        int code = error.getIntValue();
                        String msg = error.getErrorMsg();
                        AccountEagle.socialAuth(AccountEagle.authInfo(accountType, null, null)
                                , false
                                , code
                                , msg);
                        if (!isSwitchAccountLogin) {
                            KGLog.w(LOG_TAG, "[ObterexAccount | login | onError] ==> onLoginError");
                            onLoginError(error);
                        } else {
                            KGLog.w(LOG_TAG, "[ObterexAccount | login | onError] ==> onSwitchAccountError");
                            onSwitchAccountError(error);
                        }
                        isSwitchAccountLogin = false;
                    }
                });
            } else {
                // The caller's map is reused when given, so a caller-owned map gets method
                // device_login written into it.
                Map<String, String> loginParams = extraParams != null ? extraParams : new HashMap<String, String>();
                loginParams.put("method", "device_login");
                getSession().authenticate(accountType, loginParams);
            }
        }
    }

    /**
     * Signs in through the LorlaBex helper, then authenticates with the server as a
     * social_login. A server-side fpid is passed along when the helper provides one.
     */
    private void lorlaBexAccountLogin(final ObterexAccountType accountType) {
        final long requestId = ObterexAccount.getInstance().lifeId;

        //kg account login
        ObterexLoginHelp.getInstance().login(new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                try {
                    Map<String, String> loginParams = new HashMap<String, String>();
                    String uid = user.getString("uid");
                    String accessToken = user.getString("access_token");

                    loginParams.put("method", "social_login");
                    loginParams.put("social_type", accountType.getSocialPlatform());
                    loginParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), uid));
                    loginParams.put("access_token", accessToken);
                    if (user.has("email")) {
                        loginParams.put("platform_email", user.getString("email"));
                    }
                    // Only this LorlaBex path forwards an fpid and a level; the social path above
                    // sends neither.
                    if (user.has("fpid")) {
                        loginParams.put("fpid", user.getString("fpid"));
                    }

                    JSONObject platformUserInfo = new JSONObject();
                    platformUserInfo.put("socialType", accountType.getSocialPlatform());
                    platformUserInfo.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(), uid));

                    if (user.has("name")) {
                        loginParams.put("platform_name", user.getString("name"));
                        platformUserInfo.put("socialName", user.getString("name"));
                    }
                    if (user.has("level")) {
                        platformUserInfo.put("level", user.getString("level"));
                    }

                    loginParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));

                    // Success is reported to tracking once the LorlaBex token is obtained,
                    // before the server authentication result is known.
                    AccountEagle.socialAuth(AccountEagle.authInfo(accountType, uid, accessToken)
                            , true
                            , 0
                            , "ok");

                    getSession().authenticate(accountType, loginParams);
                } catch (JSONException e) {
                    Log.w(LOG_TAG, "ObterexAccount.lorlaBexAccountLogin.onSuccess.catch", e);
                    AccountEagle.socialAuth(AccountEagle.authInfo(accountType, null, null)
                            , false
                            , -1
                            , e.getMessage());
                    if (!isSwitchAccountLogin) {
                        onLoginError(ObterexError.ErrorUnspecific);
                    } else {
                        onSwitchAccountError(ObterexError.ErrorUnspecific);
                    }
                    isSwitchAccountLogin = false;
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;

                AccountEagle.socialAuth(AccountEagle.authInfo(accountType, null, null)
                        , false
                        , error.getIntValue()
                        , error.getErrorMsg());

                if (!isSwitchAccountLogin) {
                    onLoginError(error);
                } else {
                    onSwitchAccountError(error);
                }

                isSwitchAccountLogin = false;
            }
        });
    }

    /**
     * Re-authenticates with the account type stored in the session, using that type's api name as
     * the method. Express sends only the method; other types add the stored platform id and any
     * stored email, name and token. On success it fills the session itself and sets state Active,
     * instead of going through authenticate.
     */
    private void loginWithCurrentAccountType() {
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("method", getSession().getAccountType().getApi());
        if (getSession().getAccountType() != ObterexAccountType.Express) {
            loginParams.put("platform_id", getSession().getSnsId());
            if (getSession().getEmail() != null) {
                loginParams.put("platform_email", getSession().getEmail());
            }
            if (getSession().getSnsName() != null) {
                loginParams.put("platform_name", getSession().getSnsName());
            }
            if (getSession().getSnsAccessToken() != null) {
                loginParams.put("access_token", getSession().getSnsAccessToken());
            }
        }

        final long requestId = ObterexAccount.getInstance().lifeId;
        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                try {
                    getSession().setFpid(data.getString("fpid"));
                    getSession().setSessionKey(data.getString("session_key"));
                    if (data.has("game_id")) {
                        getSession().setGameId(data.optString("game_id"));
                    }
                    if (data.has("server_time")) {
                        LocalStorageUtils.save("fp_session_ts", data.getString("server_time"));
                    }
                    // expire_on is absolute seconds: with the clock at 1000 s and
                    // session_expire_in 3600, the session expires at 4600. A missing fpid,
                    // session_key or session_expire_in throws, which is reported as
                    // FailedToParseAccountResponse.
                    getSession().setExpireOn(System.currentTimeMillis() / 1000L
                            + data.getLong("session_expire_in"));
                    getSession().state = ObterexSession.State.Active;
                    if (data.has("is_new")) {
                        getSession().setNew(data.getBoolean("is_new"));
                    }
                    getSession().save();
                    onLoginSuccess(getSession());
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginError(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;

                onLoginError(error);
            }
        });
    }

    /**
     * Email signup with the given email and password. It is only sent while logged out and with an
     * opened session; otherwise the call only logs.
     */
    public void register(String email, String password) {
        if (isUserLoggedIn()) {
            KGLog.w(LOG_TAG, "ObterexAccount.register: User has already logged in, try to logout first.");
            return;
        }

        if (!getSession().isOpened()) {
            KGLog.w(LOG_TAG, "ObterexAccount.register: Session not open, please call openSession() first.");
            return;
        }

        Map<String, String> registerParams = new HashMap<String, String>();
        registerParams.put("method", "signup");
        registerParams.put("email", email);
        registerParams.put("password", password);
        getSession().authenticate(ObterexAccountType.Email, registerParams);
    }

    public void createNewExpressAccount() {
        createNewExpressAccount(null, null, null, null, null);
    }

    /**
     * Each call stores a new guid, the MD5 of the Android id joined with the current time in
     * milliseconds, so the stored guid changes with every call.
     */
    public void createNewExpressAccount(String passport, String gameId, String gameKey, String pkgChannel, String bi_app_id) {

        LocalStorageUtils.save("guid",
                DeviceUtils.md5(DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity()) + System.currentTimeMillis()));

        Map<String, String> loginParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(passport)) {
            if (!passport.startsWith("http")) {
                passport = "https://" + passport;
            }
            if (!passport.endsWith("/")) {
                passport = passport + "/client_api.php";
            } else {
                passport = passport + "client_api.php";
            }
            loginParams.put("passport", passport);
        }

        if (!TextUtils.isEmpty(pkgChannel)) loginParams.put("pkg_channel", pkgChannel);
        if (!TextUtils.isEmpty(bi_app_id)) loginParams.put("bi_app_id", bi_app_id);

        // game_id and game_key are only sent as a pair; if either is null, neither is sent.
        if (gameId != null && gameKey != null) {
            loginParams.put("game_id", gameId);
            loginParams.put("game_key", gameKey);
        }

        newAccount(loginParams);
    }

    /**
     * Puts method new_account into the given map, or into a fresh map when it is null, and
     * authenticates as Express.
     */
    private void newAccount(Map<String, String> loginParams) {
        if (loginParams == null) {
            loginParams = new HashMap<String, String>();
        }
        loginParams.put("method", "new_account");
        getSession().authenticate(ObterexAccountType.Express, loginParams);
    }

    public void createAccountInFP() {
        createAccountInFP(null, null, null, null, null);
    }

    /**
     * Same parameter building as createNewExpressAccount, but the account is created as LorlaBex
     * through new_account_in_fp with the current auth token.
     */
    public void createAccountInFP(String passport, String gameId, String gameKey, String pkgChannel, String bi_app_id) {

        LocalStorageUtils.save("guid",
                DeviceUtils.md5(DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity()) + System.currentTimeMillis()));//guid 在这里生成

        Map<String, String> loginParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(passport)) {
            if (!passport.startsWith("http")) {
                passport = "https://" + passport;
            }
            if (!passport.endsWith("/")) {
                passport = passport + "/client_api.php";
            } else {
                passport = passport + "client_api.php";
            }
            loginParams.put("passport", passport);
        }

        if (!TextUtils.isEmpty(pkgChannel)) loginParams.put("pkg_channel", pkgChannel);
        if (!TextUtils.isEmpty(bi_app_id)) loginParams.put("bi_app_id", bi_app_id);

        if (gameId != null && gameKey != null) {
            loginParams.put("game_id", gameId);
            loginParams.put("game_key", gameKey);
        }

        newAccountWithFP(loginParams);
    }

    /**
     * A caller-supplied map is changed in place: method and the current auth token overwrite any
     * keys of the same name.
     */
    public void newAccountWithFP(Map<String, String> loginParams) {
        if (loginParams == null) {
            loginParams = new HashMap<>();
        }
        loginParams.put("method", "new_account_in_fp");
        loginParams.put("auth_token", ObterexSession.getInstance().getAuthToken());
        getSession().authenticate(ObterexAccountType.LorlaBex, loginParams);
    }

    /**
     * The Facebook logout runs whenever the Facebook service is supported, whatever the account
     * type. Social.logout is only called for social accounts, and session.logout runs last in
     * every case.
     */
    public void logout() {
        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        if (ObterexSdk.isSupportFacebookService) {
            KGLog.i(LOG_TAG, "ObterexAccount.logout: facebook logout");
            ObterexFacebookHelper.getInstance().logout();
        }
        if (accountType != null && ObterexAccountType.Group.Social.equals(accountType.getGroup())) {
            Bundle socialCallParams = new Bundle();
            socialCallParams.putString("social_type", accountType.getSocialType());
            ObterexSdk.callApi("Social.logout", new Class<?>[]{Bundle.class}, socialCallParams);
        }
        session.logout();
    }

    public void bind() {
        bind(null, null);
    }

    /**
     * Bind an account to Passport.
     *
     * @param type Account type to bind; null shows the bind window.
     */
    public void bind(ObterexAccountType type) {
        bind(type, null);
    }


    /**
     * Bind an account to Passport.
     *
     * @param accountType Account type to bind; null shows the bind window.
     */
    public void bind(final ObterexAccountType accountType, Map<String, String> registerParams) {
        // Needs a logged-in user; otherwise it only logs, with no callback. Express cannot be a
        // bind target and fails at once. Social types first log Facebook out when that service is
        // supported, then get a fresh Social.login token and send method bind with the current
        // auth token. Every other type sends signup with the current fpid.
        if (!isUserLoggedIn()) {
            KGLog.w(LOG_TAG, "ObterexAccount.bind: User is not logged in.");
            return;
        }

        if (accountType == null) {
            WindowManager.getInstance().showBind();
        } else {
            if (accountType == ObterexAccountType.LorlaBex) {
                lorlaBexAccountBind(accountType, registerParams);
                return;
            }

            if (accountType.equals(ObterexAccountType.Express)) {
                onBindAccountError(ObterexError.ErrorUnspecific);
            } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
                Bundle socialCallParams = new Bundle();
                socialCallParams.putString("social_type", accountType.getSocialType());
                if (ObterexSdk.isSupportFacebookService) {
                    KGLog.i(LOG_TAG, "ObterexAccount.bind: facebook logout");
                    ObterexFacebookHelper.getInstance().logout();
                }

                final long requestId = ObterexAccount.getInstance().lifeId;
                ObterexSdk.callApi("Social.login", socialCallParams, new ObterexCallback() {
                    @Override
                    public void onSuccess(JSONObject user) {
                        if (requestId != ObterexAccount.getInstance().lifeId) return;
                        try {
                            KGLog.i(LOG_TAG, "ObterexAccount.bind: Social Login Success uid = ", user.optString("uid"));
                            Map<String, String> registerParams = new HashMap<String, String>();
                            registerParams.put("method", "bind");
                            registerParams.put("auth_token", getSession().getAuthToken());
                            registerParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));
                            registerParams.put("access_token", user.getString("access_token"));
                            if (user.has("email")) {
                                registerParams.put("platform_email", user.getString("email"));
                            }

                            JSONObject platformUserInfo = new JSONObject();
                            platformUserInfo.put("socialType", accountType.getSocialPlatform());
                            platformUserInfo.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));

                            if (user.has("name")) {
                                registerParams.put("platform_name", user.getString("name"));
                                platformUserInfo.put("socialName", user.getString("name"));
                            }

                            registerParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));

                            getSession().authenticate(accountType, registerParams, FPAccountHelper.makeSocialExtra(user));
                        } catch (JSONException e) {
                            KGLog.e(LOG_TAG, "[ObterexAccount|bind|onSuccess]==> bind failed: ", e);
                            // Both the LorlaBex UI and the normal bind result are told; any
                            // failure is reported as FailedToBindWithSocialID, whatever the
                            // original error.
                            bindOtherAccountFailed(ObterexError.FailedToBindWithSocialID);
                            onBindAccountError(ObterexError.FailedToBindWithSocialID);
                        }
                    }

                    @Override
                    public void onError(ObterexError error) {
                        if (requestId != ObterexAccount.getInstance().lifeId) return;
                        KGLog.e(LOG_TAG, "ObterexAccount.bind: ObterexSdk CallApi Social.login error = " + error.toString());
                        bindOtherAccountFailed(ObterexError.FailedToBindWithSocialID);
                        onBindAccountError(ObterexError.FailedToBindWithSocialID);
                    }
                });
            } else {
                // The caller's map, or an empty one, is sent with method signup and the current
                // fpid, so the request also carries any other fields the caller put in it.
                if (registerParams == null) {
                    registerParams = new HashMap<>();
                }
                registerParams.put("method", "signup");
                registerParams.put("fpid", getSession().getFpid());
                getSession().authenticate(accountType, registerParams);
            }
        }
    }

    private void lorlaBexAccountBind(final ObterexAccountType accountType, Map<String, String> registerParams) {
        // "KGLoginMethod" in the caller's map picks the LorlaBex auth method; a null map passes
        // a null method.
        String type = registerParams != null ? registerParams.get("KGLoginMethod") : null;

        final long requestId = ObterexAccount.getInstance().lifeId;
        // auth is called rather than login, so the helper returns the uid and token of the
        // LorlaBex account to attach. That account is then sent as method bind together with the
        // current auth token.
        ObterexLoginHelp.getInstance().auth(type, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                KGLog.i(LOG_TAG, "ObterexAccount.lorlaBexAccountBind: Social Login Success uid = ", user.optString("uid"));
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                try {
                    Map<String, String> registerParams = new HashMap<String, String>();
                    registerParams.put("method", "bind");
                    registerParams.put("auth_token", getSession().getAuthToken());
                    registerParams.put("platform_id", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));
                    registerParams.put("access_token", user.getString("access_token"));
                    if (user.has("email")) {
                        registerParams.put("platform_email", user.getString("email"));
                    }

                    JSONObject platformUserInfo = new JSONObject();
                    platformUserInfo.put("socialType", accountType.getSocialPlatform());
                    platformUserInfo.put("socialId", String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid")));

                    if (user.has("name")) {
                        registerParams.put("platform_name", user.getString("name"));
                        platformUserInfo.put("socialName", user.getString("name"));
                    }
                    if (user.has("level")) {
                        platformUserInfo.put("level", user.getString("level"));
                    }

                    registerParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));
                    getSession().authenticate(accountType, registerParams);
                } catch (JSONException e) {
                    KGLog.e(LOG_TAG, "[ObterexAccount|lorlaBexAccountBind|onSuccess]==> kg account bind failed: ", e);
                    // Parse errors and helper failures are both reported as
                    // FailedToBindWithSocialID; the original error is dropped.
                    onBindAccountError(ObterexError.FailedToBindWithSocialID);
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                onBindAccountError(ObterexError.FailedToBindWithSocialID);
            }
        });
    }

    /**
     * Looks up the id to unbind from the session. For the Email group it uses the stored email.
     * For the Social group it uses the stored SNS id, and only when type is the session's own
     * account type. A missing email, a type mismatch, a missing SNS id or a logged-out user is
     * reported to the delegate and ends the call.
     */
    public void unbind(ObterexAccountType type) {
        KGLog.i(LOG_TAG, "FuplusAccount.unbind: accountType = ", type);
        String platformIdOrEmail = null;
        if (isUserLoggedIn()) {
            if (type.getGroup().equals(ObterexAccountType.Group.Email)) {
                if (ObterexSession.getInstance().getEmail() == null) {
                    KGLog.w(LOG_TAG, "FuplusAccount.unbind: Unbind with email called when email in session is null");
                    if (delegate != null) {
                        delegate.onUnbindAccountError(ObterexError.EmailNotFound);
                    }
                    return;
                }
                platformIdOrEmail = ObterexSession.getInstance().getEmail();
            } else if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
                if (!ObterexSession.getInstance().getAccountType().equals(type)
                        || ObterexSession.getInstance().getSnsId() == null) {
                    KGLog.w(LOG_TAG, "FuplusAccount.unbind: in: " + type + "; current: "
                            + ObterexSession.getInstance().getAccountType());
                    if (delegate != null) {
                        delegate.onUnbindAccountError(ObterexError.BadPlatformType);
                    }
                    return;
                }
                platformIdOrEmail = ObterexSession.getInstance().getSnsId();
            } else {
                KGLog.w(LOG_TAG, "FuplusAccount.unbind: dont support this accountType: " + type);
                if (delegate != null) {
                    delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
                }
            }
        } else {
            KGLog.w(LOG_TAG, "FuplusAccount.unbind: User is not logged in.");
            if (delegate != null) {
                delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            }
            return;
        }
        unbind(type, platformIdOrEmail);
    }


    /**
     * Unbind an account from Passport.
     *
     * @param type              Account type to unbind.
     * @param platformIdOrEmail Platform id, LorlaBex uid or email of the bound account.
     */
    public void unbind(ObterexAccountType type, String platformIdOrEmail) {
        // LorlaBex is handed to kgAccountUnbind before any group check. A social id without a
        // colon gets the platform prefix, so "123" is sent as the platform name plus ":123", while
        // an id that already holds a colon is sent unchanged. Email sends the value as email, and
        // any other group is reported as UnknownAccountType.
        KGLog.i(LOG_TAG, "FuplusAccount.unbind: accountType = " + type + " platformIdOrEmail = " + platformIdOrEmail);

        if (isUserLoggedIn()) {

            if (type == ObterexAccountType.LorlaBex) {
                kgAccountUnbind(platformIdOrEmail);
                return;
            }

            Map<String, String> loginParams = new HashMap<String, String>();
            if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
                platformIdOrEmail = platformIdOrEmail.contains(":") ? platformIdOrEmail : type.getSocialPlatform() + ":" + platformIdOrEmail;
                loginParams.put("platform_id", platformIdOrEmail);
            } else if (type.getGroup().equals(ObterexAccountType.Group.Email)) {
                loginParams.put("email", platformIdOrEmail);
            } else {
                KGLog.w(LOG_TAG, "FuplusAccount.unbind: Unbind dont support this accountType: " + type);
                if (delegate != null) {
                    delegate.onUnbindAccountError(ObterexError.UnknownAccountType);
                }
                return;
            }
            loginParams.put("method", "unbind");
            loginParams.put("auth_token", ObterexSession.getInstance().getAuthToken());

            // Device fields are only added when an Android id is available. origin_guid is the MD5
            // of the Android id followed by the MAC address when one is found, or of the Android
            // id alone; an MD5 that comes back null is sent as an empty string.
            Activity activity = ContextUtils.getCurrentActivity();
            String androidId = DeviceUtils.getAndroidId(activity);
            String deviceId = DeviceUtils.getMacAddress(activity);
            if (androidId != null) {
                String originIdBeforeMD5 = deviceId != null ? (androidId + deviceId) : androidId;
                loginParams.put("android_id", androidId);
                String originGuid = DeviceUtils.md5(originIdBeforeMD5);
                loginParams.put("origin_guid", originGuid == null ? "" : originGuid);
                loginParams.put("guid", SdkTool.obtainGuid());
            }
            ObterexSession.getInstance().unbind(type, loginParams);
        } else {
            KGLog.w(LOG_TAG, "FuplusAccount.unbind: User is not logged in when trying to unbind");
            if (delegate != null) {
                delegate.onUnbindAccountError(ObterexError.UserNotLoggedIn);
            }
        }
    }

    /**
     * Confirms the LorlaBex uid with the helper first, then sends unbind for "kg:<uid>". A
     * failure while building the request is only logged and no unbind result is sent.
     */
    public void kgAccountUnbind(final String kgUid) {
        KGLog.i(LOG_TAG, "[ObterexAccount|kgAccountUnbind] ==> kgUid=", kgUid);
        final long requestId = ObterexAccount.getInstance().lifeId;
        ObterexLoginHelp.getInstance().verify(kgUid, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                try {
                    KGLog.i(LOG_TAG, "[ObterexAccount|kgAccountUnbind|onSuccess]==> ", user);
                    Map<String, String> loginParams = new HashMap<String, String>();
                    // The uid returned by verify, not kgUid, becomes the platform id, so the
                    // unbind targets the account the helper confirmed.
                    loginParams.put("platform_id", "kg:" + user.getString("uid"));
                    loginParams.put("method", "unbind");
                    loginParams.put("auth_token", ObterexSession.getInstance().getAuthToken());
                    Activity activity = ContextUtils.getCurrentActivity();
                    String androidId = DeviceUtils.getAndroidId(activity);
                    String deviceId = DeviceUtils.getMacAddress(activity);
                    if (androidId != null) {
                        String originIdBeforeMD5 = deviceId != null ? (androidId + deviceId) : androidId;
                        loginParams.put("android_id", androidId);
                        if (originIdBeforeMD5 != null) {
                            loginParams.put("origin_guid", DeviceUtils.md5(originIdBeforeMD5));
                        }
                        loginParams.put("guid", SdkTool.obtainGuid());
                    }
                    ObterexSession.getInstance().unbind(ObterexAccountType.LorlaBex, loginParams);
                } catch (Exception e) {
                    KGLog.w(LOG_TAG, "[ObterexAccount|kgAccountUnbind|onSuccess|catch]", e);
                }
            }

            @Override
            public void onError(ObterexError error) {
                // Helper failures go straight to the delegate's onUnbindAccountError, with the
                // helper's own error.
                KGLog.w(LOG_TAG, "[ObterexAccount|kgAccountUnbind|onError]==> " + error.getLocalizedErrorMsg());
                onUnbindAccountError(error);
            }
        });
    }

    /**
     * Logs the social platform out, then logs in. The result is a flat JSON object: socialType as
     * toIntType's int, socialId as the bare uid and platformId as "<platform>:<uid>". Name, email
     * and token default to empty strings, and makeSocialExtra goes under extra_data. This is the
     * shape socialLogin reads back. The callback must not be null.
     */
    public void auth(final ObterexAccountType accountType, final AuthCallback callback) {
        Log.i(LOG_TAG, "ObterexAccount.auth type: " + accountType.name());

        final Bundle logoutParams = new Bundle();
        logoutParams.putString("social_type", accountType.getSocialType());
        ObterexSdk.callApi("Social.logout", new Class<?>[]{Bundle.class}, logoutParams);


        final long requestId = ObterexAccount.getInstance().lifeId;
        final Bundle loginParams = new Bundle();
        loginParams.putString("social_type", accountType.getSocialType());
        ObterexSdk.callApi("Social.login", loginParams, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                KGLog.i(LOG_TAG, "ObterexAccount.auth: Social auth Success uid: ", user.optString("uid"));
                if (requestId != ObterexAccount.getInstance().lifeId) return;

                JSONObject result = new JSONObject();
                // A missing uid still succeeds, giving an empty socialId and a platformId made of
                // the platform name and a lone colon.
                String uid = user.optString("uid", "");
                String platformId = String.format("%s:%s", accountType.getSocialPlatform(), uid);
                JsonUtil.put(result, "socialType", ObterexAccountType.toIntType(accountType));
                JsonUtil.put(result, "socialId", uid);
                JsonUtil.put(result, "socialName", user.optString("name", ""));
                JsonUtil.put(result, "socialEmail", user.optString("email", ""));
                JsonUtil.put(result, "socialToken", user.optString("access_token", ""));
                JsonUtil.put(result, "platformId", platformId);
                //extra
                JSONObject extra = FPAccountHelper.makeSocialExtra(user);
                JsonUtil.put(result, "extra_data", extra);

                callback.onSuccess(result);
            }

            @Override
            public void onError(ObterexError error) {
                if (requestId != ObterexAccount.getInstance().lifeId) return;
                callback.onError(error);
            }
        });
    }

    public void socialLogin(String fpid, String accountJson) {
        socialLogin(fpid, accountJson, false, null);
    }

    /**
     * The first argument is forwarded as the fpid parameter of the four-argument socialLogin.
     */
    public void socialLogin(String unUse, String accountJson, boolean isImport) {
        socialLogin(unUse, accountJson, isImport, null);
    }

    /**
     * Reads the account JSON built by auth or by the MG or FP managers and sends social_login.
     * Without isImport the call is a switch: isSwitchAccountLogin is set and logout runs before
     * the request, so a failure can restore the saved user. Imports keep the current session
     * logged in, add register=1 and leave the switch flag unchanged. fpid is put into the request
     * as given.
     */
    public void socialLogin(String fpid, String accountJson, boolean isImport, final OnCallback<ObterexSession, ObterexError> callback) {
        JSONObject accountObj = JsonUtil.buildJSONObject(accountJson);

        int socialTypeInt = accountObj.optInt("socialType");
        String socialName = accountObj.optString("socialName", "");
        String socialEmail = accountObj.optString("socialEmail", "");
        String socialToken = accountObj.optString("socialToken", "");
        String platformId = accountObj.optString("platformId", "");

        JSONObject extra = accountObj.optJSONObject("extra_data");

        ObterexAccountType type = ObterexAccountType.fromIntType(socialTypeInt);
        // loginStart is reported to tracking before any session change, for imports and switches
        // alike.
        AccountEagle.loginStart("social_login", SdkTool.toBiName(type));

        if (!isImport) {
            isSwitchAccountLogin = true;
        }
        // The session is saved even for imports; only the logout is skipped.
        String sessionStr = ObterexSession.getInstance().toJsonString();
        if (!TextUtils.isEmpty(sessionStr)) {
            LocalStorageUtils.save(KEY_RECENTLY_SESSION, sessionStr);
        }
        if (!isImport) {
            logout();
        }

        JSONObject platformUserInfo = new JSONObject();
        JsonUtil.put(platformUserInfo, "socialType", type.getSocialPlatform());
        JsonUtil.put(platformUserInfo, "socialId", platformId);
        JsonUtil.put(platformUserInfo, "socialName", socialName);

        // Only socialType, socialId (the full platformId) and socialName go into
        // platform_user_info; the email and token are sent as separate parameters.
        String platfotmInfo = Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP);

        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("method", "social_login");
        loginParams.put("social_type", type.getSocialPlatform());
        loginParams.put("platform_id", platformId);
        loginParams.put("platform_email", socialEmail);
        loginParams.put("platform_name", socialName);
        loginParams.put("access_token", socialToken);
        loginParams.put("platform_user_info", platfotmInfo);
        loginParams.put("fpid", fpid);
        if (isImport) {
            loginParams.put("register", "1");
        }

        // The optional callback goes to authenticate with the extra_data object, which is null
        // when the account JSON has none.
        getSession().authenticate(type, loginParams, extra, callback);
    }

    public interface AuthCallback {
        void onSuccess(JSONObject authInfo);

        void onError(ObterexError error);
    }

    /**
     * Fires once the running authAndLogin* call stored its authInfo (several fpids found), so the
     * game can choose one of them.
     */
    public void onAuthCallback() {
        if (authCallback != null && authInfo != null) {
            authCallback.onSuccess(authInfo);
        }
    }


    /**
     * Authenticates through the MG manager and then logs in as an import. The login result goes to
     * the delegate; authCallback gets the auth info when several fpids are found, or the auth
     * failure.
     */
    public void authAndLoginWithMG(final AuthCallback authCallback) {
        this.authCallback = authCallback;
        this.authInfo = null;

        MGAccountManager.INSTANCE.login(new MGAccountManager.AuthCallback() {
            @Override
            public void onSuccess(JSONObject authInfo) {
                String token = authInfo.optString("socialToken", "");
                String uid = authInfo.optString("platformId", "");
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.MG, uid, token)
                        , true
                        , 0
                        , "ok");
                // authInfo is stored before socialLogin starts, so onAuthCallback can hand it out
                // while the login runs. The login runs as an import with an empty fpid.
                ObterexAccount.this.authInfo = authInfo;

                //执行mg登录
                ObterexAccount.this.socialLogin("", authInfo.toString(), true, new OnCallback<ObterexSession, ObterexError>() {
                    @Override
                    public boolean onSuccess(ObterexSession data) {
                        return false;
                    }

                    @Override
                    public boolean onError(ObterexError err) {
                        return false;
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.MG, null, null)
                        , false
                        , -1
                        , msg);

                // A failed MG auth is reported to authCallback as ErrorUnspecific; the manager's
                // message only goes to tracking.
                if (authCallback != null) {
                    authCallback.onError(ObterexError.ErrorUnspecific);
                }
            }
        });
    }

    /**
     * Works like authAndLoginWithMG, except that the fpid sent with social_login is looked up from
     * the platform id with getFpIdByPlatformId. Any login error first calls clearPlatformId with
     * that error.
     */
    public void authAndLoginWithFP(final AuthCallback authCallback) {
        this.authCallback = authCallback;
        this.authInfo = null;

        AccountManager.INSTANCE.loginWithFP(new AccountManager.AuthCallback() {//国服认证
            @Override
            public void onSuccess(JSONObject userObj) {
                ObterexAccount.this.authInfo = userObj;

                String token = userObj.optString("socialToken", "");
                String uid = userObj.optString("platformId", "");
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, uid, token)
                        , true
                        , 0
                        , "ok");

                ObterexAccount.this.socialLogin(FPAccountHelper.getFpIdByPlatformId(uid), userObj.toString(), true, new OnCallback<ObterexSession, ObterexError>() {
                    @Override
                    public boolean onSuccess(ObterexSession data) {
                        return false;
                    }

                    @Override
                    public boolean onError(ObterexError err) {
                        FPAccountHelper.clearPlatformId(err);
                        // On PlatformIdFpidMismatch with no login window pending, the manager's
                        // auth is finished. onFail here resolves to the AccountManager callback's
                        // onFail, which reports to tracking and sends ErrorUnspecific to
                        // authCallback. The mismatch returns true to the session; every other
                        // error returns false.
                        if (err == ObterexError.PlatformIdFpidMismatch) {

                            if (!AccountManager.INSTANCE.isPopLoginWindow()) {
                                //认证操作结束
                                AccountManager.INSTANCE.loginFinish();

                                //回调上层
                                int code = err.getIntValue();
                                onFail(code);
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onFail(int code) {
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, null, null)
                        , false
                        , code
                        , "ok");

                if (authCallback != null) {
                    authCallback.onError(ObterexError.ErrorUnspecific);
                }
            }
        });
    }

    public void authAndLoginWithSocial(final ObterexAccountType type, final AuthCallback authCallback) {
        this.authCallback = authCallback;
        this.authInfo = null;

        auth(type, new AuthCallback() {
            @Override
            public void onSuccess(JSONObject authInfo) {
                String token = authInfo.optString("socialToken", "");
                String uid = authInfo.optString("platformId", "");
                // auth already fills socialType with the int type, so this only matters when the
                // field is missing or empty.
                if (TextUtils.isEmpty(authInfo.optString("socialType"))) {
                    JsonUtil.put(authInfo, "socialType", ObterexAccountType.toIntType(type));
                }
                AccountEagle.socialAuth(AccountEagle.authInfo(type, uid, token)
                        , true
                        , 0
                        , "ok");
                ObterexAccount.this.authInfo = authInfo;

                ObterexAccount.this.socialLogin("", authInfo.toString(), true, new OnCallback<ObterexSession, ObterexError>() {
                    @Override
                    public boolean onSuccess(ObterexSession data) {
                        return false;
                    }

                    @Override
                    public boolean onError(ObterexError err) {
                        return false;
                    }
                });
            }

            @Override
            public void onError(ObterexError error) {
                AccountEagle.socialAuth(AccountEagle.authInfo(type, null, null)
                        , false
                        , -1
                        , error.getErrorMsg());

                if (authCallback != null) {
                    authCallback.onError(ObterexError.ErrorUnspecific);
                }
            }
        });
    }

    /**
     * The flag is set and the session saved before logout, so onSwitchAccountError can restore the
     * user if the next login fails. login returns early unless logout has left the session
     * inactive.
     */
    public void switchAccount(ObterexAccountType accountType) {
        isSwitchAccountLogin = true;
        String sessionStr = ObterexSession.getInstance().toJsonString();
        if (!TextUtils.isEmpty(sessionStr)) {
            LocalStorageUtils.save(KEY_RECENTLY_SESSION, sessionStr);
        }

        logout();
        login(accountType);
    }

    /**
     * Sends change_password for the current fpid, with the game id and key taken from
     * ContextUtils. The result only reaches a change password window on the stack; with none open,
     * success and failure are both dropped.
     */
    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("game_id", ContextUtils.getGameId());
        loginParams.put("game_key", ContextUtils.getGameKey());
        loginParams.put("method", "change_password");
        loginParams.put("fpid", ObterexSession.getInstance().getFpid());
        loginParams.put("old_password", oldPassword);
        loginParams.put("new_password", newPassword);

        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i(LOG_TAG, "changePassword success = ", data);
                    onChangePasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onChangePasswordError(ObterexError.FailedChangePassword);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.i(LOG_TAG, "changePassword error = ", error);
                onChangePasswordError(error);
            }
        });
    }

    /**
     * Sends reset_password for the email. The fpid in the reply goes to the reset window when one
     * is on the stack, otherwise to the delegate. A reply without fpid is reported as
     * FailedToParseAccountResponse.
     */
    public void resetPassword(String email) {
        Map<String, String> registerParams = new HashMap<String, String>();
        registerParams.put("method", "reset_password");
        registerParams.put("email", email);
        RequestHelper.request(registerParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    onResetPasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResetPasswordError(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                onResetPasswordError(error);
            }
        });
    }

    /**
     * Needs a logged-in user; the LorlaBex helper shows the user center itself.
     */
    public void showUserCenter() {
        if (!isUserLoggedIn()) {
            KGLog.e(LOG_TAG, "ObterexAccount.showUserCenter: User is not logged in.");
            return;
        }
        ObterexLoginHelp.getInstance().showUserCenter();
    }

    /**
     * Answers from the static cache without a request when the cache is filled. Otherwise each
     * entry of signin_methods is lower-cased and mapped to a type; unknown names are logged and
     * skipped. Social types are kept only when their social module helper is enabled.
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
        if (availableAccountTypes != null) {
            listener.onSuccess(availableAccountTypes);
        } else {
            Map<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("method", "retrieve_signin_methods");
            loginParams.put("game_id", ContextUtils.getGameId());

            RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONArray signinMethods = data.getJSONArray("signin_methods");
                        if (signinMethods == null) {
                            listener.onError(ObterexError.FailedToParseAccountResponse);
                        } else {
                            // The cache field is replaced here, so later calls get this set until
                            // a module reset clears it.
                            availableAccountTypes = new HashSet<>();
                            for (int i = 0; i < signinMethods.length(); ++i) {
                                String typeStr = signinMethods.getString(i).toLowerCase();
                                ObterexAccountType type = ObterexAccountType.fromString(typeStr);
                                if (type == null) {
                                    KGLog.w(LOG_TAG, "ObterexAccount.showUserCenter: Unrecognized account type: " + typeStr);
                                } else if (type.getGroup().equals(ObterexAccountType.Group.Social)) {
                                    // The module check uses the lower-cased enum name; the server
                                    // string is only used to find the type.
                                    if (ObterexSdk.isModuleHelperEnabled("social", type.name().toLowerCase())) {
                                        availableAccountTypes.add(type);
                                    } else {
                                        KGLog.w(LOG_TAG, String.format("ObterexAccount.showUserCenter: Social module %s not enabled.", type.name()));
                                    }
                                } else {
                                    availableAccountTypes.add(type);
                                }
                            }
                            listener.onSuccess(availableAccountTypes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(ObterexError.FailedToParseAccountResponse);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * Logged in means the session is Active, as set by a successful login or by a restored switch.
     */
    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    public void needSocialReLogin() {
        WindowManager.getInstance().showSwitchToBoundAccount();
    }

    /**
     * Gets a fresh token for the session's social type. When the new snsId equals the stored one,
     * it authenticates with the type's api method. When it differs, the new id, token and name are
     * stored in the session and the mismatch window is shown. Parse and login errors report
     * onOpenSession(false).
     */
    public void socialReLogin() {
        final ObterexAccountType accountType = getSession().getAccountType();
        final Bundle callParams = new Bundle();
        callParams.putString("social_type", accountType.getSocialType());

        ObterexSdk.callApi("Social.login", callParams, new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                try {
                    ObterexSession session = getSession();
                    String snsId = String.format("%s:%s", accountType.getSocialPlatform(), user.getString("uid"));
                    String snsAccessToken = user.getString("access_token");
                    String snsEmail = user.has("email") ? user.getString("email") : null;
                    String snsName = user.has("name") ? user.getString("name") : null;
                    if (snsId.equals(getSession().getSnsId())) {
                        Map<String, String> loginParams = new HashMap<String, String>();
                        loginParams.put("method", accountType.getApi());
                        loginParams.put("platform_id", snsId);
                        loginParams.put("access_token", snsAccessToken);
                        if (snsEmail != null) {
                            loginParams.put("platform_email", snsEmail);
                        }
                        if (snsName != null) {
                            loginParams.put("platform_name", snsName);
                        }

                        session.authenticate(accountType, loginParams, FPAccountHelper.makeSocialExtra(user));
                    } else {
                        session.setSnsId(snsId);
                        session.setSnsAccessToken(snsAccessToken);
                        session.setSnsName(snsName);
                        WindowManager.getInstance().showAccountMismatch();
                    }
                } catch (JSONException e) {
                    //TODO: Specific error msg
                    e.printStackTrace();
                    onOpenSession(false);
                }
            }

            @Override
            public void onError(ObterexError error) {
                //TODO: Specific error msg
                onOpenSession(false);
            }
        });
    }

    /**
     * Falls back from the social login: the account becomes Express and is saved. The delegate is
     * told the session opened, and login success is then reported for the same session.
     */
    public void onSwitchToSocialLoginCancel() {
        ObterexSession session = getSession();
        session.setAccountType(ObterexAccountType.Express);
        session.save();

        if (delegate != null) {
            delegate.onOpenSession(true);
        }
        onLoginSuccess(session);

    }

    public void onAccountMismatchCancel() {
        socialReLogin();
    }

    /**
     * Uses the SNS id, token and name stored by socialReLogin's mismatch branch; no email is sent.
     */
    public void onAccountMismatchContinue() {
        ObterexSession session = getSession();
        ObterexAccountType accountType = session.getAccountType();
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("method", accountType.getApi());
        loginParams.put("platform_id", session.getSnsId());
        loginParams.put("access_token", session.getSnsAccessToken());
        if (session.getSnsName() != null) {
            loginParams.put("platform_name", session.getSnsName());
        }
        session.authenticate(accountType, loginParams);
    }

    /**
     * false only reaches the delegate; true goes through openSessionSuccess, which may show the
     * forced bind window.
     */
    protected void onOpenSession(boolean isActive) {
        if (!isActive) {
            if (delegate != null) {
                delegate.onOpenSession(isActive);
            }
        } else {
            openSessionSuccess();
        }
    }

    /**
     * Unlike the one-argument form, the delegate hears about both outcomes, with the error. A
     * success then either forces binding or reports login success.
     */
    protected void onOpenSession(boolean success, ObterexError error) {
        if (delegate != null) {
            delegate.onOpenSession(success, error);
        }

        if (success) {
            // Forced binding starts when more than forceBindingAfterMillis have passed since the
            // first login. With the default three days, a user who first logged in four days ago
            // gets bind() with no type, which shows the bind window, and forceBindingFlag is set.
            // Login success then comes from the bind result handlers when the bind ends outside
            // the user center.
            long elapsed = System.currentTimeMillis() - getSession().getFirstLoginMillis();
            if (enableForceBinding && elapsed > forceBindingAfterMillis) {
                forceBindingFlag = true;
                bind();
            } else {
                onLoginSuccess(getSession());
            }
        }
    }

    /**
     * Makes the same forced-binding decision as the two-argument onOpenSession, after reporting
     * onOpenSession(true) to the delegate.
     */
    private void openSessionSuccess() {
        if (delegate != null) {
            delegate.onOpenSession(true);
        }
        long elapsed = System.currentTimeMillis() - getSession().getFirstLoginMillis();
        if (enableForceBinding && elapsed > forceBindingAfterMillis) {
            forceBindingFlag = true;
            bind();
        } else {
            onLoginSuccess(getSession());
        }
    }

    /**
     * Runs in this order: the fpid is stored as the recent user, windows on the stack are told,
     * the login is logged, the delegate is told, and the welcome popup comes last. A failure while
     * showing the popup is only logged.
     */
    protected void onLoginSuccess(final ObterexSession session) {
        // A switch ends with its login; a later failed login is no switch error.
        isSwitchAccountLogin = false;
        LocalStorageUtils.save("CONTEXT_UTILS_RECENTLY_USERID", session.getFpid());

        if (WindowManager.getInstance().getStackSize() != 0) {
            WindowManager.getInstance().onLoginSuccess();
        }
        ObterexSdk.logUserLogin(session.getFpid());
        if (delegate != null) {
            delegate.onLoginSuccess(session);
        }
        if (enableWelcomeMessage) {
            try {
                showLoginWelcome();
            } catch (Throwable e) {
                KGLog.e(LOG_TAG, "[ObterexAccount|onLoginSuccess]==> show login welcome failed", e);
            }
        }
    }

    /**
     * The error goes to the main login window when it is on the stack, otherwise to the delegate;
     * never to both.
     */
    protected void onLoginError(ObterexError error) {
        if (WindowManager.getInstance().isMainLoginInStack()) {
            WindowManager.getInstance().onLoginError(error);
        } else {
            if (delegate != null) {
                delegate.onLoginError(error);
            }
        }
    }

    /**
     * With the user center open, the delegate call is queued in place of any queued job and only
     * runs when runJobsInQueue is called; the window is told right away. Outside the user center,
     * a forced bind is reported as login success instead of bind success, and the flag is cleared.
     */
    protected void onBindAccountSuccess(final ObterexSession session) {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                public void run() {
                    if (delegate != null) {
                        delegate.onBindAccountSuccess(session);
                    }
                }
            });
            // The game only hears this result once runJobsInQueue drains the queue.
            WindowManager.getInstance().onBindAccountSuccess();
        } else {
            if (forceBindingFlag) {
                forceBindingFlag = false;
                if (delegate != null) {
                    delegate.onLoginSuccess(session);
                }
            } else {
                if (delegate != null) {
                    delegate.onBindAccountSuccess(session);
                }
            }
        }
    }

    /**
     * Mirrors onBindAccountSuccess. A failed forced bind still lets the user in: the flag is
     * cleared and login success goes to the windows and the delegate.
     */
    protected void onBindAccountError(final ObterexError error) {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            jobQueue.clear();
            jobQueue.add(new JobQueue.Job() {
                public void run() {

                    if (delegate != null) {
                        delegate.onBindAccountError(error);
                    }
                }
            });
            WindowManager.getInstance().onBindAccountError(error);
        } else {
            if (forceBindingFlag) {
                forceBindingFlag = false;
                WindowManager.getInstance().onLoginSuccess();
                if (delegate != null) {
                    delegate.onLoginSuccess(getSession());
                }
            } else {
                WindowManager.getInstance().onBindAccountError(error);
                if (delegate != null) {
                    delegate.onBindAccountError(error);
                }
            }
        }
    }

    protected void onUnbindAccountSuccess(ObterexSession session) {
        if (delegate != null) {
            delegate.onUnbindAccountSuccess(session);
        }
    }

    protected void onUnbindAccountError(ObterexError error) {
        if (delegate != null) {
            delegate.onUnbindAccountError(error);
        }
    }

    protected void onSwitchAccountError(ObterexError error) {
        // Restores the session saved before the switch, if one exists. Its fields are copied into
        // the live session, which is marked Active and from cache, saved, and logged as a login
        // again. fpid and session_key are required; without them the restore stops with only a
        // stack trace. The delegate is told in every case, with whatever session results.
        String localStr = LocalStorageUtils.retrieve(KEY_RECENTLY_SESSION, null);
        KGLog.i(LOG_TAG, "ObterexAccount.onSwitchAccountError: recentlySession", localStr);

        if (localStr != null) {
            try {
                JSONObject returnedJson = new JSONObject(localStr);
                ObterexSession.getInstance().setFromCache(true);
                ObterexSession.getInstance().setFpid(returnedJson.getString("fpid"));
                // toJsonString writes the auth token under session_key.
                ObterexSession.getInstance().setAuthToken(returnedJson.getString("session_key"));
                ObterexSession.getInstance().setState(ObterexSession.State.Active);
                if (returnedJson.has("game_id")) {
                    ObterexSession.getInstance().setGameId(returnedJson.optString("game_id"));
                }
                if (returnedJson.has("is_new_user")) {
                    // is_new_user is stored as a string; only "1" means a new user.
                    ObterexSession.getInstance().setNew("1".equals(returnedJson.getString("is_new_user")));
                }
                if (returnedJson.has("account_type")) {
                    ObterexSession.getInstance().setAccountType(ObterexAccountType.fromString(returnedJson.getString("account_type")));
                } else {
                    KGLog.w(LOG_TAG, "ObterexAccount.onSwitchAccountError: DebugAccountType ObterexAccount retrieve accountType = null");
                }
                if (returnedJson.has("email")) {
                    ObterexSession.getInstance().setEmail(returnedJson.getString("email"));
                }
                if (returnedJson.has("expire_on")) {
                    // expire_on is stored as a string and parsed back to a long; a non-numeric
                    // value ends the restore at this point.
                    ObterexSession.getInstance().setExpireOn(Long.parseLong(returnedJson.getString("expire_on")));
                }
                if (returnedJson.has("sns_name")) {
                    ObterexSession.getInstance().setSnsName(returnedJson.getString("sns_name"));
                }
                if (returnedJson.has("sns_id")) {
                    ObterexSession.getInstance().setSnsId(returnedJson.getString("sns_id"));
                }
                if (returnedJson.has("sns_platform")) {
                    ObterexSession.getInstance().setSnsPlatform(returnedJson.getString("sns_platform"));
                }

                ObterexSession.getInstance().save();
                ObterexSdk.logUserLogin(ObterexSession.getInstance().getFpid());

                KGLog.i(LOG_TAG, ContextUtils.getCurrentUser().getUid());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        KGLog.i(LOG_TAG, "ObterexAccount.onSwitchAccountError: currency session", ObterexSession.getInstance().toString());
        if (delegate != null) {
            delegate.onSwitchAccountError(error, ObterexSession.getInstance());
        }
    }

    /**
     * Dropped when no change password window is on the stack; the delegate has no change password
     * callback.
     */
    protected void onChangePasswordPending(String fpid) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordPending(fpid);
        }
    }

    protected void onChangePasswordError(ObterexError error) {
        if (WindowManager.getInstance().isChangePasswordInStack()) {
            WindowManager.getInstance().onChangePasswordError(error);
        }
    }

    protected void onResetPasswordPending(String fpid) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordPending(fpid);
        } else {
            if (delegate != null) {
                delegate.onResetPasswordPending(fpid);
            }
        }
    }

    protected void onResetPasswordError(ObterexError error) {
        if (WindowManager.getInstance().isResetPasswordInStack()) {
            WindowManager.getInstance().onResetPasswordError(error);
        } else {
            if (delegate != null) {
                delegate.onResetPasswordError(error);
            }
        }
    }

    /**
     * The user center is told first, then the refresh flag is written. logUserLogout is skipped
     * while a switch is running, and the delegate is always told.
     */
    protected void onLogout() {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            WindowManager.getInstance().onLogout();
        }

        //标记session刷新
        LocalStorageUtils.save(KEY_SESSION_REFRESH_FLAG, "1");

        if (!isSwitchAccountLogin) {
            ObterexSdk.logUserLogout();
        }

        if (delegate != null) {
            delegate.onLogout();
        }
    }

    public void onCloseUserCenter() {
        if (delegate != null) {
            delegate.onCloseUserCenter();
        }
    }

    /**
     * Replaces "{}" in the welcome string with the fpid for Express, the email for Email, and for
     * Social the SNS name, or the fpid when the name is null. The popup is only built for an
     * opened session with a known account type.
     */
    private void showLoginWelcome() {
        final Activity activity = ContextUtils.getCurrentActivity();
        // getCurrentActivity is dereferenced directly; a null activity throws, and onLoginSuccess
        // catches and logs it.
        Window win = activity.getWindow();
        if (win == null) {
            KGLog.w(LOG_TAG, "ObterexAccount.showLoginWelcome: Could not get current active window.");
            return;
        }
        if (activity.isFinishing()) {
            KGLog.w(LOG_TAG, "ObterexAccount.showLoginWelcome: current activity is finished.");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.fp__account_login_welcome, null);

        String message = activity.getResources().getString(R.string.fp__account_login_welcome);
        ObterexSession session = getSession();
        if (session.isOpened() && session.getAccountType() != null) {
            switch (session.getAccountType().getGroup()) {
                case Express:
                    message = message.replace("{}", session.getFpid());
                    break;
                case Email:
                    message = message.replace("{}", session.getEmail());
                    break;
                case Social:
                    if (session.getSnsName() == null) {
                        message = message.replace("{}", session.getFpid());
                    } else {
                        message = message.replace("{}", session.getSnsName());
                    }
                    break;
                default:
                    KGLog.w(LOG_TAG, "ObterexAccount.showLoginWelcome: Error in showLoginWelcome(): Unknown login type.");
                    break;
            }

            TextView text = (TextView) layout.findViewById(R.id.fp__account_login_welcome_msg);
            text.setText(message);

            final PopupWindow welcome = new PopupWindow(layout);

            try {
                // Clipping is turned off so the popup can be 300 px wider than the screen; if this
                // throws, FILL_PARENT width is used instead.
                welcome.setClippingEnabled(false);
                welcome.setWidth(activity.getResources().getDisplayMetrics().widthPixels + 300);
            } catch (Exception e) {
                welcome.setWidth(LayoutParams.FILL_PARENT);
            }

            welcome.setHeight(200);
            welcome.setAnimationStyle(R.style.fp__account_login_welcome_popup_slide);

            // Dismissal is scheduled 3000 ms ahead before the popup is shown. It only dismisses
            // while the popup is still showing and the activity is not finishing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (!activity.isFinishing() && welcome.isShowing()) {
                            welcome.dismiss();
                        }
                    } catch (Throwable e) {
                        KGLog.w(LOG_TAG, "[ObterexAccount|showLoginWelcome|run]==> dismiss failed", e);
                    }
                }
            }, 3000);

            try {
                Rect r = new Rect();
                // The popup is placed at the top of the content view, shifted down by r.top, the
                // top of the window's visible display frame, and only while the app is in the
                // foreground.
                win.getDecorView().getWindowVisibleDisplayFrame(r);
                if (ContextUtils.getIsAppInForeground()) {
                    welcome.showAtLocation(
                            (View) activity.getWindow().getDecorView().findViewById(android.R.id.content),
                            Gravity.TOP, 0, r.top);
                }
            } catch (Throwable e) {
                KGLog.w(LOG_TAG, "[ObterexAccount|showLoginWelcome]==> show failed", e);
            }
        }
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableFanpage() {
        return enableFanpage;
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }

    public boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    /**
     * Game-side receiver of account results. Only the two-argument onOpenSession has a default
     * body, so implementers must provide every other method.
     */
    public static interface Delegate {
        /**
         * Called when a session is opened.
         *
         * @param success The status of the session being open.
         */
        void onOpenSession(boolean success);

        /**
         * Called when a session is opened.
         *
         * @param success The status of the session being open.
         */
        default void onOpenSession(boolean success, ObterexError error) {
        }

        /**
         * Receives each account manager event after onAccountManagerEvent has started its own
         * handling, which may still be running asynchronously.
         */
        void onAccountManagerCallback(JSONObject user);

        /**
         * Called when a login succeeded.
         *
         * @param session Session associated with a login.
         */
        void onLoginSuccess(ObterexSession session);

        /**
         * Called when a login failed.
         *
         * @param error Error associated with the login failure.
         */
        void onLoginError(ObterexError error);

        /**
         * Called when a bind succeeded.
         *
         * @param session Session associated with a bind.
         */
        void onBindAccountSuccess(ObterexSession session);

        /**
         * Called when an account bind failed.
         *
         * @param error Error associated with the bind failure.
         */
        void onBindAccountError(ObterexError error);

        /**
         * Called when a unbind succeeded.
         *
         * @param session Session associated with a unbind.
         */
        void onUnbindAccountSuccess(ObterexSession session);

        /**
         * Called when an account unbind failed.
         *
         * @param error Error associated with the unbind failure.
         */
        void onUnbindAccountError(ObterexError error);

        /**
         * Called after onSwitchAccountError has tried to restore the saved session; session is the
         * live session, whether the restore worked or not.
         */
        void onSwitchAccountError(ObterexError error, ObterexSession session);

        void onResetPasswordPending(String e);

        void onResetPasswordError(ObterexError error);

        void onLogout();

        void onCloseUserCenter();

        /**
         * socialInfoArray is the raw social_infos array as a JSON string, or null when the request
         * or its parsing failed.
         */
        void onGetCurrentUserSocialInfo(String fpid, String socialInfoArray);
    }

    public interface OnGetAccountTypesListener {
        void onSuccess(Set<ObterexAccountType> types);

        void onError(ObterexError error);
    }

    /**
     * Runs and removes queued jobs in order until the queue is empty; a job that throws stops the
     * loop and leaves any later jobs queued.
     */
    public void runJobsInQueue() {
        JobQueue.Job job = null;
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    @Override
    public void onUserInfoUpdate(JSONObject user) {
        KGLog.i(LOG_TAG, "[ObterexAccount|onUserInfoUpdate]");
        // A missing key reads as false, which turns the account manager helpers off; a true value
        // runs initAccountManager again on every update.
        isUseUIAccount = user.optBoolean("is_sdk_account_manager");
        if (isUseUIAccount) {
            initAccountManager();
        }
    }

    /**
     * Sets up the LorlaBex account manager: the social platforms the social module has, the game,
     * and this module as the receiver of its events. Accounts not kept logged in are dropped.
     */
    private void initAccountManager() {
        // socialTypes holds getSocialPlatform() names, not enum names, for those of the four
        // listed types whose social helper is enabled.
        JSONArray socialTypes = new JSONArray();
        for (ObterexAccountType type : new ObterexAccountType[]{ObterexAccountType.Facebook, ObterexAccountType.GooglePlus,
                ObterexAccountType.VK, ObterexAccountType.WeChat}) {
            if (ObterexSdk.isModuleHelperEnabled("social", type.name().toLowerCase())) {
                socialTypes.put(type.getSocialPlatform());
            }
        }
        JSONObject config = JsonUtil.put("socialTypes", socialTypes);
        JsonUtil.put(config, "gameId", ContextUtils.getGameId());
        JsonUtil.put(config, "lang", ObterexSdk.gameLanguageCode);
        JsonUtil.put(config, "pkgChannel", ObterexSdk.getPackageChannel());
        JsonUtil.put(config, "baseUrl", ObterexSdk.kgAccountServerUrl);
        clearNotKeepLoginKGAccountCache();
        KGUIAccount.getInstance().initKGUIAccount(config, this::onAccountManagerEvent);
    }

    /**
     * An event of the account manager (KGUIEvent): a click runs its job here, and every event goes
     * on to the game through the delegate.
     */
    private void onAccountManagerEvent(JSONObject event) {
        // The account is looked up by kgAccountId, and the last entry with that uid wins. A
        // missing id or no match leaves account null, which the switch and keep-login cases check.
        final KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        JSONObject parameters = event.optJSONObject(KGUIEvent.KEY_PARAMETERS);
        if (parameters == null) {
            parameters = new JSONObject();
        }
        String uid = parameters.optString("kgAccountId");
        LorlaBexUserData account = null;
        for (LorlaBexUserData data : userData.getKingsGroupsList()) {
            if (data.getUid().equals(uid)) {
                account = data;
            }
        }
        int code = event.optInt(KGUIEvent.KEY_EVENT_CODE);
        switch (code) {
            case KGUIEvent.CALLBACK_CLICK_LOGIN:
            case KGUIEvent.CALLBACK_CLICK_REGISTER:
                // The LorlaBex web page signs the account in; it joins the list as the current one.
                ObterexLoginHelp.getInstance().auth(null, new ObterexCallback() {
                    @Override
                    public void onSuccess(JSONObject user) {
                        String kgUid = user.optString("uid");
                        String token = user.optString("access_token");
                        // The new account gets an empty picture, so its picture URL is the base
                        // URL alone. The role list is then fetched with CALLBACK_UPDATE_ROLE_LIST
                        // as action type.
                        addLorlaBexAccount(kgUid, user.optString("name"), token, user.optString("level"), "");
                        userData.getKGUIStatus().setStatusCode(code == KGUIEvent.CALLBACK_CLICK_LOGIN
                                ? KGUIEvent.NOTIFY_LOGIN_SUCCEED : KGUIEvent.NOTIFY_REGISTER_SUCCEED);
                        userData.notifyUpdate();
                        syncUserData(kgUid, token, KGUIEvent.CALLBACK_UPDATE_ROLE_LIST);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        // A failed LorlaBex sign-in is only logged; the UI status is not changed.
                        KGLog.w(LOG_TAG, "[ObterexAccount|onAccountManagerEvent]==> LorlaBex login failed: " + error.getErrorMsg());
                    }
                });
                break;
            case KGUIEvent.CALLBACK_SWITCH_KG_ACCOUNT:
                if (account != null) {
                    // Makes the stored account current with its saved name, token and level, then
                    // reloads social info and roles with the event code as action type.
                    addLorlaBexAccount(uid, account.getName(), account.getToken(), account.getLevel(), "");
                    syncUserData(uid, account.getToken(), code);
                }
                break;
            case KGUIEvent.CALLBACK_DELETE_KG_ACCOUNT:
                // The entry is removed and the whole list is saved, so the deletion also reaches
                // the cached account list.
                userData.getKingsGroupsList().remove(account);
                saveLorlaBexUserDataToLocale(userData.getKingsGroupsList());
                userData.notifyUpdate();
                break;
            case KGUIEvent.CALLBACK_UPDATE_ROLE_LIST:
                // The token comes from the event parameters, not from the stored account.
                getCurrentAccountRoleList(uid, parameters.optString("kgAccountToken"), code);
                break;
            case KGUIEvent.CALLBACK_SWITCH_ROLE:
                switchRole(parameters.optString("fpid"), uid, parameters.optString("kgAccountToken"),
                        parameters.optString("kgAccountName"), parameters.optString("kgAccountLevel"));
                break;
            case KGUIEvent.CALLBACK_CLICK_ONE_KEY_BIND:
                bindKGAccount(uid, parameters.optString("kgAccountToken"), parameters.optString("kgAccountName"),
                        parameters.optString("kgAccountLevel"));
                break;
            case KGUIEvent.CALLBACK_START_NEW_GAME:
                // Creates a LorlaBex account through new_account_in_fp, without passport, game or
                // channel fields, and stores a new guid.
                createAccountInFP();
                break;
            case KGUIEvent.CALLBACK_CANCEL_KEEP_LOGIN:
            case KGUIEvent.CALLBACK_OPEN_KEEP_LOGIN:
                if (account != null) {
                    // The change is saved at once, so when login was cancelled,
                    // clearNotKeepLoginKGAccountCache drops this account at the next account
                    // manager init.
                    account.setIsKeepLogin(code == KGUIEvent.CALLBACK_OPEN_KEEP_LOGIN);
                    saveLorlaBexUserDataToLocale(userData.getKingsGroupsList());
                    userData.getKGUIStatus().setStatusCode(code == KGUIEvent.CALLBACK_OPEN_KEEP_LOGIN
                            ? KGUIEvent.NOTIFY_OPEN_KEEP_LOGIN_SUCCEED : KGUIEvent.NOTIFY_CANCEL_KEEP_LOGIN_SUCCEED);
                    userData.notifyUpdate();
                }
                break;
            // Bind, unbind and switch codes are turned into a platform by
            // accountManagerSocialType; unbind sends the socialId from the event parameters.
            case KGUIEvent.CALLBACK_BIND_FACEBOOK:
            case KGUIEvent.CALLBACK_BIND_GOOGLE:
            case KGUIEvent.CALLBACK_BIND_WECHAT:
            case KGUIEvent.CALLBACK_BIND_VK:
                bind(accountManagerSocialType(code));
                break;
            case KGUIEvent.CALLBACK_UNBIND_FACEBOOK:
            case KGUIEvent.CALLBACK_UNBIND_GOOGLE:
            case KGUIEvent.CALLBACK_UNBIND_WECHAT:
            case KGUIEvent.CALLBACK_UNBIND_VK:
                unbind(accountManagerSocialType(code), parameters.optString("socialId"));
                break;
            case KGUIEvent.CALLBACK_SWITCH_FACEBOOK:
            case KGUIEvent.CALLBACK_SWITCH_GOOGLE:
            case KGUIEvent.CALLBACK_SWITCH_WECHAT:
            case KGUIEvent.CALLBACK_SWITCH_VK:
                switchAccount(accountManagerSocialType(code));
                break;
            default:
                break;
        }
        // The delegate gets every event, handled or not, right after the switch statement.
        if (delegate != null) {
            delegate.onAccountManagerCallback(event);
        }
    }

    /**
     * The platform of a bind (2001-2008) or switch (3001-3004) event: Facebook, Google, WeChat, VK.
     */
    private static ObterexAccountType accountManagerSocialType(int code) {
        // Codes above 3000 index the array directly, so 3001 gives Facebook and 3004 gives VK.
        // Other codes use two consecutive values per platform: 2001 and 2002 give Facebook, and
        // 2007 gives (2007 - 2001) / 2 = 3, VK. A code giving an index outside 0 to 3, such as
        // 2009 or 3005, throws ArrayIndexOutOfBoundsException.
        ObterexAccountType[] types = {ObterexAccountType.Facebook, ObterexAccountType.GooglePlus,
                ObterexAccountType.WeChat, ObterexAccountType.VK};
        return code > 3000 ? types[code - 3001] : types[(code - 2001) / 2];
    }

    /**
     * Removes cached LorlaBex accounts whose isKeepLogin is false. A length of 2 or less means
     * "[]" and is skipped. An unreadable cache is wiped entirely.
     */
    private void clearNotKeepLoginKGAccountCache() {
        KGLog.i(LOG_TAG, "[ObterexAccount|clearNotKeepLoginKGAccountCache]");
        String localUserInfos = LocalStorageUtils.retrieve(KEY_KG_ACCOUNT_INFO, null);
        if (!TextUtils.isEmpty(localUserInfos) && localUserInfos.length() > 2) {
            try {
                JSONArray jsonArray = new JSONArray(localUserInfos);
                JSONArray keepLoginArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each entry needs a boolean isKeepLogin. getBoolean throws without it, and
                    // the catch then wipes the whole cache.
                    boolean isKeep = object.getBoolean("isKeepLogin");
                    if (isKeep) {
                        keepLoginArray.put(object);
                    }

                }


                // Storage is only rewritten when at least one entry was dropped.
                if (keepLoginArray.length() < jsonArray.length()) {
                    //需要更新
                    LocalStorageUtils.save(KEY_KG_ACCOUNT_INFO, keepLoginArray.toString());
                }

            } catch (JSONException e) {
                KGLog.w(LOG_TAG, "[ObterexAccount|clearNotKeepLoginKGAccountCache] ==> parse local cache failed", e);
                LocalStorageUtils.wipe(KEY_KG_ACCOUNT_INFO);
            }
        }
    }

    /**
     * Marks uid as the current LorlaBex account, updating it in place or adding it at the front,
     * and clears current on all others. Returns true and saves the list if anything was added or
     * changed.
     */
    private boolean addLorlaBexAccount(String uid, String aName, String token, String level, String picture) {
        // Every other entry loses its current mark in the same pass. A new account goes to index 0
        // and keeps login only when the list already holds fewer than five entries: the fifth
        // account added keeps login, the sixth does not. An existing entry that was not current is
        // saved because the current mark moved.
        boolean wasCurrent = false;
        boolean isChange = false;
        List<LorlaBexUserData> list = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            LorlaBexUserData data = list.get(i);
            if (data.getUid().equals(uid)) {
                wasCurrent = data.isCurrent();
                //add user
                data.setName(aName);
                data.setToken(token);
                data.setLevel(level);
                data.setUid(uid);
                data.setIsCurrent(true);
                // pictureUrl is the manager's base URL followed by picture; an empty picture gives
                // the base URL alone.
                data.setPictureUrl(KGUIAccount.getInstance().getKGUIAccountData().getBaseUrl() + picture);
                index = i;

                if (!(TextUtils.equals(data.getToken(), token)
                        && TextUtils.equals(data.getName(), aName)
                        && TextUtils.equals(data.getLevel(), level)
                        && TextUtils.equals(data.getPictureUrl(), picture))) {
                    //kgAccount 改变
                    isChange = true;
                }

            } else {
                data.setIsCurrent(false);
            }
        }

        if (index < 0) {
            //add first
            KGLog.d(LOG_TAG, "[ObterexAccount | addLorlaBexAccount] ==> add lorlabex account: " + aName);
            LorlaBexUserData pdUserData = new LorlaBexUserData();
            pdUserData.setUid(uid);
            pdUserData.setName(aName);
            pdUserData.setToken(token);
            pdUserData.setLevel(level);
            pdUserData.setIsCurrent(true);
            pdUserData.setPictureUrl(KGUIAccount.getInstance().getKGUIAccountData().getBaseUrl() + picture);
            pdUserData.setIsKeepLogin(list.size() < 5);
            list.add(0, pdUserData);

            saveLorlaBexUserDataToLocale(list);
            return true;
        }
        if (!wasCurrent) {
            //keep login update
            saveLorlaBexUserDataToLocale(list);
            return true;
        }
        if (isChange) {
            KGLog.i(LOG_TAG, "[ObterexAccount|addLorlaBexAccount]==> kg account changed");
            saveLorlaBexUserDataToLocale(list);
            return true;
        }
        return false;
    }

    /**
     * 获取社交绑定信息
     */
    private void getUserSocialInfo() {

        //从服务器获取一次
        Map<String, String> loginParams = new HashMap<String, String>();
        // Updates only the account manager's social list, not the session, and tells neither the
        // delegate nor a caller; errors are only logged. resetSocialList runs before the entries
        // are applied.
        loginParams.put("method", "get_social_info");
        loginParams.put("auth_token", ObterexSession.getInstance().getAuthToken());

        RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KGLog.i(LOG_TAG, "[ObterexAccount | getUserSocialInfo] ==> ", data);
                    if (data.has("social_infos")) {
                        JSONArray socialInfos = data.getJSONArray("social_infos");
                        int socialInfoLen = socialInfos.length();
                        KGUIAccountUserData accountUserData = KGUIAccount.getInstance().getKGUIAccountData();
                        accountUserData.resetSocialList();
                        boolean isUpdateUI = false;
                        for (int i = 0; i < socialInfoLen; i++) {
                            JSONObject socialInfo = socialInfos.getJSONObject(i);
                            String socialType = socialInfo.getString("social_type");
                            String socialId = socialInfo.getString("social_id");
                            ObterexAccountType type = ObterexAccountType.fromString(socialType);

                            SocialType socialType1 = null;
                            if (type == ObterexAccountType.Facebook) {
                                socialType1 = SocialType.Facebook;
                            } else if (type == ObterexAccountType.GooglePlus) {
                                socialType1 = SocialType.Google;
                            } else if (type == ObterexAccountType.VK) {
                                socialType1 = SocialType.VK;
                            } else if (type == ObterexAccountType.WeChat) {
                                socialType1 = SocialType.Wechat;
                            } else if (type == ObterexAccountType.LorlaBex) {
                                socialType1 = SocialType.LorlaBex;
                            }

                            if (socialType1 != null) {
                                SocialUserData socialUserData = accountUserData.getSocialUserDataByType(socialType1);
                                socialUserData.setSocialId(socialId);
                                isUpdateUI = true;
                            }
                        }

                        if (isUpdateUI) {
                            accountUserData.notifyUpdate();
                        }

                    }

                } catch (Exception e) {
                    KGLog.w(LOG_TAG, "[ObterexAccount | getUserSocialInfo] ==> data parse failed", e);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w(LOG_TAG, "[ObterexAccount | getUserSocialInfo | onError] ==> " + error.getErrorMsg());
            }
        });
    }


    /**
     * 显示账号管理
     */
    public void showAccountManagerView() {

        // Only available when the UI account manager is enabled. Social info is refreshed in the
        // background while the cached LorlaBex list is loaded into the UI.
        if (!isUseUIAccount) {
            KGLog.w(LOG_TAG, "[ObterexAccount|showAccountManagerView]==> isUseUIAccount=false");
            return;
        }

        getUserSocialInfo();

        // Each entry needs string name, token, uid and level. One bad entry fails the whole parse,
        // and the UI keeps its previous list, but the view is still shown.
        String localUserInfos = LocalStorageUtils.retrieve(KEY_KG_ACCOUNT_INFO, "[]");
        if (!TextUtils.isEmpty(localUserInfos) && localUserInfos.length() > 2) {
            try {
                JSONArray jsonArray = new JSONArray(localUserInfos);
                List<LorlaBexUserData> list = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    LorlaBexUserData pdUserData = new LorlaBexUserData();


                    pdUserData.setName(object.getString("name"));
                    pdUserData.setToken(object.getString("token"));
                    pdUserData.setUid(object.getString("uid"));
                    pdUserData.setLevel(object.getString("level"));
                    pdUserData.setIsKeepLogin(object.optBoolean("isKeepLogin"));
                    pdUserData.setIsCurrent(object.optBoolean("isCurrent"));
                    pdUserData.setPictureUrl(object.optString("pictureUrl"));

                    list.add(pdUserData);

                }
                KGUIAccount.getInstance().getKGUIAccountData().setKingsGroupsList(list);
            } catch (JSONException e) {
                KGLog.w(LOG_TAG, "[ObterexAccount|showAccountManagerView]==> parse kgAccount cache failed", e);
            }
        }

        KGUIAccount.getInstance().showUIAccountView(ContextUtils.getCurrentActivity());
    }


    /**
     * Always overwrites the whole cache with the given list; a null list is stored as "[]".
     */
    private void saveLorlaBexUserDataToLocale(List<LorlaBexUserData> list) {
        // 数据缓存
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (LorlaBexUserData pdUserData : list) {
                jsonArray.put(pdUserData.toJSONObject());
            }
        }
        LocalStorageUtils.save(KEY_KG_ACCOUNT_INFO, jsonArray.toString());
    }

    /**
     * 获取角色列表
     */
    private void getCurrentAccountRoleList(String uid, String token, final int actionType) {

        // Asks the LorlaBex account server for the roles of uid and refreshes the shared role
        // list data. actionType is passed to updateRoleListResult to choose the UI status.
        Map<String, String> param = new HashMap<>();
        param.put("account_id", uid);
        param.put("token", token);
        param.put("fpid", getSession().getFpid());
        param.put("game_id", ContextUtils.getGameId());
        param.put("device_id", DeviceUtils.getDeviceUUID(ContextUtils.getCurrentActivity()));
        param.put("from", "sdk");
        param.put("cdn_source", ObterexSdk.cdnSource);


        // The role list comes straight from the LorlaBex account server, not through
        // RequestHelper. The token is sent both as a parameter and as a Bearer Authorization
        // header, with a 10000 ms timeout.
        String rolelistUrl = ObterexSdk.kgAccountServerUrl + "/api/rolelist";
        ObterexJsonRequest jsonRequest = new ObterexJsonRequest(rolelistUrl, param
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    KGLog.i(TAG, "[ObterexAccount|getCurrentAccountRoleList]==> roleList:", response);
                    // errCode 0 refills the role list. Any other errCode is passed to
                    // updateRoleListResult, and a response without errCode is reported as
                    // FailedToParseAccountResponse's int value.
                    int errCode = response.getInt("errCode");
                    if (errCode == 0) {

                        JSONObject jsonObject = response.getJSONObject("data");

                        //update ui
                        CurrentRoleListData roleListData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData();
                        roleListData.setUid(jsonObject.getString("account_id"));
                        roleListData.setRoleNum(jsonObject.getString("roleNum"));
                        List<RoleData> list = roleListData.getRoleList();
                        // The shared list object is cleared and refilled in place. An entry
                        // missing any role field stops the fill, which leaves the roles read
                        // before it in the list.
                        if (!list.isEmpty()) {
                            list.clear();
                        }
                        JSONArray array = jsonObject.optJSONArray("rolelist");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                RoleData roleData = new RoleData();
                                roleData.setKingdom(object.getString("kingdom"));
                                roleData.setCityLevel(object.getString("city_level"));
                                roleData.setFpid(object.getString("fpid"));
                                roleData.setPlayerName(object.getString("player_name"));
                                roleData.setPlayerIcon(object.getString("game_icon"));
                                roleData.setIsNow(object.getInt("is_now"));
                                roleData.setIsSelect(object.getInt("is_select"));
                                list.add(roleData);
                            }
                        }
                        roleListData.setRoleList(list);
                        updateRoleListResult(0, actionType);
                    } else {
                        updateRoleListResult(errCode, actionType);
                        KGLog.i(TAG, "[ObterexAccount|getCurrentAccountRoleList]==> get role list failed");
                    }

                } catch (JSONException e) {
                    KGLog.w(TAG, "[ObterexAccount|getCurrentAccountRoleList] ==> response data parse failed", e);
                    updateRoleListResult(ObterexError.FailedToParseAccountResponse.getIntValue(), actionType);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                KGLog.w(TAG, "[ObterexAccount | getCurrentAccountRoleList] ==> get current account role list failed...", error);
                // Network failures are reported as -1.
                updateRoleListResult(-1, actionType);
            }
        });
        jsonRequest.addHeader("Authorization", "Bearer " + param.get("token"));

        jsonRequest.setTimeoutMillis(10000);

        NetworkUtils.add(jsonRequest);
    }

    /**
     * 绑定KG账号信息
     */
    private void bindKGAccount(String uid, String token, String aName, String level) {
        // Binds a LorlaBex account picked in the account manager, using the uid and token it
        // already holds, without asking the LorlaBex helper again. Its platform_user_info stores
        // the name under platform_name, where kgSocialLogin uses socialName.
        KGLog.i(TAG, "[ObterexAccount|bindKGAccount]==>uid=" + uid + ";aName=" + aName + ";level=" + level);
        Map<String, String> registerParams = new HashMap<String, String>();

        String platformId = String.format("%s:%s", ObterexAccountType.LorlaBex.getSocialPlatform(), uid);
        registerParams.put("method", "bind");
        registerParams.put("auth_token", getSession().getAuthToken());
        registerParams.put("platform_id", platformId);
        registerParams.put("access_token", token);
        registerParams.put("platform_name", aName);

        JSONObject platformUserInfo = new JSONObject();
        try {
            platformUserInfo.put("socialType", ObterexAccountType.LorlaBex.getSocialPlatform());
            platformUserInfo.put("socialId", platformId);
            platformUserInfo.put("platform_name", aName);
            platformUserInfo.put("level", level);
        } catch (JSONException e) {
            KGLog.w(TAG, "[ObterexAccount|bindKGAccount]==>build platformUserInfo failed", e);
        }
        registerParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));

        getSession().authenticate(ObterexAccountType.LorlaBex, registerParams);
    }

    /**
     * 切换角色
     */
    private void switchRole(String fpid, String uid, String token, String aName, String level) {

        //退出+login
        kgSocialLogin(fpid, uid, token, aName, level, "switch_role");
    }

    /**
     * Saves the current session for a possible restore, logs out, and logs in to the LorlaBex
     * account as social_login with an action_type. If building the JSON fails, the user stays
     * logged out and only a log line is written.
     */
    void kgSocialLogin(String fpid, String uid, String token, String aName, String level, String actionType) {
        KGLog.i(TAG, "[ObterexAccount | kgSocialLogin] ==> actionType: ", actionType);

        // The session is saved even when its JSON is empty, unlike socialLogin and switchAccount,
        // which skip an empty string. isSwitchAccountLogin is not set here.
        LocalStorageUtils.save(KEY_RECENTLY_SESSION, ObterexSession.getInstance().toJsonString());

        logout();

        Map<String, String> registerParams = new HashMap<String, String>();

        String platformId = String.format("%s:%s", ObterexAccountType.LorlaBex.getSocialPlatform(), uid);
        registerParams.put("method", "social_login");
        registerParams.put("social_type", ObterexAccountType.LorlaBex.getSocialPlatform());
        registerParams.put("platform_id", platformId);
        registerParams.put("access_token", token);

        registerParams.put("fpid", fpid);

        registerParams.put("platform_name", aName);
        registerParams.put("action_type", actionType);

        JSONObject platformUserInfo = new JSONObject();

        try {
            platformUserInfo.put("socialType", ObterexAccountType.LorlaBex.getSocialPlatform());
            platformUserInfo.put("socialId", platformId);
            // putOpt leaves out a null name or level instead of storing it.
            platformUserInfo.putOpt("socialName", aName);
            platformUserInfo.putOpt("level", level);
            registerParams.put("platform_user_info", Base64.encodeToString(platformUserInfo.toString().getBytes(), Base64.NO_WRAP));

            getSession().authenticate(ObterexAccountType.LorlaBex, registerParams);
        } catch (JSONException e) {
            KGLog.w(TAG, "[ObterexAccount | kgSocialLogin] ==> build platformUserInfo failed", e);
        }
    }

    /**
     * 开新区失败
     */
    void startNewGamesFailed(ObterexError error) {

        if (!isUseUIAccount) {
            return;
        }

        // The error is only logged; the UI gets a fixed status code with no message.
        KGLog.e(TAG, "[ObterexAccount | startNewGamesFailed] ==> " + error.toJsonString());
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        kguiAccountData.getKGUIStatus().setStatusCode(5002);
        kguiAccountData.notifyUpdate();
    }

    /**
     * 切换其他账号成功
     */
    void switchOtherSocialAccountSucceed() {

        if (!isUseUIAccount) {
            return;
        }

        // Uses the same status code as startNewGamesFailed and the non-1004 success branch of
        // updateRoleListResult.
        KGLog.i(TAG, "[ObterexAccount | switchOtherSocialAccountSucceed]");
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        kguiAccountData.getKGUIStatus().setStatusCode(5002);
        kguiAccountData.notifyUpdate();
    }

    /**
     * 切换其他账号失败
     */
    void switchOtherSocialAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e(TAG, "[ObterexAccount | switchOtherSocialAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(3101);
        kguiStatus.setStatusMessage(error.getLocalizedErrorMsg());
    }

    /**
     * 绑定KG账号成功
     */
    void bindKGAccountSucceed(String uid, String token) {
        if (!isUseUIAccount) {
            return;
        }
        // Records uid as the bound LorlaBex id and notifies the UI. It then empties the role list
        // for uid and fetches it again with action type 1008.
        KGLog.i(TAG, "[ObterexAccount | bindKGAccountSucceed]");
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        SocialUserData socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.LorlaBex);
        socialUserData.setSocialId(uid);

        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(1101);
        kguiAccountData.notifyUpdate();

        CurrentRoleListData listData = kguiAccountData.getCurrentRoleListData();
        listData.setRoleNum("0");
        listData.setUid(uid);
        listData.getRoleList().clear();
        getCurrentAccountRoleList(uid, token, 1008); // 绑定成功拉取角色列表

    }

    /**
     * 绑定KG账号失败
     */
    void bindKGAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e(TAG, "[ObterexAccount | bindKGAccountFailed] ==> " + error.getIntValue());

        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(1102);
        // KGAccountOverflow clears the message; every other error shows its localized text.
        if (error == ObterexError.KGAccountOverflow) {
            kguiStatus.setStatusMessage(null);
        } else {
            kguiStatus.setStatusMessage(error.getLocalizedErrorMsg());
        }

        kguiAccountData.notifyUpdate();
    }

    /**
     * 绑定其他账号成功
     */
    void bindOtherAccountSucceed(ObterexAccountType accountType, String bindID) {
        // Only the four social types are mapped. For any other type the status is still set and
        // the UI notified, but no social id changes.
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i(TAG, "[ObterexAccount | bindOtherAccountSucceed]");
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        SocialUserData socialUserData = null;
        if (accountType == ObterexAccountType.Facebook) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Facebook);
        } else if (accountType == ObterexAccountType.GooglePlus) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Google);
        } else if (accountType == ObterexAccountType.VK) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.VK);
        } else if (accountType == ObterexAccountType.WeChat) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Wechat);
        }

        if (socialUserData != null) {
            socialUserData.setSocialId(bindID);
        }

        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(2101);
        kguiAccountData.notifyUpdate();
    }

    /**
     * 绑定其他账号失败
     */
    void bindOtherAccountFailed(ObterexError error) {

        if (!isUseUIAccount) {
            return;
        }
        KGLog.e(TAG, "[ObterexAccount | bindOtherAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(2102);
        kguiStatus.setStatusMessage(error.getLocalizedErrorMsg());
        kguiAccountData.notifyUpdate();
    }

    /**
     * 解绑其他账号成功
     */
    void unbindOtherAccountSucceed(ObterexAccountType accountType) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i(TAG, "[ObterexAccount | unbindOtherAccountSucceed]");
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        SocialUserData socialUserData = null;
        if (accountType == ObterexAccountType.Facebook) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Facebook);
        } else if (accountType == ObterexAccountType.GooglePlus) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Google);
        } else if (accountType == ObterexAccountType.VK) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.VK);
        } else if (accountType == ObterexAccountType.WeChat) {
            socialUserData = kguiAccountData.getSocialUserDataByType(SocialType.Wechat);
        }

        // Unlike the bind case, an unmapped type changes neither the status nor the UI.
        if (socialUserData != null) {
            socialUserData.reset();
            KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
            kguiStatus.setStatusCode(2103);
            kguiAccountData.notifyUpdate();
        }
    }

    /**
     * 解绑其他账号失败
     */
    void unbindOtherAccountFailed(ObterexError error) {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.e(TAG, "[ObterexAccount | unbindOtherAccountFailed] ==> " + error.getIntValue());
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusMessage(error.getLocalizedErrorMsg());
        kguiStatus.setStatusCode(2104);
        kguiAccountData.notifyUpdate();
    }

    /**
     * 切换角色成功
     */
    void switchRoleSucceed() {
        if (!isUseUIAccount) {
            return;
        }
        KGLog.i(TAG, "[ObterexAccount | switchRoleSucceed]");
    }

    /**
     * 切换角色失败
     */
    void switchRoleFailed(ObterexError error) {

        if (!isUseUIAccount) {
            return;
        }

        String errorMsg = error.getLocalizedErrorMsg();
        KGLog.e(TAG, "[ObterexAccount | switchRoleFailed] ==> " + errorMsg);
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();
        KGUIStatus kguiStatus = kguiAccountData.getKGUIStatus();
        kguiStatus.setStatusCode(1103);
        kguiStatus.setStatusMessage(errorMsg);
        kguiAccountData.notifyUpdate();
    }

    /**
     * Picks the UI status from errCode and actionType. -101 and -102 share one status. 0 gets one
     * status when actionType is 1004 and another otherwise. Every other code, including -1 from a
     * network failure, gets a fourth. For example, the fetch started by bindKGAccountSucceed
     * arrives with errCode 0 and actionType 1008, so the non-1004 success branch is taken.
     */
    private void updateRoleListResult(int errCode, int actionType) {
        if (!isUseUIAccount) {
            return;
        }
        KGUIAccountUserData kguiAccountData = KGUIAccount.getInstance().getKGUIAccountData();

        if (errCode == -102 || errCode == -101) {
            kguiAccountData.getKGUIStatus().setStatusCode(1108);
        } else {
            if (errCode == 0) {
                if (actionType == 1004) {
                    kguiAccountData.getKGUIStatus().setStatusCode(1107);
                } else {
                    //获取角色列表成功
                    kguiAccountData.getKGUIStatus().setStatusCode(5002);
                    kguiAccountData.notifyUpdate();
                }
            } else {
                kguiAccountData.getKGUIStatus().setStatusCode(1104);
            }
        }
        kguiAccountData.notifyUpdate();
    }

    /**
     * 用户数据同步
     */
    private void syncUserData(String uid, String token, final int actionType) {
        // Starts both requests at once; they update different parts of the account manager data
        // and may finish in either order.
        getUserSocialInfo();
        getCurrentAccountRoleList(uid, token, actionType);
    }

    @Deprecated
    public void createNewExpressAccount(String gameId, String gameKey) {
    }
}
