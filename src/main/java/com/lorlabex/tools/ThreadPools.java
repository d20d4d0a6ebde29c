/*
 * Deprecated singleton that forwards every call to a ThreadUtil static method and holds no state
 * of its own. getInstance creates the instance lazily without locking, which only risks building
 * an extra stateless object.
 */
package com.lorlabex.tools;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

@Deprecated
public class ThreadPools {

    private static ThreadPools instance;

    private ThreadPools() {
    }

    @Deprecated
    public static ThreadPools getInstance() {
        if (instance == null) {
            instance = new ThreadPools();
        }
        return instance;
    }

    @Deprecated
    public ExecutorService getThreadPools(){
        return ThreadUtil.executor();
    }

    @Deprecated
    public void start(Runnable runnable) {
        ThreadUtil.start(runnable);
    }

    @Deprecated
    public void limitExecute(Runnable runnable) {
        ThreadUtil.limitExec(runnable);
    }

    @Deprecated
    public Handler getMainHandler() {
        return ThreadUtil.UIHandler();
    }

    @Deprecated
    public static void postToUI(final Runnable runnable) {
        ThreadUtil.runOnUI(runnable);
    }

}
