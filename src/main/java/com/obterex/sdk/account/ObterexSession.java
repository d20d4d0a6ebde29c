/*
 * Holds the one process-wide account session: the player's fpid, auth token, game id, email and
 * social profile, the account type, and a three-step State (Closed, Opened, Active). A static
 * initializer restores the copy stored by LocalStorageUtils under the "session" key and always
 * puts it in Closed, so open() or openGlobalSession() must run to resume it with a token_login
 * request. authenticate() and unbind() only run on a session that is not Closed. Each success
 * fills the fields, sets Active and calls save(), which writes to storage only while Active.
 * Results go to ObterexAccount callbacks chosen by the request's "method" and "action_type" params
 * and by whether the session was already Active.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.bi.BiUtil;
import com.obterex.sdk.account.dwcn.AccountManager;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.FPAccountHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import java.util.concurrent.ConcurrentHashMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable because save() and cleanSession() store the whole instance; static fields and the
 * transient extraData are not part of the stored copy.
 */
public class ObterexSession implements Serializable {
	/**
	 * Used only as a field name in server responses; the flag is read only when the response
	 * contains it.
	 */
	private static final String KEY_IS_NEW_USER = "is_new";
	private static final String KEY_SESSION = "session";
	/**
	 * Used both as a response field name and as the storage key for a small JSON object holding
	 * the fpid and its creation timestamp.
	 */
	private static final String KEY_UID_CREATE_TS = "created_ts";
	/**
	 * Kept in storage apart from the session object, so clear(), close() and cleanSession() leave
	 * it untouched.
	 */
	private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";
	/**
	 * Java serialization rejects a stored object whose UID differs, so this must stay fixed for
	 * sessions that were already saved to load.
	 */
	private static final long serialVersionUID = 5549139487452678817L;
	/**
	 * Static, so it is not stored with the session and starts empty in each process. It holds one
	 * entry per SocialType, and ConcurrentHashMap rejects null keys and null values.
	 */
	private static final Map<SocialType, SocialUserData> socialInfoMap = new ConcurrentHashMap<>();
	private static ObterexSession instance;

	static {
		// Runs on the first use of the class, so getInstance() never returns null: either the
		// stored copy or a fresh Closed session.
		instance = (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);
		if (instance == null) {
			instance = new ObterexSession();
		} else {
			// A restored session keeps its fpid and token but is forced to Closed whatever state
			// it was saved in, so callers must open it again before use.
			instance.isFromCache = true;
			instance.state = State.Closed;
		}
	}

	/**
	 * True only for an instance restored by the static initializer, unless setFromCache changes
	 * it.
	 */
	private boolean isFromCache = false;
	public State state = State.Closed;
	/**
	 * Set only through setExpireOn; clear() resets it to 0, and it appears in toString and
	 * toJsonString.
	 */
	private long expireOn;
	private String gameId;
	private String email;
	private String authToken;
	private String sessionKey;
	private String fpid;
	private boolean isNew;
	private ObterexAccountType accountType;
	private long firstLoginMillis;
	/**
	 * Transient, so a restored session always has null extraData until the next authenticate()
	 * supplies it.
	 */
	private transient JSONObject extraData;
	private String snsPlatform;
	private String snsId;
	private String snsName;
	private String snsAccessToken;

	/**
	 * Private, so the static initializer is the only place a new session is built; everything else
	 * goes through getInstance().
	 */
	private ObterexSession() {
	}

	public static ObterexSession getInstance() {
		return instance;
	}

	/**
	 * Only an Active session is written; in any other state this does nothing, and the stored copy
	 * stays as it was.
	 */
	public void save() {
		if (isActive()) {
			LocalStorageUtils.writeObject(KEY_SESSION, this);
			KGLog.i("sdk-log-account", "[ObterexSession] save session to local, fpid = " + fpid);
			saveFirstLoginIfNeeded();
		}
	}

	/**
	 * Changes memory only: the stored copy is not rewritten, so a restart still restores the last
	 * saved session.
	 */
	public void close() {
		state = State.Closed;
		clear();
	}

	public void logout() {
		deactive();
		KGLog.i("sdk-log-account", "[ObterexSession] logout session, fpid = " + fpid);
		ObterexAccount.getInstance().onLogout();
	}

	/**
	 * Social accounts are also signed out at the provider by calling the "Social.logout" API by
	 * name. The state ends as Opened rather than Closed, so authenticate() can still be used for
	 * the next login, and accountType survives clear().
	 */
	public void deactive() {
		if (accountType != null && accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
			Bundle bundle = new Bundle();
			bundle.putString("social_type", accountType.getSocialType());
			ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
		}
		state = State.Opened;
		clear();
	}

	/**
	 * Unlike save(), this writes in any state. With the token gone, the next restored session
	 * takes open()'s no-credentials branch.
	 */
	public void cleanSession() {
		authToken = null;
		LocalStorageUtils.writeObject(KEY_SESSION, this);
	}


