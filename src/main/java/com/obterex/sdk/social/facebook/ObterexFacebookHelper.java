/*
 * Wraps the Facebook Android SDK behind one shared helper for login, profile and friends queries,
 * game requests, sharing and app events. initialize reads an app id and optional read permissions
 * from a JSON config, starts the SDK and creates the single CallbackManager that every login,
 * permission, game-request and share dialog registers its callback with. Dialog results come back
 * only when the host activity passes its onActivityResult to this class, which hands Facebook
 * request codes to that manager. Login ends with a Graph "me" request that caches the profile in
 * the user field and reports the outcome to AccountEagle.socialAuth before the caller's callback
 * runs. callbackManager stays null until initialize has run.
 */
package com.obterex.sdk.social.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener2;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import dw.sdk.social.facebook.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexFacebookHelper extends BaseSocialHelper {
    private static final String LOG_TAG = "sdk-log-facebook";
    /**
     * Read permissions used when the config supplies none. The list also acts as the allow-list
     * that config entries are filtered against in initialize.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "email");
    /**
     * Fields asked of the Graph API for the profile and friends queries. Gender and picture are
     * not in it, so getUserData leaves them null unless the response carries them anyway.
     */
    private static final String GRAPH_FIELDS = "id,name,email";
    private static final String PUBLISH_PERMISSION = "publish_actions";
    private static final String FRIENDS_PERMISSION = "user_friends";

    /**
     * Created eagerly when the class loads, so every caller shares this one instance and all of
     * the state below.
     */
    private static final ObterexFacebookHelper instance = new ObterexFacebookHelper();
    private SocialUser user;
    private CallbackManager callbackManager;
    private String appId;
    /**
     * Null unless the config has "default_permissions", and then it holds only the entries also
     * found in DEFAULT_PERMISSIONS. For example, a config of ["email","user_friends"] keeps just
     * "email" and logs one line for "user_friends".
     */
    private List<String> facebookPermissionsFromConfig;

    static {
        // Runs once, when the class is first loaded, before getInstance can return anything.
        Version.print();
    }

    public static ObterexFacebookHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Calls made while the initialized flag is set return here, so a new config has no effect
        // until that flag is cleared.
        if (this.isHelperInitialized()) {
            return;
        }
        // getString throws when "app_id" is absent. The exception leaves this method before any
        // SDK setup or flag change.
        this.appId = helperConfig.getString("app_id");
        if (helperConfig.has("default_permissions")) {
            JSONArray permissionsArray = helperConfig.getJSONArray("default_permissions");
            facebookPermissionsFromConfig = new ArrayList<>();
            for (int i = 0; i < permissionsArray.length(); i++) {
                // An entry outside DEFAULT_PERMISSIONS is logged and skipped instead of failing
                // initialization. If every entry is skipped, the list is empty and login falls
                // back to DEFAULT_PERMISSIONS.
                if (!DEFAULT_PERMISSIONS.contains(permissionsArray.getString(i))) {
                    KGLog.i(LOG_TAG, "[ObterexFacebookHelper.initialize] Facebook default permisson config error, please check!!!");
                } else {
                    facebookPermissionsFromConfig.add(permissionsArray.getString(i));
                }
            }
        }
        // Needs a current activity. The SDK is started with that activity's application context,
        // and the configured app id is applied right after.
        FacebookSdk.sdkInitialize(ContextUtils.getCurrentActivity().getApplicationContext());
        FacebookSdk.setApplicationId(this.appId);
        // The one manager that login, permission, game-request and share callbacks are registered
        // with. onActivityResult feeds dialog results into it.
        callbackManager = CallbackManager.Factory.create();
        // The config and the flag are stored last. An exception in any step above therefore leaves
        // the helper uninitialized, and a later call tries again from the start.
        this.helperConfig = helperConfig;
        this.helperInitialized = true;
    }

    @Override
    public void setInitialized(boolean initialized) {
        // Any failure during teardown is logged at warning level instead of being thrown to the
        // caller.
        try {
            super.setInitialized(initialized);
            // Only the false transition tears down state. It logs out of Facebook and clears the
            // app id and the config permissions, while callbackManager and the cached user are
            // left as they are.
            if (initialized) {
                return;
            }
            this.logout();
            this.appId = null;
            this.facebookPermissionsFromConfig = null;
        } catch (Throwable t) {
            Log.w(LOG_TAG, "ObterexFacebookHelper.setInitialized error", t);
        }
    }

    @Override
    public String getPlatformName() {
        return "fb";
    }

    @Override
    public void login(ObterexCallback callback) {
        // When the SDK already holds a token, the login dialog is skipped and only the profile is
        // fetched again. Success is reported to AccountEagle.socialAuth with true, code 0 and "ok"
        // before the caller's callback.
        if (this.isUserLoggedIn()) {
            this.getUserData(new OnFacebookGetUserDataListener2() {
                @Override
                public void onSuccess(SocialUser user) {
                    AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Facebook, user.getUid(), user.getAccessToken()), true, 0, "ok");
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(ObterexError error, String error_msg) {
                    JSONObject authInfo = AccountEagle.authInfo(ObterexAccountType.Facebook, null, null);
                    // The reported text joins the error's own message with the detail from
                    // getUserData, for example the error text, then " # ", then "accessToken is
                    // null".
                    String errorMessage = error.getErrorMsg() + " # " + error_msg;
                    AccountEagle.socialAuth(authInfo, false, error.getIntValue(), errorMessage);
                    callback.onError(error);
                }
            });
            return;
        }

        // This login path opens the dialog further down. Its result arrives through
        // onActivityResult, and a successful login then runs the same profile fetch and reporting
        // as the branch above.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserData(new OnFacebookGetUserDataListener2() {
                    @Override
                    public void onSuccess(SocialUser user) {
                        AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Facebook, user.getUid(), user.getAccessToken()), true, 0, "ok");
                        callback.onSuccess(user.toJson());
                    }

                    @Override
                    public void onError(ObterexError error, String error_msg) {
                        JSONObject authInfo = AccountEagle.authInfo(ObterexAccountType.Facebook, null, null);
                        String errorMessage = error.getErrorMsg() + " # " + error_msg;
                        AccountEagle.socialAuth(authInfo, false, error.getIntValue(), errorMessage);
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancelled dialog is reported to AccountEagle with FacebookUserCanceledAction's
                // code and message. The caller then gets that error, and the event is traced at
                // warning level.
                int errorCode = ObterexError.FacebookUserCanceledAction.getIntValue();
                String error_msg = ObterexError.FacebookUserCanceledAction.getErrorMsg();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Facebook, null, null), false, errorCode, error_msg);
                callback.onError(ObterexError.FacebookUserCanceledAction);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.warning, "[ObterexFacebookHelper] login onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                // SDK errors report FacebookException's code and message rather than the
                // exception's own text. The exception text goes only into the error-level trace.
                int errorCode = ObterexError.FacebookException.getIntValue();
                String error_msg = ObterexError.FacebookException.getErrorMsg();
                AccountEagle.socialAuth(AccountEagle.authInfo(ObterexAccountType.Facebook, null, null), false, errorCode, error_msg);
                callback.onError(ObterexError.FacebookException);
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] login onError = " + e.toString());
            }
        });

        // A null or empty config list means the login asks for DEFAULT_PERMISSIONS.
        if (this.facebookPermissionsFromConfig == null || this.facebookPermissionsFromConfig.isEmpty()) {
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), DEFAULT_PERMISSIONS);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), this.facebookPermissionsFromConfig);
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Login state comes from the SDK's current token, not from the cached user. A token the
        // SDK kept from an earlier session therefore counts as logged in.
        return this.getAccessToken() != null;
    }

    /**
     * The two getUserData overloads differ only in listener type. This one also passes a detail
     * string to onError: a fixed text when there is no token, the Graph error message, or the
     * exception's localized message.
     */
    public void getUserData(final OnFacebookGetUserDataListener2 listener) {
        final AccessToken accessToken = this.getAccessToken();
        if (accessToken == null) {
            listener.onError(ObterexError.FacebookNotLoggedIn, "accessToken is null");
            return;
        }
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // A Graph error ends the callback here with FacebookException, and json is
                        // not read.
                        if (response.getError() != null) {
                            listener.onError(ObterexError.FacebookException, response.getError().getErrorMessage());
                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] getUserData GraphRequest onCompleted response error = " + response.getError().toString());
                            return;
                        }

                        KGLog.i(LOG_TAG, "ObterexFacebookHelper.getUserData: " + json);
                        try {
                            // A missing key becomes null instead of failing. A null json object
                            // throws on this line and is reported below as
                            // FacebookGetUserDataFailed.
                            String uid = json.has("id") ? json.getString("id") : null;
                            String name = json.has("name") ? json.getString("name") : null;
                            String email = json.has("email") ? json.getString("email") : null;
                            String gender = json.has("gender") ? json.getString("gender") : null;
                            String avatar = null;
                            // The picture is optional. A missing "picture", "data" or "url" throws
                            // inside this inner try and leaves avatar null.
                            try {
                                avatar = json.getJSONObject("picture").getJSONObject("data").getString("url");
                            } catch (Exception e) {
                                // ignore
                            }
                            // The cached user is replaced on each successful fetch. Its token
                            // string comes from the token captured when the request was made.
                            user = new SocialUser(uid, avatar, name, gender, email, accessToken.getToken());
                            listener.onSuccess(user);
                        } catch (Exception e) {
                            KGLog.w(LOG_TAG, "ObterexFacebookHelper.getUserData.onCompleted Exception", e);
                            listener.onError(ObterexError.FacebookGetUserDataFailed, e.getLocalizedMessage());
                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] getUserData GraphRequest onCompleted response data exception");
                        }
                    }
                });
        // The fields parameter limits the response to GRAPH_FIELDS. The request runs
        // asynchronously, and the listener is called from its callback.
        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * Follows the same steps as the overload above, but onError gets only the error value, with no
     * detail string.
     */
    public void getUserData(final OnFacebookGetUserDataListener listener) {
        final AccessToken accessToken = this.getAccessToken();
        if (accessToken == null) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        if (response.getError() != null) {
                            // A Graph error is reported as FacebookException, and its details go
                            // only into the trace.
                            listener.onError(ObterexError.FacebookException);
                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] getUserData GraphRequest onCompleted response error = " + response.getError().toString());
                            return;
                        }

                        KGLog.i(LOG_TAG, "ObterexFacebookHelper.getUserData: " + json);
                        try {
                            String uid = json.has("id") ? json.getString("id") : null;
                            String name = json.has("name") ? json.getString("name") : null;
                            String email = json.has("email") ? json.getString("email") : null;
                            String gender = json.has("gender") ? json.getString("gender") : null;
                            String avatar = null;
                            try {
                                avatar = json.getJSONObject("picture").getJSONObject("data").getString("url");
                            } catch (Exception e) {
                                // ignore
                            }
                            user = new SocialUser(uid, avatar, name, gender, email, accessToken.getToken());
                            listener.onSuccess(user);
                        } catch (Exception e) {
                            KGLog.w(LOG_TAG, "ObterexFacebookHelper.getUserData.onCompleted Exception", e);
                            listener.onError(ObterexError.FacebookGetUserDataFailed);
                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexFacebookHelper] getUserData GraphRequest onCompleted response data exception");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * Requests the user's friends with the GRAPH_FIELDS fields and a page limit of 1000. Only the
     * array in this one response is handed to the listener.
     */
    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!this.isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                this.getAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray objects, GraphResponse response) {
                        // A Graph error is reported as FacebookGetFriendsDataFailed. Otherwise the
                        // array is passed on exactly as the SDK delivers it.
                        if (response.getError() != null) {
                            listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                            return;
                        }
                        listener.onSuccess(objects);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Unlike getGameFriends, this builds a raw GET on "/me/invitable_friends" with the current
     * token and sends no fields parameter.
     */
    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (this.isUserLoggedIn() == false) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("limit", "1000");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The response's error is not checked on its own. The call succeeds only
                        // when the body holds a "data" array, and anything that throws while
                        // reading it becomes FacebookGetFriendsDataFailed.
                        if (response != null) {
                            try {
                                JSONArray friends = response.getJSONObject().getJSONArray("data");
                                listener.onSuccess(friends);
                            } catch (Exception e) {
                                listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                            }
                        } else {
                            listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Shared by both sendGameRequest overloads. The login check comes first, then a new dialog
     * bound to the current activity registers its callback with the shared manager.
     */
    private void sendRequest(GameRequestContent content, final OnFacebookSendGameRequestListener listener) {
        if (!this.isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GameRequestDialog requestDialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onError(FacebookException e) {
                listener.onError(ObterexError.FacebookException);
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // A completed dialog that returns no request id is reported as FacebookException
                // instead of success.
                if (result.getRequestId() != null) {
                    listener.onSuccess(result.getRequestId(), result.getRequestRecipients());
                } else {
                    listener.onError(ObterexError.FacebookException);
                }
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }
        });
        // The result reaches the callback above only through onActivityResult.
        requestDialog.show(content);
    }

    public void sendGameRequest(String message, final OnFacebookSendGameRequestListener listener) {
        // Builds content that carries the message only, with no recipient set.
        this.sendRequest(new GameRequestContent.Builder()
                .setMessage(message).build(), listener);
    }

    public void sendGameRequest(String to, String message, final OnFacebookSendGameRequestListener listener) {
        // to is handed to setTo as a single string, along with the message.
        this.sendRequest(new GameRequestContent.Builder()
                .setTo(to)
                .setMessage(message).build(), listener);
    }

    /**
     * Both permission checks read the granted set of the SDK's current token. They return false
     * when there is no token.
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = this.getAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    public boolean hasFriendsPermission() {
        AccessToken accessToken = this.getAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(FRIENDS_PERMISSION);
    }

    /**
     * If the permission is already granted, the listener succeeds at once.
     */
    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        final AccessToken accessToken = this.getAccessToken();
        if (accessToken != null && accessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            listener.onSuccess();
            return;
        }
        // A read-permission login asks only for user_friends. onSuccess fires for any completed
        // login, whatever the LoginResult holds.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                // Cancel and SDK errors map to the same two error values that login uses.
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                listener.onError(ObterexError.FacebookException);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(FRIENDS_PERMISSION));
    }

    /**
     * If the publish permission is already granted, the listener succeeds at once.
     */
    public void askPublishPermission(final OnFacebookAskPermissionListener listener) {
        final AccessToken accessToken = this.getAccessToken();
        if (accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERMISSION)) {
            listener.onSuccess();
            return;
        }
        // Follows the same callback pattern as askFriendsPermission, with the result again
        // arriving through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                listener.onError(ObterexError.FacebookException);
            }
        });
        // Publish permissions go through logInWithPublishPermissions, not the read-permission call
        // used for friends.
        LoginManager.getInstance().logInWithPublishPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(PUBLISH_PERMISSION));
    }

    /**
     * Every argument is ignored, and the listener fails synchronously with FacebookException.
     */
    public void shareOpenGraphStory(
            String imageUrl,
            String title,
            String description,
            String objectType,
            String objectProperty,
            String objectValue,
            String actionName,
            final OnFacebookShareListener listener) {
        // Open Graph stories are gone from this Facebook SDK: there is no content to share them.
        listener.onError(ObterexError.FacebookException);
    }

    /**
     * The path is wrapped as a file Uri for the video. Whether the file exists is not checked
     * here.
     */
    public void shareVideo(String absolutePath, final OnFacebookShareListener listener) {
        this.share(new ShareVideoContent.Builder()
                .setVideo(new ShareVideo.Builder().setLocalUrl(Uri.fromFile(new File(absolutePath))).build())
                .build(), listener);
    }

    public void shareImage(String quote, Bitmap bitmap, final OnFacebookShareListener listener) {
        // A null bitmap fails at once with FacebookException and opens no dialog. This includes a
        // failed decode in the Base64 overload.
        if (bitmap == null) {
            listener.onError(ObterexError.FacebookException);
            return;
        }
        this.share(new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).setCaption(quote).build())
                .build(), listener);
    }

    /**
     * Bad Base64 throws and is logged, and bytes that BitmapFactory cannot decode give null. Both
     * cases reach the null check in the Bitmap overload.
     */
    public void shareImage(String quote, String bitmapBase64, final OnFacebookShareListener listener) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(bitmapBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "ObterexFacebookHelper.shareImage: bad image", e);
        }
        this.shareImage(quote, bitmap, listener);
    }

    /**
     * This SDK's link content takes only the url and the quote; title, description and image come
     * from the page the url points to.
     */
    public void shareLink(String quote, String contentUrl, String title, String description, String imageUrl, final OnFacebookShareListener listener) {
        // Only the url and quote go into the content, so title, description and imageUrl are
        // unused.
        this.share(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .setQuote(quote)
                .build(), listener);
    }

    /**
     * The common path for video, photo and link shares. Each call creates a new dialog for the
     * current activity, and its callback is registered with the shared manager.
     */
    private void share(ShareContent shareContent, final OnFacebookShareListener listener) {
        ShareDialog shareDialog = new ShareDialog(ContextUtils.getCurrentActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The post id from the SDK result is handed to the listener unchanged.
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException e) {
                listener.onError(ObterexError.FacebookException);
            }
        });
        // Cancel and error results map to the same error values as the other dialogs, and they
        // arrive only through onActivityResult.
        shareDialog.show(shareContent);
    }

    /**
     * Each call creates a new AppEventsLogger on the application context and logs the bare event
     * name, with no parameters.
     */
    public void logEvent(String event) {
        KGLog.i(LOG_TAG, "ObterexFacebookHelper.logEvent: Facebook Helper Log Event = " + event);
        AppEventsLogger.newLogger(ContextUtils.getCurrentActivity().getApplicationContext()).logEvent(event);
    }

    /**
     * The one source for every token check in this class. It reads the SDK's global current token,
     * which login and logout change.
     */
    private AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Facebook request codes are passed to callbackManager, and all other codes are left
        // to the host. The host must call this from its own onActivityResult after initialize has
        // set callbackManager.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
