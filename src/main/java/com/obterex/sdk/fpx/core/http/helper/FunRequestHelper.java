/*
 * Builds POST requests whose body is the request JSON as plain text. Also offers a response
 * interceptor that Base64-decodes and AES-CBC-decrypts response bodies with the helper's key and
 * IV. getInstance creates the shared instance lazily on the first call. The constructor reads
 * app_id and app_secret from BaseWrapperManager's config, so that config must be ready before
 * then. The interceptor keeps the original request, status and message but swaps in a body that
 * decrypts on demand.
 */
package com.obterex.sdk.fpx.core.http.helper;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class FunRequestHelper {
    static FunRequestHelper instance = null;
    private final String apiVersion;
    private final String apiKey;
    private final String apiIv;
    private final String appId;
    private final String appSecret;

    /**
     * The first call fixes the config values for the life of the shared instance.
     */
    public static FunRequestHelper getInstance() {
        if (instance == null) {
            instance = new FunRequestHelper();
        }
        return instance;
    }

    public FunRequestHelper() {
        apiVersion = "v1";
        // toString is called directly on the config value, so construction throws a
        // NullPointerException if getFpxConfig returns null.
        appId = BaseWrapperManager.getInstance().getFpxConfig("app_id").toString();
        appSecret = BaseWrapperManager.getInstance().getFpxConfig("app_secret").toString();
            apiKey = "YOUR_API_KEY";
            apiIv = "1234567890abcdef";
    }


    /**
     * Logs the JSON text at debug level, then sends it unencrypted as the POST body.
     */
    public FunRequest.Builder buildAesRequestBuilder(String url, JSONObject requestJson) {

        String paramsText = requestJson.toString();

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody body = FunRequestBody.createTextBody(paramsText);
        return new FunRequest.Builder().url(url).post(body);
    }


    private IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        IFunResponseInterceptor aesDecryptResponseInterceptor = new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(FunResponse response) {
                // Copying request, status and message from the original keeps the real HTTP
                // outcome visible to callers.
                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(response.request())
                        .httpCode(response.httpCode())
                        .msg(response.msg());

                // -1 表示请求异常，没有响应体
                if (response.httpCode() == -1) {
                    // A response with no body gets no body wrapper at all.
                    return builder.build();
                }

                return builder.body(new IFunResponseBody() {

                    // Caches the decrypted body so decoding runs at most once per response;
                    // string, bytes and byteStream all read through this cache.
                    private byte[] bytes;

                    @Override
                    public long contentLength() {
                        // Length and type come from the encrypted original, so contentLength can
                        // differ from bytes().length after decryption.
                        return response.bodyContentLength();
                    }

                    @Override
                    public String contentType() {
                        return response.bodyContentType();
                    }

                    @Override
                    public String string() {
                        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public byte[] bytes() {
                        // The raw body is Base64-decoded without line wrapping, then
                        // AES-CBC-decrypted with apiKey, using apiIv's bytes in the platform
                        // default charset. Any exception leaves an empty array, so string()
                        // returns "" and the failure shows only in the log.
                        if (bytes == null) {
                            try {
                                byte[] src = response.bodyBytes();
                                // Logs both the raw and the Base64-decoded body at debug level,
                                // each turned into text with the platform default charset.
                                FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                bytes = FunEncrypt.aesCBCDecryptToBytes(apiKey, apiIv.getBytes(), decodeSrc);
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                bytes = new byte[0];
                            }
                        }
                        return bytes;
                    }

                    @Override
                    public InputStream byteStream() {
                        return new ByteArrayInputStream(bytes());
                    }

                    // Nothing to release, since the decrypted body is held only in memory.
                    @Override
                    public void close() {
                    }
                }).build();
            }
        };
        return aesDecryptResponseInterceptor;
    }


}