	/**
	 * Without both fpid and authToken, no request is made: the state becomes Opened and
	 * onOpenSession(false) reports that nothing was resumed.
	 */
	public void open() {
		if (fpid == null || authToken == null) {
			AccountEagle.checkToken(false);
			state = State.Opened;
			ObterexAccount.getInstance().onOpenSession(false);
			return;
		}

		// checkToken is told whether stored credentials existed before the token_login request is
		// sent.
		AccountEagle.checkToken(true);
		Map<String, String> loginParams = new HashMap<>();
		loginParams.put("method", "token_login");
		loginParams.put("auth_token", authToken);
		KGLog.i("sdk-log-account", "[ObterexSession|open]: token_login");

		RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject data) {
				try {
					KGLog.i("sdk-log-account", "[ObterexSession|open|onSuccess] ==> fpid = " + data.optString("fpid"));
					// getString throws when fpid or auth_token is missing; control then jumps to
					// the catch, fields assigned before the throw keep their new values, and state
					// is left unchanged.
					instance.fpid = data.getString("fpid");
					instance.authToken = data.getString("auth_token");
					// is_new and game_id are optional, so a response without them keeps the values
					// already held.
					if(data.has(KEY_IS_NEW_USER)) {
						instance.isNew = data.getBoolean(KEY_IS_NEW_USER);
					}
					if(data.has("game_id")) {
						instance.gameId = data.optString("game_id");
					}
					// State must be Active before save(), or save() would skip the write.
					ObterexSession.this.state = State.Active;
					ObterexSession.this.save();
					ObterexAccount.getInstance().onOpenSession(true);
				} catch (JSONException e) {
					Log.w("sdk-log-account", "ObterexSession.open.onSuccess.catch", e);
				}
			}

