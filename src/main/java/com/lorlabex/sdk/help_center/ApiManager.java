/*
 * Fetches new notices from the help-center server with a signed POST request and reports the
 * result to a listener. getNewNotice reads the shared config from KGHelpCenter and builds a JSON
 * body. signature turns that body into an HMAC-SHA256 value with the config's secret key, and the
 * value is added as "auth". The request goes to the tickets base URL, or to the base URL when that
 * is empty. The callback passes a code, message and data to the listener and, after a response,
 * also files a BI report.
 */
package com.lorlabex.sdk.help_center;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;
import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.sdk_community.KGEncrypt;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.Iterator;

import org.json.JSONObject;

public class ApiManager
{
    /**
     * Appended to whichever base URL is chosen below.
     */
    private static String GET_NOTICE_API = "/api/v2/notice";

    public static void getNewNotice(OnGetNewNoticeListener listener)
    {
        final KGConfig config = KGHelpCenter.Instance().getConfig();
        final String url;
        // Both the config and its userInfo must exist. Otherwise the listener is called at once on
        // this thread with 1001 and "init fail", and no request is sent.
        if (config != null && config.userInfo != null) {
            JSONObject jsBody = new JSONObject();
            JsonUtil.put(jsBody, "appId", config.appId);
            FunJson.put(jsBody, "device_id", DeviceData.getAndroidId());
            // fpid and uid are sent only when userInfo has them. gameId is always sent, converted
            // from the string optString returns.
            if (config.userInfo.has("fpid")) {
                JsonUtil.put(jsBody, "fpid", NumberUtil.toLong(config.userInfo.optString("fpid")));
            }
            JsonUtil.put(jsBody, "gameId", NumberUtil.toLong(config.userInfo.optString("gameId")));
            // An unset scene (-1 by default in KGConfig) is sent as 1. For example, -1 becomes 1
            // and 3 stays 3.
            FunJson.put(jsBody, "scene", config.scene < 0 ? 1 : config.scene);
            JsonUtil.put(jsBody, "ts", System.currentTimeMillis());
            if (config.userInfo.has("uid")) {
                JsonUtil.put(jsBody, "uid", NumberUtil.toLong(config.userInfo.optString("uid")));
            }
            // The signature is computed before "auth" is added, so "auth" is not part of the
            // signed string.
            String auth = signature(config.secretKey, jsBody);
            JsonUtil.put(jsBody, "auth", auth);
            // A non-empty commonTicketsBaseUrl takes priority over baseUrl.
            if (TextUtils.isEmpty(config.commonTicketsBaseUrl)) {
                url = config.baseUrl;
            } else {
                url = config.commonTicketsBaseUrl;
            }
            KGRequestBody body = new KGRequestBody().json(jsBody.toString());
            new KGRequest()
                    .url(url + GET_NOTICE_API)
                    .post()
                    .body(body)
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse response)
                        {
                            try {
                                // Only HTTP 200 parses the body. There the listener gets the
                                // body's own "code" (-1 if missing), "msg" ("" if missing) and
                                // "data" (null if missing or not an object).
                                if (response.code() == 200) {
                                    KGLog.i("[sdk-log-help]", "[from-unity|getNewNotice]==> ", response.string());
                                    JSONObject json = JsonUtil.buildJSONObject(response.string());
                                    int code = json.has("code") ? json.optInt("code") : -1;
                                    String msg = json.has("msg") ? json.optString("msg") : "";
                                    JSONObject data = json.has("data") ? json.optJSONObject("data") : null;
                                    listener.onGetNewNoticeFinish(code, msg, data);
                                    // BiMsgReport(1, 1) follows a 200 response. (1, 0) follows any
                                    // other status or a throwable. onError files no report.
                                    KGHelpCenter.Instance().BiMsgReport(1, 1);
                                } else {
                                    listener.onGetNewNoticeFinish(response.code(), response.message(), null);
                                    KGHelpCenter.Instance().BiMsgReport(1, 0);
                                }
                            } catch (Throwable e) {
                                // Any throwable in the try block, including one thrown by the
                                // listener call above, leads to another listener call with 1001
                                // and the exception message.
                                listener.onGetNewNoticeFinish(1001, e.getMessage(), null);
                                KGHelpCenter.Instance().BiMsgReport(1, 0);
                            }
                        }

                        @Override
                        public void onError(KGResponse response) {
                            KGLog.i("[sdk-log-help]", "[from-unity|getNewNotice]  error==> ", response.code());
                            // The transport-level error passes the response's code and message
                            // straight to the listener.
                            listener.onGetNewNoticeFinish(response.code(), response.message(), null);
                        }
                    }).start();
        } else {
            listener.onGetNewNoticeFinish(1001, "init fail", null);
        }
    }

    /**
     * 签名
     */
    private static String signature(String secretKey, JSONObject data)
    {
        // Joins every key/value pair as "key=value" with "&" between pairs, in the order
        // data.keys() yields them. For example, {appId:"a", ts:5} gives "appId=a&ts=5". The values
        // are appended through their toString form, and an empty object signs "".
        StringBuilder builder = new StringBuilder();
        Iterator<String> ite = data.keys();
        while (ite.hasNext()) {
            String key = ite.next();
            Object value = data.opt(key);
            builder.append(key);
            builder.append("=");
            builder.append(value);

            if (ite.hasNext()) {
                builder.append("&");
            }
        }
        return KGEncrypt.hmacSHA256Encrypt(secretKey, builder.toString());
    }

    /**
     * Receives one of three outcomes: the server's code with its data, the HTTP status with null
     * data, or 1001 with null data.
     */
    public interface OnGetNewNoticeListener
    {
        /**
         * 查询新公告结束
         *
         * @param resultCode  请求结果状态
         * @param resultMsg   详细信息
         * @param noticeData  公告数据
         */
        void onGetNewNoticeFinish(int resultCode, String resultMsg, JSONObject noticeData);
    }
}
