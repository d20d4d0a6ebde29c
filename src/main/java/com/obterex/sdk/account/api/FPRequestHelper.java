/*
 * Builds POST requests whose JSON payload is AES-CBC encrypted with the SDK's configured key and
 * IV. Each request carries an HMAC-SHA256 signature over the plaintext, plus app id, API version
 * and device token headers. Each builder also gets a response interceptor that rebuilds the
 * response so its body is Base64-decoded and AES-decrypted lazily, on first read. All keys and
 * header values are read from FPAccountSDK.getInstance().getFpInfo() when a request is built or a
 * body is read, so that info must be set up before either path runs.
 */
package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.FPAccountSDK;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Description: AES加密请求
 */
public final class FPRequestHelper {


    /**
     * 构建加密请求builder
     *
     * @param url    请求的url
     * @param params 发送的Json数据，通过aes加密加密后放入请求体
     * @return request builder
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {

        // The plaintext is serialised once and used both for encryption and for the AUTH
        // signature, so the signature covers the unencrypted JSON rather than the body that is
        // sent.
        String paramsText = params.toString();

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);

        String bodyText = FunEncrypt.aesCBCEncrypt(FPAccountSDK.getInstance().getFpInfo().ApiKey,
                FPAccountSDK.getInstance().getFpInfo().ApiIV, paramsText);

        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] bodyText:[{0}]", bodyText);

        FunRequestBody body = FunRequestBody.createTextBody(bodyText);

        return new FunRequest.Builder()
                .url(url)
                .post(body)

                // Add HMAC signature of the params
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FPAccountSDK.getInstance().getFpInfo().AppSecret, paramsText))

                // Add sec-tag
                .addHeader("Sec-Tag", FPAccountSDK.getInstance().getFpInfo().AppId + "-" + FPAccountSDK.getInstance().getFpInfo().ApiVersion)
                .addHeader("fp_device_token",FPAccountSDK.getInstance().getFpInfo().fpDeviceToken)
                // Set response interceptor -- aes decrypt
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    /**
     * Copies request, HTTP code and message into a new response; when the code is -1 the new
     * response gets no body at all.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse old) {

                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(old.request())
                        .httpCode(old.httpCode())
                        .msg(old.msg());

                // httpCode -1 means the request failed, so there is no body to decrypt
                if (old.httpCode() != -1) {
                    builder.body(new IFunResponseBody() {

                        // Caches the decrypted body: null means not yet decoded, so decoding and
                        // decryption run only on the first read.
                        private byte[] bytes;

                        @Override
                        public long contentLength() {
                            // Length and type come from the encrypted original, so contentLength
                            // may not equal bytes().length after decryption.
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
                                    // The body is expected to be Base64 text of the ciphertext; it
                                    // is decoded with NO_WRAP, then decrypted with the same key
                                    // and IV used for requests.
                                    byte[] rawBytes = Base64.decode(old.bodyBytes(), Base64.NO_WRAP);
                                    bytes = FunEncrypt.aesCBCDecryptToBytes(FPAccountSDK.getInstance().getFpInfo().ApiKey,
                                            FPAccountSDK.getInstance().getFpInfo().ApiIV, rawBytes);
                                } catch (Exception e) {
                                    FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                    // On any decode or decrypt failure the cache becomes an empty
                                    // array, so string() returns an empty string and the failed
                                    // read is not retried.
                                    bytes = new byte[0];
                                }
                            }
                            return bytes;
                        }

                        @Override
                        public InputStream byteStream() {
                            // Each call returns a new stream over the cached bytes, so the body
                            // can be read more than once.
                            return new ByteArrayInputStream(bytes());
                        }

                        @Override
                        public void close() {
                        }
                    });
                }

                return builder.build();
            }
        };
    }


}
