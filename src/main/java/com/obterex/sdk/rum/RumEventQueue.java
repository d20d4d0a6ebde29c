/*
 * Buffers serialized RUM events in memory and posts them to a log server in signed, newline-joined
 * batches. add appends an event and sends the whole buffer once its size reaches the configured
 * threshold. save moves the buffer into local storage, and restore replays stored events through
 * add, so a replay can itself trigger posts. flush splits any buffer larger than 32 into
 * successive requests. A failed post schedules its events back onto the front of the buffer
 * through the module's limiter. All buffer reads and writes synchronize on rumEventDeque.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGReqBody;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {

    /**
     * Single local-storage key holding every saved event, joined with '\n'.
     */
    private static final String KEY_RUM_EVENTS = "Rum";
    // 内存中最高512条
    private static final int QUEUE_LIMIT = 512;
    // 每次请求最多32条日志
    private static final int REQUEST_BATCH_SIZE = 32;

    /**
     * Static and overwritten by every constructor call, so getAppId and getRumVersion report the
     * most recently built queue.
     */
    private static String appId;
    private static String rumVersion;

    private final String appTag;
    private final String appKey;
    private final String endpoint;
    private final int threshold;
    // rum遥测事件队列
    private final Deque<String> rumEventDeque;

    /**
     * 遥测事件上报队列
     * <p>
     * 逻辑流程：
     * 1. 将遥测事件放入堆栈，当堆栈数量达到阈值，则触发一次上报
     * 2. 当应用退到后台时，遥测事件将进行本地存储
     * 3. 当应用重新拉起时，遥测事件将会从本地存储重新恢复到内存队列中
     * </p>
     *
     * @param appId      appId
     * @param appTag     appTag
     * @param appKey     appKey
     * @param RumVersion RumVersion
     * @param endpoint   遥测上报地址
     * @param threshold  阈值
     */
    public RumEventQueue(String appId, String appTag, String appKey, String RumVersion, String endpoint, int threshold) {
        RumEventQueue.appId = appId;
        this.appTag = appTag;
        this.appKey = appKey;
        RumEventQueue.rumVersion = RumVersion;
        this.endpoint = endpoint;
        this.threshold = threshold;
        this.rumEventDeque = new LinkedBlockingDeque<>();
    }

    public void restore() {
        // Events were stored by save as one newline-joined string; a missing or empty value means
        // nothing to restore.
        final String localStorage = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);
        if (TextUtils.isEmpty(localStorage)) {
            return;
        }

        final String[] events = localStorage.split("\\n");
        for (String event : events) {
            if (TextUtils.isEmpty(event)) {
                continue;
            }
            // Replaying through add applies the size cap and threshold, so with a threshold of 1
            // each restored event is posted as it is re-added.
            add(event);
        }

        // Storage is wiped only after all lines were re-added.
        LocalStorageUtils.wipe(KEY_RUM_EVENTS);
    }

    public void save() {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() == 0) {
                return;
            }

            final StringBuilder sb = new StringBuilder();
            for (String saving : rumEventDeque) {
                sb.append('\n').append(saving);
            }
            // Each entry is prefixed with '\n' and the first character is dropped, giving "a\nb"
            // for two entries with no leading separator.
            final String result = sb.length() > 0 ? sb.substring(1) : null;
            LocalStorageUtils.save(KEY_RUM_EVENTS, result);

            // Cleared after saving, so events live either in memory or in storage, not in both.
            rumEventDeque.clear();
        }
    }

    public void add(RumBaseEvent event) {
        add(event.toString());
    }

    private void add(String event) {
        synchronized (rumEventDeque) {
            // Once the deque holds more than 512 entries, the oldest is dropped before appending,
            // so add keeps it at 513 or fewer.
            if (rumEventDeque.size() > QUEUE_LIMIT) {
                rumEventDeque.pollFirst();
            }

            if (!TextUtils.isEmpty(event)) {
                rumEventDeque.offerLast(event);
            }

            final int size = rumEventDeque.size();
            if (size >= this.threshold) {
                // The buffer is copied and cleared under the lock, so events added during the post
                // start a fresh buffer.
                final Deque<String> deque = new ArrayDeque<>(rumEventDeque);
                rumEventDeque.clear();
                flush(deque);
            }
        }
    }

    /**
     * Returns false only when the deque is over the limit, which tells the caller to stop
     * re-queueing; empty strings count as handled and are skipped.
     */
    private boolean putBack(String event) {
        if (TextUtils.isEmpty(event)) {
            return true;
        }

        synchronized (rumEventDeque) {
            if (rumEventDeque.size() > QUEUE_LIMIT) {
                return false;
            }

            rumEventDeque.offerFirst(event);
        }
        return true;
    }

    public void forceFlush() {
        final Deque<String> deque;
        synchronized (rumEventDeque) {
            // Same copy-and-clear as add, but taken regardless of the threshold.
            deque = new ArrayDeque<>(rumEventDeque);
            rumEventDeque.clear();
        }
        flush(deque);
    }

    public void flush(Deque<String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        try {
            final StringBuilder scratchPad = new StringBuilder();
            final String timestamp = Long.toString(System.currentTimeMillis());
            // Timestamp and signature are computed per call, so each recursive batch below gets
            // its own.
            final String signature = makeSignature(appTag, timestamp);

            final int length = params.size();
            // Buffers of 32 or fewer go out in one request; num carries the entry count.
            if (length <= REQUEST_BATCH_SIZE) {
                String body = null;
                int count = 0;

                scratchPad.setLength(0);
                for (String item : params) {
                    ++count;
                    scratchPad.append('\n').append(item);
                }

                if (scratchPad.length() > 0) {
                    body = scratchPad.substring(1);
                }

                scratchPad.setLength(0);
                scratchPad
                        .append(endpoint)
                        .append("?tag=").append(appTag)
                        .append("&timestamp=").append(timestamp)
                        .append("&num=").append(count)
                        .append("&signature=").append(signature);
                doPost(scratchPad.toString(), body);
            } else {
                String body = null;
                int count = 0;

                scratchPad.setLength(0);
                // the first item beyond the batch stays in "last" and is put back below
                String last = params.pollFirst();
                // For 70 entries: the first call posts 32 and puts back entry 33, the second posts
                // 32 of the remaining 38 and puts back entry 71's predecessor, and the third takes
                // the ≤32 branch with 6 entries, giving num values 32, 32 and 6.
                for (; last != null && count < REQUEST_BATCH_SIZE; last = params.pollFirst()) {
                    ++count;

                    scratchPad.append('\n').append(last);
                }

                if (scratchPad.length() > 0) {
                    body = scratchPad.substring(1);
                }

                scratchPad.setLength(0);
                scratchPad
                        .append(endpoint)
                        .append("?tag=").append(appTag)
                        .append("&timestamp=").append(timestamp)
                        .append("&num=").append(count)
                        .append("&signature=").append(signature);
                doPost(scratchPad.toString(), body);

                if (last != null) {
                    params.addFirst(last);
                    // Recursion goes one level deeper per 32 entries; it stops when the remainder
                    // fits in one request.
                    flush(params);
                }
            }
        } catch (Throwable e) {
            Log.w(ObterexRum.LOG_TAG, "RumEventQueue.flush error", e);
        }
    }


    private void doPost(final String url, final String data) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            return;
        }

        buildRequest(url, data)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i_F(ObterexRum.LOG_TAG, "RumEventQueue.doPost.success: {0}, {1}", url, data);
                    }

                    @Override
                    public void onError(KGResponse kgResponse) {
                        KGLog.w_F(ObterexRum.LOG_TAG, "RumEventQueue.doPost.error: {0}, {1}", url, data);
                        // Re-queueing runs on the limiter. Each line goes to the front in turn, so
                        // a failed batch "a\nb" lands as b, a ahead of newer events; it stops at
                        // the first line rejected by the size limit.
                        ObterexRum.getInstance().limiter.execute(() -> {
                            final String[] events = data.split("\\n");
                            for (String event : events) {
                                if (!putBack(event)) {
                                    break;
                                }
                            }
                        });
                    }
                })
                .start();
    }

    private KGRequest buildRequest(String url, String requestData) {
        KGRequest request;

        // The gzip path adds a Content-Compress header; both paths use a 20-second timeout and one
        // retry after 1000 ms.
        if (ObterexRum.getInstance().mUseGzip) {
            request = new KGRequest()
                    .url(url)
                    .post(KGReqBody.createGzipBody(requestData))
                    .addHeader("Content-Compress", "gzip")
                    .addHeader("Accept-Encoding", "deflate")
                    .timeout(20 * 1000)
                    .retryCount(1)
                    .retryInterval(1000L)
                    .backOnThread();
        } else {
            request = new KGRequest()
                    .url(url)
                    .body(new KGRequestBody().json(requestData))
                    .post()
                    .timeout(20 * 1000)
                    .retryCount(1)
                    .retryInterval(1000L)
                    .backOnThread();
        }
        return request;
    }

    /**
     * 获取AppId
     *
     * @return AppId
     */
    public static String getAppId() {
        return appId;
    }

    public static String getRumVersion() {
        return rumVersion;
    }

    private String makeSignature(String appTag, String sentAt) {
        // MD5 of "tag:timestamp:key", e.g. "t:1000:k" for tag t, time 1000 and key k; the server
        // receives the tag and timestamp in the query but not the key.
        return DeviceUtils.md5(String.format("%s:%s:%s", appTag, sentAt, appKey));
    }
}
