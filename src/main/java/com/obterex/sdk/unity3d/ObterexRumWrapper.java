/*
 * Forwards real-user-monitoring setup and per-request traces from Unity to the ObterexRum
 * singleton, logging each call's arguments. Each method passes its arguments through unchanged,
 * and the four traceServiceMonitoring overloads differ only in which optional fields they carry.
 * The class holds no state of its own, so any setup or call order is up to ObterexRum.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;

import com.obterex.sdk.rum.ObterexRum;
import com.lorlabex.tools.KGLog;

/**
 * Obterex RUM interface
 */
public class ObterexRumWrapper {

    /**
     * Logs appId and max (labelled as the threshold), then hands every argument, including the
     * three endpoint URLs, to ObterexRum.getInstance().
     */
    public static void setRUMDefaultConfig(Activity activity, String appId, String appKey,
                                           String centralizeUrl, String logUrl, String performanceUrl,
                                           int max) {
        KGLog.i("ObterexRumWrapper",  "ObterexRumWrapper setRUMDefaultConfig appId = " + appId + "threshold = " + max);
        ObterexRum.getInstance().setRUMDefaultConfig(activity, appId, appKey,
                centralizeUrl, logUrl, performanceUrl, max);
    }

    /**
     * Base trace overload with the service name, URL, status code as a string, latency in
     * milliseconds and request and response sizes. The log line is written after the forward, so
     * if the forward throws, nothing is logged.
     */
    public static void traceServiceMonitoring(String service_name, String http_req_url, String http_status_code,
                                              int http_latency_ms, int http_request_size, int http_response_size) {

        ObterexRum.getInstance().traceServiceMonitoring( service_name,  http_req_url,  http_status_code,
                http_latency_ms,  http_request_size,  http_response_size);
        KGLog.i("ObterexRumWrapper",  "traceServiceMonitoring serviceName = " + service_name +
                ",httpUrl = " + http_req_url + ",httpStatus = " + http_status_code +
                ",httpLatency = " + http_latency_ms + ",requestSize = " + http_request_size +
                ",responseSize = " + http_response_size);

    }

    /**
     * Same as the base overload plus rumExtJsonString, which is passed through as an opaque string
     * and is not parsed here.
     */
    public static void traceServiceMonitoring(String service_name, String http_req_url, String http_status_code,
                                              int http_latency_ms, int http_request_size, int http_response_size,
                                              String rumExtJsonString) {

        ObterexRum.getInstance().traceServiceMonitoring( service_name,  http_req_url,  http_status_code,
                http_latency_ms,  http_request_size,  http_response_size, rumExtJsonString);

        KGLog.i("ObterexRumWrapper",  "traceServiceMonitoring serviceName = " + service_name +
                ",httpUrl = " + http_req_url + ",httpStatus = " + http_status_code +
                ",httpLatency = " + http_latency_ms + ",requestSize = " + http_request_size +
                ",responseSize = " + http_response_size + ",rumExtJsonString = " + rumExtJsonString);
    }

    /**
     * Adds the target user, request and game server ids and two long timestamps, request_ts and
     * received_ts, to the base fields. All of them are forwarded in the same order as the
     * parameters.
     */
    public static void traceServiceMonitoring(String service_name, String http_req_url, String http_status_code,
                                              int http_latency_ms, int http_request_size, int http_response_size,
                                              String target_user_id, String request_id, String gameserver_id,
                                              long request_ts, long received_ts) {

        ObterexRum.getInstance().traceServiceMonitoring( service_name,  http_req_url,  http_status_code,
                http_latency_ms,  http_request_size,  http_response_size, target_user_id, request_id,  gameserver_id,
                request_ts,  received_ts);
        KGLog.i("ObterexRumWrapper",  "traceServiceMonitoring serviceName = " + service_name +
                ",httpUrl = " + http_req_url + ",httpStatus = " + http_status_code +
                ",httpLatency = " + http_latency_ms + ",requestSize = " +
                http_request_size + ",responseSize = " + http_response_size +
                ",targetUserId = " + target_user_id + ",requestId = " +
                request_id + ",gameserverId = " + gameserver_id + ",requestTs = " +
                request_ts + ",receivedTs = " + received_ts);

    }

    /**
     * The widest overload, combining the id and timestamp fields with rumExtJsonString. Its log
     * line has no "=" before the extension string.
     */
    public static void traceServiceMonitoring(String service_name, String http_req_url, String http_status_code,
                                              int http_latency_ms, int http_request_size, int http_response_size,
                                              String target_user_id, String request_id, String gameserver_id,
                                              long request_ts, long received_ts, String rumExtJsonString) {

        ObterexRum.getInstance().traceServiceMonitoring( service_name,  http_req_url,  http_status_code,
                http_latency_ms,  http_request_size,  http_response_size, target_user_id, request_id,
                gameserver_id, request_ts,  received_ts, rumExtJsonString);

        KGLog.i("ObterexRumWrapper",  "traceServiceMonitoring serviceName = " + service_name +
                ",httpUrl = " + http_req_url + ",httpStatus = " + http_status_code +
                ",httpLatency = " + http_latency_ms + ",requestSize = " +
                http_request_size + ",responseSize = " + http_response_size +
                ",targetUserId = " + target_user_id + ",requestId = " +
                request_id + ",gameserverId = " + gameserver_id + ",requestTs = " +
                request_ts + ",receivedTs = " + received_ts + ",rumExtJsonString" + rumExtJsonString);
    }
}
