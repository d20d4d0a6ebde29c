/*
 * Sends one image file as a multipart POST to either the avatar or the image upload URL of a
 * config. Each request is signed with an Authorization value that the config derives from a
 * timestamp in seconds, and that timestamp is also sent in the Timestamp header. Both methods
 * report the outcome first to FunFileUploadEagle for tracking and then to the optional callback.
 * Success means the response JSON has code 0, where a missing code reads as -1; for images, the
 * data object must also be present and non-empty. Transport failures pass the HTTP code and info
 * to the callback instead.
 */
package com.obterex.sdk.upload;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunMultiFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.eagle.FunFileUploadEagle;
import com.obterex.sdk.upload.image.Image;

import java.io.File;

import org.json.JSONObject;

public final class Uploader {
    static public void uploadAvatar(final Avatar.Config config, final File file, final Avatar.Callback listener) {
        FunLog.i("Uploader.uploadAvatar -> {0}; file: {1}", config, file);

        // Seconds, not milliseconds; the same value feeds both the Authorization signature and the
        // Timestamp header, so the two stay consistent.
        final long timestamp = System.currentTimeMillis() / 1000L;
        final FunMultiFormBody body = new FunMultiFormBody.Builder()
                .add("account_id", config.accountId)
                .add("channel_id", config.channelId)
                .add("role_id", config.roleId)
                .add("server_id", config.serverId)
                .add("payload", config.payload())
                .addFile("image", file, FunMultiFormBody.FileContentType.IMAGE)
                .build();
        // Copy of the text fields without the image, serialized only for the tracking reports
        // below; payload() is called a second time here.
        final JSONObject requestData = new JSONObject();
        FunJson.put(requestData, "channel_id", config.channelId);
        FunJson.put(requestData, "account_id", config.accountId);
        FunJson.put(requestData, "role_id", config.roleId);
        FunJson.put(requestData, "server_id", config.serverId);
        FunJson.put(requestData, "payload", config.payload());
        String request = requestData.toString();
        // The URL comes from config.uploadAvatar(), and funRequest.url() is reused in both
        // tracking calls.
        final FunRequest funRequest = new FunRequest.Builder()
                .addHeader("Authorization", config.author(timestamp))
                .addHeader("Timestamp", Long.toString(timestamp))
                .addHeader("X-Upload-AppID", config.appId)
                .url(config.uploadAvatar())
                .timeout(30000)
                .post(body)
                .build();

        FunHttpHelper.send(false, funRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // Reported as a success with status 200 whenever any response arrives, before the
                // body code is checked, so a reply with a non-zero code still counts as a success
                // here.
                FunFileUploadEagle.INSTANCE.fileUpload(true, 1,"success",200,request,file.getAbsolutePath(),funRequest.url());
                FunLog.i("Uploader.uploadAvatar.resp: {0}", response.bodyString());

                final JSONObject jsonResp = response.bodyJson();
                final int code = jsonResp.optInt("code", -1);
                final String message = jsonResp.optString("msg");
                if (listener != null) {
                    // Example: {"code":0} gives onResult(true, 0, ""), while {"msg":"x"} gives
                    // onResult(false, -1, "x").
                    listener.onResult(code == 0, code, message);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                // The failure report carries -1 plus the HTTP code and info from the exception,
                // with the same request text and file path as the success report.
                FunFileUploadEagle.INSTANCE.fileUpload(false,-1,e.httpInfo(),e.httpCode(),request,file.getAbsolutePath(),funRequest.url());
                FunLog.w("Uploader.uploadAvatar.fail: {0}", e.httpInfo(), e);
                if (listener != null) {
                    listener.onResult(false, e.httpCode(), e.httpInfo());
                }
            }
        });
    }

    static public void uploadImage(final Image.Config config, final File file, final Image.Callback listener) {
        FunLog.i("Uploader.uploadImage -> {0}; file: {1}", config, file);

        final long timestamp = System.currentTimeMillis() / 1000L;
        // Unlike the avatar upload, only the image part is sent; no account, role or server fields
        // are included.
        final FunMultiFormBody body = new FunMultiFormBody.Builder()
                .addFile("image", file, FunMultiFormBody.FileContentType.IMAGE)
                .build();
        final FunRequest funRequest = new FunRequest.Builder()
                .addHeader("Authorization", config.author(timestamp))
                .addHeader("Timestamp", Long.toString(timestamp))
                .addHeader("X-Upload-AppID", config.appId)
                .url(config.uploadImage())
                .timeout(60000)
                .post(body)
                .build();

        FunHttpHelper.send(false, funRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("Uploader.uploadImage.resp: {0}", response.bodyString());
                // Same unconditional success report as for avatars, but with an empty request
                // string because no text fields are sent.
                FunFileUploadEagle.INSTANCE.fileUpload(true, 1, "success", 200, "", file.getAbsolutePath(), funRequest.url());
                final JSONObject jsonResp = response.bodyJson();
                final int code = jsonResp.optInt("code", -1);
                final String message = jsonResp.optString("msg");
                final JSONObject jsonData = jsonResp.optJSONObject("data");
                if (listener != null) {
                    // Success needs code 0 and a data object with at least one key. For example,
                    // {"code":0,"data":{}} yields false with code 0, and the empty jsonData is
                    // still handed over.
                    listener.onResult(code == 0 && jsonData != null && jsonData.length() > 0, code, message, jsonData);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("Uploader.uploadImage.fail: {0}", e.httpInfo(), e);
                FunFileUploadEagle.INSTANCE.fileUpload(false, -1, e.httpInfo(), e.httpCode(), "", file.getAbsolutePath(), funRequest.url());
                if (listener != null) {
                    // No data is available on failure, so the callback receives null.
                    listener.onResult(false, e.httpCode(), e.httpInfo(), null);
                }
            }
        });
    }
}
