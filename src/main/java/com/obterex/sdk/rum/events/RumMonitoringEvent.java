package com.obterex.sdk.rum.events;

import android.text.TextUtils;

import com.obterex.sdk.rum.NetworkChangeReceiver;
import com.lorlabex.tools.JsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RUM event monitoring class
 */
public class RumMonitoringEvent extends RumBaseEvent {

    /**
     * Constructor for monitoring event
     *
     * @param serviceName  service name or monitoring session identifier
     * @param httpUrl      request url
     * @param httpStatus   HTTP status code
     * @param httpLatency  HTTP latency
     * @param requestSize  request size
     * @param responseSize response size
     * @param externalSessionId A session identifier used to identify a specific user-action
     *                         session. For example, if the user logs into the game, the session should
     *                         start after the login is successful and should end after the login
     *                         process is completed or fails.
     */
    public RumMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String externalSessionId) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, null, externalSessionId);
    }

    /**
     * Constructor for monitoring event
     *
     * @param serviceName      service name or monitoring session identifier
     * @param httpUrl          request url
     * @param httpStatus       HTTP status code
     * @param httpLatency      HTTP latency
     * @param requestSize      request size
     * @param responseSize     response size
     * @param extra            a JSON string to store extra information. ex. '{"key_0":"value_1","key_2":"value_2"}'
     * @param externalSessionId A session identifier used to identify a specific user-action
     *                         session. For example, if the user logs into the game, the session should
     *                         start after the login is successful and should end after the login
     *                         process is completed or fails.
     */
    public RumMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String extra, String externalSessionId) {
        super("service_monitoring", externalSessionId);
        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraJson = JsonUtil.buildJSONObject(extra);
                // Extra keys are written after the fixed ones, so a key such as "http_url" in
                // extra overwrites the built-in value.
                Iterator keys = extraJson.keys();

                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // getString turns any value into a string, so numbers and nested objects in
                    // extra arrive as strings.
                    String value = extraJson.getString(key);
                    properties.put(key, value);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor for monitoring event
     *
     * @param serviceName    service name or monitoring session identifier
     * @param httpUrl        request url
     * @param httpStatus     HTTP status code
     * @param httpLatency    HTTP latency
     * @param requestSize    request size
     * @param responseSize   response size
     * @param serverUserId   server user id
     * @param serverRequestId server request id
     * @param gameserverId   gameserver id
     * @param requestTs      request start time
     * @param receivedTs     response time
     * @param externalSessionId A session identifier used to identify a specific user-action
     *                         session. For example, if the user logs into the game, the session should
     *                         start after the login is successful and should end after the login
     *                         process is completed or fails.
     */
    public RumMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String serverUserId, String serverRequestId, String gameserverId,
            long requestTs, long receivedTs, String externalSessionId) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, serverUserId,
                serverRequestId, gameserverId, requestTs, receivedTs, null, externalSessionId);
    }

    /**
     * Constructor for monitoring event
     *
     * @param serviceName    service name or monitoring session identifier
     * @param httpUrl        request url
     * @param httpStatus     HTTP status code
     * @param httpLatency    HTTP latency
     * @param requestSize    request size
     * @param responseSize   response size
     * @param serverUserId   server user id
     * @param serverRequestId server request id
     * @param gameserverId   gameserver id
     * @param requestTs      request start time
     * @param receivedTs     response time
     * @param extra          a JSON string to store extra information. ex. '{"key_0":"value_1","key_2":"value_2"}'
     * @param externalSessionId A session identifier used to identify a specific user-action
     *                         session. For example, if the user logs into the game, the session should
     *                         start after the login is successful and should end after the login
     *                         process is completed or fails.
     */
    public RumMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String serverUserId, String serverRequestId, String gameserverId,
            long requestTs, long receivedTs, String extra, String externalSessionId) {
        super("service_monitoring", externalSessionId);
        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            // current_state is read when the event is built, not when the request was made.
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            properties.put("target_user_id", serverUserId);
            properties.put("req_id", serverRequestId);
            properties.put("gameserver_id", gameserverId);
            properties.put("request_ts", requestTs);
            properties.put("received_ts", receivedTs);

            // Same merge as the shorter constructor: extra wins over every fixed key, including
            // target_user_id and the timestamps.
            if (!TextUtils.isEmpty(extra)) {
                JSONObject extraJson = JsonUtil.buildJSONObject(extra);
                Iterator keys = extraJson.keys();

                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = extraJson.getString(key);
                    properties.put(key, value);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
