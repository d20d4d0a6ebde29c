package com.obterex.sdk.notice.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.notice.FPCmsSDK;
import com.obterex.sdk.notice.interfaces.LoadCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Fetches the notice data for FPCmsSDK.init. The stored builder supplies the "url" endpoint and an
 * optional "parameter" map, which becomes a JSON object posted as the request body with an 8
 * second timeout. The callback gets the parsed response body on success, or an object with code
 * -1000 and a message when the HTTP code is not a success or the request fails.
 */
public final class FPCmsApi {

    public void askRequiredNotice(final LoadCallback<JSONObject> callback) {
        Map<String, Object> mBuilder = FPCmsSDK.getInstance().getBuilder();
        // The builder is null when init has not stored one; an empty map is used instead.
        if (mBuilder == null) {
            mBuilder = new HashMap();
        }

        String ts = Long.toString(System.currentTimeMillis());
        Object paramObj = mBuilder.get("parameter");
        Map<String, Object> params = null;
        // A "parameter" entry that is not a Map is ignored and treated as empty.
        if (paramObj instanceof Map) {
            params = (Map<String, Object>) paramObj;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        JSONObject game_data_obj = new JSONObject();
        // Each entry is copied into the JSON body, e.g. {"level": 3} becomes {"level":3}; an empty
        // map gives {}.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
            FunJson.put(game_data_obj, entry.getKey(), entry.getValue());
        }
        final String game_data = game_data_obj.toString();

        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("game_data", game_data);
        treeMap.put("os", "android");
        treeMap.put("sdk_version", FPCmsSDK.VERSION);
        treeMap.put("ts", ts);

        // The builder must hold a non-null "url"; otherwise toString throws NullPointerException
        // before any request is sent.
        String url = mBuilder.get("url").toString();

        FunRequestBody reqBody = FunRequestBody.createJsonBody(game_data);
        // The request times out after 8000 ms, and toUIThread asks the HTTP helper to deliver its
        // callbacks on the UI thread.
        FunRequest request = new FunRequest.Builder().url(url)
                .post(reqBody).timeout(8000).toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // A non-success HTTP code logs and produces a synthetic result for the caller.
                if (!response.isSuccessful()) {
                    FunLog.w("[FPCmsApi|askRequiredQuestionnaire] response error: {0}:{1}", response.httpCode(), response.msg());
                    // The message embeds the HTTP code and text, e.g. "http response error
                    // [404:...]".
                    JSONObject errResult = new JSONObject();
                    FunJson.put(errResult, "code", -1000);
                    FunJson.put(errResult, "msg", "http response error [" + response.httpCode() + ":" + response.msg() + "]");
                    ThreadUtil.runOnUI(() -> {
                        if (callback != null) {
                            callback.onCallback(errResult);
                        }
                    });
                    return;
                }
                String body = response.bodyString();
                FunLog.i("[FPCmsApi|askRequiredQuestionnaire] body: {0}", body);
                // The body is logged, parsed into a JSONObject and passed to the callback on the
                // UI thread.
                JSONObject result = FunJson.toJObject(body);
                ThreadUtil.runOnUI(() -> {
                    if (callback != null) {
                        callback.onCallback(result);
                    }
                });
            }

            @Override
            public void onFailure(FunHttpException e) {
                // A transport failure also reports code -1000 with the exception message, and
                // calls the callback directly on the current thread before logging.
                JSONObject result = new JSONObject();
                FunJson.put(result, "code", -1000);
                FunJson.put(result, "msg", "http request failure [" + e.getMessage() + "]");
                if (callback != null) {
                    callback.onCallback(result);
                }
                FunLog.w("[FPCmsApi|askRequiredQuestionnaire] failure, {0}", e.httpInfo());
            }
        });
    }
}
