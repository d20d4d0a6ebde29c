/*
 * Gives the SDK one shared background pool and helpers for running work on the Android main
 * thread, all reached through static methods on one private instance. The pool has no core
 * threads, no upper bound and a SynchronousQueue, so each task takes an idle thread or starts a
 * new one, and idle threads end after 30 seconds. Main-thread work goes through a Handler on the
 * main Looper, created on first use.
 */
package com.obterex.sdk.tool.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sdk thread util
 */
public final class ThreadUtil {
    // 新建线程时，设置名称
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);
    // cachedThreadPool 线程池管理
    private final ExecutorService mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            r -> {
                // Numbers start at 0 and rise by one per new thread, e.g. Fun-Thread-0, then
                // Fun-Thread-1.
                String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
                FunLog.d("[ThreadUtil|newThread] name: {0}", name);
                return new Thread(r, name);
            }
    );
    private final static ThreadUtil INSTANCE = new ThreadUtil();
    private Handler mHandler;

    private ThreadUtil() {

    }

    /**
     * get
     *
     * @return Handler
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    /**
     * get executor service
     */
    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    /**
     * execute runnable by executor
     */
    public static void exec(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    /**
     * execute runnable on main thread
     */
    public static void runOnUi(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the task runs at once, before this call returns; from any other
        // thread it is queued.
        if (isUiThread()) {
            runnable.run();
        } else {
            INSTANCE.mainHandler().post(runnable);
        }
    }

    /**
     * execute runnable on main thread after current main thread
     */
    public static void runOnUiAfter(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Always queued, even from the main thread, so it runs only after the current main-thread
        // message finishes.
        INSTANCE.mainHandler().post(runnable);
    }

    /**
     * execute runnable on main thread after
     * delayMillis milliseconds
     */
    public static void runOnUi(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        INSTANCE.mainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * is ui thread
     *
     * @return boolean
     */
    public static boolean isUiThread() {
        // A plain worker thread has no Looper, so myLooper() is null and the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
