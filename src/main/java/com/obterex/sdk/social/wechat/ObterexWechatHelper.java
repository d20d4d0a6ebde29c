package com.obterex.sdk.social.wechat;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.social.BaseSocialHelper;

import org.json.JSONObject;

/**
 * WeChat placeholder helper. It only stores the login callback and starts no auth flow itself.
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
        // Initialization needs no config. It just marks the helper ready.
        helperInitialized = true;
    }

    @Override
    public String getPlatformName() {
        return "wx";
    }

    @Override
    public void login(ObterexCallback onLoginListener) {
        // The callback is kept in a public field so other code can complete the login.
        loginCallback = onLoginListener;
    }

    @Override
    public boolean isUserLoggedIn() {
        // Always reports logged in, with no session check.
        return true;
    }

    @Override
    public void logout() {

    }
}
