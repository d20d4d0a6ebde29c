/*
 * Shared helper. initialize passes the app credentials to WeChatHelper and marks the helper
 * initialized, and login then asks WeChatHelper to authorize. The answer becomes SocialUser JSON
 * for the listener given to login, which is also kept in the public loginCallback field. No
 * session is held here.
 */
package com.obterex.sdk.social.wechat;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.social.impl.WeChatHelper;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

/**
 * WeChat helper of the social module: the WeChat app signs the user in through WeChatHelper,
 * whose answer completes the login callback.
 */
final public class ObterexWechatHelper extends BaseSocialHelper {
    private static volatile ObterexWechatHelper instance;
    public ObterexCallback loginCallback = null;

    public static ObterexWechatHelper getInstance(){
        if(instance == null){
            instance = new ObterexWechatHelper();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // The module's "wechat" block holds app_id and app_key. WeChatHelper works on FunSdk's
        // activity.
        FunSdk.setActivity(ContextUtils.getCurrentActivity());
        JSONObject wechatJson = new JSONObject();
        // Keys are renamed for WeChatHelper, app_id to appId and app_key to appSecret; optString
        // gives an empty string for a missing key rather than throwing.
        wechatJson.put("appId", helperConfig.optString("app_id"));
        wechatJson.put("appSecret", helperConfig.optString("app_key"));
        WeChatHelper.getInstance().init(wechatJson);
        this.helperConfig = helperConfig;
        helperInitialized = true;
    }

    @Override
    public String getPlatformName() {
        return "wx";
    }

    @Override
    public void login(ObterexCallback onLoginListener) {
        loginCallback = onLoginListener;
        WeChatHelper.getInstance().auth((isSuccess, msg, authData) -> {
            if (isSuccess) {
                // The auth data fills the SocialUser in order: unionid as uid, headimgurl,
                // nickname, sex, no email, and access_token; missing fields become empty strings.
                onLoginListener.onSuccess(new SocialUser(authData.optString("unionid"), authData.optString("headimgurl"),
                        authData.optString("nickname"), authData.optString("sex"), null, authData.optString("access_token")).toJson());
            } else {
                // Every failed authorization reaches the listener as WechatLoginFailed; msg is not
                // passed on.
                onLoginListener.onError(ObterexError.WechatLoginFailed);
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        return true;
    }

    @Override
    public void logout() {

    }
}
