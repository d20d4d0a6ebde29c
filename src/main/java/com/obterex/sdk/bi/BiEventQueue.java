/*
 * Buffers analytics events as text lines in four per-category deques, uploads them to an endpoint
 * in signed batches, and persists unsent lines to local storage across restarts. Adding an entry
 * trims the deque and appends to it; once the size reaches a threshold, the deque is copied,
 * cleared, and the copy is flushed. Flush joins entries with newlines and posts at most 32 per
 * request, recursing on whatever remains. A failed post puts its lines back at the front of their
 * deque through putBack. saveAll and restoreAll move the deques to and from storage, keyed by tag
 * name.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.EventTag;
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
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public class BiEventQueue {

    /**
     * Static, so every constructor call overwrites it, and getAppTag returns the most recently set
     * value for all instances.
     */
    private static String appTag;
    private static String dataVersion;

    /**
     * Used as a soft cap: add trims only while the size exceeds it, and putBack stops restoring
     * failed lines once it is exceeded.
     */
    private static final int QUEUE_LIMIT = 512;
    /**
     * The most entries joined into one POST body; larger deques are split across several requests.
     */
    private static final int REQUEST_BATCH_SIZE = 32;

    private final String appKey;
    private final String endpoint;
    /**
     * The size at which add flushes a deque; action logs added through addActionLog use the
     * SDK-wide action threshold instead.
     */
    private final int threshold;

    private final LinkedBlockingDeque<String> kpiEventDeque;
    private final LinkedBlockingDeque<String> financeEventDeque;
    private final LinkedBlockingDeque<String> customEventDeque;
    private final LinkedBlockingDeque<String> actionEventDeque;

    public BiEventQueue(String appTag, String appKey, String dataVersion, String endpoint, int threshold) {
        BiEventQueue.appTag = appTag;
        this.appKey = appKey;
        BiEventQueue.dataVersion = dataVersion;
        this.endpoint = endpoint;
        this.threshold = threshold;

        kpiEventDeque = new LinkedBlockingDeque<>();
        financeEventDeque = new LinkedBlockingDeque<>();
        customEventDeque = new LinkedBlockingDeque<>();
        actionEventDeque = new LinkedBlockingDeque<>();
    }

    public void restoreAll() {
        restore(EventTag.Core);
        restore(EventTag.Finance);
        restore(EventTag.Custom);
        restore(EventTag.Action);
    }

    private void restore(EventTag tag) {
        String content = LocalStorageUtils.retrieve(tag.name(), null);
        if (TextUtils.isEmpty(content)) return;
        // Stored content is newline-separated, as written by save, and blank pieces are skipped.
        // Each line goes through add, so restoring enough lines can trigger a flush right away.
        for (String entry : content.split("\\n")) {
            if (TextUtils.isEmpty(entry)) continue;
            add(tag, entry);
        }
        // Storage is wiped only after every line is back in memory, so a later saveAll writes any
        // unsent lines again.
        LocalStorageUtils.wipe(tag.name());
    }

    public void saveAll() {
        save(EventTag.Core);
        save(EventTag.Finance);
        save(EventTag.Custom);
        save(EventTag.Action);
    }

    private void save(EventTag tag) {
        LinkedBlockingDeque<String> deque = getDequeByTag(tag);
        // Locking the deque keeps add and putBack from changing it while it is serialized and
        // cleared.
        synchronized (deque) {
            if (deque.size() == 0) return;
            StringBuilder sb = new StringBuilder();
            for (String entry : deque) sb.append('\n').append(entry);
            // The leading newline added before each entry is dropped, so the entries a, b, c are
            // saved as "a\nb\nc".
            String content = sb.length() > 0 ? sb.substring(1) : null;
            LocalStorageUtils.save(tag.name(), content);
            deque.clear();
        }
    }

    public void add(BiBaseEvent event) {
        add(event.getEventTag(), event.toString());
    }

    public void add(EventTag tag, String content) {
        LinkedBlockingDeque<String> deque = getDequeByTag(tag);
        synchronized (deque) {
            while (deque.size() > QUEUE_LIMIT) deque.pollFirst();
            if (!TextUtils.isEmpty(content)) deque.offerLast(content);
            // The contents are copied into a plain ArrayDeque and the live deque is cleared, so
            // new events start in an empty deque while the copy is flushed; the flush still runs
            // inside the lock.
            if (deque.size() >= threshold) {
                ArrayDeque<String> cache = new ArrayDeque<>(deque);
                deque.clear();
                flush(tag, cache);
            }
        }
    }

    public void addActionLog(String content) {
        synchronized (actionEventDeque) {
            while (actionEventDeque.size() > QUEUE_LIMIT) {
                actionEventDeque.pollFirst();
            }
            if (!TextUtils.isEmpty(content)) actionEventDeque.offerLast(content);
            if (actionEventDeque.size() >= ObterexSdk.biActionLogThreshold) {
                ArrayDeque<String> cache = new ArrayDeque<>(actionEventDeque);
                actionEventDeque.clear();
                flush(EventTag.Action, cache);
            } else {
                KGLog.i("[sdk-log-bi]", "[BiEventQueue|addActionLog]==> deque.size(): ", actionEventDeque.size());
            }
        }
    }

    /**
     * Returns false only when the deque is over the limit, which tells the caller to stop; an
     * empty line counts as handled.
     */
    private boolean putBack(EventTag tag, String content) {
        if (TextUtils.isEmpty(content)) return true;
        LinkedBlockingDeque<String> deque = getDequeByTag(tag);
        synchronized (deque) {
            if (deque.size() > QUEUE_LIMIT) return false;
            // Put at the front so it is sent before newer events. Lines put back one by one in
            // order end up reversed: a, b, c come back as c, b, a.
            deque.addFirst(content);
            return true;
        }
    }

    /**
     * Passes the live deques; up to REQUEST_BATCH_SIZE entries are sent and removed in one
     * request, while larger deques are drained in batches.
     */
    public void forceFlush() {
        flush(EventTag.Core, kpiEventDeque);
        flush(EventTag.Finance, financeEventDeque);
        flush(EventTag.Custom, customEventDeque);
        flush(EventTag.Action, actionEventDeque);
    }

    /**
     * Shared batching routine, used both for threshold flushes on a copied deque and for
     * forceFlush on the live deques.
     */
    private void flush(EventTag tag, Deque<String> deque) {
        if (deque == null || deque.isEmpty()) return;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(appTag).append(tag.getTagSuffix());
            // Shadows the static field: the tag sent is the app tag plus the category suffix, and
            // this combined value is also what gets signed.
            String appTag = sb.toString();
            String timestamp = Long.toString(System.currentTimeMillis());
            // Computed once per call; each recursive call for a further batch computes its own
            // timestamp and signature.
            String signature = makeSignature(appTag, timestamp);
            if (deque.size() <= REQUEST_BATCH_SIZE) {
                String entry;
                int num = 0;
                sb.setLength(0);
                // Removing through the iterator empties the deque as entries are read, so the sent
                // entries are no longer queued.
                for (Iterator<String> it = deque.iterator(); it.hasNext(); ) {
                    entry = it.next();
                    it.remove();
                    num++;
                    sb.append('\n').append(entry);
                }
                String data = sb.length() > 0 ? sb.substring(1) : null;
                sb.setLength(0);
                String url = sb.append(endpoint)
                        .append("?tag=").append(appTag)
                        .append("&timestamp=").append(timestamp)
                        .append("&num=").append(num)
                        .append("&signature=").append(signature)
                        .toString();
                doPost(url, data, tag);
            } else {
                int num = 0;
                String entry;
                sb.setLength(0);
                // The update step polls before the loop test, so once 32 entries are taken the
                // loop has already removed a 33rd, which is held in entry. Example: with 70
                // entries, the first call sends 32, pushes the 33rd back and recurses on 38; that
                // call sends 32 more and recurses on 6, which go through the single-request
                // branch.
                for (entry = deque.pollFirst(); entry != null && num < REQUEST_BATCH_SIZE; entry = deque.pollFirst()) {
                    num++;
                    sb.append('\n').append(entry);
                }
                String data = sb.length() > 0 ? sb.substring(1) : null;
                sb.setLength(0);
                String url = sb.append(endpoint)
                        .append("?tag=").append(appTag)
                        .append("&timestamp=").append(timestamp)
                        .append("&num=").append(num)
                        .append("&signature=").append(signature)
                        .toString();
                doPost(url, data, tag);
                // A non-null entry is the extra line the loop took; it goes back to the front
                // before the rest is flushed.
                if (entry != null) {
                    deque.addFirst(entry);
                    flush(tag, deque);
                }
            }
        } catch (Throwable e) {
            // Every failure is only logged, so flush never throws to add or forceFlush.
            Log.w("[sdk-log-bi]", "BiEventQueue.flush error", e);
        }
    }

    private void doPost(String url, String data, EventTag eventTag) {
        // Nothing is sent for an empty batch.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            return;
        }
        KGRequest request = buildRequest(url, data);
        request.callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d_F("[sdk-log-bi]", "BiEventQueue::doPost > success: {0}, {1}, {2}", url, data, response.message());
            }

            @Override
            public void onError(KGResponse error) {
                KGLog.w_F("[sdk-log-bi]", "BiEventQueue::doPost > error: {0}, {1}\n{2}", url, data, error);
                // Restoring the lines is handed to the limiter of ObterexBi rather than done
                // inline in the callback.
                ObterexBi bi = ObterexBi.getInstance();
                bi.limiter.execute(() -> {
                    // Request failed: put the entries back until the queue is full
                    for (String entry : data.split("\\n")) {
                        // Lines go back one at a time until putBack reports the deque is over its
                        // limit; the remaining lines of the batch are then dropped.
                        if (!putBack(eventTag, entry)) break;
                    }
                });
            }
        }).start();
    }

    private KGRequest buildRequest(String url, String data) {
        // With gzip enabled, the body is compressed and marked by headers; otherwise the batch is
        // passed to the library's json body builder. Both paths use a 20000 ms timeout.
        if (ObterexBi.getInstance().mUseGzip) {
            return new KGRequest()
                    .url(url)
                    .post(KGReqBody.createGzipBody(data))
                    .addHeader("Content-Compress", "gzip")
                    .addHeader("Accept-Encoding", "deflate")
                    .timeout(20000)
                    .backOnThread();
        } else {
            return new KGRequest()
                    .url(url)
                    .body(new KGRequestBody().json(data))
                    .post()
                    .timeout(20000)
                    .backOnThread();
        }
    }

    public static String getAppTag() {
        return appTag;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    private String makeSignature(String appTag, String timestamp) {
        // The signature is the MD5 of the suffixed tag, the timestamp and the app key joined by
        // colons, as in "<tag>:<timestamp>:<appKey>".
        String content = String.format("%s:%s:%s", appTag, timestamp, appKey);
        return DeviceUtils.md5(content);
    }

    private LinkedBlockingDeque<String> getDequeByTag(EventTag tag) {
        switch (tag) {
            case Core:
                return kpiEventDeque;
            case Finance:
                return financeEventDeque;
            case Action:
                return actionEventDeque;
            case Custom:
            // Custom and any tag not listed above share the custom deque.
            default:
                return customEventDeque;
        }
    }
}
