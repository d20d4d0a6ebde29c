/*
 * Describes one HTTP request: method, headers, optional body, timeout, UI-thread flag, response
 * interceptor, and a main URL followed by backup URLs in a single array. Unlike the other fields,
 * urlIndex and retryCount change after building: the caller moves through URLs with hasBackupUrl
 * and moveToNextUrl, goes back with forceMainUrl, and spends retries with canFullRetry and
 * consumeRetryCount. Builder.toUrlArray places the main URL at index 0 with no duplicate of it
 * among the backups. newBuilder copies the current urlIndex and remaining retryCount, so a rebuilt
 * request resumes from the same point.
 */
package com.milavia.sdk.base.http;

import android.text.TextUtils;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.utils.ArrayUtils;
import com.milavia.sdk.base.utils.FunChecker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 请求
 *
 */
public final class FunRequest {

    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private final String[] urlArray;
    private final String method;
    private final FunRequestBody requestBody;
    private final FunHeader headers;
    private final int timeoutMillis;
    private final boolean isBackToUIThread;
    private final IFunResponseInterceptor responseInterceptor;

    /**
     * Retries left; consumeRetryCount lowers it with no lower bound, and canFullRetry is false
     * once it reaches 0 or less.
     */
    private int retryCount;
    private final long retryInterval;
    /**
     * Index into urlArray of the URL in use, where 0 is the main URL.
     */
    private int urlIndex;

    private FunRequest(Builder builder) {
        this.method = builder.method;
        this.requestBody = builder.body;
        this.urlIndex = builder.urlIndex;
        this.urlArray = builder.toUrlArray();
        this.retryCount = builder.retryCount;
        this.headers = builder.headers.build();
        this.retryInterval = builder.retryInterval;
        this.timeoutMillis = builder.timeoutMillis;
        this.isBackToUIThread = builder.isBackToUIThread;
        this.responseInterceptor = builder.responseInterceptor;
    }

    /**
     * get url
     *
     * @return url
     */
    public String url() {
        // Returns a different URL after moveToNextUrl or forceMainUrl.
        return urlArray[urlIndex];
    }

    /**
     * get main url
     *
     * @return mainUrl
     */
    public String mainUrl() {
        return urlArray[0];
    }

    /**
     * get backup url
     *
     * @return backupUrl
     */
    public String[] backupUrls() {
        // Always returns every URL after index 0, whatever urlIndex is; e.g. [a, b, c] gives a new
        // array [b, c].
        if (urlArray.length > 1) {
            String[] dst = new String[urlArray.length - 1];
            System.arraycopy(urlArray, 1, dst, 0, dst.length);
            return dst;
        }
        return ArrayUtils.EMPTY_STR_ARRAY;
    }

    public boolean hasBackupUrl() {
        // True only while a URL exists after the current one; e.g. with three URLs, index 1 gives
        // true and index 2 gives false.
        return urlArray.length > 1 && urlIndex + 1 < urlArray.length;
    }

    public void moveToNextUrl() {
        // Stops at the last URL, so url() never reads past the end of the array.
        if (urlIndex + 1 < urlArray.length) {
            urlIndex++;
        }
    }

    /**
     * get request method
     *
     * @return method
     */
    public String method() {
        return method;
    }

    /**
     * @param name headerKey
     * @return headerValue
     */
    public String header(String name) {
        return headers.get(name);
    }

    /**
     * get reqHeader
     *
     * @return reqHeaders
     */
    public FunHeader headers() {
        return headers;
    }

    /**
     * get reqBody
     *
     * @return reqBody
     */
    public FunRequestBody body() {
        return requestBody;
    }

    /**
     * get timeout
     *
     * @return millis
     */
    public int timeout() {
        return timeoutMillis;
    }

    public boolean canFullRetry() {
        return retryCount > 0;
    }

    public void consumeRetryCount() {
        retryCount--;
    }

