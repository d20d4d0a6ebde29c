/*
 * Sends one event at a time straight to the log server instead of adding it to a batch. report
 * reads the server URL, app tag and app key from the SDK's static fields and drops the event with
 * a warning if any of them is empty. Otherwise it passes the work to a thread from ThreadUtil. On
 * that thread, reportOnThread fills in default detail fields and wraps them in an envelope that
 * holds the event name, a sequence index, the uid and a timestamp. sendRequest then builds a
 * signed URL and posts the JSON through buildRequest on that same thread, gzipped or plain
 * depending on the shared BI gzip flag.
 */
package com.obterex.sdk.bi.eagle;

import android.os.Build;
import android.text.TextUtils;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGReqBody;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import dw.sdk.bi.SdkInfo;

import org.json.JSONObject;

/**
 * <p>
 * 实时日志上报类（Eagle日志）
 * 发送频率：不按周期实时上报
 * num字段：固定为1
 * 接口私有参数：用Header里的Content-Compress表示是否gzip
 */
public final class BiEagle {

    private static final String TAG = "[sdk-log-eagle]";

    public static void report(String event, JSONObject jo) {

        // Copying the config into locals here means the emptiness check below and the background
        // send use the same values, even if the static fields change later.
        final String logServerUrl = ObterexSdk.biLogServerUrl;
        final String biAppTag = ObterexSdk.biAppTag;
        final String biAppKey = ObterexSdk.biAppKey;

        if (TextUtils.isEmpty(logServerUrl) ||
                TextUtils.isEmpty(biAppTag) ||
                TextUtils.isEmpty(biAppKey)) {
            KGLog.w(TAG, "BiEagle.report: bi config not found");
            return;
        }

        // Nothing is queued or stored for later, so an event reported before the config is set is
        // lost.
        ThreadUtil.start(() -> reportOnThread(logServerUrl, biAppTag, biAppKey, event, jo));
    }

    private static void reportOnThread(String serverUrl, String appTag, String appKey, String event, JSONObject jo) {
        // A null detail becomes an empty object so the default fields below are still added. A
        // non-null detail is the caller's own object and gets modified in place.
        if (jo == null) {
            jo = new JSONObject();
        }

        // The four identity fields are added only when the caller has not set them, so caller
        // values win. The fields from os down to fp_device_id are always overwritten.
        if (!jo.has("game_id")) {
            JsonUtil.put(jo, "game_id", BiTool.fixNull(ContextUtils.gameId));
        }

        if (!jo.has("pkg_channel")) {
            JsonUtil.put(jo, "pkg_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));
        }

        if (!jo.has("device_id")) {
            JsonUtil.put(jo, "device_id", BiTool.deviceId());
        }

        if (!jo.has("user_id")) {
            JsonUtil.put(jo, "user_id", BiTool.gameUid());
        }

        JsonUtil.put(jo, "os", "Android");
        JsonUtil.put(jo, "app_version", BiTool.APP_VERSION);
        JsonUtil.put(jo, "sdk_version", SdkInfo.sdkVersion());
        JsonUtil.put(jo, "device_type", Build.MODEL);
        JsonUtil.put(jo, "country_code", BiTool.CountryCode);
        JsonUtil.put(jo, "fp_device_id", BiTool.fixNull(ObterexSdk.fp_device_token));

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", event);
        // The index is read on the worker thread, when the envelope is built, and not when report
        // is called.
        JsonUtil.put(json, "index", BiTool.eagleIndexAndIncrement());
        JsonUtil.put(json, "uid", BiTool.currentUid());
        JsonUtil.put(json, "app_id", BiEventQueue.getAppTag());
        JsonUtil.put(json, "use_gzip", ObterexBi.getInstance().mUseGzip);
        JsonUtil.put(json, "data_version", "2.0");
        JsonUtil.put(json, "log_source", "dw-sdk");

        JsonUtil.put(json, "event_ts", BiTool.currentTime());
        JsonUtil.put(json, "launch_id", BiTool.LaunchID);
        JsonUtil.put(json, "detail", jo);
        sendRequest(serverUrl, appTag, appKey, json);
    }

    private static void sendRequest(String serverUrl, String appTag, String appKey, JSONObject json) {
        StringBuilder sb = new StringBuilder();
        // The tag is the app tag plus ".eagle", so "demo" becomes "demo.eagle". The same string
        // goes into the query and into the signature.
        String tag = sb.append(appTag).append(".eagle").toString();
        long timestamp = System.currentTimeMillis();
        // The builder is cleared and reused; without setLength(0) the URL would start with the tag
        // text.
        sb.setLength(0);
        // This gives serverUrl?tag=demo.eagle&timestamp=<ms>&num=1&signature=<sig>. The values are
        // appended without URL encoding, and num is fixed at 1 because each request carries one
        // event.
        sb.append(serverUrl)
                .append("?tag=")
                .append(tag)
                .append("&timestamp=")
                .append(timestamp)
                .append("&num=")
                .append(1);
        // The signature covers the same timestamp that goes into the query, so the clock must not
        // be read a second time for either one.
        String signature = BiTool.sign(tag, timestamp, appKey);
        sb.append("&signature=").append(signature);
        String url = sb.toString();
        String body = json.toString();

        sb.setLength(0);
        KGLog.d(TAG, sb.append("[BiEagle::sendRequest] url:").append(url).append('\n')
                .append("body:").append(body).toString());

        // The request runs on the current thread, which is already the worker started by report.
        // Both callbacks only log, so a failure after the request's own retry is dropped.
        buildRequest(url, body).callback(new Callback() {

            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(TAG, "BiEagle::sendRequest > onSuccess: " + response.message());
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w(TAG, "BiEagle::sendRequest > onError:" + response);
            }

        }).startOnCurrentThread();
    }

    private static KGRequest buildRequest(String url, String body) {
        // Both branches use a 20-second timeout and one retry after 1000 ms. Only the gzip branch
        // compresses the body and sets Content-Compress so the server can tell.
        if (ObterexBi.getInstance().mUseGzip) {
            return new KGRequest()
                    .url(url)
                    .post(KGReqBody.createGzipBody(body))
                    .addHeader("Content-Compress", "gzip")
                    .addHeader("Accept-Encoding", "deflate")
                    .backOnThread()
                    .timeout(20000)
                    .retryCount(1)
                    .retryInterval(1000L);
        } else {
            return new KGRequest()
                    .url(url)
                    .body(new KGRequestBody().json(body)).post()
                    .backOnThread()
                    .timeout(20000)
                    .retryCount(1)
                    .retryInterval(1000L);
        }
    }
}
