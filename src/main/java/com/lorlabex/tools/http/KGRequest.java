/*
 * Fluent builder for one HTTP request: the setters record the URL, backup URLs, method, body,
 * headers, callback, timeout and retry policy, and start hands the request to KGHttp. On failure,
 * KGResponse.finish changes this same object, counting down maxRetryCount and stepping through
 * backupUrls via urlIndex, then re-queues it. A re-sent request therefore carries its own counters
 * instead of a copy. build fills in defaults only once.
 */
package com.lorlabex.tools.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class KGRequest {

    /**
     * Index of the backup URL in use; -1 means none has been chosen yet, so the first
     * toNextBackupUrl selects index 0.
     */
    private final AtomicInteger urlIndex = new AtomicInteger(-1);

    /** 请求服务器地址 */
    private String url;

    List<String> backupUrls;

    String requestMethod;

    @Deprecated
    KGRequestBody requestBody;

    KGReqBody iReqBody;

    /**
     * Keys and values are stored flat and alternating: header i has its key at 2i and its value at
     * 2i+1. Duplicate keys are kept.
     */
    ArrayList<String> headers;

    Callback callback;

    static final String TYPE_KEY_VALUE = "application/x-www-form-urlencoded; charset=UTF-8";

    static final String TYPE_FORM_AND_FILES = "multipart/form-data";

    static final String TYPE_JSON_UTF8 = "application/json; charset=UTF-8";

    static final String TYPE_JSON = "application/json";

    int timeout = 7 * 1000;

    /**
     * Attempts after the first. KGResponse.finish counts it down to 0, and backup URLs are tried
     * only once it has reached 0.
     */
    int maxRetryCount = 0;

    /* retry interval */
    long retryInterval = 0;

    /** 回调线程,默认主线程 */
    boolean isOnWorkThread = false;

    /** 是否使用备用URL */
    boolean isUseBackupUrl;

    boolean isUseEncode;

    private boolean isBuild;

    private Object payload;

    /** Set url to send to server */
    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public KGRequest backupUrls(List<String> backupUrls) {
        this.backupUrls = backupUrls;
        return this;
    }

    /** Set request method is POST（No body required） */
    @Deprecated
    public KGRequest post() {
        requestMethod = "POST";
        return this;
    }

    /** Set request method is POST */
    public KGRequest post(KGReqBody iReqBody) {
        this.iReqBody = iReqBody;
        requestMethod = "POST";
        return this;
    }

    /** Set request method is GET */
    public KGRequest get() {
        requestMethod = "GET";
        return this;
    }

    /** Set request body */
    @Deprecated
    public KGRequest body(KGRequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /** Set request headers like Map */
    public KGRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new ArrayList<>();
        }
        headers.add(key);
        headers.add(value);
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Set request timeout period */
    public KGRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Set the number of retries after a request fails */
    public KGRequest retryCount(int count) {
        this.maxRetryCount = count;
        return this;
    }

    /** Set delay time for request retry */
    public KGRequest retryInterval(long millis) {
        this.retryInterval = millis;
        return this;
    }

    /** when you need callback on work thread, this api will back on work thread */
    @Deprecated
    public KGRequest callbackThread(boolean onWorkThread) {
        isOnWorkThread = onWorkThread;
        return this;
    }

    /** when you need callback on work thread, this api will back on work thread */
    public KGRequest backOnThread() {
        isOnWorkThread = true;
        return this;
    }

    public KGRequest encode() {
        isUseEncode = true;
        return this;
    }

    /**
     * 获取待使用的URL，启用备用URL且其不为空时优先使用备用URL
     *
     * @return String
     */
    public String url() {
        // KGResponse.finish sets isUseBackupUrl only after calling toNextBackupUrl, so by then
        // urlIndex is at least 0. An empty entry at that index falls back to the main url.
        if (isUseBackupUrl) {
            String backUrl = getCurBackupUrl();
            if (!TextUtils.isEmpty(backUrl)) {
                return backUrl;
            }
        }
        return url;
    }

    public String getCurBackupUrl() {
        int index = urlIndex.get();
        if (backupUrls != null && !backupUrls.isEmpty() && index < backupUrls.size()) {
            return backupUrls.get(index);
        }
        return "";
    }

    public void toNextBackupUrl() {
        urlIndex.addAndGet(1);
    }

    public boolean hasEffectiveBackupUrl() {
        // Looks one slot ahead. With two backups and urlIndex at -1, next is 0 and valid; after
        // two advances urlIndex is 1, next is 2, and the answer is false.
        int next = urlIndex.get() + 1;
        return backupUrls != null && !backupUrls.isEmpty() &&
                next < backupUrls.size() &&
                !TextUtils.isEmpty(backupUrls.get(next));
    }

    public KGRequest payload(Object payload) {
        this.payload = payload;
        return this;
    }

    public <T> T payload() {
        try {
            // The cast is unchecked because of type erasure, so a wrong T surfaces as a
            // ClassCastException at the caller's assignment, not inside this try.
            return (T) this.payload;
        } catch (Throwable t) {
        }
        return null;
    }

    KGRequest build() {
        // Repeat calls return at once, so a request re-sent for a retry keeps the method and
        // content type chosen the first time.
        if (isBuild) {
            return this;
        }
        // A request with no legacy body gets an empty one, so requestBody is non-null after build
        // and its content type falls to form key-values.
        if (requestBody == null) {
            requestBody = new KGRequestBody();
        }
        if (requestMethod == null) {
            requestMethod = "POST";
        }
        requestBody.build();
        isBuild = true;
        return this;
    }

    public void start() {
        KGHttp.add(this);
    }

    public void startOnCurrentThread() {
        KGHttp.addToCurrentThread(this);
    }
}
