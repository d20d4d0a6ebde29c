/*
 * Rate-limits actions per string key: each LimitTime accepts at most count isLegal calls within
 * any rang milliseconds of SystemClock.elapsedRealtime. Instances are cached in a static map. When
 * outTime is positive, an instance is evicted after outTime milliseconds without a call.
 */
package com.milavia.sdk.base.utils;

import android.os.SystemClock;

import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class LimitTimeUtil {

    private LimitTimeUtil() {
    }

    private static final Map<String, LimitTime> map = new ConcurrentHashMap<>();

    public static synchronized LimitTime getLimitTime(String key, long rang, int count) {
        return getLimitTime(key, rang, count, 0);
    }

    /**
     * The first call for a key fixes rang, count and outTime; later calls with the same key return
     * the cached instance and ignore their arguments.
     */
    public static synchronized LimitTime getLimitTime(String key, long rang, int count, long outTime) {
        LimitTime limitTime = map.get(key);
        if (limitTime == null) {
            limitTime = new LimitTime(key, rang, count, outTime);
            map.put(key, limitTime);
        }
        return limitTime;
    }

    public static synchronized void removeLimitTime(String key) {
        LimitTime time = map.remove(key);
        if (time != null) {
            // Cancels the pending eviction, which removes by key and would otherwise drop a later
            // instance with the same key.
            time.stopCountdown();
        }
    }


    public static class LimitTime {
        private final String key;
        private final LinkedBlockingQueue<Long> queue;
        private final long rang;
        private final long outTime;
        private Runnable run;

        private LimitTime(String key, long rang, int count, long outTime) {
            this.key = key;
            this.rang = rang;
            this.outTime = outTime;
            // count must be positive, since LinkedBlockingQueue rejects a capacity below one; the
            // seeded zeros let the first count calls pass once elapsedRealtime exceeds rang.
            queue = new LinkedBlockingQueue<>(count);
            while (count > 0) {
                count--;
                try {
                    queue.offer(0L);
                } catch (Exception ignored) {
                }
            }
        }

        public synchronized boolean isLegal() {
            try {
                Long peek = queue.peek();
                long oldTime = peek == null ? 0 : peek;
                long newTime = SystemClock.elapsedRealtime();
                // The head is the oldest of the last count accepted times. Example: with count 3
                // and rang 1000, calls are accepted at 100, 200 and 300; a call at 900 sees head
                // 100, and 800 is not over 1000, so it is rejected; a call at 1101 passes and
                // evicts 100.
                boolean isLegal = newTime - oldTime > rang;
                if (isLegal) {
                    // The queue is full from construction, so offer fails and the oldest time is
                    // dropped to make room.
                    if (!queue.offer(newTime)) {
                        queue.poll();
                        queue.offer(newTime);
                    }
                }
                return isLegal;
            } catch (Exception ignored) {
                return true;
            } finally {
                // Runs for rejected calls too, so any call restarts the idle timer.
                startCountdown();
            }
        }

        private void startCountdown() {
            if (outTime <= 0) {
                return;
            }
            stopCountdown();
            // One Runnable per instance, so removeOnUI in stopCountdown matches the callback that
            // was posted.
            if (run == null) {
                run = () -> removeLimitTime(key);
            }
            ThreadUtil.runOnUI(run, outTime);
        }

        private void stopCountdown() {
            if (run != null) {
                ThreadUtil.removeOnUI(run);
            }
        }
    }

}
