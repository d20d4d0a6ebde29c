package com.obterex.fpsharesdk.http;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.fpsharesdk.FPShareSDK;
import com.obterex.fpsharesdk.bean.ConfigBean;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;

import java.util.List;

import org.json.JSONObject;

/**
 * The share module's server calls: the capture goes to the upload host's share endpoint, and its
 * CDN url is turned into a share page by the share API.
 */
public final class ApiManager {

    public interface OnGetShareListener {
        /** data of the answer, with share_url */
        void onGetShareFinish(JSONObject jsonObject);

        void onGetShareFail(int code, String msg);
    }

    private ApiManager() {
    }

    /** Sets the upload SDK up with the share config, then uploads the files as share images. */
    public static void uploadFile(List<String> filePaths, FunUploadListener listener) {
        ConfigBean config = FPShareSDK.Instance().configBean;
        // The upload SDK is set up again on every call, from the config as it is at that moment.
        FunUploadSDK.getInstance().init(FunSdk.getActivity(), new FunUploadSDK.Builder()
                .setServerUrl(config.getUploadUrl())
                .setAppId(config.getAppId())
                .setApiKey(config.getAuthToken())
                .setChannel(config.getChannel())
                .setLang(config.getLang()));
        FunUploadSDK.getInstance().uploadFilesByUri(filePaths, listener, 1);
    }

    /** POST {baseUrl}/api/share/info: the share page of an uploaded image. */
    public static void getShareInfo(String cdnUrl, OnGetShareListener listener) {
        ConfigBean config = FPShareSDK.Instance().configBean;
        JSONObject body = new JSONObject();
        FunJson.put(body, "app_id", config.getAppId());
        FunJson.put(body, "image_url", cdnUrl);
        FunJson.put(body, "title", config.getTitle());
        FunJson.put(body, "description", config.getDescription());
        FunJson.put(body, "lang", config.getLang());
        FunJson.put(body, "pkg_channel", config.getChannel());
        FunJson.put(body, "version", config.getVersion());
        FunHttpHelper.send(new FunRequest.Builder()
                .url(config.getBaseUrl() + "/api/share/info")
                .addHeader("Authorization", config.getAuthToken())
                .post(FunRequestBody.createJsonBody(body.toString()))
                .toUIThread()
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                FunLog.i("[ApiManager|getShareInfo] response: {0}", json);
                // A body that isn't JSON, or JSON with no code, counts as -1; only code 0 is
                // success.
                int code = json == null ? -1 : json.optInt("code", -1);
                if (code == 0) {
                    // When the answer has no data object, the listener gets null.
                    listener.onGetShareFinish(json.optJSONObject("data"));
                } else {
                    // Without JSON, the raw body stands in as the message.
                    listener.onGetShareFail(code, json == null ? response.bodyString() : json.optString("msg"));
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                // Transport and HTTP failures arrive here with the HTTP code, not the server's own
                // code.
                listener.onGetShareFail(e.httpCode(), e.getMessage());
            }
        });
    }
}
