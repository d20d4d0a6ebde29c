/*
 * Connects the SDK's social login to VK through the VK Android SDK. login clears any VK session,
 * stores the caller's callback and starts VK authorization. The host must then forward its
 * activity result to onActivityResult, where the VK SDK hands back a token. A valid token triggers
 * a users.get request, and the entry for the logged-in user supplies the display name. Success or
 * failure is passed to AccountEagle.socialAuth and then delivered to the stored callback, which is
 * the only state shared between login and the result path.
 */
package com.obterex.sdk.social.vk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class ObterexVkHelper extends BaseSocialHelper {

    private final static String LOG_TAG = ObterexVkHelper.class.getSimpleName();
    private static ObterexVkHelper instance;
    private static final String PLATFORM_NAME = "vk";
    /**
     * Set by login and read only when the authorization result arrives; it may be null, and every
     * use checks it first.
     */
    private ObterexCallback onLoginListener = null;

    /**
     * Permissions requested on every VK.login call.
     */
    private final List<VKScope> SCOPES = Arrays.asList(VKScope.FRIENDS, VKScope.WALL, VKScope.EMAIL, VKScope.PHONE, VKScope.OFFLINE);

    static {
        // Runs once when the class is loaded and logs the library's build identity under the
        // CI_Version tag.
        Log.d("CI_Version", "DW SDK lib:com.obterex.sdk.social.vk,Version:local-build,commitId:a58c3adbd36e7e7ddb615bcf4d5a8d63fd2e02b4,buildTime:2023.09.04-14:51:55");
    }

    /**
     * Creates the helper on the first call and returns the same object afterwards, so the callback
     * stored by login is still present when onActivityResult runs on that object.
     */
    public static ObterexVkHelper getInstance() {
        if (instance == null) {
            instance = new ObterexVkHelper();
        }
        return instance;
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    @Override
    public void initialize(final JSONObject helperConfig) throws JSONException {
        // Returns early when the base class already reports the helper as initialized, so the VK
        // SDK is not set up twice.
        if (isHelperInitialized()) {
            return;
        }
        this.helperConfig = helperConfig;
        // The VK SDK is set up with the activity that ContextUtils reports as current.
        VK.initialize(ContextUtils.getCurrentActivity());
        KGLog.d(LOG_TAG, "[ObterexVkHelper|initialize]==> vk init");
    }

    @Override
    public String getHelperName() {
        return ObterexVkHelper.class.getSimpleName();
    }

    @Override
    public void login(final ObterexCallback onLoginListener) {
        KGLog.i(LOG_TAG, "{ObterexVkHelper.login()}");
        // A null listener is allowed: login still proceeds, and the result handling skips the
        // callback.
        if (onLoginListener == null) {
            KGLog.d(LOG_TAG, "login onSocialLoginListener == null");
        } else {
            KGLog.d(LOG_TAG, "login onSocialLoginListener != null");
        }
        // Clearing any existing VK session first makes each login go through VK authorization
        // again instead of reusing a stored token.
        VK.logout();
        // Stored before VK.login because the outcome arrives later through onActivityResult, not
        // as a return value; a newer login replaces any earlier callback.
        this.onLoginListener = onLoginListener;
        VK.login(ContextUtils.getCurrentActivity(), SCOPES);
    }

    @Override
    public boolean isUserLoggedIn() {
        return VK.isLoggedIn();
    }

    @Override
    public void logout() {
        VK.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its result here; the VK SDK turns it into a call to
        // onLogin or onLoginFailed below.
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                // Only a valid token leads on to the profile request; an invalid one is reported
                // as a VkException failure in the else branch.
                if (vkAccessToken.isValid()) {
                    final String email = vkAccessToken.getEmail();
                    final String accessToken = vkAccessToken.getAccessToken();
                    int userId = vkAccessToken.getUserId();
                    // Picks from the users.get response the entry whose id equals the logged-in
                    // user's id. A parse error, a missing or empty response array, or no matching
                    // id all yield an empty JSONObject rather than null, so success still runs and
                    // ends with empty names.
                    VKApiResponseParser<JSONObject> parser = new VKApiResponseParser<JSONObject>() {
                        @Override
                        public JSONObject parse(String response) {
                            JSONArray responseArray;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                responseArray = jsonObject.optJSONArray("response");

                                if (responseArray != null && responseArray.length() > 0) {
                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.optJSONObject(i);
                                        if (object != null && object.optInt("id") == userId) {
                                            return object;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|parse]==> response: " + response);
                            }
                            return new JSONObject();
                        }
                    };
                    VK.execute(new ApiCommand<JSONObject>() {
                        @Override
                        protected JSONObject onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
                            // Calls users.get with no extra parameters, uses the API version from
                            // the manager's config, and parses the body with the parser above.
                            return manager.execute(new VKMethodCall.Builder()
                                    .method("users.get")
                                    .version(manager.getConfig().getVersion()).build(), parser);
                        }
                    }, new VKApiCallback<JSONObject>() {
                        @Override
                        public void success(JSONObject object) {
                            KGLog.i(LOG_TAG, "[ObterexVkHelper|onActivityResult|success]==> json: " + object);
                            String firstName = object.optString("first_name");
                            String lastName = object.optString("last_name");
                            String displayName;
                            // Example: first_name "Alex" and an empty last_name give "Alex " with
                            // a trailing space; both empty give "" rather than a lone space.
                            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                                displayName = "";
                            } else {
                                displayName = firstName + " " + lastName;
                            }
                            // The VK user id becomes the uid as a decimal string, so 12345 gives
                            // "12345". Email and access token come from the VK token, and the
                            // other two text fields are left empty.
                            SocialUser socialUser = new SocialUser(Integer.toString(userId), "", displayName, "", email, accessToken);
                            // Reports success to AccountEagle (true, code 0, "ok") with the uid
                            // and token before the caller's callback runs.
                            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, socialUser.getUid(), accessToken), true, 0, "ok");
                            if (onLoginListener != null) {
                                onLoginListener.onSuccess(socialUser.toJson());
                            }
                        }

                        @Override
                        public void fail(Exception e) {
                            KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|fail]==> " + e.toString(), e);
                            int code = ObterexError.VkException.getIntValue();
                            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, code, e.getMessage());
                            if (onLoginListener != null) {
                                onLoginListener.onError(ObterexError.VkException);
                            }
                        }
                    });
                } else {
                    // An invalid token gets the same VkException outcome as a failed request, with
                    // a fixed message for AccountEagle.
                    KGLog.w(LOG_TAG, "[ObterexVkHelper|onActivityResult|onLogin]==> vkAccessToken is invalid: " + vkAccessToken.toString());
                    int code = ObterexError.VkException.getIntValue();
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, code, "vkAccessToken invalid");
                    if (onLoginListener != null) {
                        onLoginListener.onError(ObterexError.VkException);
                    }
                }
            }

            @Override
            public void onLoginFailed(VKAuthException authException) {
                // Authorization failures send VK's auth error text plus " | login failed" to
                // AccountEagle, VkException to the callback, and an error-level BI log event.
                KGLog.w(LOG_TAG, "[ObterexVkHelper|onLoginFailed] errorCode: " + authException.getAuthError(), authException);
                int code = ObterexError.VkException.getIntValue();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.VK, null, null), false, code, authException.getAuthError() + " | login failed");
                if (onLoginListener != null) {
                    onLoginListener.onError(ObterexError.VkException);
                }
                ObterexBi.getInstance()
                        .traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexVKHelper] VKSdk onActivityResult errorCode: " + authException.getAuthError());
            }
        });
    }
}
