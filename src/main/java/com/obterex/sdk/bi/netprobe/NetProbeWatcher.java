/*
 * Turns network probe results into APM reports posted directly to the BI log server.
 * registerNetProbe installs trace-route and ping callbacks on NetProbe only when the app declares
 * a true boolean resource for the probe SDK. Each callback defers its work through
 * ThreadUtil.start, builds a JSON envelope with user, channel and network details, and hands its
 * string to traceNetProbe. That method signs the request with the app tag, a timestamp and the app
 * key, then posts the body.
 */
package com.obterex.sdk.bi.netprobe;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.net_probe.NetProbe;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetProbeWatcher {
    private static final String LOG_TAG = "NetProbeWatcher";
    private static final String NET_PROBE_SDK_KEY = "fp__net_probe_exists";

    /**
     * Shared instance; the class holds no instance state, only static constants.
     */
    public static NetProbeWatcher Impl = new NetProbeWatcher();

    public void registerNetProbe(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no bool resource of that name exists in the package, so the
        // check below covers both a missing key and a key set to false.
        int keyId = resources.getIdentifier(NET_PROBE_SDK_KEY, "bool", KGTools.pkgName);

        if (keyId <= 0 || !resources.getBoolean(keyId)) {
            Log.i(LOG_TAG, "not found net-probe sdk");
            return;
        }

        // The method references bind this instance, so probe results reach the handlers below.
        NetProbe.setTraceRouteCallback(this::handleTraceRouteOnThread);
        NetProbe.setPingCallback(this::handlePingOnThread);
    }

    /**
     * The lambda captures addr and the log, so the report is built outside the NetProbe callback.
     */
    private void handleTraceRouteOnThread(NetProbe.Addr addr, String traceRouteLog) {
        ThreadUtil.start(() -> handleXperfTraceRoute(addr, traceRouteLog));
    }

    private void handlePingOnThread(NetProbe.Addr addr, int latency) {
        ThreadUtil.start(() -> handleXperfPing(addr, latency));
    }

    /**
     * Both a non-empty address and a non-empty trace log are required; otherwise nothing is sent.
     */
    private void handleXperfTraceRoute(NetProbe.Addr addr, String data) {
        if (TextUtils.isEmpty(addr.ip) || TextUtils.isEmpty(data)) {
            Log.i(LOG_TAG, "handleXperfTraceRoute: addr || data is empty");
            return;
        }

        String serverIp = addr.ip;

        // a host name: take the last hop of the trace as the server ip
        if (!TextUtils.isDigitsOnly(addr.ip.replace(".", ""))) {
            try {
                // The log must be a JSON object with a traceroute array; for hops [a, b, c]
                // serverIp becomes c's ip. Any parse or field error is only logged and leaves
                // serverIp as the host name.
                JSONArray array = JsonUtil.buildJSONObject(data).optJSONArray("traceroute");
                if (array != null && array.length() > 0) {
                    serverIp = array.getJSONObject(array.length() - 1).getString("ip");
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "handleXperfTraceRoute error", e);
            }
        }

        // properties carries the game user id and package channel, each turned into an empty
        // string by BiTool when absent.
        JSONObject common = new JSONObject();
        JsonUtil.put(common, "game_uid", BiTool.gameUid());
        JsonUtil.put(common, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));

        JSONObject details = new JSONObject();
        // endpoint keeps what was probed, while server_ip holds the resolved address.
        JsonUtil.put(details, "endpoint", addr.ip);
        JsonUtil.put(details, "server_ip", serverIp);
        JsonUtil.put(details, "network", BiTool.currentNetworkType());
        // The raw trace log is embedded as a string, not as nested JSON.
        JsonUtil.put(details, "traceroute", data);

        // Envelope shape shared with the ping report; launch_id is the UUID BiTool creates once
        // when it loads, tying reports to this process run.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event_name", "apm_traceroute");
        JsonUtil.put(json, "event_ts", BiTool.currentTime());
        JsonUtil.put(json, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(json, "launch_id", BiTool.LaunchID);
        JsonUtil.put(json, "properties", common);
        JsonUtil.put(json, "details", details);

        traceNetProbe(json.toString());
    }

    /**
     * Ping needs only an address; latency is sent exactly as received.
     */
    private void handleXperfPing(NetProbe.Addr addr, int latency) {
        if (TextUtils.isEmpty(addr.ip)) {
            Log.i(LOG_TAG, "handleXperfPing: addr.ip is empty");
            return;
        }

        JSONObject common = new JSONObject();
        JsonUtil.put(common, "game_uid", BiTool.gameUid());
        JsonUtil.put(common, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));

        JSONObject details = new JSONObject();
        JsonUtil.put(details, "endpoint", addr.ip);
        // Ping does no name resolution, so endpoint and server_ip carry the same value.
        JsonUtil.put(details, "server_ip", addr.ip);
        JsonUtil.put(details, "network", BiTool.currentNetworkType());
        JsonUtil.put(details, "latency", latency);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event_name", "apm_ping");
        JsonUtil.put(json, "event_ts", BiTool.currentTime());
        JsonUtil.put(json, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(json, "launch_id", BiTool.LaunchID);
        JsonUtil.put(json, "properties", common);
        JsonUtil.put(json, "details", details);

        traceNetProbe(json.toString());
    }

    /**
     * The BI config is read from ObterexSdk at call time, so a report made before it is set is
     * dropped with a log line.
     */
    private void traceNetProbe(String body) {
        String logUrl = ObterexSdk.biLogServerUrl;
        String appTag = ObterexSdk.biAppTag;
        String appKey = ObterexSdk.biAppKey;

        if (TextUtils.isEmpty(logUrl) || TextUtils.isEmpty(appTag) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(body)) {
            Log.i(LOG_TAG, "traceNetProbe: bi config || msg is empty");
            return;
        }

        try {
            // Reports go under the app tag plus ".apm"; the same tag is both signed and sent in
            // the query.
            String fixedTag = appTag + ".apm";
            long timestamp = System.currentTimeMillis();

            // The signature has the same shape BiTool.sign builds: tag "g.apm", timestamp 1000 and
            // key "k" hash "g.apm:1000:k". The key itself is never placed in the URL.
            String text = String.format("%s:%s:%s", fixedTag, timestamp, appKey);
            String sign = DeviceUtils.md5(text);

            StringBuilder url = new StringBuilder();
            url.append(logUrl).append("?");
            url.append("tag").append("=").append(fixedTag).append("&");
            url.append("timestamp").append("=").append(timestamp).append("&");
            // num is 1 because the body carries a single event.
            url.append("num").append("=").append(1).append("&");
            url.append("signature").append("=").append(sign);

            // Both callbacks only log, so a failed report is not retried.
            KGRequestBody requestBody = new KGRequestBody().json(body);
            new KGRequest().url(url.toString())
                    .body(requestBody)
                    .post()
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse response) {
                            KGLog.i(LOG_TAG, "traceNetProbe -> success");
                        }

                        @Override
                        public void onError(KGResponse response) {
                            KGLog.w(LOG_TAG, "traceNetProbe -> error" + response);
                        }
                    }).backOnThread().startOnCurrentThread();

        } catch (Exception e) {
            // Any failure while building or starting the request is logged and swallowed, so the
            // probe handlers never throw.
            Log.w(LOG_TAG, "traceNetProbe.catch", e);
        }
    }


}
