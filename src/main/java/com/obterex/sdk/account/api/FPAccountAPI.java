/*
 * Wraps the account server's HTTP endpoints behind static methods that each fill a JSON body and
 * report back through an ApiCallback. Every request method first stamps the shared device and app
 * fields with setBaseParams, adds its own fields, builds the request with buildAccountRequest, and
 * pairs it with one of the obtain...ApiCallback factories. Those factories read code, msg and data
 * from the reply, wrap them in an FPResult, and post it to the UI thread; transport or HTTP errors
 * go through handleFailureResponse instead. Several requests show FPLoadingView, and the login,
 * login-info and success callbacks dismiss it on both outcomes. getConfig also starts a CSC
 * country list fetch and stores the returned config.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.presenter.FPLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so callers use the class directly and all
 * shared state lives in FPAccountSDK, ConfigManager and AccountManager.
 */
public class FPAccountAPI {
    /**
     * Sent as the sdk_version field in every request body built through setBaseParams.
     */
    public static final String SDK_VERSION = "2.0.0";
    /**
     * Each path below is appended to the configured ServerUrl by buildAccountRequest, so each
     * holds only the part after the host and starts with a slash.
     */
    private static final String CONFIG = "/api/get_config";
    private static final String SEND_CODE = "/api/send_code";
    private static final String SEND_CODE_SESSION = "/api/send_code_session";
    private static final String SEND_CODE_UID = "/api/send_code_fpuid";
    private static final String LOGIN = "/api/login";
    private static final String PWD_LOGIN = "/api/password_login";
    private static final String UID_LOGIN = "/api/fpuid_login";
    private static final String SESSION_LOGIN = "/api/session_login";
    private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
    private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
    private static final String VERIFY_CAPTCHA = "/api/behavior_verify";
    private static final String BIND_ACCOUNT = "/api/bind";
    private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
    private static final String SWITCH_BIND = "/api/switch_bind";
    private static final String GET_LOGIN_INFO = "/api/get_login_info";
    private static final String GET_SOCIAL_INFO = "/api/social_login";
    private static final String SOCIAL_UNBIND = "/api/social_unbind";
    private static final String SOCIAL_BIND = "/api/social_bind";
    private static final String SEND_CODE_TO_OTHER_EMAIL = "/api/send_code_to_parent";
    private static final String GET_QUICK_LOGIN_INFO = "/api/mobile_quick_login";
    private static final String CODE_CHECK = "/api/code_check";

    /**
     * Each callback factory in this class invokes onResult through ThreadUtil.runOnUI, so
     * implementations may touch views directly; a null callback is skipped and the request still
     * runs.
     */
    public interface ApiCallback<T> {
        void onResult(FPResult<T> result);
    }

    /**
     * The country code is written here and then written again inside setBaseParams from the same
     * lookup, so both writes carry the same value.
     */
    public static void getConfig(ApiCallback<FPConfig> callback) {
        JSONObject body = new JSONObject();
        FunJson.put(body, "country_code", getCountryCode());
        setBaseParams(body);
        FunHttpHelper.send(buildAccountRequest(CONFIG, body),
                obtainConfigApiCallback(callback));
    }


