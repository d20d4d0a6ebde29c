/*
 * Holds one process-wide instance, created when the class loads, that owns a thread pool, a task
 * limiter built on the same pool and a Handler for the main looper. The limiter and Handler are
 * created on first use under a lock on ThreadUtil.class. The static methods forward to that
 * instance, and the last two report whether the caller is on the main thread.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import com.lorlabex.tools.limiter.TaskLimiter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtil {

    private static ThreadUtil INSTANCE = new ThreadUtil();

    private ExecutorService mExecutor;
    private TaskLimiter     mTaskLimiter;
    private Handler         mHandler;

    private AtomicInteger mThreadNumber = new AtomicInteger(0);

    private ThreadUtil() {
        // With a core size of 0, no maximum worth noting and a SynchronousQueue, each task goes to
        // an idle thread or a newly created one instead of waiting in a queue, and threads idle
        // for 60 seconds are ended.
        mExecutor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Thread numbers start at 0 and keep counting up for as long as the
                        // process runs.
                        String name = "KG-Thread-" + mThreadNumber.getAndIncrement();

                        KGLog.i("[sdk-log]", "[ThreadUtil|newThread]==> name: ", name);
                        return new Thread(r, name);
                    }
                });
    }

    private TaskLimiter taskLimiter() {
        if (mTaskLimiter == null) {
            synchronized (ThreadUtil.class) {
                // Checked again inside the lock so that two threads racing through the first check
                // still create only one limiter.
                if (mTaskLimiter == null) {
                    // The limiter is given the shared executor, so limited tasks run on the same
                    // pool threads as start.
                    mTaskLimiter = new TaskLimiter(4, mExecutor);
                }
            }
        }
        return mTaskLimiter;
    }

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

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void start(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    // 通过限流器(并发数 4)执行任务
    public static void limitExec(Runnable runnable) {
        INSTANCE.taskLimiter().execute(runnable);
    }

    // 通过限流器优先执行该任务
    public static void limitFirstExec(Runnable runnable) {
        INSTANCE.taskLimiter().firstExe(runnable);
    }

    public static Handler UIHandler() {
        return INSTANCE.mainHandler();
    }

    public static void runOnUI(Runnable runnable) {
        // The runnable is queued on the main thread even when the caller is already on it, so it
        // never runs inside this call.
        INSTANCE.mainHandler().post(runnable);
    }

    public static void runOnUI(Runnable runnable, long delay) {
        // The delay is in milliseconds.
        INSTANCE.mainHandler().postDelayed(runnable, delay);
    }

    public static void removeOnUI(Runnable runnable) {
        // A null runnable is ignored.
        if (runnable != null) {
            INSTANCE.mainHandler().removeCallbacks(runnable);
        }
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isWorkThread() {
        // A thread without a Looper has a null myLooper, so it counts as a work thread.
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
