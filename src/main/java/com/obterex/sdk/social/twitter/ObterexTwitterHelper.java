/*
 * Signs in to Twitter through one of three routes, chosen in order by login. The first is an OAuth
 * 2.0 flow through KGTwitterAuthHelper. The second is Twitter Kit's TwitterAuthClient, used when
 * that library is present, allowed by the account config and given consumer keys. Otherwise it
 * falls back to KGShareSDK auth with a registered one-shot callback. Every route reports the
 * outcome to AccountEagle.socialAuth and to the caller's callback; on success the callback gets
 * SocialUser JSON whose token is a Base64 string of a JSON credential object. Route choices are
 * resolved from ObterexAccount's module config and cached once resolved. The host must forward
 * activity results so that the Twitter Kit route can finish.
 */
package com.obterex.sdk.social.twitter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.twitter.v2.KGTwitterAuthHelper;
import com.obterex.sdk.social.twitter.v2.TwitterAuthInfo;
import com.obterex.sdk.social.twitter.v2.TwitterUserInfo;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dw.sdk.social.twitter.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexTwitterHelper extends BaseSocialHelper {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ObterexTwitterHelper instance;

    /**
     * The OAuth 2.0 route needs this value; while it is empty, that route is never chosen.
     */
    private String clientId;
    /**
     * Stays null until the module config has been read, then keeps the first answer for the life
     * of this instance.
     */
    private Boolean useTwitterV2;
    /**
     * Built on the first OAuth 2.0 login from the clientId, callback_url and oauth_host held at
     * that moment; later initialize calls do not rebuild it.
     */
    private KGTwitterAuthHelper authHelper;

    /**
     * Tri-state cache like useTwitterV2: null means the module config has not yet been read.
     */
    private Boolean useTwitterSdk;
    /**
     * Created once, together with Twitter.initialize, on the first Twitter Kit login; later key
     * changes do not reach it.
     */
    private TwitterAuthClient authClient;

    /**
     * The Twitter Kit route runs only when both the consumer key and the secret are non-empty.
     */
    String oauth_consumer_key;
    String oauth_consumer_secret;
    String callback_url;
    /** Serves Twitter's OAuth 2.0 pages and API from another host when set. */
    String oauth_host;

    public static ObterexTwitterHelper getInstance() {
        if (instance == null) {
            instance = new ObterexTwitterHelper();
        }
        return instance;
    }

    public ObterexTwitterHelper() {
        Version.print();
    }

    @Override
    public void initialize(JSONObject config) {
        // Fields are merged on every call, even after initialization. A key that is absent keeps
        // its previous value through the optString fallback; for example, {"client_id":"a"}
        // replaces only clientId.
        if (config != null && config.length() > 0) {
            oauth_consumer_key = config.optString("oauth_consumer_key", oauth_consumer_key);
            oauth_consumer_secret = config.optString("oauth_consumer_secret", oauth_consumer_secret);
            clientId = config.optString("client_id", clientId);
            callback_url = config.optString("callback_url", callback_url);
            oauth_host = config.optString("oauth_host", oauth_host);
        }
        if (isHelperInitialized()) {
            return;
        }
        // helperConfig is stored only on the first call, while the merged fields above keep
        // updating.
        this.helperConfig = config;
        this.helperInitialized = true;
    }

    @Override
    public String getPlatformName() {
        return "twitter";
    }

    @Override
    public boolean isUserLoggedIn() {
        // Reports not logged in regardless of any completed login; logout below does nothing,
        // since no session is held here.
        return false;
    }

    @Override
    public void logout() {
    }

    @Override
    public void login(ObterexCallback callback) {

        // The OAuth 2.0 route takes priority; when it is selected, neither of the other routes
        // runs.
        if (useTwitterV2()) {
            loginByTWV2(callback);
            return;
        }


        // When Twitter Kit is absent, the short-circuit skips useTwitterSdk, so that setting is
        // neither read nor cached. If the consumer keys are missing, loginByTWSdk returns false
        // and control falls through to ShareSDK.
        if (hasTwitterSdk() && useTwitterSdk()) {
            if (loginByTWSdk(callback)) {
                return;
            }
        }

        // The callback is registered before auth starts so that the response cannot be missed. It
        // unregisters itself on its first invocation, so each login receives exactly one response.
        ObterexSocial.getInstance().registerShareSDKCallback(getPlatformName(), (JSONObject json) -> {
            KGLog.i("[sdk-log]", "[ObterexTwitterHelper|login|onShareSDKCallback]==> code: " + json.optInt("code"));
            ObterexSocial.getInstance().unregisterShareSDKCallback(getPlatformName());
            try {
                int code = json.getInt("code");
                if (code == 0) {
                    JSONObject data = json.getJSONObject("data");
                    String type = data.getString("type");
                    // A success code whose type is not "auth" is reported as a failed login.
                    if ("auth".equals(type)) {
                        JSONObject social_verify_info = data.getJSONObject("social_verify_info");
                        JSONObject token_obj = new JSONObject();
                        JsonUtil.put(token_obj, "oauth_token", social_verify_info.getString("oauth_token"));
                        JsonUtil.put(token_obj, "oauth_token_secret", social_verify_info.getString("oauth_token_secret"));

                        // The token is Base64 without line breaks of a JSON object holding
                        // oauth_token and oauth_token_secret.
                        String token = Base64.encodeToString(token_obj.toString().getBytes(), Base64.NO_WRAP);

                        JSONObject social_info = data.getJSONObject("social_info");
                        // optString yields an empty string for missing fields, so a response
                        // without user_id still reports success, with an empty id.
                        String userId = social_info.optString("user_id");
                        String userName = social_info.optString("screen_name");

                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, userId, token), true, 0, "ok");
                        callback.onSuccess(new SocialUser(userId, null, userName, null, null, token).toJson());
                        return;
                    }
                } else if (code == 1002) { // 取消授权
                    int errorCode = ObterexError.TwitterUserCanceledAction.getIntValue();
                    String errorMsg = ObterexError.TwitterUserCanceledAction.getErrorMsg();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                    callback.onError(ObterexError.TwitterUserCanceledAction);
                    return;
                } else if (code == 1001) {
                    int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                    String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                    callback.onError(ObterexError.TwitterGetUserDataFailed);
                    return;
                }
                // Reached for any unlisted code and for code 0 whose type is not "auth".
                int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                callback.onError(ObterexError.TwitterGetUserDataFailed);
            } catch (JSONException e) {
                KGLog.w("[sdk-log]", "[ObterexTwitterHelper|onShareSDKCallback]==> shareSDK callback data parse failed", e);
                int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                callback.onError(ObterexError.TwitterGetUserDataFailed);
            }

        });

        Map<String, String> shareData = new HashMap<>();
        shareData.put("social_type", getPlatformName());
        KGShareSDK.getInstance().auth(shareData);
    }

    public boolean loginByTWSdk(ObterexCallback callback) {
        // Returns false without starting anything, which makes login fall back to ShareSDK.
        if (TextUtils.isEmpty(oauth_consumer_key) || TextUtils.isEmpty(oauth_consumer_secret)) {
            return false;
        }
        if (authClient == null) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(oauth_consumer_key, oauth_consumer_secret, callback_url);
            // Initializes Twitter Kit with the current activity and the consumer keys; verbose
            // debugging follows KGLog.isLogD.
            Twitter.initialize(new TwitterConfig.Builder(KGTools.getActivity())
                    .logger(new DefaultLogger(Log.VERBOSE))
                    .twitterAuthConfig(authConfig)
                    .debug(KGLog.isLogD())
                    .build());
            authClient = new TwitterAuthClient();
        }

        authClient.authorize(KGTools.getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                // A success that carries no session is reported as TwitterGetUserDataFailed.
                if (result.data != null) {

                    JSONObject token_obj = new JSONObject();
                    JsonUtil.put(token_obj, "oauth_token", result.data.getAuthToken().token);
                    JsonUtil.put(token_obj, "oauth_token_secret", result.data.getAuthToken().secret);

                    String token = Base64.encodeToString(token_obj.toString().getBytes(), Base64.NO_WRAP);

                    // The numeric user id becomes its decimal string; for example, 12345 becomes
                    // "12345".
                    String userId = "" + result.data.getUserId();
                    String userName = result.data.getUserName();

                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, userId, token), true, 0, "ok");
                    callback.onSuccess(new SocialUser(userId, null, userName, null, null, token).toJson());

                } else {
                    int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                    String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                    callback.onError(ObterexError.TwitterGetUserDataFailed);
                }
            }

            @Override
            public void failure(TwitterException e) {
                // When an earlier authorization is still pending, it is cancelled and
                // authorization restarts with this same callback object, so the caller still gets
                // one answer.
                if (e != null && "Authorize already in progress.".equals(e.getMessage())) {
                    authClient.cancelAuthorize();
                    authClient.authorize(KGTools.getActivity(), this);
                } else {
                    // Every other failure, including a null exception, is reported as
                    // TwitterGetUserDataFailed.
                    KGLog.w("[sdk-log]", "[ObterexTwitterHelper|onShareSDKCallback]==> shareSDK callback data parse failed", e);
                    int errorCode = ObterexError.TwitterGetUserDataFailed.getIntValue();
                    String errorMsg = ObterexError.TwitterGetUserDataFailed.getErrorMsg();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, errorCode, errorMsg);
                    callback.onError(ObterexError.TwitterGetUserDataFailed);
                }
            }
        });

        // True means authorization has started; the result arrives through the callbacks once
        // onActivityResult is forwarded.
        return true;
    }

    private void loginByTWV2(ObterexCallback callback) {
        if (authHelper == null) {
            authHelper = new KGTwitterAuthHelper(clientId, callback_url);
            // A custom host is applied only when non-empty and only when the helper is first
            // created.
            if (!TextUtils.isEmpty(oauth_host)) {
                authHelper.setOAuthHost(oauth_host);
            }
        }

        // Two steps run in sequence: auth obtains an access token, and getUserInfo then fetches
        // the account with that token.
        authHelper.auth(new com.lorlabex.tools.callback.Callback<TwitterAuthInfo>() {
            @Override
            public void onFail(int code, String desc) {
                callFail(code, desc);
            }

            @Override
            public void callback(TwitterAuthInfo twitterAuthInfo) {
                // A missing access token maps to code -1, and a user without a social id maps to
                // -2 below. These codes and descriptions go to AccountEagle, while the caller
                // always receives TwitterGetUserDataFailed.
                if (twitterAuthInfo == null || TextUtils.isEmpty(twitterAuthInfo.getAccessToken())) {
                    callFail(-1, "TwitterAuthInfo is empty");
                    return;
                }
                KGLog.i("[sdk-log]", "[ObterexTwitterHelper|loginByTWV2]==> auth success");
                authHelper.getUserInfo(twitterAuthInfo.getAccessToken(), new com.lorlabex.tools.callback.Callback<TwitterUserInfo>() {
                    @Override
                    public void onFail(int code, String desc) {
                        callFail(code, desc);
                    }

                    @Override
                    public void callback(TwitterUserInfo twitterUserInfo) {
                        if (twitterUserInfo == null || TextUtils.isEmpty(twitterUserInfo.getSocialId())) {
                            callFail(-2, "TwitterUserInfo is empty");
                            return;
                        }
                        // Unlike the other routes, the token here encodes the whole auth-info
                        // JSON, not just a two-field credential object.
                        String token = Base64.encodeToString(twitterAuthInfo.getJsonObject().toString().getBytes(), Base64.NO_WRAP);
                        String userId = twitterUserInfo.getSocialId();
                        String userName = twitterUserInfo.getSocialName();
                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, userId, token), true, 0, "ok");
                        callback.onSuccess(new SocialUser(userId, null, userName, null, null, token).toJson());
                    }
                });
            }

            // Shared by every failure point of both steps, so the code and description from the
            // auth helper reach only AccountEagle.
            private void callFail(int code, String desc) {
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Twitter, null, null), false, code, desc);
                callback.onError(ObterexError.TwitterGetUserDataFailed);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the parent first; they are forwarded to Twitter Kit only once its client
        // exists and only when the request code is its own.
        super.onActivityResult(requestCode, resultCode, data);
        if (authClient != null && requestCode == authClient.getRequestCode()) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean useTwitterSdk() {
        if (useTwitterSdk != null) {
            return useTwitterSdk;
        }
        JSONObject accountConfig = ObterexAccount.getInstance().getModuleConfig();
        if (accountConfig != null) {
            // twitter_use_webview set to true disables the Twitter Kit route; the assignment
            // caches the answer.
            return useTwitterSdk = !accountConfig.optBoolean("twitter_use_webview", false);
        }
        // Without a module config the answer is false and is not cached, so a later call reads the
        // config again.
        return false;
    }

    private boolean useTwitterV2() {
        if (useTwitterV2 != null) {
            return useTwitterV2;
        }
        // An empty clientId returns false without caching, so a client_id supplied by a later
        // initialize can still enable this route.
        if (TextUtils.isEmpty(clientId)) return false;
        JSONObject accountConfig = ObterexAccount.getInstance().getModuleConfig();
        if (accountConfig != null) {
            int useTwitterVersion = accountConfig.optInt("useTwitterVersion", 0);
            // Every value other than 1 selects the OAuth 2.0 route. For example, an absent key
            // gives 0, which means true, and 1 means false.
            this.useTwitterV2 = useTwitterVersion != 1;
            return this.useTwitterV2;
        }
        return false;
    }

    boolean hasTwitterSdk() {
        try {
            // Catching Throwable also covers class-loading errors, so a missing Twitter Kit
            // library simply reads as absent.
            Class.forName("com.twitter.sdk.android.core.Twitter");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
 }
