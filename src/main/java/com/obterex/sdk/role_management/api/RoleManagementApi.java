/*
 * Fetches a signed-in user's role list from the role server, with both the request and the
 * response encrypted. getRoleList builds a JSON body from the user's session key and the FunRole
 * config and passes it to buildAesRequestBuilder. That builder AES-CBC encrypts the text, signs
 * the plaintext with HMAC-SHA256 and attaches an interceptor that Base64-decodes and decrypts each
 * response body on its first read. getRoleList's callback then parses the decrypted JSON into
 * RoleData objects. The URL, key, IV and secret all come from FunRole's config, so the config must
 * be set before any call.
 */
package com.obterex.sdk.role_management.api;

import android.util.Base64;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.OnRoleListCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号角色管理相关的API
 */
public class RoleManagementApi {
    /**
     * Joined to the app id in the Sec-Tag header, so an app id of 1001 gives "1001-v1".
     */
    public static final String API_VERSION = "v1";


    /**
     * 获取角色列表
     */
    public static void getRoleList(FPUser fpUser, OnRoleListCallback loginCallback) {
        // Plain concatenation with no separator, so the server URL and the path constant must join
        // correctly as they are.
        final String url = FunRole.getInstance().getConfig().getServerUrl() + RoleConstant.ROLE_LIST;
        final JSONObject json = new JSONObject();
        FunJson.put(json, "session_key", fpUser.getSessionKey());
        FunJson.put(json, "app_id", FunRole.getInstance().getConfig().getAppId());
        FunJson.put(json, "device_id", FunDevice.getDeviceId());
        FunJson.put(json, "lang", FunRole.getInstance().getConfig().getLang());
        FunJson.put(json, "package_id",FunRole.getInstance().getConfig().getPkgChannel());
        // toUIThread delivers both callbacks on the UI thread, and the request is given a timeout
        // of 8000.
        FunHttpHelper.send(buildAesRequestBuilder(url, json).toUIThread().timeout(8000).build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject object = response.bodyJson();
                FunLog.d("[FunRole|getRoleList] onResponse:" + object);
                JSONObject dataObj = FunJson.optJObject(object, "data");
                int code = object.optInt("code");
                // optInt returns 0 when code is missing, so a body with no code but with a data
                // object is treated as success.
                if (code == 0 && dataObj != null) {
                    JSONArray rolesObj = FunJson.optJArray(dataObj, "roles");
                    // When data has no roles array, neither branch runs and the callback is not
                    // called.
                    if (rolesObj != null) {
                        List<RoleData> roleDataList = new ArrayList<>();
                        for (int i = 0; i < rolesObj.length(); i++) {
                            final RoleData r = new RoleData();
                            // An entry that fails to parse is logged and skipped, so three entries
                            // with one bad one give a list of two roles.
                            try {
                                r.parseJson(rolesObj.getJSONObject(i));
                                roleDataList.add(r);
                            } catch (JSONException e) {
                                FunLog.e("[RoleManagementApi|getRoleList] 数据解析异常", e);
                            }
                        }
                        if (loginCallback != null) {
                            loginCallback.onResult(0, "success", roleDataList);
                        }
                    }
                } else {
                    // Reached for a non-zero code or a missing data object: the server's code and
                    // msg are passed on with a null list, and code 0 without data reports 0 and a
                    // null list.
                    if (loginCallback != null)
                        loginCallback.onResult(code, object.optString("msg"), null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FunUserVerify|initApi] onFailure:", e);
                if (loginCallback != null) {
                    // Transport failures put the exception's HTTP code where a server result code
                    // would go.
                    loginCallback.onResult(e.httpCode(), e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Both the AES body and the AUTH signature are computed from the same plaintext JSON, using
     * the config key, IV and app secret.
     */
    private static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject paramsObj) {
        String paramsText = paramsObj.toString();
        // keep the session key out of the log
        String sessionKey = paramsObj.optString("session_key");
        // Skips the replace for an empty key, because String.replace with an empty target would
        // insert the mask at every position.
        String logText = sessionKey.isEmpty() ? paramsText : paramsText.replace(sessionKey, "***");
        FunLog.d("[RoleManagementApi|buildAesRequestBuilder] paramsText:[{0}]", logText);
        FunRequestBody body = FunRequestBody.createTextBody(FunEncrypt.aesCBCEncrypt(FunRole.getInstance().getConfig().getApiKey(), FunRole.getInstance().getConfig().getApiIvBytes(), paramsText));
        return new FunRequest.Builder().url(url).post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FunRole.getInstance().getConfig().getAppSecret(), paramsText))
                .addHeader("Sec-Tag", FunRole.getInstance().getConfig().getAppId() + "-" + API_VERSION)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    /**
     * 用于AES解密的 ResponseInterceptor
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        // Copies the old request, code and message into a new response, then swaps in a body that
        // decrypts on demand.
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(FunResponse old) {
                FunResponse.Builder newBuilder = new FunResponse.Builder();
                newBuilder
                        .request(old.request())
                        .httpCode(old.httpCode())
                        .msg(old.msg());
                // The rebuilt response in this case carries no body at all.
                if (old.httpCode() == -1) {
                    //直接返回异常，不处理
                    return newBuilder.build();
                }
                return newBuilder.body(new IFunResponseBody() {
                    // Cached plaintext: null means not yet computed, so decryption runs at most
                    // once per response.
                    private byte[] bytes;

                    @Override
                    public long contentLength() {
                        // Length and type describe the encrypted body as received, so
                        // contentLength can differ from bytes().length.
                        return old.bodyContentLength();
                    }

                    @Override
                    public String contentType() {
                        return old.bodyContentType();
                    }

                    @Override
                    public String string() {
                        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public byte[] bytes() {
                        if (bytes == null) {
                            try {
                                byte[] src = old.bodyBytes();
                                FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                // The wire body is Base64 text, and decoding it gives the
                                // ciphertext for the same key and IV used on requests.
                                byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                String apiKey = FunRole.getInstance().getConfig().getApiKey();
                                byte[] apiIvBytes = FunRole.getInstance().getConfig().getApiIvBytes();
                                bytes = FunEncrypt.aesCBCDecryptToBytes(apiKey, apiIvBytes, decodeSrc);
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                // Any failure, such as bad Base64 or a wrong key, caches an empty
                                // array, so string() returns an empty string and later reads do
                                // not retry.
                                bytes = new byte[0];
                            }
                        }
                        return bytes;
                    }

                    @Override
                    public InputStream byteStream() {
                        // Each call returns a new stream over the cached bytes, so the body can be
                        // read more than once.
                        return new ByteArrayInputStream(bytes());
                    }

                    // Nothing to release, because the data already sits in the cached array.
                    @Override
                    public void close() {
                    }
                }).build();
            }
        };
    }
}