			@Override
			public void onError(ObterexError error) {
				KGLog.w("sdk-log-account", "[ObterexSession|open|onError] " + error.getLocalizedErrorMsg());
				ObterexSession.this.state = State.Opened;
				// Cancellation is matched by its int code, so any error with the same code counts.
				// InvalidAuthToken below is matched by object identity.
				if (error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
					ObterexAccount.getInstance().onLoginError(error);
				} else if (error == ObterexError.InvalidAuthToken) {
					// For an expired token, a LorlaBex user with a kept login in the UI account
					// cache is re-authenticated from that cache; otherwise the user is logged out
					// and sent back to login with the same account type.
					boolean loginWithUIAccount = usedUIAccountCacheLogin();
					if (!loginWithUIAccount) {
						ObterexAccount.getInstance().logout();
						// The account type is read after logout() and the user is sent back to the
						// same kind of login.
						ObterexAccount.getInstance().login(ObterexSession.this.accountType);
						KGLog.w("sdk-log-account", "[ObterexSession|open|onError] login with account type");
					}
				} else {
					ObterexAccount.getInstance().onOpenSession(false);
				}
			}
		});
	}

	/**
	 * Sends the same token_login as open() but reports through the callback instead of
	 * onOpenSession. Missing credentials give ErrorUnspecific without a request, and a cancelled
	 * login goes to onLoginError without calling the callback.
	 */
	public void openGlobalSession(final ObterexAccount.OnCallback<Void, ObterexError> callback) {
		if (fpid == null || authToken == null) {
			AccountEagle.checkToken(false);
			state = State.Opened;
			callback.onError(ObterexError.ErrorUnspecific);
			return;
		}

		AccountEagle.checkToken(true);
		Map<String, String> loginParams = new HashMap<>();
		loginParams.put("method", "token_login");
		loginParams.put("auth_token", authToken);
		KGLog.i("sdk-log-account", "[ObterexSession|openGlobalSession]: token_login");

		RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject data) {
				try {
					KGLog.i("sdk-log-account", "[ObterexSession|openGlobalSession|onSuccess] ==> fpid = " + data.optString("fpid"));
					instance.fpid = data.getString("fpid");
					instance.authToken = data.getString("auth_token");
					if(data.has(KEY_IS_NEW_USER)) {
						instance.isNew = data.getBoolean(KEY_IS_NEW_USER);
					}
					if(data.has("game_id")) {
						instance.gameId = data.optString("game_id");
					}
					ObterexSession.this.state = State.Active;
					ObterexSession.this.save();
					callback.onSuccess(null);
				} catch (JSONException e) {
					Log.w("sdk-log-account", "ObterexSession.openGlobalSession.onSuccess.catch", e);
					// A response without fpid or auth_token reaches the callback as
					// ErrorUnspecific.
					callback.onError(ObterexError.ErrorUnspecific);
				}
			}

			@Override
			public void onError(ObterexError error) {
				KGLog.w("sdk-log-account", "[ObterexSession|openGlobalSession|onError] " + error.getLocalizedErrorMsg());
				ObterexSession.this.state = State.Opened;
				if (error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
					ObterexAccount.getInstance().onLoginError(error);
				}else {
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Returns true only when a cached LorlaBex account matches this user and has isKeepLogin
	 * set; in that case a social token login has already been started. Example: snsId "kg:123"
	 * yields uid "123", which must equal a cached entry's uid.
	 */
	private boolean usedUIAccountCacheLogin() {
		if(instance.accountType == ObterexAccountType.LorlaBex && snsId != null) {
			// Only the part after the first colon is compared; an snsId with no colon cannot match
			// a cached entry.
			int index = snsId.indexOf(":");
			if(index < 0) {
				return false;
			}
			String uid = snsId.substring(index + 1);
			String cacheArray = LocalStorageUtils.retrieve("LORLABEX_ACCOUNT_INFO", null);
			// A stored value of two characters or fewer, such as an empty array "[]", cannot hold
			// an account, so parsing is skipped.
			if(TextUtils.isEmpty(cacheArray) || cacheArray.length() <= 2) {
				return false;
			}
			try {
				JSONArray accounts = new JSONArray(cacheArray);
				for(int i = 0; i < accounts.length(); i++) {
					JSONObject account = accounts.getJSONObject(i);
					// getBoolean throws if an entry lacks isKeepLogin, which sends control to the
					// catch and wipes the whole cache.
					boolean isKeepLogin = account.getBoolean("isKeepLogin");
					String localUid = account.optString("uid");
					if(isKeepLogin && uid.equals(localUid)) {
						KGLog.i("sdk-log-account", "[ObterexSession|usedUIAccountCacheLogin] use kgAccount cache authenticate");
						String token = account.getString("token");
						String displayName = account.optString("name");
						String level = account.optString("level");
						// Opened rather than Closed is set because authenticate() returns early on
						// a Closed session.
						state = State.Opened;
						ObterexAccount.getInstance().kgSocialLogin(instance.fpid,
								localUid,
								token,
								displayName,
								level,
								"token_login");
						return true;
					}
				}
			} catch (JSONException e) {
				KGLog.w("sdk-log-account", "[ObterexSession|usedUIAccountCacheLogin] ==> parse local cache failed", e);
				// The cache is wiped so later calls do not meet the same parse failure.
				LocalStorageUtils.wipe("LORLABEX_ACCOUNT_INFO");
			}
		}
		return false;
	}


	/**
	 * A Closed session reports UserNotLoggedIn at once. Otherwise params are sent as given, and on
	 * success the server's new fpid and token replace the old ones.
	 */
	public void unbind(final ObterexAccountType unbindAccountType, Map<String, String> params) {
		if (!isOpened()) {
			KGLog.e("sdk-log-account", "[ObterexSession|unbind] In authenticate(): session not opened.");
			ObterexAccount.getInstance().onUnbindAccountError(ObterexError.UserNotLoggedIn);
			return;
		}

		// lifeId is copied now; if it changes before the response arrives, the response is
		// ignored, so an earlier account's unbind cannot change the current session.
		final long requestId = ObterexAccount.getInstance().lifeId;
		RequestHelper.request(params, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject data) {
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				try {
					KGLog.i("sdk-log-account", "[ObterexSession|unbind|onSuccess]==> fpid = " + data.optString("fpid"));
					// Unbinding email always clears the email, and if email was the login type,
					// the session falls back to Express.
					if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Email)) {
						if (ObterexSession.getInstance().getAccountType().getGroup().equals(ObterexAccountType.Group.Email)) {
							ObterexSession.getInstance().setAccountType(ObterexAccountType.Express);
						}
						ObterexSession.getInstance().email = null;
					} else if (unbindAccountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						Bundle bundle = new Bundle();
						bundle.putString("social_type", unbindAccountType.getSocialType());
						ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
						if (ObterexSession.getInstance().getAccountType() == unbindAccountType) {
							ObterexSession.getInstance().snsAccessToken = null;
							ObterexSession.getInstance().snsId = null;
							ObterexSession.getInstance().snsName = null;
							ObterexSession.getInstance().snsPlatform = null;
							ObterexSession.getInstance().setAccountType(ObterexAccountType.Express);
						}
					}
					ObterexSession.getInstance().fpid = data.getString("fpid");
					ObterexSession.getInstance().authToken = data.getString("auth_token");
					// The old session key belongs to the previous token, so it is dropped.
					ObterexSession.getInstance().sessionKey = null;
					if(data.has("game_id")) {
						ObterexSession.getInstance().gameId = data.optString("game_id");
					}
					ObterexSession.getInstance().state = State.Active;
					// The server time is stored only when the response includes it.
					if (data.has("server_time")) {
						LocalStorageUtils.save("fp_session_ts", data.getString("server_time"));
					}
					ObterexSession.this.save();
					// Nulls clear the saved platform id, since the identity it was tied to has
					// changed.
					FPAccountHelper.savePlatformId(null, null);
					ObterexAccount.getInstance().unbindOtherAccountSucceed(unbindAccountType);
					ObterexAccount.getInstance().onUnbindAccountSuccess(ObterexSession.getInstance());
				} catch (JSONException e) {
					KGLog.w("sdk-log-account", "[ObterexSession|unbind|onSuccess] catch", e);
					ObterexAccount.getInstance().unbindOtherAccountFailed(ObterexError.FailedToParseAccountResponse);
					ObterexAccount.getInstance().onUnbindAccountError(ObterexError.FailedToParseAccountResponse);
				}
			}

			@Override
			public void onError(ObterexError error) {
				KGLog.w("sdk-log-account", "[ObterexSession] Unbind error = " + error.getLocalizedErrorMsg());
				// The error is logged before the lifeId check, so responses from an earlier
				// account are still logged.
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				// An expired token is reported as SessionExpired, not InvalidAuthToken.
				if (error == ObterexError.InvalidAuthToken) {
					ObterexAccount.getInstance().unbindOtherAccountFailed(ObterexError.SessionExpired);
					ObterexAccount.getInstance().onUnbindAccountError(ObterexError.SessionExpired);
				} else {
					ObterexAccount.getInstance().unbindOtherAccountFailed(error);
					ObterexAccount.getInstance().onUnbindAccountError(error);
				}
			}
		});
	}

	/**
	 * Same as the full overload with no extra data and no callback.
	 */
	public void authenticate(ObterexAccountType accountType, Map<String, String> params) {
		authenticate(accountType, params, null, null);
	}

	/**
	 * Same as the full overload with no callback.
	 */
	public void authenticate(ObterexAccountType accountType, Map<String, String> params, JSONObject extraData) {
		authenticate(accountType, params, extraData, null);
	}

	/**
	 * loginParams is sent as the request and reused afterwards: "method" picks which
	 * ObterexAccount listeners hear the outcome, "action_type" marks a silent token login, and for
	 * social types "social_type", "platform_id", "platform_name", "access_token" and
	 * "platform_email" fill the session. A callback that returns true consumes the result and the
	 * default notifications are skipped.
	 */
	public void authenticate(final ObterexAccountType accountType, final Map<String, String> loginParams, final JSONObject extraData,
							 final ObterexAccount.OnCallback<ObterexSession, ObterexError> callback) {
		// A Closed session is refused silently: no request is sent and neither the callback nor
		// any listener is called.
		if (!isOpened()) {
			KGLog.e("sdk-log-account", "[ObterexSession|authenticate] In authenticate(): session not opened.");
			return;
		}

		// 判斷當前狀態是否為登入階段
		final boolean oldStateIsActive = isActive();

		// Captured before the request. If the session was not Active, this is a login and results
		// go to onLoginSuccess or onLoginError; if it was Active, this is a bind onto the current
		// account and results go to onBindAccountSuccess or onBindAccountError.
		final long requestId = ObterexAccount.getInstance().lifeId;
		RequestHelper.request(loginParams, new RequestHelper.OnRequestListener() {
			@Override
			public void onSuccess(JSONObject data) {

				// Responses from an earlier lifeId are dropped, so a slow reply cannot overwrite a
				// newer login.
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				try {
					KGLog.i("sdk-log-account", "[ObterexSession|authenticate|onSuccess] ==> fpid = " + data.optString("fpid"));
					// clear() runs before the new identity is copied in; social fields are set
					// only for Social accounts, so after a non-social login they stay empty.
					clear();
					// Set after clear(), which does not reset the type anyway, so the type always
					// matches this response.
					instance.accountType = accountType;
					String snsPlatformId = null;
					// For social logins the email comes from "platform_email"; for other types it
					// stays null after clear().
					if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
						snsPlatformId = loginParams.get("social_type");
						ObterexSession.this.snsPlatform = accountType.name();
						ObterexSession.this.snsId = loginParams.get("platform_id");
						ObterexSession.this.snsName = loginParams.get("platform_name");
						ObterexSession.this.snsAccessToken = loginParams.get("access_token");
						ObterexSession.this.email = loginParams.get("platform_email");
					}
					instance.fpid = data.getString("fpid");
					instance.authToken = data.getString("auth_token");
					instance.state = State.Active;
					if (data.has(KEY_IS_NEW_USER)) {
						instance.isNew = data.getBoolean(KEY_IS_NEW_USER);
					}
					if(data.has("game_id")) {
						instance.gameId = data.optString("game_id");
					}
					// Kept only in memory because the field is transient.
					instance.extraData = extraData;
					ObterexSession.this.save();
					// A creation timestamp of "0" means an existing user, so only a nonzero value
					// updates the current user record. If there is no current user, only the
					// user-record update is skipped.
					if (data.has(KEY_UID_CREATE_TS) && !"0".equals(data.getString(KEY_UID_CREATE_TS))) {
						if (ContextUtils.getCurrentUser() != null) {
							ContextUtils.getCurrentUser().update(snsPlatformId, snsId, email, data.getString(KEY_UID_CREATE_TS));
						}
						JSONObject js = new JSONObject();
						js.put("fpid", instance.fpid);
						// Stored as {"fpid": ..., "created_ts": number} in base 10; for example
						// "12345" is saved as 12345.
						js.put(KEY_UID_CREATE_TS, Long.parseLong(data.getString(KEY_UID_CREATE_TS), 10));
						LocalStorageUtils.save(KEY_UID_CREATE_TS, js.toString());
					} else {
						KGLog.i("sdk-log-account", "[ObteRexSession|authenticate|onSuccess] fpid is not new user");
					}
					// The new-user event is sent only when the response has is_new set to true.
					if (data.has(KEY_IS_NEW_USER) && data.getBoolean(KEY_IS_NEW_USER)) {
						ObterexSdk.logNewUser(data.getString("fpid"));
					}

					// optString returns "" for a missing field, so isEmpty covers both absent and
					// blank values. Example: a response without platform_id and params with "kg:5"
					// saves "kg:5" with the new fpid.
					String platformId = data.optString("platform_id");
					if(TextUtils.isEmpty(platformId)) {
						platformId = loginParams.get("platform_id");
					}
					if (!TextUtils.isEmpty(platformId)) {
						FPAccountHelper.savePlatformId(platformId, ObterexSession.this.fpid);
					}

					// Returning true consumes the success: role, bind and login or bind
					// notifications below are all skipped, though the session was already saved.
					if (callback != null && callback.onSuccess(ObterexSession.this)) {
						return;
					}

					String authMethod = loginParams.get("method");
					if ("social_login".equals(authMethod)) {
						if (accountType == ObterexAccountType.LorlaBex) {
							// A LorlaBex token_login is a silent resume, so it is neither a role
							// switch nor a bind and only logs here.
							if ("token_login".equals(loginParams.get("action_type"))) {
								KGLog.i("sdk-log-account", "[ObterexSession|authenticate|onSuccess] token login succeed");
							} else {
								ObterexAccount.getInstance().switchRoleSucceed();
								// BI 切角色：角色切换
								if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biSwitchRole(ObterexSession.this.snsId, 1, "");
								}
							}
						} else {
							ObterexAccount.getInstance().switchOtherSocialAccountSucceed();
						}
					} else if (ObterexAccount.getInstance().isUseUIAccount && "bind".equals(authMethod)) {
						if(accountType == ObterexAccountType.LorlaBex) {
							// The uid is the part after the first colon: "kg:123" gives "123".
							// With no colon, indexOf gives -1 and substring(0) keeps the whole id.
							int index = ObterexSession.this.snsId.indexOf(":");
							String uid = ObterexSession.this.snsId.substring(index + 1);
							ObterexAccount.getInstance().bindKGAccountSucceed(uid, ObterexSession.this.snsAccessToken);
							if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
								BiUtil.biBindRole(ObterexSession.this.snsId, 1, "");
							}
						} else {
							int index = ObterexSession.this.snsId.indexOf(":");
							String uid = ObterexSession.this.snsId.substring(index + 1);
							ObterexAccount.getInstance().bindOtherAccountSucceed(accountType, uid);
						}
					}

					// Login versus bind is chosen by the state before the request, not by the
					// method param.
					if (!oldStateIsActive) {
						KGLog.i("sdk-log-account", "[ObterexSession|authenticate|onSuccess] onLoginSuccess");
						ObterexAccount.getInstance().onLoginSuccess(ObterexSession.getInstance());
						//通知当前登录已经结束
                        AccountManager.INSTANCE.loginFinish();
					} else {
						KGLog.i("sdk-log-account", "[ObterexSession|authenticate|onSuccess] onBindAccountSuccess");
						if(ObterexLoginHelp.getInstance().useOldLorlaBex() && accountType == ObterexAccountType.LorlaBex) {
							BiUtil.biBindRole(ObterexSession.this.snsId, 1, "");
						}
						ObterexAccount.getInstance().onBindAccountSuccess(ObterexSession.getInstance());
					}
				} catch (JSONException e) {
					// A callback that returns true consumes the parse failure, and none of the
					// listeners below hear it.
					if (callback == null || !callback.onError(ObterexError.FailedToParseAccountResponse)) {
						String authmethod = loginParams.get("method");
						if ("social_login".equals(authmethod)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								if ("token_login".equals(loginParams.get("action_type"))) {
									KGLog.w("sdk-log-account", "[ObterexSession | authenticate | onSuccess | catch] ==> token login failed");
									// A failed silent LorlaBex token login is not reported as an
									// error; the user is sent back through LorlaBex login
									// instead.
									cacheKGTokenLoginFailed();
									// Returning here skips the login and bind error reports below.
									return;
								} else {
									if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
										BiUtil.biSwitchRole(ObterexSession.this.snsId, 0, e.getMessage());
									}
									ObterexAccount.getInstance().switchRoleFailed(ObterexError.FailedToParseAccountResponse);
								}
							} else {
								ObterexAccount.getInstance().switchOtherSocialAccountFailed(ObterexError.FailedToParseAccountResponse);
							}
						} else if ("bind".equals(authmethod)) {
							if(accountType == ObterexAccountType.LorlaBex) {
								if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biBindRole(ObterexSession.this.snsId, 0, e.getMessage());
								}
								ObterexAccount.getInstance().bindKGAccountFailed(ObterexError.FailedToParseAccountResponse);
							} else {
								ObterexAccount.getInstance().bindOtherAccountFailed(ObterexError.FailedToParseAccountResponse);
							}
						} else if ("login".equals(authmethod)) {
							ObterexAccount.getInstance().startNewGamesFailed(ObterexError.FailedToParseAccountResponse);
						}

						// Only the "new_account" method maps to CreateNewAccountError; every other
						// method reports FailedToParseAccountResponse.
						ObterexError functionErr = ObterexError.FailedToParseAccountResponse;
						if("new_account".equals(authmethod)) {
							functionErr = ObterexError.CreateNewAccountError;
						}

						// A failed login started by an account switch goes to onSwitchAccountError
						// instead of onLoginError.
						if(!oldStateIsActive) {
							if(!ObterexAccount.getInstance().isSwitchAccountLogin) {
								ObterexAccount.getInstance().onLoginError(functionErr);
							} else {
								ObterexAccount.getInstance().onSwitchAccountError(functionErr);
							}
						} else {
							ObterexAccount.getInstance().onBindAccountError(functionErr);
						}
					}
				}
			}

			@Override
			public void onError(ObterexError error) {

				// Stale errors are ignored here as in onSuccess.
				if (requestId != ObterexAccount.getInstance().lifeId) {
					return;
				}
				// Finding more than one fpid is not treated as a failure: the account layer is
				// asked to continue, the login is marked finished, and the callback is never
				// called.
				if (error == ObterexError.ERROR_MULTI_FPID_FOUND) {
					ObterexAccount.getInstance().onAuthCallback();
					//通知当前登录已经结束
                    AccountManager.INSTANCE.loginFinish();
					return;
				}

				if (callback == null || !callback.onError(error)) {
					KGLog.w("sdk-log-account", "[ObterexSession] authenticate error = " + error.toJsonString());
					// RepeatBind means the platform account is already bound to another player; a
					// social provider session is signed out so the user can pick another one.
					if (error == ObterexError.RepeatBind) {
						if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
							Bundle bundle = new Bundle();
							bundle.putString("social_type", accountType.getSocialType());
							ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, bundle);
						}
						String repeatBindId = null;
						if(loginParams.containsKey("platform_id")) {
							repeatBindId = loginParams.get("platform_id");
						}
						// Types without their own constant fall back to AccountBoundToOther.
						ObterexError bindError = ObterexError.AccountBoundToOther;
						switch (accountType) {
							case Facebook:
								bindError = ObterexError.FacebookAccountBoundToOther;
								break;
							case GooglePlus:
								bindError = ObterexError.GooglePlusAccountBoundToOther;
								break;
							case Twitter:
								bindError = ObterexError.TwitterAccountBoundToOther;
								break;
							case WeChat:
								bindError = ObterexError.WechatAccountBoundToOther;
								break;
							case VK:
								bindError = ObterexError.VkAccountBoundToOther;
								break;
							case HW:
								bindError = ObterexError.HuaweiAccountBoundToOther;
								break;
							default:
								break;
						}
						// setExtra modifies a shared ObterexError constant, so the id stays on it
						// until it is overwritten.
						bindError.setExtra(repeatBindId);
						// The repeat-bind error is reported to onBindAccountError in every path
						// except the silent token login, whether or not the session was Active.
						String authmethod = loginParams.get("method");
						if ("social_login".equals(authmethod)) {
							if (accountType == ObterexAccountType.LorlaBex) {
								if ("token_login".equals(loginParams.get("action_type"))) {
									KGLog.w("sdk-log-account", "[ObterexSession | authenticate | onError-1] ==> token login failed");
									cacheKGTokenLoginFailed();
									return;
								} else {
									if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
										BiUtil.biSwitchRole(ObterexSession.this.snsId, 0, error.toJsonString());
									}
									ObterexAccount.getInstance().switchRoleFailed(bindError);
								}
							} else {
								ObterexAccount.getInstance().switchOtherSocialAccountFailed(bindError);
							}
						} else if ("bind".equals(authmethod)) {
							if(accountType == ObterexAccountType.LorlaBex) {
								if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
									BiUtil.biBindRole(ObterexSession.this.snsId, 0, error.toJsonString());
								}
								ObterexAccount.getInstance().bindKGAccountFailed(bindError);
							} else {
								ObterexAccount.getInstance().bindOtherAccountFailed(bindError);
							}
						} else if ("login".equals(authmethod)) {
							ObterexAccount.getInstance().startNewGamesFailed(bindError);
						}
						ObterexAccount.getInstance().onBindAccountError(bindError);
						return;
					} else {
						// Not Active before the request, so this failure ends a login or a switch.
						if(!oldStateIsActive) {
							String authmethod = loginParams.get("method");
							if ("social_login".equals(authmethod)) {
								if (accountType == ObterexAccountType.LorlaBex) {
									if ("token_login".equals(loginParams.get("action_type"))) {
										KGLog.w("sdk-log-account", "[ObterexSession | authenticate | onError-2] ==> token login failed");
										cacheKGTokenLoginFailed();
										return;
									} else {
										if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
											BiUtil.biSwitchRole(ObterexSession.this.snsId, 0, error.toJsonString());
										}
										ObterexAccount.getInstance().switchRoleFailed(error);
									}
								} else {
									ObterexAccount.getInstance().switchOtherSocialAccountFailed(error);
								}
							} else if ("bind".equals(authmethod)) {
								if(accountType == ObterexAccountType.LorlaBex) {
									if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
										BiUtil.biBindRole(ObterexSession.this.snsId, 0, error.toJsonString());
									}
									ObterexAccount.getInstance().bindKGAccountFailed(error);
								} else {
									ObterexAccount.getInstance().bindOtherAccountFailed(error);
								}
							} else if ("login".equals(authmethod)) {
								ObterexAccount.getInstance().startNewGamesFailed(error);
							}

							// Only a plain login maps "new_account" to CreateNewAccountError; a
							// switch login gets the raw error.
							if(!ObterexAccount.getInstance().isSwitchAccountLogin) {
								String loginError = loginParams.get("method");
								ObterexError functionErr = error;
								if("new_account".equals(loginError)) {
									functionErr = ObterexError.CreateNewAccountError;
								}
								ObterexAccount.getInstance().onLoginError(functionErr);
							} else {
								ObterexAccount.getInstance().onSwitchAccountError(error);
							}
						} else {
							// Already Active: an expired token is reported as SessionExpired to
							// every listener.
							if (error == ObterexError.InvalidAuthToken) {
								String authmethod = loginParams.get("method");
								if ("social_login".equals(authmethod)) {
									if (accountType == ObterexAccountType.LorlaBex) {
										if ("token_login".equals(loginParams.get("action_type"))) {
											KGLog.w("sdk-log-account", "[ObterexSession | authenticate | onError-3] ==> token login failed");
											cacheKGTokenLoginFailed();
											return;
										} else {
											if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
												BiUtil.biSwitchRole(ObterexSession.this.snsId, 0, error.toJsonString());
											}
											ObterexAccount.getInstance().switchRoleFailed(ObterexError.SessionExpired);
										}
									} else {
										ObterexAccount.getInstance().switchOtherSocialAccountFailed(ObterexError.SessionExpired);
									}
								} else if ("bind".equals(authmethod)) {
									if(accountType == ObterexAccountType.LorlaBex) {
										if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
											BiUtil.biBindRole(ObterexSession.this.snsId, 0, error.toJsonString());
										}
										ObterexAccount.getInstance().bindKGAccountFailed(ObterexError.SessionExpired);
									} else {
										ObterexAccount.getInstance().bindOtherAccountFailed(ObterexError.SessionExpired);
									}
								}else if ("login".equals(authmethod)) {
									ObterexAccount.getInstance().startNewGamesFailed(ObterexError.SessionExpired);
								}
								ObterexAccount.getInstance().onBindAccountError(ObterexError.SessionExpired);
							} else {
								// Any other error on an Active session goes to the listeners
								// unchanged.
								String authmethod = loginParams.get("method");
								if ("social_login".equals(authmethod)) {
									if (accountType == ObterexAccountType.LorlaBex) {
										if ("token_login".equals(loginParams.get("action_type"))) {
											KGLog.w("sdk-log-account", "[ObterexSession | authenticate | onError-4] ==> token login failed");
											cacheKGTokenLoginFailed();
											return;
										} else {
											if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
												BiUtil.biSwitchRole(ObterexSession.this.snsId, 0, error.toJsonString());
											}
											ObterexAccount.getInstance().switchRoleFailed(error);
										}
									} else {
										ObterexAccount.getInstance().switchOtherSocialAccountFailed(error);
									}
								} else if ("bind".equals(authmethod)) {
									if(accountType == ObterexAccountType.LorlaBex) {
										ObterexAccount.getInstance().bindKGAccountFailed(error);
										if(ObterexLoginHelp.getInstance().useOldLorlaBex()) {
											BiUtil.biBindRole(ObterexSession.this.snsId, 0, error.toJsonString());
										}
									} else {
										ObterexAccount.getInstance().bindOtherAccountFailed(error);
									}
								} else if ("login".equals(authmethod)) {
									ObterexAccount.getInstance().startNewGamesFailed(error);
								}

								ObterexAccount.getInstance().onBindAccountError(error);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Opened is set so the session is not Closed before the LorlaBex login is started again.
	 */
	private void cacheKGTokenLoginFailed() {
		state = State.Opened;
		ObterexAccount.getInstance().logout();
		ObterexAccount.getInstance().login(ObterexAccountType.LorlaBex);
	}

	/**
	 * Only called from save(), so it runs only after an Active session is written. A stored 0
	 * means no timestamp yet; for example, the first save stores the current time, and later saves
	 * read it back without changing it.
	 */
	private void saveFirstLoginIfNeeded() {
		if(isActive()) {
			firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
			if(firstLoginMillis == 0) {
				KGLog.i("sdk-log-account", "[ObterexSession|saveFirstLoginIfNeeded] This is the first time the user logs in");
				firstLoginMillis = System.currentTimeMillis();
				LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, firstLoginMillis);
			}
		}
	}

	/**
	 * True only while Active and before save() has stored a timestamp. It also reloads
	 * firstLoginMillis from storage.
	 */
	public boolean isFirstLogin() {
		if(!isActive()) {
			return false;
		}
		firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0L);
		return firstLoginMillis == 0;
	}

	public boolean isActive() {
		return state.equals(State.Active);
	}

	/**
	 * True for both Opened and Active; only Closed is rejected.
	 */
	public boolean isOpened() {
		return !state.equals(State.Closed);
	}

	public String getFpid() {
		return fpid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * Changes memory only; save() must run for the stored copy to change.
	 */
	public void setAuthToken(String token) {
		authToken = token;
	}

	public ObterexAccountType getAccountType() {
		return accountType;
	}

	public String getEmail() {
		return email;
	}

	public String getSnsPlatform() {
		return snsPlatform;
	}

	public String getSnsId() {
		return snsId;
	}

	public String getSnsName() {
		return snsName;
	}

	public String getSnsAccessToken() {
		return snsAccessToken;
	}

	public long getFirstLoginMillis() {
		return firstLoginMillis;
	}

	/**
	 * Closed refuses authenticate and unbind; Opened allows a login but has no identity; Active
	 * has a logged-in identity and is the only state that save() writes.
	 */
	public enum State {
		Closed,
		Opened,
		Active
	}

	/**
	 * Drops the account's identity from memory; the account type stays, so a re-login can use it.
	 */
	protected void clear() {
		fpid = null;
		authToken = null;
		sessionKey = null;
		gameId = null;
		email = null;
		isNew = false;
		expireOn = 0;
		extraData = null;
		snsPlatform = null;
		snsId = null;
		snsName = null;
		snsAccessToken = null;
	}

	/**
	 * Memory only; the stored copy is not rewritten here.
	 */
	public void setState(State state) {
		this.state = state;
	}

	public void setExpireOn(long expires) {
		this.expireOn = expires;
	}

	public void setFromCache(boolean isFromCache) {
		this.isFromCache = isFromCache;
	}

	public void setFpid(String fid) {
		this.fpid = fid;
	}

	public void setGameId(String gameId) { this.gameId = gameId; }

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public void setSessionKey(String key) {
		this.sessionKey = key;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * A null type is accepted with only a warning.
	 */
	public void setAccountType(ObterexAccountType accountType) {
		if(accountType == null) {
			KGLog.w("sdk-log-account", "[ObterexSession|setAccountType] DebugAccountType ObterexSession setAccountType accountType = null");
		}
		this.accountType = accountType;
	}

	public void setSnsAccessToken(String snsAccessToken) {
		this.snsAccessToken = snsAccessToken;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public void setSnsName(String snsName) {
		this.snsName = snsName;
	}

	public void setSnsPlatform(String snsPlatform) {
		this.snsPlatform = snsPlatform;
	}

	/**
	 * A null list changes nothing. With clear set, the map is emptied first; otherwise entries are
	 * merged, and a later entry with the same type replaces the earlier one.
	 */
	public void updateSocialInfo(List<SocialUserData> newInfo, boolean clear) {
		if (newInfo != null && socialInfoMap != null) {
			if (clear) {
				socialInfoMap.clear();
			}
			for (SocialUserData data : newInfo) {
				socialInfoMap.put(data.getType(), data);
			}
		}
	}

	/**
	 * Returns null when no data was stored for the type.
	 */
	public SocialUserData getSocialInfo(SocialType type) {
		return socialInfoMap != null ? socialInfoMap.get(type) : null;
	}

	public interface OnRefreshSessionListener {

		void refreshSessionFinish(boolean success);
	}

	@Override
	public String toString() {
		// Example output for a fresh session: {fpid=null, authToken=null, expires=0, isNew=false}.
		return String.format("{fpid=%s, authToken=%s, expires=%d, isNew=%b}", fpid, authToken, expireOn, isNew);
	}

	public String toJsonString() {
		if(accountType == null) {
			KGLog.w("sdk-log-account", "[ObterexSession|toJsonString] DebugAccountType ObterexSession toJsonString accountType = null");
		}
		JSONObject session = new JSONObject();
		try {
			session.put("fpid", fpid);
			// The auth token is written under the "session_key" key, and only when it is set.
			if (null != authToken)
				session.put("session_key", authToken);
			// org.json drops a key whose value is null, so null fields are left out of the output.
			session.put("game_id", gameId);
			session.put("email", email);
			session.put("expire_on", expireOn);
			// A null accountType makes name() throw; the catch below logs it and the method
			// returns null.
			session.put("account_type", accountType.name());
			session.put("sns_platform", snsPlatform);
			session.put("sns_id", snsId);
			session.put("sns_name", snsName);
			// The new-user flag is sent as the string "1" or "0", not as a JSON boolean.
			session.put("is_new_user", isNew ? "1" : "0");
			session.put("extra_data", extraData);
			return session.toString();
		} catch (Throwable e) {
			Log.w("sdk-log-account", "ObterexSession.toJsonString: session to json error", e);
		}
		return null;
	}

}
