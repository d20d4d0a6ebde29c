/*
 * Bridges calls from Unity to the Android account SDK. Most static entry points post a Runnable to
 * the UI thread, record an analytics event through AccountEagle (any failure there is only
 * logged), and then call the ObterexAccount singleton. Results go back to Unity as
 * UnitySendMessage calls on the object named by gameObject. They arrive either through the
 * AccountDelegate that the open*Session methods install, or through callbacks passed with a single
 * request. setGameObject should run first, and one of the open*Session methods should run before
 * any call whose result comes through the delegate. loginWithU8 takes its own path: it builds,
 * signs and sends an HTTP request to the passport endpoint and parses the reply itself.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObterexSdk unity 文件
 */
public class ObterexAccountWrapper {

    private final static String LOG_TAG = "sdk-log-AccountWrapper";
    /**
     * Holds the activity last captured by setGameObject or loginWithU8. The runOnUiThread helper
     * below looks up its own activity through KGTools instead of reading this field.
     */
    private static Activity activity = null;
    /**
     * Names the Unity object that receives every UnitySendMessage in this class, from both the
     * delegate and the per-request callbacks. It stays null until setGameObject runs.
     */
    private static String gameObject;

    /** 是否新用户的key */
    private static final String KEY_IS_NEW_USER = "is_new";
    /** 用户创建时间的key */
    private static final String KEY_UID_CREATE_TS = "created_ts";

