/*
 * Makes the community module's HTTP calls: several forms of init, an entrance-data fetch and an
 * image upload. Every call reads the shared KGConfig from the KGCommunity singleton. Init and
 * entrance requests send the same user parameter set as an encoded GET, and accept a response only
 * when its envelope has code 200 and a data object. Init outcomes reach the community callback,
 * either through buildCallbackJson or through callbackFailed. initApiV2 tries the V2 endpoint and
 * falls back to initApiOld, writing path, pathV2 and orientation into the config; later requests
 * read these for vertical_plate and for choosing an endpoint.
 */
package com.lorlabex.sdk_community;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGApi {

    private static final int ERROR_INIT = 1001;

    /**
     * Single-request init. The endpoint follows config.orientation: 0 selects getInitApi, any
     * other value getInitApiV2. A success stores data.path into config.path whichever endpoint
     * answered, and no retry is configured, unlike the private overload.
     */
    public static void initApi() {
        final KGConfig config = KGCommunity.Instance().getConfig();

        // The same twenty fields are built in the private initApi and in getCommunityEntranceData,
        // so the server receives identical identity data from each request.
        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation))
                .add("passport_token",config.userInfo.passportToken)
                .add("platform_token",config.userInfo.platformToken)
                .add("extend",config.userInfo.extend)
        ;

        // A priRedDot of -1 leaves the parameter out entirely; any other value, including 0, is
        // sent as its decimal text.
        if (config.userInfo.priRedDot != -1) {
            requestBody.add("pri_red_dot", String.valueOf(config.userInfo.priRedDot));
        }
        String url = config.orientation == 0 ? config.getInitApi() : config.getInitApiV2();

        new KGRequest().url(url)
                .body(requestBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {

                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onResponse]==> response: ", response.string());

                        JSONObject resJSON = response.toJSONObject();
                        try {
                            // A missing code reads as -1 and counts as failure; only exactly 200
                            // succeeds, otherwise the server's msg becomes the failure message.
                            if (resJSON.optInt("code", -1) == 200) {
                                // getJSONObject throws when data is absent or not an object, and
                                // the catch below turns that into callbackFailed with the
                                // exception text.
                                final JSONObject data = resJSON.getJSONObject("data");
                                int show = data.optInt("show");
                                int notice = data.optInt("notice");
                                String name = data.optString("name");
                                String img = data.optString("img");
                                // is_merge defaults to 0 when absent, so the listener always
                                // receives an isMerge field from this path.
                                int isMerge = data.optInt("is_merge", 0);
                                KGCommunity.Instance().getConfig().path = data.optString("path");

                                final JSONObject jsonObject = new JSONObject();
                                JsonUtil.put(jsonObject, "show", show);
                                JsonUtil.put(jsonObject, "notice", notice);
                                JsonUtil.put(jsonObject, "name", name);
                                JsonUtil.put(jsonObject, "imgUrl", img);
                                JsonUtil.put(jsonObject, "isMerge", isMerge);

                                KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", jsonObject));
                            } else {
                                callbackFailed(resJSON.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|initApi|onResponse]==> parse data failed", e);
                            callbackFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onError]==> ", response);
                        // Transport failures pass the response's toString text as the failure
                        // message.
                        callbackFailed(response.toString());
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Shared request for the V2-then-old chain: the caller picks the URL and interprets data,
     * while this method only checks the envelope and forwards data or a message.
     */
    private static void initApi(String url, final InitCallback initCallback) {
        final KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation))
                .add("passport_token",config.userInfo.passportToken)
                .add("platform_token",config.userInfo.platformToken)
                .add("extend",config.userInfo.extend)
                ;

        if (config.userInfo.priRedDot != -1) {
            requestBody.add("pri_red_dot", String.valueOf(config.userInfo.priRedDot));
        }

        new KGRequest().url(url)
                .body(requestBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onResponse]==> response: ", response.string());

                        JSONObject resJSON = response.toJSONObject();

                        try {
                            if (resJSON.optInt("code", -1) == 200) {
                                final JSONObject data = resJSON.getJSONObject("data");
                                initCallback.onSuccess(data);
                            } else {
                                initCallback.onFail(resJSON.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|initApi|onResponse]==> parse data failed", e);
                            initCallback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onError]==> ", response);
                        initCallback.onFail(response.toString());
                    }
                })
                .backOnThread()
                .retryCount(1)
                .retryInterval(60 * 1000)
                .start();
    }

    /**
     * Tries the V2 endpoint first. Only show == 1 accepts it; a missing show (read as 0) or any
     * other value starts initApiOld as a second request. A V2 network or envelope failure reports
     * failure directly and does not fall back.
     */
    public static void initApiV2() {
        initApi(KGCommunity.Instance().getConfig().getInitApiV2(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int show = data.optInt("show");
                if (show == 1) {
                    int notice = data.optInt("notice");
                    String name = data.optString("name");
                    String img = data.optString("img");
                    // Storing pathV2 and setting orientation to 1 makes later requests send
                    // vertical_plate "1" and steers the public initApi to the V2 endpoint.
                    KGCommunity.Instance().getConfig().pathV2 = data.optString("path");
                    KGCommunity.Instance().getConfig().orientation = 1;
                    int isMerge = data.optInt("is_merge", 0);

                    final JSONObject jsonObject = new JSONObject();
                    JsonUtil.put(jsonObject, "show", show);
                    JsonUtil.put(jsonObject, "notice", notice);
                    JsonUtil.put(jsonObject, "name", name);
                    JsonUtil.put(jsonObject, "imgUrl", img);
                    JsonUtil.put(jsonObject, "isMerge", isMerge);

                    KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", jsonObject));
                } else {
                    initApiOld();
                }
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    private static void initApiOld() {
        final KGConfig config = KGCommunity.Instance().getConfig();
        // Checked before any request, so an empty baseUrl fails at once with a fixed message and
        // no network call.
        if (TextUtils.isEmpty(config.baseUrl)) {
            callbackFailed("baseurl is empty!");
            return;
        }

        initApi(config.getInitApi(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int show = data.optInt("show");
                int notice = data.optInt("notice");
                String name = data.optString("name");
                String img = data.optString("img");
                KGCommunity.Instance().getConfig().path = data.optString("path");
                // Orientation 0 makes later requests send vertical_plate "0" and steers the public
                // initApi to getInitApi. Unlike the V2 success, this payload carries no isMerge
                // and is reported whatever show is.
                KGCommunity.Instance().getConfig().orientation = 0;

                final JSONObject jsonObject = new JSONObject();
                JsonUtil.put(jsonObject, "show", show);
                JsonUtil.put(jsonObject, "notice", notice);
                JsonUtil.put(jsonObject, "name", name);
                JsonUtil.put(jsonObject, "imgUrl", img);

                KGCommunity.Instance().getCallback().onCallback(KGCommunity.buildCallbackJson(0, "init", "ok", jsonObject));
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    /**
     * Fetches V2 init data but hands it to the caller instead of touching config or the community
     * callback. Failure codes are -1 for a non-200 envelope or unreadable data and -2 for
     * transport errors.
     */
    public static void getCommunityEntranceData(RequestCallback requestCallback) {
        final KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation))
                .add("passport_token",config.userInfo.passportToken)
                .add("platform_token",config.userInfo.platformToken)
                .add("extend",config.userInfo.extend)
                ;

        // Built directly from baseUrlV2 rather than through getInitApiV2, so the two URLs only
        // agree if that getter produces the same path.
        String url = config.baseUrlV2 + "/api/v2/init";

        new KGRequest().url(url)
                .body(requestBody)
                .get()
                .encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onResponse]==> response: ", response.string());

                        JSONObject resJSON = response.toJSONObject();
                        try {
                            if (resJSON.optInt("code", -1) == 200) {
                                final JSONObject data = resJSON.getJSONObject("data");
                                requestCallback.onSuccess(data);
                            } else {
                                requestCallback.onFail(-1, resJSON.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onResponse]==> parse data failed", e);
                            requestCallback.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onError]==> ", response);
                        requestCallback.onFail(-2, response.toString());
                    }
                })
                .backOnThread()
                .retryCount(5)
                .retryInterval(100)
                .start();
    }

    /**
     * Builds the failure envelope by hand instead of through buildCallbackJson. It has code 0,
     * type "init" and the message, and its data carries show and notice both 0, the same keys a
     * success payload has.
     */
    private static void callbackFailed(String msg) {
        final JSONObject data = new JSONObject();

        JsonUtil.put(data, "notice", 0);
        JsonUtil.put(data, "show", 0);


        final JSONObject retJSON = new JSONObject();
        JsonUtil.put(retJSON, "code", 0);
        JsonUtil.put(retJSON, "type", "init");
        JsonUtil.put(retJSON, "message", msg);
        JsonUtil.put(retJSON, "data", data);

        KGCommunity.Instance().getCallback().onCallback(retJSON);
    }

    public static void uploadImage(String apiKey, String md5Key, List<Object> files, final UploadCallback callback) {
        final KGConfig config = KGCommunity.Instance().getConfig();

        // One timestamp feeds both the ts header and the signed map, so the sign covers exactly
        // the ts value sent.
        final String timeStamp = Long.toString(System.currentTimeMillis());

        // TreeMap keeps keys sorted, which fixes the order signature concatenates them in; api_key
        // and the files are not part of the signed input.
        final TreeMap<String, String> map = new TreeMap<>();
        map.put("channel", config.userInfo.pkgChannel);
        map.put("fpid", config.userInfo.fpid);
        map.put("game_token", config.userInfo.gameToken);
        map.put("gameid", config.userInfo.gameId);
        map.put("lang", config.userInfo.lang);
        map.put("os", config.os);
        map.put("sdk_version", config.sdkVersion());
        map.put("sid", config.userInfo.serverId);
        map.put("ts", timeStamp);
        map.put("uid", config.userInfo.gameUid);

        final KGRequestBody body = new KGRequestBody();
        // Only File and Uri entries are attached; any other object is skipped without notice, and
        // an empty list posts a body with no files.
        for (Object file : files) {
            if (file instanceof File) {
                body.addFile("files[]", (File) file);
            } else if (file instanceof Uri) {
                body.addUri("files[]", (Uri) file);
            }
        }

        new KGRequest().url(config.getUploadApi())
                .post()
                .body(body)
                .addHeader("api_key", apiKey)
                .addHeader("channel", config.userInfo.pkgChannel)
                .addHeader("fpid", config.userInfo.fpid)
                .addHeader("game_token", config.userInfo.gameToken)
                .addHeader("gameid", config.userInfo.gameId)
                .addHeader("lang", config.userInfo.lang)
                .addHeader("os", config.os)
                .addHeader("sdk_version", config.sdkVersion())
                .addHeader("sid", config.userInfo.serverId)
                .addHeader("ts", timeStamp)
                .addHeader("uid", config.userInfo.gameUid)
                .addHeader("sign", signature(md5Key, map))

                .url(config.getUploadApi())
                .body(body)
                .post()
                .timeout(180 * 1000)
                .backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|uploadImage] response: ", response);
                        final JSONObject resJSON = response.toJSONObject();
                        // optInt defaults to 0 here, so a response without code is a failure, and
                        // every failure reaches the caller as onComplete(null).
                        if (resJSON.optInt("code") == 200) {
                            // data arrives as a string holding a JSON array, so it is parsed
                            // separately rather than read with optJSONArray.
                            JSONArray array = JsonUtil.buildJSONArray(resJSON.optString("data"));
                            callback.onComplete(array);
                        } else {
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|uploadImage] error: ", response);
                        callback.onComplete(null);
                    }
                })
                .start();

    }

    /**
     * Appends each key then its value with no separators, in sorted key order. For example
     * {channel=gp, fpid=9} gives "channelgpfpid9", which goes with signKey to
     * KGEncrypt.hmacSHA256Encrypt. A null value is appended as the text "null".
     */
    private static String signature(String signKey, TreeMap<String, String> urlParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }

        String paramStr = sb.toString();
        return KGEncrypt.hmacSHA256Encrypt(signKey, paramStr);
    }

    /**
     * Used by the private initApi, which calls exactly one of these per request: onSuccess with
     * the envelope's data object or onFail with a message.
     */
    public interface InitCallback {
        void onSuccess(JSONObject data);

        void onFail(String msg);
    }

    /**
     * onFail codes come from getCommunityEntranceData: -1 for a server rejection or parse failure,
     * -2 for a transport error.
     */
    public interface RequestCallback {
        void onSuccess(JSONObject data);

        void onFail(int code, String msg);
    }

    /**
     * imageUrls is null after any failure, otherwise it is the array parsed from the response's
     * data string.
     */
    interface UploadCallback {
        void onComplete(JSONArray imageUrls);
    }
}
