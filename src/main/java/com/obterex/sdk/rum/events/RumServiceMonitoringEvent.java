package com.obterex.sdk.rum.events;

import android.text.TextUtils;

import com.obterex.sdk.rum.NetworkChangeReceiver;
import com.lorlabex.tools.JsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RUM event monitoring class
 *
 * @deprecated Replaced by {@link RumMonitoringEvent}
 */
@Deprecated
public class RumServiceMonitoringEvent extends RumBaseEvent {

    /**
     * Constructor for monitoring event
     *
     * @param serviceName  service name or monitoring session identifier
     * @param httpUrl      request url
     * @param httpStatus   HTTP status code
     * @param httpLatency  HTTP latency
     * @param requestSize  request size
     * @param responseSize response size
     */
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, null);
    }

    /**
     * Constructor for monitoring event
     *
     * @param serviceName  service name or monitoring session identifier
     * @param httpUrl      request url
     * @param httpStatus   HTTP status code
     * @param httpLatency  HTTP latency
     * @param requestSize  request size
     * @param responseSize response size
     * @param extra        a JSON string to store extra information. ex. '{"key_0":"value_1","key_2":"value_2"}'
     */
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String extra) {
        // Uses the deprecated base constructor, so session_id always comes from ContextUtils and
        // cannot be supplied.
        super("service_monitoring");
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
     */
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String serverUserId, String serverRequestId, String gameserverId,
            long requestTs, long receivedTs) {
        this(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize, serverUserId, serverRequestId,
                gameserverId, requestTs, receivedTs, null);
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
     */
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency,
            int requestSize, int responseSize, String serverUserId, String serverRequestId, String gameserverId,
            long requestTs, long receivedTs, String extra) {
        // Session id comes from ContextUtils here too; use RumMonitoringEvent to pass one
        // explicitly.
        super("service_monitoring");
        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            properties.put("target_user_id", serverUserId);
            properties.put("req_id", serverRequestId);
            properties.put("gameserver_id", gameserverId);
            properties.put("request_ts", requestTs);
            properties.put("received_ts", receivedTs);

            // Extra keys override the fixed properties above and all values are stored as strings.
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
