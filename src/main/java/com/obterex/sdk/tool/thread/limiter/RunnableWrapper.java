package com.obterex.sdk.tool.thread.limiter;

/**
 * 任务回调 'wrapper'
 */
public final class RunnableWrapper implements Runnable {
    // task runnable
    private final Runnable mRun;
    // task trigger
    private final Trigger mTrigger;

    /**
     * constructor
     *
     * @param run     runnable
     * @param trigger trigger
     */
    public RunnableWrapper(Runnable run, Trigger trigger) {
        mRun = run;
        mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            // The trigger runs in finally, so an exception in the task still frees its slot for
            // the next queued task.
            mRun.run();
        } finally {
            mTrigger.next();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares equal to the wrapped runnable as well as to itself, so list lookups by the raw
        // runnable match the wrapper.
        return this == o || mRun == o;
    }
}
