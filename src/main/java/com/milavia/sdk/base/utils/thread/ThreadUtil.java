/*
 * Gives the SDK one shared background executor and a lazily created main-thread Handler, with
 * static helpers to run, delay and cancel work on either. CatchRunnable wraps a task so anything
 * it throws is caught and reported instead of escaping run. StateRunnable adds a destroy flag that
 * removeOnUI sets, so a cancelled task skips its callback.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();
    private final ExecutorService mExecutor;
    private final AtomicInteger mThreadNumber= new AtomicInteger(0);
    private Handler mHandler;

    private ThreadUtil() {
        // Core size 0 with a SynchronousQueue: each task goes straight to an idle thread or a
        // newly created one, with no queueing and no upper bound, and idle threads end after 30
        // seconds.
        mExecutor = new ThreadPoolExecutor(
                0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS,
                new SynchronousQueue<>(), this::newThread);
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

    private Thread newThread(Runnable runnable) {
        // Numbers threads Fun-Thread-0, Fun-Thread-1 and so on, in creation order.
        String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
        FunLog.v("[ThreadUtil|newThread] name: {0}", name);
        return new Thread(runnable, name);
    }

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    public static void runOnUI(Runnable runnable) {
        // On the main thread the task runs inline and finishes before this returns; from any other
        // thread it is only queued.
        if (isUIThread()) {
            runnable.run();
        } else {
            INSTANCE.mainHandler().post(runnable);
        }
    }

    public static void runOnUI(Runnable runnable, boolean defer) {
        if (defer) {
            // Always posts, even on the main thread, so the task runs after the current message
            // has been handled.
            INSTANCE.mainHandler().postDelayed(runnable, 1);
        } else {
            runOnUI(runnable);
        }
    }

    public static void runOnUI(Runnable runnable, long millis) {
        INSTANCE.mainHandler().postDelayed(runnable, millis);
    }

    /**
     * Same delayed post as the overload above, with the arguments swapped.
     */
    public static void runOnUI(long millis, Runnable runnable) {
        INSTANCE.mainHandler().postDelayed(runnable, millis);
    }

    public static void removeOnUI(Runnable runnable) {
        if (runnable != null) {
            // The destroy flag also makes a StateRunnable skip its callback if it is run later by
            // another route, since removeCallbacks only drops posts still waiting in this Handler.
            if (runnable instanceof StateRunnable) {
                ((StateRunnable) runnable).setDestroy();
            }
            INSTANCE.mainHandler().removeCallbacks(runnable);
        }
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static abstract class CatchRunnable implements Runnable {
        @Override
        public void run() {
            try {
                catchRun();
            } catch (Throwable e) {
                // An Exception reaches onException and then onThrowable, so the default methods
                // log it twice; an Error reaches only onThrowable.
                if (e instanceof Exception) {
                    onException((Exception) e);
                }
                onThrowable(e);
            }
        }

        public abstract void catchRun();

        public void onException(Exception e) {
            FunLog.e("ThreadUtil::CatchRunnable > onException", e);
        }

        public void onThrowable(Throwable e) {
            FunLog.e("ThreadUtil::CatchRunnable > onThrowable", e);
        }

    }

    public static class StateRunnable extends CatchRunnable {
        private final ICommonCallback<StateRunnable> runnable;
        private final AtomicBoolean isDestroy = new AtomicBoolean(false);
        private final ICommonCallback<Throwable> onThrowable;

        public StateRunnable(ICommonCallback<StateRunnable> runnable, ICommonCallback<Throwable> onThrowable) {
            this.runnable = runnable;
            this.onThrowable = onThrowable;
        }

        public StateRunnable(ICommonCallback<StateRunnable> runnable) {
            this(runnable, null);
        }

        public boolean isDestroy() {
            return isDestroy.get();
        }

        public void setDestroy() {
            isDestroy.set(true);
        }

        @Override
        public void catchRun() {
            // Once the runnable is destroyed, later runs do nothing; a null callback is allowed.
            if (!isDestroy()) {
                if (runnable != null) {
                    runnable.callback(this);
                }
            }
        }

        @Override
        public void onThrowable(Throwable e) {
            // Any failure destroys the runnable, so posting it again will not rerun the callback.
            setDestroy();
            super.onThrowable(e);
            if (onThrowable != null) {
                onThrowable.callback(e);
            }
        }
    }

}
