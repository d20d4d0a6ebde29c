/*
 * Holds one process-wide cached thread pool for background work and a lazily created Handler on
 * the main looper for posting work to the UI thread, both reached through static methods.
 */
package com.obterex.sdk.fpx.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FunExecutors {

    private final static FunExecutors INSTANCE = new FunExecutors();
    private Handler mHandler;

    /**
     * Double-checked locking creates the Handler once, bound to the main looper whichever thread
     * asks first.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (FunExecutors.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    private final AtomicInteger mThreadNumber = new AtomicInteger(0);
    /**
     * With no core threads and a SynchronousQueue, each task goes to an idle thread or starts a
     * new one. Threads exit after 30 idle seconds.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(
            0, // corePoolSize：核心线程数，即使空闲也保持存活，除非设置了allowCoreThreadTimeOut
            Integer.MAX_VALUE, // maxinumPoolSize：当缓冲队列中放不下新任务时，创建新线程的最大线程数
            30, TimeUnit.SECONDS, // 辅助线程在idle时的存活时间
            new SynchronousQueue<>(), // 提交的任务，不维持的执行队列（这个队列基本上是一个直接提交、不缓冲），如果没有辅助线程在等着才立即创建新的辅助线程
            (ThreadFactory) r -> { // 自定义的线程生成工厂
                // Threads are numbered from zero: FP-Thread-0, FP-Thread-1 and so on.
                String name = "FP-Thread-" + mThreadNumber.getAndIncrement();
                FunLog.i("[FPThreadUtil|newThread] name: {0}", name);
                return new Thread(r, name);
            }
    );

    private FunExecutors() {
    }

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable r) {
        INSTANCE.mExecutor.execute(r);
    }

    public static void runOnUI(Runnable r) {
        // On the main thread the runnable runs inline before returning; elsewhere it is queued.
        if (isUIThread()) {
            r.run();
            return;
        }

        INSTANCE.mainHandler().post(r);
    }

    public static void runOnUI(Runnable r, long delayMillis) {
        // Always posts, even from the main thread.
        INSTANCE.mainHandler().postDelayed(r, delayMillis);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
