/*
 * Drives the legacy account flow through web pages. login, auth and verify each overwrite
 * loginCallback with the game's callback. Each then builds a URL on the configured or default
 * server from an optional lang prefix and the game id; auth and verify also add the current user's
 * fpid. The URL opens in ObteRexWebView under the window name "login", "auth" or "verify". The
 * three result methods turn code 0 into a SocialUser JSON, code -1 into UserCanceledAction and any
 * other code into LorlaBexLoginFailed.
 */
package com.obterex.sdk.account;

import android.net.Uri;
import android.text.TextUtils;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.Activity.ObteRexWebView;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

/**
 * LorlaBex web-login helper: opens login, auth or verify pages in a web view, and the pages
 * report back through lorlaBexAccountCallback to the last stored game callback.
 */
public class ObterexLorlaBexHelper {
    /**
     * Fallback server, used both for the host and for every URL whenever kgAccountServerUrl is
     * null.
     */
    private static final String KG_Account_Server_URL = "https://account-release.accounts.example";
    private static ObterexLorlaBexHelper instance;
    private String kgAccountServerUrl = null;
    /**
     * Host of whichever server URL is in use; Uri.getHost returns null if the URL has none.
     */
    public String kgAccountServerUrlHost = null;
    /**
     * Replaced by each login, auth or verify. A result that arrives while it is null is dropped
     * without error.
     */
    public ObterexCallback loginCallback = null;
    public LorlaBexAccountCallback lorlaBexAccountCallback = null;

