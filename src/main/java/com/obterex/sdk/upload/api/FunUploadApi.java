/*
 * Uploads files to the storage server configured in FunUploadSDK's Builder. The public methods
 * check that a Builder exists and that the list is non-empty, then build a request body and choose
 * one of two header sets: storage/put, or share_img for file infos with type 1. The common private
 * upload turns that header map into request headers, signs it with HMAC-SHA256 over a sorted
 * key=value string and sends it with a 240 * 1000 timeout. It then converts the JSON reply into
 * FPUploadFile results or an error message for the listener.
 */
package com.obterex.sdk.upload.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.walle.IFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunUploadApi {

    /**
     * Either failed check only logs and returns; the listener gets neither onComplete nor onFail,
     * so a caller waiting on it is never notified.
     */
    public void upload(List<File> filePaths, FunUploadListener listener) {
        FunLog.d("[FunUploadApi|upload] filePath：" + filePaths);

        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|upload] plz init builder");
            return;
        }

        if (filePaths == null || filePaths.isEmpty()) {
            FunLog.d("[FunUploadApi|upload] filePaths is null  or size == 0");
            return;
        }

        upload(listener, FunRequestBody.createFileBody(filePaths));
    }

    /**
     * Type 1 selects the share_img header set and also passes the type into the body builder;
     * every other value, including the default 0, goes to storage/put with the plain body.
     */
    public void uploadByFileInfo(List<IFileInfo> fileInfos, FunUploadListener listener, int type) {
        FunLog.d("[FunUploadApi|uploadByFileInfo] UriPath：" + fileInfos);

        if (FunUploadSDK.getInstance().getBuilder() == null) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] plz init builder");
            return;
        }

        if (fileInfos == null || fileInfos.isEmpty()) {
            FunLog.d("[FunUploadApi|uploadByFileInfo] uriList is null  or empty");
            return;
        }
        // type 1: system share upload
        if(type == 1){
            uploadSystemShare(listener, FunRequestBody.createFileInfoBody(fileInfos, type));
        }else {
            upload(listener, FunRequestBody.createFileInfoBody(fileInfos));
        }
    }

    public void uploadByFileInfo(List<IFileInfo> fileInfos, FunUploadListener listener) {
        uploadByFileInfo(fileInfos,  listener,0);
    }

    private void uploadSystemShare(FunUploadListener listener, FunRequestBody funRequestBody){
        // These headers differ from storage/put: accountId, fpxAppId and sdkVersion are empty, the
        // keys are camel case, and there is no uid, gameId, fpid or sid.
        String url = FunUploadSDK.getInstance().getBuilder().mServerUrl + "/share_img";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accountId", "");
        params.put("appId", FunUploadSDK.getInstance().getBuilder().mAppId);
        params.put("clientId", "1");
        params.put("storage", FunUploadSDK.getInstance().getBuilder().mStorage);
        params.put("fpxAppId", "");
        params.put("channel", FunUploadSDK.getInstance().getBuilder().mChannel);
        params.put("sdkVersion", "");
        params.put("os", "android");
        params.put("lang", FunUploadSDK.getInstance().getBuilder().mLang);
        // Milliseconds since the epoch; because it is signed with the other headers, the AUTH
        // value changes on each call.
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        upload(listener, funRequestBody, params, url);
    }

    private void upload(FunUploadListener listener, FunRequestBody funRequestBody){
        String url = FunUploadSDK.getInstance().getBuilder().mServerUrl + "/api/storage/put";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appId", FunUploadSDK.getInstance().getBuilder().mAppId);
        params.put("clientId", "1");
        params.put("storage", FunUploadSDK.getInstance().getBuilder().mStorage);
        params.put("uid", FunUploadSDK.getInstance().getBuilder().mUserId);
        params.put("gameId", FunUploadSDK.getInstance().getBuilder().mGameId);
        params.put("channel", FunUploadSDK.getInstance().getBuilder().mChannel);
        params.put("fpid", FunUploadSDK.getInstance().getBuilder().mFpId);
        // Fixed text, not read from FunUploadSDK.VERSION.
        params.put("sdk_version", "1.0.0");
        params.put("os", "android");
        params.put("sid", FunUploadSDK.getInstance().getBuilder().mServerId);
        params.put("lang", FunUploadSDK.getInstance().getBuilder().mLang);
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        upload(listener, funRequestBody, params, url);
    }

    private void upload(FunUploadListener listener, FunRequestBody funRequestBody,
                        Map<String, Object> params, String url) {
        FunRequest.Builder builder = new FunRequest.Builder()
                .url(url)
                .post(funRequestBody)
                .toUIThread()
                .timeout(240 * 1000);

        // Every param becomes a header under the same name. The cast holds because both header
        // maps store only Strings, though a Builder field left unset puts null here.
        for (String key : params.keySet()) {
            builder.addHeader(key, (String) params.get(key));
        }
        // AUTH is HMAC-SHA256 keyed by mApiKey over the sorted string of these same params, so any
        // header added to params is covered automatically, while Sec-Tag and AUTH lie outside the
        // signature.
        builder.addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FunUploadSDK.getInstance().getBuilder().mApiKey, getURLParamSign(params)));
        builder.addHeader("Sec-Tag", FunUploadSDK.getInstance().getBuilder().mAppId);

        FunHttpHelper.send(builder.build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject result = response.bodyJson();
                FunLog.e("[FunUploadApi|upload] onResponse:" + result);
                // optInt defaults to 0, so a reply without a code field is handled as success and
                // then judged by its data array.
                int code = result.optInt("code");
                String msg = result.optString("msg");
                if (code == 0) {
                    JSONArray data = result.optJSONArray("data");
                    // Code 0 with a missing or empty data array is still reported as a failure.
                    if (data == null || data.length() <= 0) {
                        if (null != listener) {
                            listener.onFail("upload error:return null");
                        }
                    } else {
                        List<FPUploadFile> fpUploadFiles = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            try {
                                // file_name and file_type fall back to empty strings, but a
                                // missing url throws and drops only that item. The list can
                                // therefore be shorter than data, or even empty, and onComplete is
                                // still called.
                                fpUploadFiles.add(new FPUploadFile(item.optString("file_name"),item.optString("file_type"), item.getString("url")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != listener) {
                            listener.onComplete(fpUploadFiles);
                        }
                    }
                } else {
                    if (null != listener) {
                        listener.onFail(msg);
                    }
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                e.printStackTrace();
                FunLog.e("[FunUploadApi|upload] onFailure:" + e.getMessage());
                if (null != listener) {
                    // Transport errors reach the listener through onFail with the exception
                    // message, the same path taken by server replies with a non-zero code.
                    listener.onFail(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the signed string from each entry as key=value, sorted as whole strings and joined by
     * &, with no URL encoding. Example: {os=android, clientId=1, ts=5} gives
     * clientId=1&os=android&ts=5; a null value appears as the text null.
     */
    private String getURLParamSign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        List<String> nameValueList = new ArrayList<>();

        for (String key : params.keySet()) {
            String value = (String) params.get(key);
            nameValueList.add(key + "=" + value);
        }
        // Sorting makes the result independent of HashMap iteration order, which is unspecified.
        Collections.sort(nameValueList);
        for (int i = 0; i < nameValueList.size(); i++) {
            String nameValue = nameValueList.get(i);
            if (i > 0) {
                sb.append("&");
            }
            sb.append(nameValue);
        }
        FunLog.d("getURLParamSign:"+sb.toString());
        return sb.toString();
    }
}
