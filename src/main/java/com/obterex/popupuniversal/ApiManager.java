/*
 * Calls two backend endpoints, an event list and the details for one event, using settings from
 * the ConfigInfo held by PopupUniversalSDK. Both build a JSON parameter object, sign and post it
 * through buildAesRequestBuilder, and report back through one OnApiListener callback. The callback
 * receives the body's code, msg and data on an HTTP success, and the HTTP status with a message
 * and null data on an unsuccessful response or a transport failure.
 */
package com.obterex.popupuniversal;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.popupuniversal.bean.ConfigInfo;

import java.util.Locale;

import org.json.JSONObject;

public class ApiManager {

    private static String GET_EVENT_LIST_API = "/sdk/event/list";  //事件列表
    private static String GET_EVENT_DETAIL = "/sdk/event/detail"; //事件详情

    public static void getEventList(final OnApiListener listener) {
        ConfigInfo configInfo = PopupUniversalSDK.getInstance().getConfigInfo();
        // Without config the method returns and the listener is never called, so callers must not
        // wait on it in that case.
        if (configInfo == null) return;
        JSONObject paramsJson = new JSONObject();
        FunJson.put(paramsJson, "game_project", configInfo.getAppId());
        // The millisecond timestamp is part of the signed text, so the AUTH header differs on
        // every request.
        FunJson.put(paramsJson, "timestamp", System.currentTimeMillis());

        FunHttpHelper.send(buildAesRequestBuilder(configInfo.getBaseUrl() + GET_EVENT_LIST_API, configInfo.getAppId(), paramsJson).toUIThread().build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                if (response.isSuccessful()) {
                    FunLog.i("FPPopupUniversalSDK", "[from-unity|getEventList]==> ", response.bodyString());

                    JSONObject jsonObject = response.bodyJson();
                    // Missing fields fall back to code -1, an empty msg and null data;
                    // optJSONObject also gives null when data is not an object.
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.optInt("code");
                    }

                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.optString("msg");
                    }

                    JSONObject data = null;
                    if (jsonObject.has("data")) {
                        data = jsonObject.optJSONObject("data");
                    }
                    listener.onApiFinish(code, msg, data);
                } else {
                    // Here code is the HTTP status, not the body's code, so listeners see both
                    // kinds of value in the same parameter.
                    listener.onApiFinish(response.httpCode(), response.msg(), null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.i("FPPopupUniversalSDK", "[from-unity|getEventList]  error==> ", e.httpCode());
                listener.onApiFinish(e.httpCode(), e.bodyString(), null);
            }
        });
    }

    public static void getEventDetails(String eventId, String lang, final OnApiListener listener) {
        ConfigInfo configInfo = PopupUniversalSDK.getInstance().getConfigInfo();
        if (configInfo == null) return;
        String version = AppUtils.getVersionName(FunSdk.getActivity());
        JSONObject paramsJson = new JSONObject();
        FunJson.put(paramsJson, "game_project", configInfo.getAppId());
        FunJson.put(paramsJson, "timestamp", System.currentTimeMillis());
        FunJson.put(paramsJson, "os", "android");
        FunJson.put(paramsJson, "channel", configInfo.getChannel());
        // Country comes from the device default locale, for example "US" for en_US, and can be
        // empty when the locale has no country.
        FunJson.put(paramsJson, "country", Locale.getDefault().getCountry());
        // A null version name is sent as an empty string.
        FunJson.put(paramsJson, "version", version == null ? "" : version);
        FunJson.put(paramsJson, "lang", lang);
        FunJson.put(paramsJson, "sub_channel", configInfo.getSubChannel());
        FunJson.put(paramsJson, "event_id", eventId);

        FunHttpHelper.send(buildAesRequestBuilder(configInfo.getBaseUrl() + GET_EVENT_DETAIL, configInfo.getAppId(), paramsJson).toUIThread().build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                if (response.isSuccessful()) {
                    FunLog.i("FPPopupUniversalSDK", "[from-unity|getEventDetails]==> ", response.bodyString());

                    JSONObject jsonObject = response.bodyJson();
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.optInt("code");
                    }

                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.optString("msg");
                    }

                    JSONObject data = null;
                    if (jsonObject.has("data")) {
                        data = jsonObject.optJSONObject("data");
                    }
                    listener.onApiFinish(code, msg, data);
                } else {
                    listener.onApiFinish(response.httpCode(), response.msg(), null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.i("FPPopupUniversalSDK", "[from-unity|getEventDetails]  error==> ", e.httpCode());
                listener.onApiFinish(e.httpCode(), e.bodyString(), null);
            }
        });
    }

    /**
     * Signs the exact params text with HMAC-SHA256 and sends that same text as the JSON body, so
     * the body must not be rebuilt or reformatted after signing or the AUTH header no longer
     * matches it; the Sec-Tag header is the app id followed by "-v1".
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, String appId, JSONObject params) {
        String paramsText = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody upgradeBody = FunRequestBody.createJsonBody(paramsText);
        return new FunRequest.Builder()
                .url(url)
                .post(upgradeBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt("YOUR_HMAC_SECRET", paramsText))
                .addHeader("Sec-Tag", appId + "-v1");

    }

    /**
     * Receives the result of either request; response is the body's data object, or null on
     * failure or when absent.
     */
    public interface OnApiListener {
        void onApiFinish(int code, String msg, JSONObject response);
    }
}