    public long retryIntervalMs() {
        return retryInterval;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    /**
     * The copy keeps the current urlIndex and the retries left, not the values first given to the
     * builder.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Goes back to the main URL; the backups stay reachable through moveToNextUrl.
     */
    public void forceMainUrl() {
        urlIndex = 0;
    }

    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    @Override
    public String toString() {
        return "FunRequest{" +
                "urlArray=" + Arrays.toString(urlArray) +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutMillis=" + timeoutMillis +
                ", isBackToUIThread=" + isBackToUIThread +
                ", retryCount=" + retryCount +
                ", retryInterval=" + retryInterval +
                ", urlIndex=" + urlIndex +
                '}';
    }

    public final static class Builder {

        private String url;
        private String method;
        private FunRequestBody body;
        private int urlIndex = 0;
        private int retryCount = 0;
        private long retryInterval = 0L;
        /**
         * Replaced as a whole by headers(FunHeader), which drops any earlier header, addHeader or
         * removeHeader calls.
         */
        private FunHeader.Builder headers;
        private int timeoutMillis = FunRequest.DEFAULT_TIMEOUT_MS;
        private boolean isBackToUIThread = false;
        private IFunResponseInterceptor responseInterceptor;
        private ArrayList<String> backupUrls;

        public Builder() {
            headers = new FunHeader.Builder();
        }

        private Builder(FunRequest fr) {
            this(fr, fr.urlIndex);
        }

        private Builder(FunRequest fr, int urlIndex) {
            method = fr.method;
            // Index 0 becomes the main url and the rest become backups, so toUrlArray rebuilds the
            // same order.
            url = fr.urlArray[0];
            this.urlIndex = urlIndex;
            retryCount = fr.retryCount;
            retryInterval = fr.retryInterval;
            headers = fr.headers.newBuilder();
            body = fr.requestBody;
            timeoutMillis = fr.timeoutMillis;
            isBackToUIThread = fr.isBackToUIThread;
            responseInterceptor = fr.responseInterceptor;
            if (fr.urlArray.length > 1) {
                // Copied into a new ArrayList because subList is a view of the array and
                // toUrlArray later inserts into and removes from this list.
                backupUrls = new ArrayList<>(Arrays.asList(fr.urlArray).subList(1, fr.urlArray.length));
            }
        }

        public Builder url(String url) {
            FunChecker.checkNotNull(url, "[FunRequest.Builder] url is null");
            this.url = url;
            return this;
        }


        public Builder backupUrls(String... urls) {
            // A null or empty array is ignored; empty strings and URLs already listed are skipped,
            // and the order of first appearance is kept across calls.
            if (!ArrayUtils.isEmpty(urls)) {
                if (backupUrls == null) {
                    backupUrls = new ArrayList<>();
                }
                for (String u : urls) {
                    if (TextUtils.isEmpty(u)) {
                        continue;
                    }
                    if (!backupUrls.contains(u)) {
                        backupUrls.add(u);
                    }
                }
            }
            return this;
        }

        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder headers(FunHeader headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        public Builder retryCount(int count) {
            retryCount = count;
            return this;
        }

        public Builder retryIntervalMs(long millis) {
            // A negative interval is raised to 0.
            if (millis < 0) {
                millis = 0;
            }
            retryInterval = millis;
            return this;
        }

        public Builder timeout(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder toUIThread() {
            isBackToUIThread = true;
            return this;
        }

        public Builder get() {
            method = "GET";
            // Clears the body so one set earlier by post is not kept on a GET.
            body = null;
            return this;
        }

        public Builder get(FunRequestBody body) {
            method = "GET";
            this.body = body;
            return this;
        }

        public Builder post(FunRequestBody body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor interceptor) {
            responseInterceptor = interceptor;
            return this;
        }


        public FunRequest build() {
            FunChecker.checkNotNull(url, "FunRequest.Builder.build: url cannot be empty");
            return new FunRequest(this);
        }

        private String[] toUrlArray() {
            if (backupUrls == null || backupUrls.isEmpty()) {
                return new String[]{url};
            }
            // Removes the main URL from the backups and puts it at the front, so it appears once;
            // e.g. url "a" with backups [b, a, c] gives [a, b, c]. The builder's own list is
            // changed, so a second build gives the same result.
            backupUrls.remove(url);
            backupUrls.add(0, url);
            String[] array = new String[backupUrls.size()];
            return backupUrls.toArray(array);
        }
    }

}
