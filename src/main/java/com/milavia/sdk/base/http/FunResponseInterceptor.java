/*
 * Wraps a finished response in a new one that keeps its request, status and message but replaces
 * the body. The new body's bytes come from the subclass's handleBodyBytes on first use and are
 * kept afterwards. Length and type still come from the old response. Closing the new body only
 * calls the whenCloseBody hook.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 请求结果处理
 */
public abstract class FunResponseInterceptor implements IFunResponseInterceptor {

    @Override
    public FunResponse handleResponse(final FunResponse old) {
        // Responses that still carry the default -1 code are returned as they are.
        if (old.httpCode() == FunResponse.DEF_ERR_CODE) return old;
        FunResponse.Builder builder = new FunResponse.Builder();
        builder.request(old.request()).httpCode(old.httpCode()).msg(old.msg()).body(new IFunResponseBody() {
            private byte[] bytes;

            @Override
            public long contentLength() {
                return old.bodyContentLength();
            }

            @Override
            public String contentType() {
                return old.bodyContentType();
            }

            @Override
            public String string() {
                return new String(bytes());
            }

            @Override
            public byte[] bytes() {
                if (bytes == null) {
                    // Computed on first use and then reused; if handleBodyBytes returns null, the
                    // next call asks again.
                    bytes = handleBodyBytes(old);
                }
                return bytes;
            }

            @Override
            public InputStream byteStream() {
                return new ByteArrayInputStream(bytes());
            }

            @Override
            public void close() {
                // The old response is not closed here; that is left to whenCloseBody.
                whenCloseBody(old, this);
            }
        });
        return builder.build();
    }

    /**
     * No-op by default; override to release the old response.
     */
    protected void whenCloseBody(FunResponse response, IFunResponseBody body) {
    }

    protected abstract byte[] handleBodyBytes(FunResponse response);

}
