/*
 * Connects the game SDK to the user-center account SDK (FPAccountSDK) and to the role manager
 * (FunRole). initialize turns a JSON config into an FPInfo and a role Config. It skips re-setup
 * when the key fields match the previous call, and it installs a BI forwarder. login chains the
 * stored-session switch into the role manager and hands the chosen role to the game callback as
 * JSON. bind and unBind map FPAccountSDK results onto ObterexCallback, and openUserCenter fetches
 * social info when it is not cached. ObterexLoginHelp reaches initialize through its init before
 * it routes any action to these methods.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import org.json.JSONObject;

public class ObterexFpHelper {
    private static ObterexFpHelper instance;

    /**
     * Merges the role-manager and account-verify callbacks, so the single anonymous object in
     * login can go both to FPAccountSDK session calls and to FunRole.showRoleManager.
     */
    interface Callback extends OnRoleCallback, FPAccountVerifyCallback {

    }

    private ObterexFpHelper() {
        // Initialize FunBaseAgent by reflection if it is available.
        try {
            // Any exception, including a missing class, is swallowed, so the singleton is still
            // created.
            ReflectionUtils.invokeStaticMethod("com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
        } catch (Exception ignored) {}
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ObterexFpHelper getInstance() {
        if (instance == null){
            instance = new ObterexFpHelper();
        }
        return instance;
    }

    /**
     * Holds the serialized key fields of the last applied config. No snapshot exists at first, so
     * the first call always reaches the SDK init, and later calls with identical fields return
     * early.
     */
    private String configJson = "";
    public void initialize(JSONObject config) {
        // The config's "lang" wins. The "lang" property is used only when the config value is
        // empty and the property is a String.
        Object lang = KGTools.getProperties("lang");
        String language = config.optString("lang");
        if(TextUtils.isEmpty(language) && lang instanceof String) {
            language = (String) lang;
        }
        if(!TextUtils.isEmpty(language)) {
            // Normalizes case and separator before mapping, e.g. "ZH-Hans" becomes "zh_hans", then
            // "zh_cn".
            language = language.toLowerCase().replace("-", "_");
            if("zh".equals(language) || "zh_ch".equals(language) || "zh_hans".equals(language)) {
                language = "zh_cn";
            } else if("zh_hant".equals(language)) {
                language = "zh_tw";
            }
        }
        String area = config.optString("area");

        FPInfo info = new FPInfo();
        info.AppId = config.optString("app_id");
        info.ServerUrl = config.optString("base_server");
        info.ApiKey = config.optString("api_key");
        info.AppSecret = config.optString("app_secret");
        String iv = config.optString("api_iv");
        // ApiIV gets the raw bytes of the string in the platform default charset, while the role
        // Config and the snapshot get the string itself.
        info.ApiIV = iv.getBytes();
        info.lang = language;
        info.SmVAppid = config.optString("sm_app_id");
        info.SmVOrganization = config.optString("sm_organization");
        // Each optional field sits in its own try/catch on Throwable. A linked account SDK without
        // that field or method then only logs a warning, and the rest of the setup continues.
        try {
            info.isShowAccountLogin = ObterexAccount.getInstance().fpUserCenterPasswordLogin;
        } catch (Throwable e){
            Log.w("sdk-log-account", "ObterexFpHelper.initialize set isShowAccountLogin failed", e);
        }

        // Insert social login info if need.
        try {
            // WeChat config is added only when both credentials are set and the user-center WeChat
            // switch is on. If this block throws, the RichAuth entry that follows is skipped too.
            if (!TextUtils.isEmpty(ObterexSdk.wechatAppId) && !TextUtils.isEmpty(ObterexSdk.wechatAppKey) && ObterexAccount.getInstance().fpUserCenterWeChatEnable) {
                JSONObject wechatJson = new JSONObject();
                JsonUtil.put(wechatJson, "appId", ObterexSdk.wechatAppId);
                JsonUtil.put(wechatJson, "appSecret", ObterexSdk.wechatAppKey);
                info.socialConfig.put("WeChat", wechatJson);
            }

            JSONObject richAuthJson = new JSONObject();
            // optString gives an empty appId when "txOauthAppid" is absent, so the RichAuth entry
            // is still added.
            JsonUtil.put(richAuthJson, "appId", config.optString("txOauthAppid"));
            info.socialConfig.put("RichAuth", richAuthJson);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support pkgChannel: " + e.getMessage());
        }

        try {
            info.pkgChannel = ObterexSdk.getPackageChannel();
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support pkgChannel: " + e.getMessage());
        }
        try {
            // When "minorVerification" is absent, FPInfo keeps its current euChild value.
            info.setEuChild(config.optInt("minorVerification", info.getEuChild()));
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.initialize: FPAccount Version low，no support minorVerification: " + e.getMessage());
        }

        // Four fixed app ids are always CN. Any other id is CN only when "area" equals "cn"
        // ignoring case: app id "1000" with area "CN" gives CN, and with area "us" gives GLOBAL.
        FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
        switch (info.AppId) {
            case "2071":
            case "2067":
            case "2062":
            case "2075":
                gameArea = FPAccountAreaEnum.CN;
                break;
            default:
                if ("cn".equalsIgnoreCase(area)) {
                    gameArea = FPAccountAreaEnum.CN;
                }
                break;
        }
        info.gameArea = gameArea;

        // Check new configs.
        JSONObject json = new JSONObject();
        // Only these eight fields form the snapshot. A change to area, WeChat settings, pkgChannel
        // or minorVerification alone does not trigger re-initialization.
        JsonUtil.put(json, "app_id", info.AppId);
        JsonUtil.put(json, "base_server", info.ServerUrl);
        JsonUtil.put(json, "api_key", info.ApiKey);
        JsonUtil.put(json, "app_secret", info.AppSecret);
        JsonUtil.put(json, "api_iv", iv);
        JsonUtil.put(json, "lang", info.lang);
        JsonUtil.put(json, "sm_app_id", info.SmVAppid);
        JsonUtil.put(json, "sm_organization", info.SmVOrganization);
        String newJson = json.toString();
        // Returning here skips FPAccountSDK.init, FunRole.init and the BI hook, so those run once
        // per distinct snapshot.
        if (newJson.equals(configJson)) {
            return;
        }
        configJson = newJson;

        FPAccountSDK.getInstance().init(info);

        Config roleConfig = new Config()
                .setServerUrl(info.ServerUrl)
                .setAppId(info.AppId)
                .setAppSecret(info.AppSecret)
                .setApiKey(info.ApiKey)
                .setApiIv(iv)
                .setLang(info.lang);
        try {
            roleConfig.setPkgChannel(ObterexSdk.getPackageChannel());
        } catch (Throwable e) {
            KGLog.w("sdk-log-account", "ObterexFpHelper.initialize: FPRole Version low，no support pkgChannel: " + e.getMessage());
        }

        // FunRole is bound to whichever activity is current at this moment.
        FunRole.getInstance().init(ContextUtils.getCurrentActivity(), roleConfig);

        handleUserCenterBi();
    }

    public String findCurrentSessionKey() {
        return FPAccountSDK.getInstance().findCurrentSessionKey();
    }
    /**
     * 账号体系检查
     */
    public void verifyCurrentAccount(String faceBookId, FPAccountVerifyCallback callback){
        // A null or non-numeric id leaves fpUid at 0, and the check still runs with 0. If the SDK
        // call throws, the error is only logged and this method does not call the callback.
        long fpUid = 0;
        try {
            fpUid = Long.parseLong(faceBookId);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.verifyCurrentAccount parse fpUid fail: " + faceBookId, e);
        }
        try {
            FPAccountSDK.getInstance().verifyCurrentAccount(fpUid, callback);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "ObterexFpHelper.verifyCurrentAccount fail", e);
        }
    }

    private void handleUserCenterBi() {
        // Replaces any previously set BI interface; events from the user center are forwarded to
        // ObterexBi, and parse or trace errors are only logged.
        FunSdk.setBiInterface(new BIInterface() {
            @Override
            public void onBiCallback(String s, String s1) {
                KGLog.d("sdk-log-account", "ObterexFpHelper.handleUserCenterBi: event=" + s + "; detail=" + s1);
                try {
                    ObterexBi.getInstance().traceEvent(s, JsonUtil.buildJSONObject(s1));
                } catch (Throwable t) {
                    KGLog.d("sdk-log-account", "ObterexFpHelper.handleUserCenterBi: onBiCallback error", t);
                }
            }
        });
    }

    public void login(ObterexCallback callback) {
        // The same anonymous Callback handles the account result and, passed on as this, the role
        // manager's result. onSwitchAccount therefore re-enters the account switch with the same
        // handler, and the flow repeats until a role is chosen, the user cancels or the account
        // step fails.
        FPAccountSDK.getInstance().switchAccountWithSession(new Callback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                com.obterex.sdk.role_management.bean.FPUser user = new com.obterex.sdk.role_management.bean.FPUser();
                user.setFpUid(fpUser.fpUid);
                // Prefers userDisplayName and falls back to displayName if reading the first field
                // throws. If both fail, the name stays unset.
                try {
                    user.setAccountName(fpUser.userDisplayName);
                } catch (Throwable ignored) {
                    try {
                        user.setAccountName(fpUser.displayName);
                    } catch (Exception ignored1) {}
                }
                user.setSessionKey(fpUser.sessionKey);

                // getFpid yields -1 when the session fpid is missing or not a parseable int.
                user.setLoggedRoleId(getFpid());
                FunRole.getInstance().showRoleManager(ContextUtils.getCurrentActivity(), user, this);
            }
            @Override
            public void onFail(int code) {
                // The SDK failure code is dropped; the game only receives LoginFailed.
                callback.onError(ObterexError.LoginFailed);
            }
            @Override
            public void onSwitchAccount() {
                FPAccountSDK.getInstance().switchAccount(this);
            }
            @Override
            public void onSwitchRole(long roleId, com.obterex.sdk.role_management.bean.FPUser fpUser) {
                // A zero role id, a missing user or a zero uid counts as a cancellation and ends
                // in UserCanceledAction.
                if(roleId == 0 || fpUser == null || fpUser.getFpUid() == 0) {
                    onCancel();
                } else {
                    BiUtil.saveLastUse();

                    // Return user to games.
                    JSONObject json = new JSONObject();
                    // Ids are sent as strings: uid 987 and role 12345 give "uid":"987" and
                    // "fpid":"12345".
                    JsonUtil.put(json, "uid", "" + fpUser.getFpUid());
                    JsonUtil.put(json, "access_token", fpUser.getSessionKey());
                    JsonUtil.put(json, "fpid", "" + roleId);
                    JsonUtil.put(json, "name", fpUser.getAccountName());
                    callback.onSuccess(json);
                }
            }
            @Override
            public void onCancel() {
                callback.onError(ObterexError.UserCanceledAction);
            }
        });

    }

    /**
     * If social info is not cached yet it is fetched first and the action runs on the UI thread; a
     * fetch error does nothing. The action opens the center only for a bound LorlaBex account
     * with a numeric id.
     */
    public void openUserCenter() {
        // This first read only decides whether a fetch is needed. The action reads the info again,
        // so it sees whatever is available after the fetch.
        SocialUserData data = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
        Runnable action = () -> {
            SocialUserData social = ObterexAccount.getInstance().getSession().getSocialInfo(SocialType.LorlaBex);
            if(social != null && social.isBinding()) {
                try {
                    // A non-numeric social id throws NumberFormatException, which is swallowed, so
                    // nothing opens.
                    long uid = Long.parseLong(social.getSocialId());
                    FPAccountSDK.getInstance().openUserCenter(uid, getFpid());
                } catch (Exception ignored) {}
            }
        };
        if(data == null) {
            ObterexAccount.getInstance().getCurrentUserSocialInfo(new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ThreadUtil.runOnUI(action);
                }

                @Override
                public void onError(ObterexError obterexError) {

                }
            });
        } else {
            action.run();
        }
    }

    public void unBind(String kgUid,  ObterexCallback callback) {
        // Only ids of the form "kg:<number>" are accepted, e.g. "kg:42" gives 42. Anything else,
        // including "kg:0" or "42" without the prefix, leaves uid at 0 and fails at once with
        // LorlaBexLoginFailed.
        long uid = 0;
        if(!TextUtils.isEmpty(kgUid) && kgUid.startsWith("kg:")) {
            kgUid = kgUid.replaceFirst("kg:","");
            try {
                uid = Long.parseLong(kgUid);
            } catch (Exception e){
            }
        }

        if(uid == 0) {
            callback.onError(ObterexError.LorlaBexLoginFailed);
        } else {
            // Success needs a non-null user and returns its fpUid as a number under "uid". A null
            // user goes through onFail(-1) and ends in LorlaBexAuthFailed.
            FPAccountSDK.getInstance().verifyAccount(uid, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    if(fpUser != null) {
                        JSONObject json = new JSONObject();
                        JsonUtil.put(json, "uid", fpUser.fpUid);
                        callback.onSuccess(json);
                    } else {
                        onFail(-1);
                    }
                }
                @Override
                public void onFail(int code) {
                    callback.onError(ObterexError.LorlaBexAuthFailed);
                }
            });
        }

    }

    public void bind(String authType, ObterexCallback callback) {
        // The bound role carries the current game user's name and avatar.
        FPRole role = new FPRole();
        role.nickName = ContextUtils.getCurrentUser().getGameUserName();
        role.avatar = ContextUtils.getCurrentUser().getGameUserAvatar();
        FPAccountSDK.getInstance().bind(role, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "uid", "" + fpUser.fpUid);
                JsonUtil.put(json, "access_token", fpUser.sessionKey);
                JsonUtil.put(json, "name", fpUser.displayName);

                // Both outcomes report to AccountEagle before the game callback. On failure,
                // LoginFailed's code and message are recorded with the SDK code appended, e.g.
                // message " | 7" for code 7.
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, Long.toString(fpUser.fpUid), fpUser.sessionKey), true, 0, null);

                callback.onSuccess(json);
            }
            @Override
            public void onFail(int code) {
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.LorlaBex, null, null), false, ObterexError.LoginFailed.getIntValue(), ObterexError.LoginFailed.getErrorMsg() + " | " + code);
                callback.onError(ObterexError.LoginFailed);
            }
        });

    }

    /**
     * Parses as int, so a non-numeric fpid or one outside int range returns -1; the int is then
     * widened to long.
     */
    private long getFpid() {
        int fpid = -1;
        try {
            fpid = Integer.parseInt(ObterexAccount.getInstance().getSession().getFpid());
        }catch (Exception e){
            return -1;
        }
        return fpid;
    }
}
