/*
 * Sends signed POST requests to the account passport service and reports each outcome through
 * OnRequestListener. The public request copies the shared backup host list and hands it to the
 * private request. The private request pulls per-call overrides out of the parameter map, fills in
 * device and app fields through buildBaseParameters, and signs the final map with makeSignatureV3
 * for the Authorization header. A response is dropped if ObterexAccount's lifeId changed after the
 * request was built; otherwise it is recorded in AccountEagle and a RUM trace and passed to the
 * listener. A transport failure recurses against the next backup host until none are left.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ListUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Callback for one passport call: onSuccess receives the "data" object of a status-1 response,
     * and onError receives the mapped ObterexError for every other outcome.
     */
    public interface OnRequestListener {
        void onSuccess(JSONObject json);

        void onError(ObterexError error);
    }

    /**
     * Passes a copy of the backup host list because the retry path removes entries from it; the
     * shared list in ObterexSdk is left untouched.
     */
    public static void request(Map<String, String> parameters, OnRequestListener listener) {
        request(parameters, ListUtil.copy(ObterexSdk.backupPassports), listener);
    }

    private static void request(final Map<String, String> parameters, final List<String> domains, final OnRequestListener listener) {
        // These five keys steer the call rather than form its body, so they are removed here (this
        // changes the caller's map) and are neither sent nor signed; the game key is only used as
        // the HMAC key.
        final String inGameId = parameters.remove("game_id");
        final String inGameKey = parameters.remove("game_key");
        final String inBiAppId = parameters.remove("bi_app_id");
        final String inPkgChannel = parameters.remove("pkg_channel");
        String passportUrl = parameters.remove("passport");

        KGLog.i("sdk-log-account", "[RequestHelper|request] inGameId: " + inGameId + ", inBiAppId: " + inBiAppId + ", inPkgChannel: " + inPkgChannel + ", inPassport: " + passportUrl);

        // An override that is null or empty falls back to the SDK-wide value, so a retry that
        // restores a null override ends up with the same fallback again.
        String gameId = TextUtils.isEmpty(inGameId) ? ContextUtils.getGameId() : inGameId;
        String gameKey = TextUtils.isEmpty(inGameKey) ? ContextUtils.getGameKey() : inGameKey;
        String biAppId = TextUtils.isEmpty(inBiAppId) ? getStringData(BiEventQueue.getAppTag(), "") : inBiAppId;
        String pkgChannel = TextUtils.isEmpty(inPkgChannel) ? getStringData(ObterexSdk.getPackageChannel(), "") : inPkgChannel;
        // Runs before signing so the signature covers every field the body will carry.
        buildBaseParameters(parameters, gameId, biAppId, pkgChannel);

        passportUrl = TextUtils.isEmpty(passportUrl) ? RuntimeConstantsUtils.getPassportClientEndpoint() : passportUrl;

        KGLog.i("sdk-log-account", "[RequestHelper] Request URL: ", passportUrl);
        KGLog.i("sdk-log-account", "[RequestHelper] Request parameters: ", parameters);
        // A call without a "method" parameter is traced under the generic name "passport-request".
        final String serviceName = parameters.containsKey("method") ? parameters.get("method") : "passport-request";
        // The user field of the monitoring trace is left empty; no request parameters are sent
        // in it.
        final String targetUserId = "";
        // Recursion makes a new UUID and start time for each attempt, so every retry is traced as
        // its own request.
        final String requestId = UUID.randomUUID().toString();
        final String targetServiceUrl = passportUrl;
        final long requestTs = System.currentTimeMillis();

        KGRequestBody kgRequestBody = new KGRequestBody();

        // The body is built from the same map the signature is computed over, so the two match
        // field for field.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            kgRequestBody.add(entry.getKey(), entry.getValue());
        }
        // The current account lifeId is captured so both callbacks can tell whether the session
        // changed while the call was in flight.
        final long requestId1 = ObterexAccount.getInstance().lifeId;
        KGRequest request = new KGRequest()
                .url(passportUrl)
                .body(kgRequestBody)
                .post()
                .payload(domains)
                .timeout(20000)
                .addHeader("Authorization", makeSignatureV3(parameters, gameId, gameKey))
                .addHeader("Fp-Device-Token", ObterexSdk.fp_device_token)
                .post();

        KGLog.d_F("sdk-log-account", "RequestHelper::request > backupDomains: {1}", domains);

        // A final copy is needed because gameId is reassigned and the anonymous callback can only
        // capture final or effectively final locals.
        final String finalGameId = gameId;
        request.callback(new Callback() {
            @Override
            public void onResponse(KGResponse kgResponse) {
                KGLog.i("sdk-log-account", "[RequestHelper|request|KGHttp|success] ", kgResponse);
                // Ignore responses that belong to an outdated account session.
                if (requestId1 != ObterexAccount.getInstance().lifeId) {
                    return;
                }

                final String url = kgResponse.request().url();
                final String apiMethod = parameters.get("method");
                long requestEndTs = System.currentTimeMillis();
                // The elapsed milliseconds are narrowed to int for the monitoring call.
                int latencyTime = (int) (requestEndTs - requestTs);

                try {
                    JSONObject json = kgResponse.toJSONObject();
                    int status = json.getInt("status");
                    // A status of 1 means success and the payload is under "data"; any other
                    // status carries a numeric "error" code mapped through ObterexError.fromCode.
                    if (status == 1) {
                        AccountEagle.loginPassport(url, apiMethod, finalGameId, true, 200, 0, null);
                        listener.onSuccess(json.getJSONObject("data"));
                        // The RUM data size is the length of the response text, counted only after
                        // the listener has run.
                        int dataSize = kgResponse.string().length();
                        String errCode = "success";
                        ObterexRum.getInstance().traceServiceMonitoring(serviceName, targetServiceUrl, errCode, latencyTime, 0, dataSize, targetUserId, requestId, "sdk", requestTs, requestEndTs);
                    } else {
                        int error_code = json.getInt("error");
                        ObterexError error = ObterexError.fromCode(error_code);
                        JSONObject errorData = json.optJSONObject("data");
                        if (errorData != null) {
                            // Only an AccountCanceled error carries the server's "data" object to
                            // the listener; other error codes drop it.
                            if (error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
                                error.setData(errorData);
                            }
                        }
                        String responseText = kgResponse.toString();
                        AccountEagle.loginPassport(url, apiMethod, finalGameId, false, 200, error.getIntValue(), responseText);
                        listener.onError(error);
                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[sdk-account][RequestHelper] passport onResponse error = " + ObterexError.fromCode(error_code).toJsonString());
                        // "success" here means the transport succeeded; the server-side error code
                        // is appended, e.g. error 1005 gives "success_errCode_1005".
                        String errCode = "success_errCode_" + error_code;
                        int dataSize = kgResponse.string().length();
                        ObterexRum.getInstance().traceServiceMonitoring(serviceName, targetServiceUrl, errCode, latencyTime, 0, dataSize, targetUserId, requestId, "sdk", requestTs, requestEndTs);
                    }
                } catch (JSONException e) {
                    KGLog.e("sdk-log-account", "[RequestHelper|onResponse|catch] data parse failed", e);
                    int errorCode = ObterexError.FailedToParseAccountResponse.getIntValue();
                    String responseText = kgResponse.toString();
                    AccountEagle.loginPassport(url, apiMethod, finalGameId, false, 200, errorCode, responseText);
                    listener.onError(ObterexError.FailedToParseAccountResponse);
                    String errCode = "success_catch_" + e.getMessage();
                    int dataSize = kgResponse.string().length();
                    ObterexRum.getInstance().traceServiceMonitoring(serviceName, targetServiceUrl, errCode, latencyTime, 0, dataSize, targetUserId, requestId, "sdk", requestTs, requestEndTs);
                }
            }


            @Override
            public void onError(KGResponse kgResponse) {
                KGLog.e_F("sdk-log-account", "RequestHelper::request > onError, {1}", kgResponse);
                String responseText = kgResponse.toString();
                // Stale responses are ignored here as well, so an old session never triggers a
                // retry or a listener call.
                if (requestId1 != ObterexAccount.getInstance().lifeId) {
                    return;
                }

                int errorCode = ObterexError.FailedToConnectToAccountServer.getIntValue();
                AccountEagle.loginPassport(kgResponse.request().url(), parameters.get("method"), finalGameId, false, kgResponse.code(), errorCode, responseText);
                long requestEndTs = System.currentTimeMillis();
                int latencyTime = (int) (requestEndTs - requestTs);
                String errCode = "failure_code_" + kgResponse.code() + "_msg_" + kgResponse.message();
                ObterexRum.getInstance().traceServiceMonitoring(serviceName, targetServiceUrl, errCode, latencyTime, 0, 0, targetUserId, requestId, "sdk", requestTs, requestEndTs);
                // A retry happens only while the backup list attached to this request still has
                // entries.
                if (ListUtil.notEmpty((List) kgResponse.request().payload())) {
                    // Retry against the next backup passport host.
                    List<String> backup = (List<String>) kgResponse.request().payload();
                    // Taking the head shortens the list by one per attempt; with two backup hosts
                    // there are at most three attempts before the listener sees
                    // FailedToConnectToAccountServer.
                    String backupDomain = backup.remove(0);

                    // The retry works on a copy, so this attempt's map stays as it was; the
                    // original overrides are put back so the recursive call removes and resolves
                    // them the same way.
                    Map<String, String> retryParameters = new HashMap<>(parameters);
                    retryParameters.put("game_id", inGameId);
                    retryParameters.put("game_key", inGameKey);
                    retryParameters.put("bi_app_id", inBiAppId);
                    retryParameters.put("pkg_channel", inPkgChannel);
                    // Only the host of the failed URL changes; the path and query stay.
                    retryParameters.put("passport", replaceHost(kgResponse.request().url(), backupDomain));

                    request(retryParameters, backup, listener);

                } else {
                    listener.onError(ObterexError.FailedToConnectToAccountServer);
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[sdk-account][RequestHelper] passport onError: " + kgResponse);
                }

            }
        }).start();
    }

    /**
     * Swaps the host of url for the given host by plain string replacement of every occurrence. If
     * parsing fails or the URL has no host (String.replace throws on a null target), the original
     * url is returned unchanged.
     */
    private static String replaceHost(String url, String host) {

        try {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();

            return url.replace(domain, host);
        } catch (Throwable ignore) {
        }

        return url;
    }

    /**
     * Adds the device, app and session fields every passport call carries. It overwrites existing
     * keys, except "l", which is kept if the caller already set a language.
     */
    private static void buildBaseParameters(final Map<String, String> parameters, final String gameId, String biAppId, String pkgChannel) {
        KGLog.i("sdk-log-account", "[RequestHelper|buildBaseParameters] gameId: ", gameId);
        Activity activity = ContextUtils.getCurrentActivity();

        if (!parameters.containsKey("l")) {
            parameters.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }

        String deviceId = DeviceUtils.getDeviceId(activity);

        // The device id, version fields and Android id block are added only when the lookup is
        // non-null, so those keys may be absent from the body.
        if (deviceId != null) {
            parameters.put("imei", deviceId);
        }

        String androidId = DeviceUtils.getAndroidId(activity);
        String macId = DeviceUtils.getMacAddress(activity);

        // origin_guid hashes the Android id with the MAC address appended when one exists, e.g.
        // Android id "a1" and MAC "m2" give md5("a1m2"); without a MAC only "a1" is hashed.
        if (androidId != null) {
            String originId = androidId;

            if (macId != null) {
                originId += macId;
            }

            parameters.put("android_id", androidId);
            parameters.put("origin_guid", DeviceUtils.md5(originId));
            parameters.put("guid", SdkTool.obtainGuid());
        }

        Activity activity1 = ContextUtils.getCurrentActivity();
        String version = DeviceUtils.getGameVersionName(activity1);

        if (version != null) {
            parameters.put("app_version", version);
        }

        version = ObterexSdk.getSdkVersion();

        if (version != null) {
            parameters.put("sdk_version", version);
        }

        parameters.put("game_id", gameId);
        parameters.put("app_id", biAppId);
        // These fields are always present and become empty strings when their source is null or
        // empty.
        parameters.put("session_id", getStringData(ContextUtils.getSessionId(), ""));
        parameters.put("fp_device_id", getStringData(ObterexSdk.fp_device_id, ""));
        parameters.put("device_id", getStringData(DeviceUtils.getDeviceUUID(activity1), ""));
        parameters.put("pkg_channel", pkgChannel);
        parameters.put("device_level", getStringData(Integer.toString(DeviceUtils.getDeviceLevel()), ""));

        String appAttributionConfig = FunAttributionUtil.getFunAttributionConfig();
        if (!TextUtils.isEmpty(appAttributionConfig)) {
            // NO_WRAP keeps the Base64 text on one line, without the newlines the default flag
            // inserts.
            parameters.put("app_info", Base64.encodeToString(appAttributionConfig.getBytes(), Base64.NO_WRAP));
        }
    }

    /**
     * Joins the map as key=value pairs with "&", in the map's iteration order and without URL
     * encoding, and takes an HMAC-SHA256 of that string with gameKey. For {a=1, b=2} and gameId
     * "g" it signs "a=1&b=2" and returns "FP g:" followed by the HMAC. On an algorithm or key
     * failure it returns null instead.
     */
    private static String makeSignatureV3(final Map<String, String> parameters, final String gameId, final String gameKey) {
        KGLog.i("sdk-log-account", "[RequestHelper|makeSignatureV3] gameId: " + gameId);
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        String encrypted = null;

        try {
            encrypted = DeviceUtils.encryptHmacSha256(sb.toString(), gameKey);
        } catch (NoSuchAlgorithmException | InvalidKeyException error) {
            KGLog.e("sdk-log-account", "[RequestHelper|makeSignatureV3]==> make signature failed", error);
            return null;
        }

        return String.format("%s%s:%s", "FP ", gameId, encrypted);
    }

    /**
     * Builds a form-style query string with keys and values URL-encoded as UTF-8, so {"q": "a b"}
     * becomes "q=a+b"; the UnsupportedEncodingException from URLEncoder is passed to the caller.
     */
    private static String getQuery(Map<String, String> urlMap) throws UnsupportedEncodingException {

        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlMap.entrySet()) {
            if (first) first = false;
            else sb.append("&");
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        KGLog.e("sdk-log-account", "RequestHelper.getQuery params:" + sb.toString());
        return sb.toString();
    }

    /**
     * Returns defaultValue for null as well as empty input, since TextUtils.isEmpty treats both
     * the same.
     */
    static String getStringData(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
