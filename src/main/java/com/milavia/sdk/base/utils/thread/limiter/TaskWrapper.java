/*
 * Adapts an ITask to Runnable and hands itself to the task as its completion handle, firing the
 * limiter's trigger once.
 */
package com.milavia.sdk.base.utils.thread.limiter;

class TaskWrapper implements FunTaskLimiter.ITasker,  Runnable {

    private final FunTaskLimiter.ITask mTask;
    private final Trigger mTrigger;
    private final boolean mAutoNext;
    final boolean isUIThread;

    private boolean isComplete;

    public TaskWrapper(FunTaskLimiter.ITask task, Trigger trigger, boolean autoNext,boolean isUIThread) {
        mTask = task;
        mTrigger = trigger;
        mAutoNext = autoNext;
        this.isUIThread=isUIThread;
    }

    @Override
    public void complete() {
        // Guards against double completion, which would decrement the running count twice.
        if (isComplete) {
            return;
        }
        isComplete = true;
        mTrigger.next();
    }

    @Override
    public void run() {
        try {
            mTask.doWork(this);
        } finally {
            // Runs even if doWork throws, so the slot is still released.
            if (mAutoNext) {
                complete();
            }
        }
    }
}
