/*
 * Signs in with Google through a GoogleApiClient and caches the signed-in account as a SocialUser.
 * initialize builds sign-in options that request an ID token and email, then connects the client.
 * login stores the caller's callback and launches the sign-in activity. The host must forward
 * activity results to onActivityResult, which builds the user, reports the outcome to AccountEagle
 * and answers the stored callback. The client, the callback and the cached user are shared across
 * these methods, so initialize has to run before login, logout or getUserData.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ObterexGoogleplusHelper.class.getSimpleName();
    /**
     * Request code for the sign-in activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Created eagerly in the static block, so getInstance never returns null.
     */
    private static final ObterexGoogleplusHelper instance;

    private String clientId;

    private GoogleApiClient googleApiClient;

    /**
     * Set only by a successful sign-in result and cleared by logout; getUserData serves this
     * cached value.
     */
    private SocialUser user;

    /**
     * Holds the callback from the latest login call; both the sign-in result and connection
     * failures report to it.
     */
    private ObterexCallback loginCallback;

    static {
        Log.d("CI_Version", "DW SDK lib:com.obterex.sdk.social.googleplus,Version:local-build,commitId:a58c3adbd36e7e7ddb615bcf4d5a8d63fd2e02b4,buildTime:2023.09.04-14:50:46");
        instance = new ObterexGoogleplusHelper();
    }

    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Repeated calls after a successful initialize return here without reading the new config.
        if (isHelperInitialized()) return;
        // getString throws if client_id is absent, so initialize fails before any client is built
        // and the helper stays uninitialized.
        this.clientId = config.getString("client_id");
        try {
            // A per-channel client id overrides the configured one. For example, with channel "x"
            // and googleClientIdJobj {"x":"id2"}, clientId becomes "id2". Errors in this lookup
            // are only printed, and the config value is kept.
            if (ObterexSdk.getPackageChannel() != null && ObterexSdk.googleClientIdJobj != null && ObterexSdk.googleClientIdJobj.has(ObterexSdk.getPackageChannel())) {
                clientId = ObterexSdk.googleClientIdJobj.getString(ObterexSdk.getPackageChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper] requestIdToken clientId = " + clientId);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        // The client is bound to the activity that is current at this moment and uses this helper
        // as its connection-failure listener.
        googleApiClient = new GoogleApiClient.Builder(ContextUtils.getCurrentActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
        // The flags are set only after connect has been requested, so an exception earlier leaves
        // initialize free to be retried.
        helperConfig = config;
        helperInitialized = true;
    }

    @Override
    public void setInitialized(boolean isInitialized) {
        // Errors from the parent or from disconnecting are logged and swallowed.
        try {
            super.setInitialized(isInitialized);
            // On reset, the client id is cleared and the client is disconnected, but the client
            // object itself is kept.
            if (!isInitialized) {
                clientId = null;
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "setInitialized error", e);
        }
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }

    @Override
    public boolean isUserLoggedIn() {
        // This reports only that the client is connected, not that a sign-in has completed;
        // getUserData also requires a cached user.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void login(ObterexCallback callback) {
        // Clears the previously chosen account so that the sign-in flow does not silently reuse
        // it.
        googleApiClient.clearDefaultAccountAndReconnect();
        // The callback is stored before the activity starts, because the result arrives later
        // through onActivityResult.
        loginCallback = callback;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        // The cached user is dropped at once; the sign-out status is only logged and reaches no
        // caller.
        user = null;
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {

            @Override
            public void onResult(Status status) {
                KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|logout|onResult]==> " + status.toString());
            }
        });
    }

    /**
     * Reports to the listener synchronously; when not connected or no user is cached, the failure
     * is also sent to AccountEagle.
     */
    public void getUserData(OnGoogleplusGetUserDataListener listener) {
        // A connected client with no cached user, for example after logout or before any sign-in,
        // also fails with GooglePlusCurrentPersonIsNull.
        if (!isUserLoggedIn() || user == null) {
            int errorCode = ObterexError.GooglePlusCurrentPersonIsNull.getIntValue();
            String errorMsg = ObterexError.GooglePlusCurrentPersonIsNull.getErrorMsg();
            AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);
            listener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
            return;
        }
        // Returns the user cached by the last successful sign-in result.
        listener.onSuccess(user);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KGLog.i(LOG_TAG, "[ObterexGoogleplusHelper|onConnectionFailed]==> onConnectionFailed: " + connectionResult);
        int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
        String errorMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();
        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);
        // Reuses the last login callback; a connection failure before any login call has no
        // callback to report to.
        if (loginCallback != null) {
            loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        }
        // The failure is also traced to ObterexBi at error level, in addition to the AccountEagle
        // report.
        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onConnectionFailed = " + connectionResult.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.w(LOG_TAG, "[ObterexGoogleplusHelper|onActivityResult]==> " + requestCode);
        // Results from other request codes pass through untouched, so the host can forward every
        // activity result here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            String idToken = null;
            // A null result and every non-success result both map to GooglePlusConnectionFailed.
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                String userId = signInAccount.getId();
                String name = signInAccount.getDisplayName();
                String email = signInAccount.getEmail();
                idToken = signInAccount.getIdToken();
                // The photo URL is optional, so the avatar stays null when the account has none.
                String avatar = signInAccount.getPhotoUrl() == null ? null : signInAccount.getPhotoUrl().toString();
                user = new SocialUser(userId, avatar, name, null, email, idToken);
                KGLog.i(LOG_TAG, "Google Plus Login Success userId = " + userId);
                // On success, AccountEagle receives the account id together with the ID token.
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, userId, idToken), true, 0, "ok");
                loginCallback.onSuccess(user.toJson());
            } else {
                int errorCode = ObterexError.GooglePlusConnectionFailed.getIntValue();
                String errorMsg = ObterexError.GooglePlusConnectionFailed.getErrorMsg();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.GooglePlus, null, null), false, errorCode, errorMsg);
                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleplusHelper] onActivityResult GoogleSignInResult result error");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects only a connected client; the initialized state and the client object are
        // left as they are.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