    /**
     * The server URL is read once on first use; later changes to ObterexSdk.kgAccountServerUrl are
     * ignored.
     */
    private ObterexLorlaBexHelper() {
        kgAccountServerUrl = ObterexSdk.kgAccountServerUrl;
        KGLog.i("sdk-log-account", "[ObterexLorlaBexHelper] kgAccountServerUrl = " + kgAccountServerUrl);
        Uri kgAccountServerUri = kgAccountServerUrl == null ? Uri.parse(KG_Account_Server_URL) : Uri.parse(kgAccountServerUrl);
        kgAccountServerUrlHost = kgAccountServerUri.getHost();
        KGLog.i("sdk-log-account", "[ObterexLorlaBexHelper] kgAccountServerUrlHost = " + kgAccountServerUrlHost);
        lorlaBexAccountCallback = new LorlaBexAccountCallback() {
            @Override
            public void loginCallback(int code, String fpid, String kgUid, String accessToken, String kgUsername, String platform) {
                KGLog.i("sdk-log-account", "[ObterexLorlaBexHelper] loginCallback: uid = " + kgUid);
                try {
                    if (code == 0) {
                        SocialUser suser = new SocialUser(kgUid, null, kgUsername, null, null, accessToken);
                        if (loginCallback != null) {
                            // JSONObject.put returns the same object, so both fpid and platform
                            // (under "level") end up in the JSON sent to the game.
                            JSONObject jsonObject = suser.toJson().put("fpid", fpid);
                            jsonObject.put("level", platform);
                            loginCallback.onSuccess(jsonObject);
                        }
                    } else if (code == -1) {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void verifyCallback(int code, String kgUid, String accessToken, String kgUsername, String fpid, String platform) {
                KGLog.i("sdk-log-account", "[ObterexLorlaBexHelper] verifyCallback: uid = " + kgUid);
                try {
                    if (code == 0) {
                        // Unlike login, fpid goes into the SocialUser itself rather than as an
                        // extra field, and no "level" is added.
                        SocialUser suser = new SocialUser(kgUid, null, kgUsername, null, fpid, accessToken);
                        if (loginCallback != null) {
                            JSONObject jsonObject = suser.toJson();
                            loginCallback.onSuccess(jsonObject);
                        }
                    } else if (code == -1) {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void authCallback(int code, String kgUid, String accessToken, String kgUsername, String platform) {
                KGLog.i("sdk-log-account", "[ObterexLorlaBexHelper] authCallback: uid = " + kgUid);
                try {
                    if (code == 0) {
                        SocialUser suser = new SocialUser(kgUid, null, kgUsername, null, null, accessToken);
                        if (loginCallback != null) {
                            // Auth adds only "level" beside the SocialUser fields; there is no
                            // fpid here.
                            JSONObject jsonObject = suser.toJson().put("level", platform);
                            loginCallback.onSuccess(jsonObject);
                        }
                    } else if (code == -1) {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.UserCanceledAction);
                        }
                    } else {
                        if (loginCallback != null) {
                            loginCallback.onError(ObterexError.LorlaBexLoginFailed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public interface LorlaBexAccountCallback {
        void loginCallback(final int code, final String fpid, final String kgUid, final String accessToken, final String kgUsername, final String platform);
        void verifyCallback(final int code, final String kgUid, final String accessToken, final String kgUsername, final String fpid, final String platform);
        void authCallback(final int code, final String kgUid, final String accessToken, final String kgUsername, final String platform);
    }

    public static ObterexLorlaBexHelper getInstance() {
        if (instance == null){
            instance = new ObterexLorlaBexHelper();
        }
        return instance;
    }

    public void login(ObterexCallback callback) {
        KGLog.i("sdk-log-account", "[ObterexKGHelper] login");
        loginCallback = callback;

        final String gameId = ContextUtils.getGameId();
        // With lang "en" and game id "7", this gives
        // "<server>/login_client?lang=en&type=login&sdk=1.0&gid=7".
        String url = kgAccountServerUrl == null ? KG_Account_Server_URL + "/login_client?" + getLang() + "type=login&sdk=1.0&gid=" + gameId :
                kgAccountServerUrl + "/login_client?" + getLang() + "type=login&sdk=1.0&gid=" + gameId;
        ObteRexWebView.showWindow("login", url);
    }

    public void auth(String authType, ObterexCallback callback) {
        KGLog.i("sdk-log-account", "[ObterexKGHelper] auth");
        loginCallback = callback;

        final String gameId = ContextUtils.getGameId();
        final String fpid = ContextUtils.getCurrentUser().getUid();
        String url = null;
        // VERIFICATION_CODE_LOGIN opens the rolebind page. Any other type, including null, opens
        // login_client with type=auth. Both carry the current user's fpid.
        if ("VERIFICATION_CODE_LOGIN".equals(authType)) {
            url = kgAccountServerUrl == null ? KG_Account_Server_URL + "/client/rolebind?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + fpid :
                kgAccountServerUrl + "/client/rolebind?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + fpid;
        } else {
            url = kgAccountServerUrl == null ? KG_Account_Server_URL + "/login_client?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + fpid :
                    kgAccountServerUrl + "/login_client?" + getLang() + "type=auth&sdk=1.0&gid=" + gameId + "&fpid=" + fpid;
        }
        ObteRexWebView.showWindow("auth", url);
    }

    public void verify(String kgUid, ObterexCallback callback) {
        KGLog.i("sdk-log-account", "[ObterexKGHelper] verify");
        loginCallback = callback;

        String gameId = ContextUtils.getGameId();
        String fpid = ContextUtils.getCurrentUser().getUid();
        // The verify page has no type parameter, and kgUid goes into the query exactly as passed.
        String url = kgAccountServerUrl == null ? KG_Account_Server_URL + "/client/verify?" + getLang() + "sdk=1.0&gid=" + gameId + "&fpid=" + fpid + "&uid=" + kgUid :
                kgAccountServerUrl + "/client/verify?" + getLang() + "sdk=1.0&gid=" + gameId + "&fpid=" + fpid + "&uid=" + kgUid;
        ObteRexWebView.showWindow("verify", url);
    }

    public String getPlatformName() {
        return "kg";
    }

    //"lang=zh_cn&"
    private String getLang() {
        // The cast throws if the property is set to a non-String. An empty or null value yields an
        // empty prefix, so the query starts directly with the next parameter.
        String lang = (String) KGTools.getProperties("lang");
        if(TextUtils.isEmpty(lang)) {
            return "";
        } else {
            return "lang=" + lang + "&";
        }
    }
}