    /**
     * Maps the integer account type sent from Unity to the name given to
     * ObterexAccountType.fromString, the same table as ObterexAccountType.fromIntType. Valid indexes
     * run from 0 to 15, so 0 gives "express", 7 gives "lorlabex" and 15 gives "pgs". Any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String getAccountTypeFromInt(int type) {
        // Indexes 6, 8, 9, 10 and 12 hold empty strings, and those are passed on to
        // ObterexAccountType.fromString as they are.
        String[] accountTypeMapping = {
            "express",
            "email",
            "facebook",
            "vk",
            "wechat",
            "googleplus",
            "",
            "lorlabex",
            "",
            "",
            "",
            "twitter",
            "",
            "hw",
            "mg",
            "pgs"
        };
        // A negative index or one of 16 or more throws here, inside the posted Runnable on the UI
        // thread, before any SDK call is made.
        return accountTypeMapping[type];
    }

    /**
     * Call this before any method whose result is sent to Unity. Callbacks read the static
     * gameObject field when they fire, not when the request is made.
     */
    public static void setGameObject(final String gameObject) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] setGameObject: ", gameObject);
        activity = ContextUtils.getCurrentActivity();
        ObterexAccountWrapper.gameObject = gameObject;
    }

    /**
     * Each open*Session method follows the same order: post to the UI thread, start a trace id,
     * install a new AccountDelegate, then open the session. This puts the delegate in place before
     * the SDK call that can report back through it.
     */
    public static void openSession() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] openSession");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.openSession: AccountEagle.createTraceId error", t);
                }
                // Only the open*Session methods set the delegate. Login, bind, unbind and logout
                // do not install one themselves, so their delegate callbacks reach Unity only
                // after one of these methods has run.
                ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openSession();
            }
        });
        
    }

    /**
     * Same sequence as openSession, but it ends by opening the global session.
     */
    public static void openGlobalSession() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] openGlobalSession");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.openGlobalSession: AccountEagle.createTraceId error", t);
                }
                ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openGlobalSession();
            }
        });
    }

    /**
     * Same sequence as openSession, but it ends by opening the CN session.
     */
    public static void openCNSession() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] openCNSession");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.openCNSession: AccountEagle.createTraceId error", t);
                }
				ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openCNSession();
            }
        });
    }

    /**
     * Posted to the UI thread with no analytics call before the SDK clears the session.
     */
    public static void cleanSession() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] cleanSession");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccount.getInstance().cleanSession();
            }
        });
    }

    /**
     * Runs on the caller's thread rather than being posted. It queries the SDK twice, once for the
     * log line and once for the return value.
     */
    public static boolean isUserLoggedIn() {
        KGLog.i(LOG_TAG, "ObterexAccountWrapper|isUserLoggedIn: ", ObterexAccount.getInstance().isUserLoggedIn());
        return ObterexAccount.getInstance().isUserLoggedIn();
    }

    /**
     * Runs on the caller's thread. The answer comes back through
     * AccountDelegate.onGetCurrentUserSocialInfo, so a delegate must already be set by an
     * open*Session call.
     */
    public static void getCurrentUserSocialInfo() {
        ObterexAccount.getInstance().getCurrentUserSocialInfo();
    }

    /**
     * createTraceId and loginStart share one try block. If createTraceId throws, loginStart is
     * skipped, but the SDK login still runs after the catch.
     */
    public static void login() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] login");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("login", "");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.login: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().login();
            }
        });
    }

    /**
     * accountType is an index into getAccountTypeFromInt, not a ObterexAccountType ordinal.
     */
    public static void login(final int accountType) {
        // The type is resolved inside the posted Runnable, so an out-of-range index throws on the
        // UI thread rather than in the Unity caller. SdkTool.toBiName supplies the name recorded
        // with the analytics event.
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] login type: ", accountType);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType type = ObterexAccountType.fromString(getAccountTypeFromInt(accountType));
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("login", SdkTool.toBiName(type));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.login: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().login(type);
            }
        });
    }

    /**
     * Only the email appears in the log line; the password travels only in the parameter map. No
     * analytics event is recorded on this path.
     */
    public static void loginWithEmail(final String email, final String password) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] loginWithEmail: "
                + " email=" + email);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("email", email);
                parameters.put("password", password);
                ObterexAccount.getInstance().login(ObterexAccountType.Email, parameters);
            }
        });
    }

    /**
     * The three createNewExpressAccount overloads record the same create_account event. They
     * differ only in which SDK overload receives the game credentials.
     */
    public static void createNewExpressAccount() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] createNewExpressAccount");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("create_account", "");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().createNewExpressAccount();
            }
        });
    }

    public static void createNewExpressAccount(final String gameId, final String gameKey) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper|createNewExpressAccount] id: " + gameId);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("create_account", "");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().createNewExpressAccount(gameId, gameKey);
            }
        });
    }

    //第4个参数表示pkgchannel参数，第5个参数表示AppID参数
    public static void createNewExpressAccount(final String gpid,final String gameId, final String gameKey, final String pkgchannel, final String appid) {
        // Passes all five values to the SDK unchanged and in the same order.
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper|createNewExpressAccount] passport:" + gpid + " id:" + gameId + " channel:" +pkgchannel+ " appId:" +appid);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("create_account", "");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.createNewExpressAccount: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().createNewExpressAccount(gpid,gameId, gameKey,pkgchannel,appid);
            }
        });
    }

    /**
     * Records a login event with the source cn-fp, then asks the SDK to create the account.
     */
    public static void createNewAccountInFp() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] createNewAccountInFp");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("login", "cn-fp");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.createNewAccountInFp: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().createAccountInFP();
            }
        });
    }
    
  //第4个参数表示pkgchannel参数，第5个参数表示AppID参数
    public static void createNewAccountInFp(final String gpid, final String gameId, final String gameKey, final String pkgchannel, final String appid) {
        // This overload records only the loginStart event before the SDK call.
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper|createNewAccountInFp] passport:" + gpid + " id:" + gameId + " channel:" +pkgchannel + " appId:" +appid);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.loginStart("login", "cn-fp");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.createNewAccountInFp: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().createAccountInFP(gpid, gameId, gameKey, pkgchannel, appid);
            }
        });
    }

    /**
     * No analytics event is recorded, and neither the email nor the password is logged. Both
     * values go straight to ObterexAccount.register.
     */
    public static void registerWithEmail(final String email, final String password) {
        KGLog.i(LOG_TAG, "ObterexAccountWrapper|registerWithEmail ");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccount.getInstance().register(email, password);
            }
        });
    }

    /**
     * Like registerWithEmail, this records no analytics event and keeps the address out of the log
     * line.
     */
    public static void resetPassword(final String email) {
        KGLog.i(LOG_TAG, "ObterexAccountWrapper|resetPassword ");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccount.getInstance().resetPassword(email);
            }
        });
    }

    /**
     * Records the logout analytics event first. A failure there is only logged and does not stop
     * the SDK logout.
     */
    public static void logout() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] logout");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.logout();
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.logout: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().logout();
            }
        });
    }

    /**
     * Calls the SDK bind with no type, no parameters and no analytics event.
     */
    public static void bind() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] bind");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
            	ObterexAccount.getInstance().bind();
            }
        });
    }

    /**
     * Delegates with an empty JSON string, so the two-argument form passes a null parameter map.
     */
    public static void bind(final int socialType) {
        ObterexAccountWrapper.bind(socialType, "");
    }

    public static void bind(final int socialType, final String paramJson) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] bind: "
                + " type=" + socialType + " paramJson=" + paramJson);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType type = ObterexAccountType.fromString(getAccountTypeFromInt(socialType));
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.bind(SdkTool.toBiName(type));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.bind: call AccountEagle error", t);
                }

                // The raw Map type holds whatever JsonUtil.toMap returns. It stays null when
                // paramJson is null or empty: bind(2, "") resolves the type from "facebook" and
                // passes null.
                Map parameters = null;
                if (!TextUtils.isEmpty(paramJson)) {
                    JSONObject jsonObject = JsonUtil.buildJSONObject(paramJson);
                    parameters = JsonUtil.toMap(jsonObject);
                }
            	ObterexAccount.getInstance().bind(type, parameters);
            }
        });
    }

    /**
     * Resolves the type through the index table and records an unbind analytics event under that
     * type's name before the SDK unbind.
     */
    public static void unbind(final int accountType) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] unbind type: ", accountType);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType type = ObterexAccountType.fromString(getAccountTypeFromInt(accountType));
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.unbind(SdkTool.toBiName(type));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.unbind: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().unbind(type);
            }
        });
    }

    /**
     * Records the same analytics event as the one-argument unbind, then passes platformIdOrEmail
     * through to the SDK.
     */
    public static void unbind(final int type, final String platformIdOrEmail) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] unbind type = "
                + type + " platformIdOrEmail = " + platformIdOrEmail);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.unbind(SdkTool.toBiName(accountType));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.unbind: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().unbind(accountType, platformIdOrEmail);
            }
        });
    }

	/**
	 * Posted to the UI thread with no analytics event.
	 */
	public static void showUserCenter() {
		KGLog.i(LOG_TAG, "[ObterexAccountWrapper] showUserCenter");
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccount.getInstance().showUserCenter();
            }
        });
    }

    /**
     * Unlike login and bind, this method resolves the type with ObterexAccountType.fromIntType
     * rather than the index table.
     */
    public static void socialAuth(final int type) {
        // The results bypass the delegate. This request's own AuthCallback sends the returned JSON
        // as OnSocialAuthSuccessCallback, or the error's JSON as OnSocialAuthErrorCallback.
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] socialAuth:" + type);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType accountType = ObterexAccountType.fromIntType(type);
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("social_auth", SdkTool.toBiName(accountType));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.socialAuth: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().auth(accountType, new ObterexAccount.AuthCallback() {
                    public void onSuccess(JSONObject jsonObject) {
                        String json = jsonObject.toString();
                        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onSuccess: ", json);
                        UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", json);
                    }

                    public void onError(ObterexError error) {
                        String error_json = error.toJsonString();
                        KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onError: ", error_json);
                        UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthErrorCallback", error_json);
                    }
                });
            }
        });
    }

    /**
     * Logs both fpid and info, then starts a trace id only; no loginStart event is recorded before
     * the SDK call.
     */
    public static void socialLogin(final String fpid, final String info) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper|socialLogin] fpid: " + fpid + " info: " + info);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.socialLogin: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().socialLogin(fpid, info);
            }
        });
    }

    /**
     * Resolves the type through the index table like login(int), and records the analytics event
     * under the switch_account action.
     */
    public static void switchAccount(final int accountType) {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper|switchAccount] type: ", accountType);
        ObterexAccountWrapper.runOnUiThread(new Runnable() {
            public void run() {
                ObterexAccountType type = ObterexAccountType.fromString(getAccountTypeFromInt(accountType));

                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("switch_account", SdkTool.toBiName(type));
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.switchAccount: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().switchAccount(type);
            }
        });
    }
    
    /**
     * Logs in through the passport endpoint with a direct HTTP request, bypassing ObterexAccount.
     * Results reach Unity as OnAccountLoginSuccess or OnAccountLoginError.
     */
    public static void loginWithU8(final String u8AppId, final String u8UserId, final String u8AccessToken) {
		// Posts through the current activity directly rather than through the runOnUiThread
		// helper, and stores that activity in the shared field.
		KGLog.i(LOG_TAG, "loginWithU8 " +
				"u8AppId = "+u8AppId+" "+
				"u8UserId"+u8UserId);
		activity = ContextUtils.getCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The request fields are the u8 social type, a platform id with a u8: prefix (user
				// 42 gives u8:42), the access token and the app id. buildBaseParameters then adds
				// language, device and game fields to the same map.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("method", "login_with_sns");
				parameters.put("social_type", "u8");
				parameters.put("platform_id", String.format("u8:%s", u8UserId));
				parameters.put("access_token", u8AccessToken);
				parameters.put("u8_app_id", u8AppId);
				ObterexAccountWrapper.buildBaseParameters(parameters);

				String url = RuntimeConstantsUtils.getPassportClientEndpoint();
				final String logUrl = "ObterexAccountWrapper";
				
				KGLog.i(logUrl, logUrl +" request url = " +url);
				KGLog.i(logUrl, logUrl +" request params = " +parameters.toString());
				
				ObterexJsonRequest request = new ObterexJsonRequest(
						url,
						parameters,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								KGLog.i(logUrl, logUrl+" request callback response = " +response.toString());
								try {
									// A reply without status, or whose status is not an integer,
									// throws here. The outer catch reports it as
									// FailedToParseAccountResponse.
									int status = response.getInt("status");
									// A status of 1 means success. Any other value carries an
									// error code that is mapped through ObterexError.fromCode.
									if (status == 1) {
										JSONObject data = response.getJSONObject("data");
										// The login is reported for the returned fpid before
										// anything is stored or sent to Unity. A missing fpid
										// throws into the outer catch.
										ObterexSdk.logUserLogin(data.getString("fpid"));
										// created_ts is stored only when it is present and not
										// "0". The value "12345" is parsed in base 10 and saved as
										// {"fpid":...,"created_ts":12345} under the created_ts
										// storage key.
										if (data.has("created_ts") && (!"0".equals(data.getString("created_ts")))) {
											JSONObject userJsonObj = new JSONObject();
											userJsonObj.put("fpid", data.getString("fpid"));

											long createdTs = Long.parseLong(data.getString("created_ts"), 10);
											userJsonObj.put("created_ts", createdTs);
											KGLog.i(logUrl, "created_ts:" + userJsonObj.toString());
											LocalStorageUtils.save("created_ts", userJsonObj.toString());
										}
										// logNewUser runs only when is_new is present and true. A
										// value that is neither a boolean nor the string true or
										// false throws into the outer catch.
										if (data.has(KEY_IS_NEW_USER) && data.getBoolean(KEY_IS_NEW_USER)) {
											KGLog.i(logUrl, "log new user");
											ObterexSdk.logNewUser(data.getString("fpid"));
										}
										// The message sent to Unity carries fpid, session_key and
										// is_new_user as "1" or "0". If session_key is missing,
										// the inner catch sends FailedToParseAccountResponse after
										// the login has already been reported.
										JSONObject sessionJsonObj = new JSONObject();
										try {
											sessionJsonObj.put("fpid", data.getString("fpid"));
											sessionJsonObj.put("session_key", data.getString("session_key"));  
											// A missing is_new is reported as "0".
											sessionJsonObj.put("is_new_user", data.optBoolean("is_new") ? "1" : "0"); 
											KGLog.i(logUrl, "login success sessionJsonObj = " + sessionJsonObj.toString());
											UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess", sessionJsonObj.toString());
										} catch (JSONException e) {
											e.printStackTrace();
											ObterexError error_json = ObterexError.FailedToParseAccountResponse;
											UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error_json.toJsonString());
										}
									} else {
										// The error code is read with getInt. If it is absent, the
										// outer catch sends FailedToParseAccountResponse instead
										// of a mapped code.
										ObterexError error = ObterexError.fromCode(response.getInt("error"));
										KGLog.i(logUrl, "login error = " +error.toJsonString());
										UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error.toJsonString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ObterexError error = ObterexError.FailedToParseAccountResponse;
									KGLog.i(logUrl, "login error = " +error.toJsonString());
									UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error.toJsonString());

								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								KGLog.i(logUrl, logUrl +" FailedToConnectToAccountServer = " +error.toString());
								ObterexError error_json = ObterexError.FailedToConnectToAccountServer;
								KGLog.i(logUrl, "login error = " +error_json.toJsonString());
								UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error_json.toJsonString());
							}
						});
				// The signature covers every entry in the map, including those added by
				// buildBaseParameters. Every field must therefore be in place before it is
				// computed.
				KGLog.i(logUrl, "makeSignatureV3(parameters):"+makeSignatureV3(parameters));
				request.setAuth(makeSignatureV3(parameters));
				// 2 * 10000 gives a 20,000 ms, or 20 second, timeout.
				request.setTimeoutMillis(2 * 10000);
				// Queuing the request returns at once; the listeners above run when the reply or
				// the failure arrives.
				NetworkUtils.add(request);
				
			}
		});
    }

    /**
     * Posts with ThreadUtil.runOnUI instead of the activity helper. Success is sent as
     * OnSocialAuthSuccessCallback, the same message socialAuth uses, while failure is sent as
     * OnAccountLoginError.
     */
    public static void loginWithMG() {
        KGLog.i(LOG_TAG, "ObterexAccountWrapper.loginWithMG");
        ThreadUtil.runOnUI(()->{
            try {
                AccountEagle.createTraceId();
                AccountEagle.loginStart("login", "mg");
            } catch (Throwable t) {
                Log.d(LOG_TAG, "ObterexAccountWrapper.loginWithMG: call AccountEagle error", t);
            }
            ObterexAccount.getInstance().authAndLoginWithMG(new ObterexAccount.AuthCallback() {
                public void onSuccess(JSONObject jsonObject) {
                    String json = jsonObject.toString();
                    KGLog.i(LOG_TAG, "[loginWithMG] onSuccess: ", json);
                    UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", json);
                }

                public void onError(ObterexError error) {
                    String error_json = error.toJsonString();
                    KGLog.i(LOG_TAG, "[loginWithMG] onError: ", error_json);
                    UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error_json);
                }
            });
        });
    }
    
    
    /**
     * Same shape as loginWithMG, recorded with the fp_window source and using the FP window auth
     * call.
     */
    public static void loginWithFPWindow() {
        KGLog.i(LOG_TAG, "ObterexAccountWrapper.loginWithFPWindow");
        ThreadUtil.runOnUI(new Runnable() {
            public void run() {
                try {
                    AccountEagle.createTraceId();
                    AccountEagle.loginStart("login", "fp_window");
                } catch (Throwable t) {
                    Log.d(LOG_TAG, "ObterexAccountWrapper.loginWithFPWindow: call AccountEagle error", t);
                }
                ObterexAccount.getInstance().authAndLoginWithFP(new ObterexAccount.AuthCallback() {
                    public void onSuccess(JSONObject jsonObject) {
                        String json = jsonObject.toString();
                        KGLog.i(LOG_TAG, "[loginWithFPWindow] onSuccess: ", json);
                        UnityPlayer.UnitySendMessage(gameObject, "OnSocialAuthSuccessCallback", json);
                    }

                    public void onError(ObterexError error) {
                        String error_json = error.toJsonString();
                        KGLog.i(LOG_TAG, "[loginWithFPWindow] onError: ", error_json);
                        UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", error_json);
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread. Both outcomes go to Unity through this request's own callback,
     * not the delegate.
     */
    public static void refreshSessionKey() {
        ObterexAccount.getInstance().refreshSessionKey(new ObterexCallback() {
            public void onSuccess(JSONObject response) {
                String result = response.toString();
                KGLog.i(LOG_TAG, "[refreshToken] onSuccess: ", result);
                UnityPlayer.UnitySendMessage(gameObject, "OnRefreshSessionKeySuccessCallback", result);
            }
            public void onError(ObterexError error) {
                String error_string = error.toJsonString();
                KGLog.i(LOG_TAG, "[refreshToken] onError: ", error_string);
                UnityPlayer.UnitySendMessage(gameObject, "OnRefreshSessionKeyErrorCallback", error_string);
            }
        });
    }

    /**
     * Returns "" on any Throwable, so Unity receives a string instead of an exception. A failure
     * cannot be told apart from an empty key.
     */
    public static String getFpUserSessionKey() {
        KGLog.d(LOG_TAG, "ObterexAccountWrapper.getFpUserSessionKey");
        try {
            return ObterexAccount.getInstance().getFpUserSessionKey();
        } catch (Throwable t) {
            Log.w(LOG_TAG, "ObterexAccountWrapper.getFpUserSessionKey error", t);
            return "";
        }
    }

    /**
     * Mutates the caller's map in place. game_id is always added, session_refreshable only when
     * ObterexSdk.accountSessionRefreshable is set, and the device fields only when their lookups
     * return non-null.
     */
    private static void buildBaseParameters(Map<String, String> parameters) {

        Activity context = ContextUtils.getCurrentActivity();

        // A language supplied by the caller is kept; the device locale fills in only a missing l.
        if (!parameters.containsKey("l")) {
            parameters.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }
        String imei = DeviceUtils.getDeviceId(context);

        if (imei != null) {
            parameters.put("imei", imei);
        }

        String androidId = DeviceUtils.getAndroidId(context);
        String macAddress = DeviceUtils.getMacAddress(context);
        String originGuid = null;

        // origin_guid is the md5 of the Android id followed by the MAC address, so "abc" and "m1"
        // hash "abcm1". Without a MAC only the id is hashed. Without an id neither android_id nor
        // origin_guid is sent, even when a MAC is known.
        if (androidId != null) {
            originGuid = androidId;

            if (macAddress != null) {
                originGuid += macAddress;
            }
            parameters.put("android_id", androidId);
        }

        if (originGuid != null) {
            parameters.put("origin_guid", DeviceUtils.md5(originGuid));
        }

        parameters.put("game_id", ContextUtils.getGameId());

        if (ObterexSdk.accountSessionRefreshable) {
            parameters.put("session_refreshable", "true");
        }
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order: entries
     * a=1 then b=2 give "a=1&b=2". It then signs that string with HMAC-SHA256, keyed by the game
     * key.
     */
    private static String makeSignatureV3(Map<String, String> parameters) {

        StringBuilder baseStringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            if (baseStringBuilder.length() > 0) {
                baseStringBuilder.append("&");
            }
            baseStringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        try {
            String signature = DeviceUtils.encryptHmacSha256(baseStringBuilder.toString(), ContextUtils.getGameKey());
            // The result is "FP " followed by the game id, a colon and the signature, so game id 7
            // with signature ab gives "FP 7:ab".
            return String.format("%s%s:%s", "FP ", ContextUtils.getGameId(), signature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only when the HMAC step throws one of the two caught exceptions; the caller then
        // receives null.
        return null;
    }

    /**
     * Runs on the caller's thread rather than being posted. The delegate's
     * onAccountManagerCallback forwards JSON under OnAccountManagerCallback.
     */
    public static void showAccountManagerView() {
        KGLog.i(LOG_TAG, "[ObterexAccountWrapper | showAccountManagerView] ==> show account manager view...");
        ObterexAccount.getInstance().showAccountManagerView();
    }

    /**
     * If KGTools has no activity, the runnable is dropped without running, so no SDK call is made
     * and nothing is sent to Unity. Activity.runOnUiThread runs the runnable immediately when
     * already on the UI thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
    /**
     * Holds no state. Each callback turns its argument into a JSON string and sends it to the
     * object named by gameObject under a fixed message name.
     */
    static class AccountDelegate implements ObterexAccount.Delegate {
        @Override
        public void onOpenSession(boolean isLoggedIn) {
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onOpenSession: ", isLoggedIn);
            // The two payloads are literal strings: {"is_logged_in":true} or
            // {"is_logged_in":false}.
            String result = isLoggedIn ? "{\"is_logged_in\":true}" : "{\"is_logged_in\":false}";
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession", result);
        }

        /**
         * error_msg holds the error's JSON as a nested string, giving
         * {"is_logged_in":false,"error_msg":"{...}"}, so Unity must parse it a second time.
         */
        @Override
        public void onOpenSession(boolean isLoggedIn, ObterexError error) {
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onOpenSession: ", isLoggedIn, error.getIntValue());
            JSONObject json = JsonUtil.put(null, "is_logged_in", isLoggedIn);
            json = JsonUtil.put(json, "error_msg", error.toJsonString());
            String result = json.toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession", result);
        }

        /**
         * The session is serialized with toJsonString and sent as OnAccountLoginSuccess, the same
         * message loginWithU8 uses for its own session object.
         */
        @Override
        public void onLoginSuccess(ObterexSession obterexSession) {
            String result = obterexSession.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onLoginSuccess: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess", result);
        }

        @Override
        public void onLoginError(ObterexError error) {
            String result = error.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onLoginError: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError", result);
        }

        /**
         * Logout carries no data, so the payload is an empty string.
         */
        @Override
        public void onLogout() {
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onLogout");
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLogout", "");
        }

        @Override
        public void onBindAccountSuccess(ObterexSession session) {
            String result = session.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onBindAccountSuccess: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountSuccess", result);
        }

        @Override
        public void onBindAccountError(ObterexError error) {
            String result = error.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onBindAccountError: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountError", result);
        }

        @Override
        public void onUnbindAccountSuccess(ObterexSession session) {
            String result = session.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onUnbindAccountSuccess: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountSuccess", result);        	
        }

        @Override
        public void onUnbindAccountError(ObterexError error) {
            String result = error.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onUnbindAccountError: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountError", result);        	
        }
		
		/**
		 * A pending reset is sent to Unity under the OnAccountResetPasswordSuccess name.
		 */
		@Override
		public void onResetPasswordPending(String result) {
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onResetPasswordPending: ", result);
			UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordSuccess", result);        	
		}

		@Override
		public void onResetPasswordError(ObterexError error) {
            String result = error.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onResetPasswordError: ", result);
			UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordError", result);        	
		}

		/**
		 * The session is read from the SDK when the center closes; the callback itself carries no
		 * data.
		 */
		@Override
		public void onCloseUserCenter() {
			String result = ObterexAccount.getInstance().getSession().toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onCloseUserCenter: ", result);
			UnityPlayer.UnitySendMessage(gameObject, "OnAccountCloseUserCenter", result);        	
		}

        /**
         * Only the error's JSON is sent; the session argument is not forwarded to Unity.
         */
        @Override
        public void onSwitchAccountError(ObterexError error, ObterexSession obterexSession) {
            String result = error.toJsonString();
            KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onSwitchAccountError: ", result);
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountSwitchAccountError", result);
        }
        
        @Override
        public void onGetCurrentUserSocialInfo(String result, String errorMsg) {
        	KGLog.i(LOG_TAG, "[ObterexAccountWrapper] onGetCurrentUserSocialInfo: ", errorMsg);
        	if (errorMsg == null) {
        		UnityPlayer.UnitySendMessage(gameObject, "OnGetCurrentUserSocialInfo", "error");
        	} else {
                UnityPlayer.UnitySendMessage(gameObject, "OnGetCurrentUserSocialInfo", errorMsg);
        	}
        }

        /**
         * The parameter JSON is forwarded as it is, serialized with toString.
         */
        @Override
        public void onAccountManagerCallback(JSONObject paramsJson) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountManagerCallback", paramsJson.toString());
        }
    }
}
