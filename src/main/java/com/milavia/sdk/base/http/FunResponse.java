/*
 * Holds the result of one request: status code, message, originating request and an optional body,
 * all fixed through Builder. Body accessors delegate to the IFunResponseBody. bodyString keeps the
 * first text it reads, so later calls, bodyJson and baseInfo reuse it, while bodyBytes and
 * bodyStream read the body again. close releases the body, then runs an optional callback. A
 * request exception can be attached after building.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * fun请求获得的数据处理类
 */
public final class FunResponse implements Closeable {

    /**
     * Default status left in Builder when no code was set; FunResponseInterceptor passes such
     * responses through unchanged.
     */
    public static final int DEF_ERR_CODE = -1;

    /**
     * Callback that close runs after the body has been closed.
     */
    public interface WhenClosed {
        void close();
    }

    private final int httpCode;
    private final String msg;

    private final FunRequest request;
    private final IFunResponseBody responseBody;

    private FunHttpException httpException;// 如果有请求异常, 则赋值一个
    /**
     * Caches the first text read so the one-shot body is not read twice through this method.
     */
    private String bodyString;// 刚获取到的内容会赋值, 读取的时候如果它不为null, 则直接使用

    private WhenClosed whenClose;

    private FunResponse(Builder builder) {
        this.httpCode = builder.httpCode;
        this.msg = builder.msg;
        this.request = builder.request;
        this.responseBody = builder.body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public FunRequest request() {
        return request;
    }

    /**
     * Needs a non-null request, like baseInfo.
     */
    public String url() {
        return request.url();
    }

    /**
     * 获取Body字符串内容
     */
    public String bodyString() {
        // No body gives null; otherwise the first call reads and stores the text, and later calls
        // return the stored copy.
        if (responseBody == null) {
            return null;
        } else if (null == bodyString) {
            bodyString = responseBody.string();
            return bodyString;
        } else {
            return bodyString;
        }
    }

    /**
     * 获取json
     */
    public JSONObject bodyJson() {
        // Goes through bodyString, so JSON parsing shares the cached text.
        return FunJson.toJObject(bodyString());
    }

    /**
     * 获取二进制内容
     */
    public byte[] bodyBytes() {
        // Not cached: a FunResponseBody built without forceReadAllBytes allows one read only, so
        // calling this after bodyString or bodyStream throws FunIllegalCallApiException.
        return responseBody.bytes();
    }

    /**
     * 获取字节流
     */
    public InputStream bodyStream() {
        // Streams must be read off the UI thread; calling this there throws at once, before the
        // body is touched.
        if (ThreadUtil.isUIThread()) {
            throw new FunDevTimeException("[FunResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    /**
     * 判断请求是否成功, 即返回码是否是200
     */
    public boolean isSuccessful() {
        // Only exactly 200 counts as success; 201 or 204 return false.
        return httpCode == HttpURLConnection.HTTP_OK;
    }

    public IFunResponseBody responseBody() {
        return responseBody;
    }

    public boolean bodyIsNull() {
        return null == responseBody;
    }

    public void setHttpException(FunHttpException httpException) {
        this.httpException = httpException;
    }

    /**
     * 请求的异常, 请求有错误时不一定只有这个
     */
    public FunHttpException httpError() {
        return httpException;
    }

    @Override
    public void close() {
        // The body is closed first, so the callback runs after the connection has been released.
        FunIOUtil.close(responseBody);
        if (whenClose != null) {
            whenClose.close();
        }
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void whenClosed(WhenClosed whenClosed) {
        this.whenClose = whenClosed;
    }

    /**
     * Calls bodyString, so logging this reads the body and fills the cache.
     */
    public String baseInfo() {
        return "url:[" + request.url() + "] \n" +
                " -> body:[" + bodyString() + "]";
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    public static final class Builder {

        /**
         * Stays -1 unless httpCode is called.
         */
        int httpCode = DEF_ERR_CODE;
        String msg;

        FunRequest request;
        IFunResponseBody body;

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        /**
         * Closes the collected body without building, for a builder that will be dropped.
         */
        public void recycle() {
            FunIOUtil.close(body);
        }

        public FunResponse build() {
            return new FunResponse(this);
        }

    }

}