    /**
     * Besides reporting the parsed config, this callback persists it and starts the CSC list
     * download, so one getConfig call produces two network requests.
     */
    private static FunCallback obtainConfigApiCallback(final ApiCallback<FPConfig> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                // A reply with no code field yields -1, so a missing code is never mistaken for
                // success (0).
                int code = body.optInt("code", -1);
                JSONObject data = FunJson.optJObject(body, "data");
                // The FPConfig is parsed before the success check, so callers get a config object
                // even when code is non-zero and must check the result code themselves.
                FPConfig config = new FPConfig().parseFromResponseBodyData(data);

                // The FPResult is built here and captured as a final local so that the Runnable
                // posted to the UI thread delivers exactly this snapshot.
                if (callback != null) {
                    final FPResult<FPConfig> r1 = new FPResult<FPConfig>(code, msg).setData(config);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }
                // Runs whatever the result code was, after the callback has been scheduled; the
                // list arrives separately and is stored in ConfigManager, not passed to the
                // caller.
                getCscList(config.mobileCscUrl);
                // Only a code of 0 overwrites the stored config, so a failed fetch keeps whatever
                // was saved earlier.
                if (code == 0) {
                    ConfigManager.getInstance().saveConfig(data.toString());
                }
            }


            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", e.httpInfo(), e);
                // Turns the exception into an FPResult with either the server's own code and msg
                // or the generic network error; see handleFailureResponse.
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Loads the list of country calling-code entries from the given URL with an 8000 ms timeout,
     * and falls back to the cached copy in ConfigManager when the request fails.
     */
    public static void getCscList(final String cscUrl) {
        FunHttpHelper.send(new FunRequest.Builder().url(cscUrl).toUIThread().get().timeout(8000).build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse resp) {
                        // The body is expected to be a JSON array of objects with csc and name
                        // keys, for example [{"csc":"44","name":"UK"}] becomes one
                        // CscCountry("44","UK").
                        JSONArray jsonArray = FunJson.toJArray(resp.bodyString());
                        // An empty array leaves both the in-memory list and the saved copy
                        // unchanged, so an empty reply never wipes a previously good list.
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                list.add(new FPConfig.CscCountry(item.optString("csc"), item.optString("name")));
                            }
                            // The in-memory config list is replaced first, then the raw array is
                            // saved, so the onFailure path can rebuild the same list later from
                            // saved text.
                            ConfigManager.getInstance().getConfig().cscList = list;
                            ConfigManager.getInstance().saveCscList(jsonArray.toString());
                        }
                    }



                    @Override
                    public void onFailure(FunHttpException e) {
                        // On failure the saved JSON text is parsed the same way as a live reply;
                        // if nothing was saved the array is empty and cscList keeps its current
                        // value.
                        JSONArray jsonArray = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                list.add(new FPConfig.CscCountry(item.optString("csc"), item.optString("name")));
                            }
                            ConfigManager.getInstance().getConfig().cscList = list;
                        }
                    }
                });
    }

    /**
     * Convenience overload that sends no extra fields beyond the ones built from its arguments.
     */
    public static void sendCode(int fpBindType, String account, String area, int fpCodeType, ApiCallback<String> callback) {
        sendCode(fpBindType, account, area, fpCodeType, new JSONObject(), callback);
    }

    /**
     * A caller-supplied extra object is filled in place with the base and code fields; passing
     * null gets a fresh object instead.
     */
    public static void sendCode(int fpBindType, String account, String area, int fpCodeType, JSONObject extra, ApiCallback<String> callback) {
        if (extra == null)
            extra = new JSONObject();

        // Base fields go in first, so any call-specific key written afterwards with the same name
        // replaces the base value.
        setBaseParams(extra);
        FunJson.put(extra, "bind_type", fpBindType);
        if (fpBindType == 101) {
            FunJson.put(extra, "mobile", account);
            FunJson.put(extra, "csc", area);
        } else
            FunJson.put(extra, "email", account);
        FunJson.put(extra, "code_type", fpCodeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE, extra),
                obtainSendCodeApiCallback(callback));
    }

    /**
     * Asks the server to send a code to the account behind a session key, so no mobile or email is
     * sent from the client.
     */
    public static void sendCodeSession(int bindType, int fpCodeType, String sessionKey, ApiCallback<String> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "code_type", fpCodeType);

        FunHttpHelper.send(buildAccountRequest(SEND_CODE_SESSION, body), obtainSendCodeApiCallback(callback));
    }

    /**
     * Same as sendCodeSession but identifies the account by its numeric fp_uid instead of a
     * session key.
     */
    public static void sendCodeUid(int bindType, long fpUid, int fpCodeType, ApiCallback<String> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "fp_uid", fpUid);
        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "code_type", fpCodeType);

        FunHttpHelper.send(buildAccountRequest(SEND_CODE_UID, body), obtainSendCodeApiCallback(callback));
    }

    /**
     * Shared by the three send-code requests; the reply's data is ignored and the caller only
     * learns the code and msg.
     */
    private static FunCallback obtainSendCodeApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);

                if (callback != null) {
                    // Data is always set to an empty string on a received reply, so callers should
                    // test the result code, not the data, for success.
                    final FPResult<String> r1 = new FPResult<String>(cd, msg).setData("");
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }
            }



            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Uses the same mobile-or-email split as sendCode, adding the verification code; the bind type
     * also becomes the returned user's loginType.
     */
    public static void login(int fpBindType, String account, String area, String code, ApiCallback<FPUser> callback) {
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        FunJson.put(extras, "bind_type", fpBindType);
        if (fpBindType == 101) {
            FunJson.put(extras, "mobile", account);
            FunJson.put(extras, "csc", area);
        } else
            FunJson.put(extras, "email", account);
        FunJson.put(extras, "code", code);
        FunHttpHelper.send(buildAccountRequest(LOGIN, extras),
                obtainLoginApiCallback(fpBindType, callback));
    }

    /**
     * Password login reports loginType 114, the same bind type that fpUIDLogin and fpUidCodeCheck
     * treat as the password case.
     */
    public static void loginPwd(String account, String pwd, ApiCallback<FPUser> callback) {
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        FunJson.put(extras, "username", account);
        FunJson.put(extras, "password", pwd);
        FunHttpHelper.send(buildAccountRequest(PWD_LOGIN, extras),
                obtainLoginApiCallback(114, callback));
    }

    /**
     * Logs in by fp_uid; for bind type 114 the secret is sent as password, for any other type as a
     * verification code.
     */
    public static void fpUIDLogin(int bindType, long fpUid, String code, ApiCallback<FPUser> callback) {
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        // The single code argument carries either a password or a one-time code depending on bind
        // type, so callers must pass the matching value.
        if (bindType == 114)
            FunJson.put(extras, "password", code);
        else
            FunJson.put(extras, "code", code);
        FunJson.put(extras, "fp_uid", fpUid);
        FunJson.put(extras, "bind_type", bindType);
        FunHttpHelper.send(buildAccountRequest(UID_LOGIN, extras), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Builds exactly the same body as fpUIDLogin but posts it to the code-check endpoint and
     * parses the reply as a user in the same way.
     */
    public static void fpUidCodeCheck(int bindType, long fpUid, String code, ApiCallback<FPUser> callback) {
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        if (bindType == 114)
            FunJson.put(extras, "password", code);
        else
            FunJson.put(extras, "code", code);
        FunJson.put(extras, "fp_uid", fpUid);
        FunJson.put(extras, "bind_type", bindType);
        FunHttpHelper.send(buildAccountRequest(CODE_CHECK, extras), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * The loading view shown here is dismissed by obtainLoginApiCallback on either outcome;
     * bindType is not sent and only sets the returned user's loginType.
     */
    public static void sessionLogin(int bindType, String sessionKey, ApiCallback<FPUser> callback) {
        FPLoadingView.showView();
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        FunJson.put(extras, "session_key", sessionKey);
        FunHttpHelper.send(buildAccountRequest(SESSION_LOGIN, extras), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Quick mobile login sends the carrier-issued token and carrier id with bind type 101, so the
     * resulting user reports the mobile login type.
     */
    public static void authloginWithPhoneToken(final ApiCallback<FPUser> callback, String token, int carrier) {
        JSONObject extras = new JSONObject();
        setBaseParams(extras);
        FunJson.put(extras, "mobile_quick_login_token", token);
        FunJson.put(extras, "carrier", carrier);
        FunJson.put(extras, "bind_type", 101);

        FunHttpHelper.send(buildAccountRequest(GET_QUICK_LOGIN_INFO, extras), obtainLoginApiCallback(101, callback));
    }

    /**
     * Shared by every request that returns a user: login variants, bind, switchBind and social
     * calls; loginType is stamped on the parsed user because the reply itself is not relied on for
     * it.
     */
    private static FunCallback obtainLoginApiCallback(final int loginType, final ApiCallback<FPUser> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                // Dismisses on every reply, including for requests that never showed the view, so
                // the shared loading view cannot be left open by any login-style call.
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);
                JSONObject data = FunJson.optJObject(body, "data");
                // Parsing happens whatever the code is, so a failed login still hands the caller
                // an FPUser built from whatever data the reply held.
                FPUser user = new FPUser().parseFromResponseBodyData(data);
                user.loginType = loginType;

                if (callback != null) {
                    final FPResult<FPUser> r1 = new FPResult<FPUser>(cd, msg).setData(user);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }
            }


            @Override
            public void onFailure(FunHttpException e) {
                // The loading view is dismissed before the error is built, matching onResponse, so
                // both paths close it exactly once per request.
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }


    /**
     * Lists the games of the account identified by the session key; the result arrives as a List
     * of FPGame through obtainGamesApiCallback.
     */
    public static void getGames(String sessionKey, ApiCallback<List<FPGame>> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunHttpHelper.send(buildAccountRequest(GET_GAME_LIST, body),
                obtainGamesApiCallback(callback));
    }

    private static FunCallback obtainGamesApiCallback(final ApiCallback<List<FPGame>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);
                // Stays null unless code is 0, so callers get null games rather than an empty list
                // on any server-side failure.
                List<FPGame> games = null;
                if (cd == 0) {
                    JSONObject data = FunJson.optJObject(body, "data");
                    // Reads the games array under data; only reached when code is 0.
                    games = FPGame.parseJsonArray(data.optJSONArray("games"));
                }
                if (callback != null) {
                    final FPResult<List<FPGame>> r1 = new FPResult<List<FPGame>>(cd, msg).setData(games);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }

            }


            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * search_app_id selects which game's roles are fetched, separate from the app_id that
     * setBaseParams adds for this SDK's own app.
     */
    public static void getRoles(String appId, String sessionKey, ApiCallback<List<FPGameRole>> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunJson.put(body, "search_app_id", appId);
        FunHttpHelper.send(buildAccountRequest(GET_ROLE_LIST, body), obtainRolesApiCallback(callback));
    }

    private static FunCallback obtainRolesApiCallback(final ApiCallback<List<FPGameRole>> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);
                // Like the games callback, roles are parsed only on code 0 and stay null
                // otherwise.
                List<FPGameRole> roles = null;
                if (cd == 0) {
                    JSONObject data = FunJson.optJObject(body, "data");
                    roles = FPGameRole.parseJsonArray(FunJson.optJArray(data, "roles"));
                }
                if (callback != null) {
                    final FPResult<List<FPGameRole>> r1 = new FPResult<List<FPGameRole>>(cd, msg).setData(roles);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }

            }


            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Uses the AppId from the SDK's FP info, so FPAccountSDK must be set up before any request is
     * built here.
     */
    private static void setBaseParams(JSONObject params) {
        setBaseParams(FPAccountSDK.getInstance().getFpInfo().AppId, params);
    }

    /**
     * Every value is read at call time from FPAccountSDK, FunDevice and FunSdk, so changes such as
     * a new language show up in the next request without any reset.
     */
    private static void setBaseParams(String appid, JSONObject extra) {
        FunJson.put(extra, "app_id", appid);
        // package_id is included only when a package channel is configured; an empty or null
        // channel omits the key entirely.
        if (!TextUtils.isEmpty(FPAccountSDK.getInstance().getFpInfo().pkgChannel))
            FunJson.put(extra, "package_id", FPAccountSDK.getInstance().getFpInfo().pkgChannel);
        FunJson.put(extra, "device_id", FunDevice.getDeviceId());
        FunJson.put(extra, "from", "sdk");
        FunJson.put(extra, "sdk_version", SDK_VERSION);
        FunJson.put(extra, "lang", FPAccountSDK.getInstance().getFpInfo().lang);
        FunJson.put(extra, "device_uuid", FunDevice.getDeviceUUID());
        FunJson.put(extra, "fp_device_id", FPAccountSDK.getInstance().getFpInfo().fpDeviceId);
        FunJson.put(extra, "device_info", FunDevice.obtainApiDeviceInfo());
        // bundle_id comes from the current activity's package name, so FunSdk must already hold an
        // activity when a request is built.
        FunJson.put(extra, "bundle_id", FunSdk.getActivity().getPackageName());
        FunJson.put(extra, "os", "android");
        // The EU minor flag and country code ride on every request, letting the server apply age
        // and region rules to any call.
        FunJson.put(extra, "minor_verification", FPAccountSDK.getInstance().getFpInfo().getEuChild());
        FunJson.put(extra, "country_code", getCountryCode());
    }


    /**
     * The captcha result id is nested inside verify_data, and captcha_channel is fixed to sm for
     * this request.
     */
    public static void verifySmCaptcha(String rid, final ApiCallback<String> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        JSONObject verifyData = new JSONObject();
        FunJson.put(verifyData, "rid", rid);
        FunJson.put(body, "verify_data", verifyData);
        FunJson.put(body, "captcha_channel", "sm");
        FunHttpHelper.send(buildAccountRequest(VERIFY_CAPTCHA, body),
                obtainVerifyCaptchaApiCallback(callback));
    }


    /**
     * Used for captcha checks and switchBindChecked; it reports only code and msg and attaches no
     * data.
     */
    private static FunCallback obtainVerifyCaptchaApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);

                if (callback != null) {
                    // No setData call here, so result data is left at whatever FPResult starts
                    // with.
                    final FPResult<String> r1 = new FPResult<String>(cd, msg);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }

            }


            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Binds a mobile or email to the session's account using the same 101 split as sendCode; the
     * reply is parsed as an updated user.
     */
    public static void bind(String sessionKey, int bindType, String account, String csc, String code, final ApiCallback<FPUser> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunJson.put(body, "bind_type", bindType);
        if (bindType == 101) {
            FunJson.put(body, "mobile", account);
            FunJson.put(body, "csc", csc);
        } else {
            FunJson.put(body, "email", account);
        }

        FunJson.put(body, "code", code);

        FunHttpHelper.send(buildAccountRequest(BIND_ACCOUNT, body), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Checks the code for the account's current binding before a switch; it reuses the captcha
     * callback because only code and msg matter.
     */
    public static void switchBindChecked(String sessionKey, int bindType, String code, ApiCallback<String> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "code", code);

        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND_CHECKED, body), obtainVerifyCaptchaApiCallback(callback));
    }

    /**
     * Replaces the bound mobile or email with the new account after switchBindChecked, sending the
     * new code, and returns the updated user.
     */
    public static void switchBind(String sessionKey, int bindType, String account, String csc, String code, ApiCallback<FPUser> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", sessionKey);
        FunJson.put(body, "bind_type", bindType);
        if (bindType == 101) {
            FunJson.put(body, "mobile", account);
            FunJson.put(body, "csc", csc);
        } else {
            FunJson.put(body, "email", account);
        }
        FunJson.put(body, "code", code);

        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND, body), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Shows the loading view, which obtainLoginInfoApiCallback dismisses on either outcome.
     */
    public static void getLoginInfo(long fpUid, ApiCallback<FPLoginInfo> callback) {
        FPLoadingView.showView();
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "fp_uid", fpUid);
        FunHttpHelper.send(buildAccountRequest(GET_LOGIN_INFO, body), obtainLoginInfoApiCallback(callback));
    }

    /**
     * The social object must be non-null; its unionid, access_token, social_email, nickname and
     * data entries map to the request's social fields, and missing entries are passed on as
     * whatever opt returns.
     */
    public static void socialLogin(final int bindType, JSONObject socialObj, final ApiCallback<FPUser> callback) {
        FPLoadingView.showView();
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "social_id", socialObj.opt("unionid"));
        FunJson.put(body, "access_token", socialObj.opt("access_token"));
        FunJson.put(body, "social_email", socialObj.opt("social_email"));
        FunJson.put(body, "social_name", socialObj.opt("nickname"));
        FunJson.put(body, "social_data", socialObj.opt("data"));

        FunHttpHelper.send(buildAccountRequest(GET_SOCIAL_INFO, body), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * The session key comes from the currently stored FPUser in AccountManager, so a user must be
     * logged in before calling this.
     */
    public static void socialUnBind(int bindType, final ApiCallback<FPUser> callback) {
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        FunJson.put(body, "bind_type", bindType);

        FunHttpHelper.send(buildAccountRequest(SOCIAL_UNBIND, body), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Unlike socialLogin, the social_id here is taken from the openid entry of the social object.
     */
    public static void socialBind(final int bindType, JSONObject socialObj, final ApiCallback<FPUser> callback) {

        JSONObject body = new JSONObject();
        setBaseParams(body);
        FPLoadingView.showView();
        // The session key is added only when the stored user has one, so a null key leaves the
        // field out rather than sending a null.
        if((AccountManager.getInstance().getFpUser().sessionKey)!=null){
            FunJson.put(body,"session_key",AccountManager.getInstance().getFpUser().sessionKey);
        }

        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "social_id", socialObj.opt("openid"));
        FunJson.put(body, "access_token", socialObj.opt("access_token"));
        FunJson.put(body, "social_email", socialObj.opt("social_email"));
        FunJson.put(body, "social_name", socialObj.opt("nickname"));
        FunJson.put(body, "social_data", socialObj.opt("data"));
        FunHttpHelper.send(buildAccountRequest(SOCIAL_BIND, body), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Sends the parent email together with the child's mobile or email (101 split as elsewhere);
     * the caller gets a Boolean that is true only when code is 0.
     */
    public static void sendEuMinorsParent(final int bindType, String account, String parentEmail, String csc, ApiCallback<Boolean> callback) {
        FPLoadingView.showView();
        JSONObject body = new JSONObject();
        setBaseParams(body);
        FunJson.put(body, "bind_type", bindType);
        FunJson.put(body, "parent_email", parentEmail);
        if (bindType == 101) {
            FunJson.put(body, "mobile", account);
            FunJson.put(body, "csc", csc);
        } else {
            FunJson.put(body, "email", account);
        }

        FunHttpHelper.send(buildAccountRequest(SEND_CODE_TO_OTHER_EMAIL, body), obtainSuccessApiCallback(callback));

    }


    /**
     * Parses the reply into FPLoginInfo whatever the code is and closes the loading view shown by
     * getLoginInfo.
     */
    private static FunCallback obtainLoginInfoApiCallback(final ApiCallback<FPLoginInfo> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);
                JSONObject data = FunJson.optJObject(body, "data");
                FPLoginInfo loginInfo = new FPLoginInfo().parseFromResponseBodyData(data);

                if (callback != null) {
                    final FPResult<FPLoginInfo> r1 = new FPResult<FPLoginInfo>(cd, msg).setData(loginInfo);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }
            }


            @Override
            public void onFailure(FunHttpException e) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

    /**
     * Joins the server base URL with the path and hands the body to FPRequestHelper's AES request
     * builder, with a 10000 ms timeout for every account call.
     */
    private static FunRequest buildAccountRequest(String path, JSONObject json) {
        String url = FPAccountSDK.getInstance().getFpInfo().ServerUrl + path;
        return FPRequestHelper.buildAesRequestBuilder(url, json).timeout(10000).build();
    }

    /**
     * Generic so each callback can return an FPResult of its own type; the result never carries
     * data, only a code and a message.
     */
    public static <T> FPResult<T> handleFailureResponse(FunHttpException e) {
        FPResult<T> r2 = new FPResult<>();
        // When the error response has a JSON body, the server's own code and msg are passed
        // through; for example a 403 with {"code":2001,"msg":"..."} yields code 2001.
        if (isParseErr(e)) {
            JSONObject json = e.response().bodyJson();
            r2.code = FunJson.optInt(json, "code");
            r2.msg = FunJson.optString(json, "msg");
        } else {
            // Any other failure, such as a timeout or an HTML error page, collapses to the fixed
            // code 101000 with the localized network error text.
            r2.code = 101000;
            r2.msg = FunResUtil.getString("fp_account_ui__network_err");
        }
        return r2;
    }

    /**
     * True only for HTTP 400, 403 or 500 whose body starts with an opening brace and ends with a
     * closing one; a 502, or a 500 with plain text, returns false.
     */
    public static boolean isParseErr(FunHttpException e) {
        int httpCode = e.httpCode();
        return (httpCode == 400 || httpCode == 403 || httpCode == 500) && e.bodyString() != null
                && e.bodyString().startsWith("{") && e.bodyString().endsWith("}");
    }

    /**
     * Prefers the SIM's country ISO code and falls back to the default locale's country when the
     * lookup throws or returns empty.
     */
    private static String getCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager manager = (TelephonyManager) FunSdk.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM card this typically returns an empty string, which sends the method to
            // the locale branch below.
            countryCode = manager.getSimCountryIso();
        } catch (Throwable tr) {
            FunLog.e("getCountryCode by " + " TelephonyManager err", tr);
        }
        // A non-empty SIM code wins even if it differs from the locale, for example a "gb" SIM on
        // a device set to en_US gives "gb".
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // The locale code is upper case, for example "US" from en_US, while the SIM path above
        // usually gives lower case, so servers see either form.
        countryCode = Locale.getDefault().getCountry();
        return countryCode;
    }

    /**
     * Used where the caller only needs to know if the call worked; it closes the loading view on
     * both outcomes.
     */
    private static FunCallback obtainSuccessApiCallback(final ApiCallback<Boolean> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse resp) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainSuccessApiCallback] body:[{0}]", resp.bodyString());
                JSONObject body = resp.bodyJson();
                String msg = FunJson.optString(body, "msg");
                int cd = FunJson.optInt(body, "code", -1);

                if (callback != null) {
                    // The Boolean mirrors the result code: 0 gives true and any other code,
                    // including the -1 used for a missing code, gives false.
                    final FPResult<Boolean> r1 = new FPResult<Boolean>(cd, msg).setData(cd == 0);
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r1);
                        }
                    });
                }
            }


            @Override
            public void onFailure(FunHttpException e) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainSuccessApiCallback] failure, {0}", e.httpInfo(), e);
                final FPResult r2 = handleFailureResponse(e);
                if (callback != null) {
                    ThreadUtil.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(r2);
                        }
                    });
                }
            }
        };
    }

}
