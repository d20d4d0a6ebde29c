/*
 * Caps how many tasks run at once and queues the rest. Each entry point wraps its task in a
 * TaskWrapper holding mTrigger, then starts it on the executor or UI thread if a slot is free,
 * else queues it at the back, or at the front for the first variants. A completing wrapper fires
 * the trigger, which frees the slot and starts the queue head. The running count and the queue
 * change only under this object's monitor.
 */
package com.milavia.sdk.base.utils.thread.limiter;

import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * a thread task limiter
 * <pre>
 * like this :
 *
 *      FunTaskLimiter dataTaskLimiter = new FunTaskLimiter(1);
 *      dataTaskLimiter.exec(new FunTaskLimiter.ITask(){
 *          public void doWork(FunTaskLimiter.ITasker tasker) {
 *              tasker.complete();
 *          }
 *      });
 *
 *      FunTaskLimiter dataTaskLimiter = new FunTaskLimiter(1);
 *      dataTaskLimiter.exec(tasker -> tasker.complete());
 * </pre>
 * */
public final class FunTaskLimiter {
    private final int mMaxTaskSize;
    /**
     * If false, a task must call ITasker.complete itself, or its slot is never released.
     */
    private final boolean mAutoNext;
    private final Executor mExecutor;
    /**
     * Tasks started and not yet completed.
     */
    private int mCurrentTaskCount;
    private final LinkedList<TaskWrapper> mTaskList;

    public FunTaskLimiter(int maxTaskSize) {
        this(new Config(maxTaskSize, (Executor) null));
    }

    public FunTaskLimiter(int maxTaskSize, boolean autoNext) {
        this(new Config(maxTaskSize, autoNext));
    }

    public FunTaskLimiter(int maxTaskSize, Executor executor) {
        this(new Config(maxTaskSize, executor));
    }

    public FunTaskLimiter(Config config) {
        mMaxTaskSize = config.maxTaskSize;
        // A null executor falls back to ThreadUtil's shared executor.
        mExecutor = config.executor == null ? ThreadUtil.executor() : config.executor;
        mAutoNext = config.autoNext;
        mTaskList = new LinkedList<>();
    }

    @Deprecated
    public void exec(final Runnable task) {
        // A Runnable has no way to call complete, so it relies on autoNext to free its slot.
        if (!mAutoNext) {
            throw new IllegalStateException("This method is not allowed when autoNext is false");
        }
        exec(tasker -> task.run());
    }

    public void exec(ITask task) {
        doWork(new TaskWrapper(task, mTrigger, mAutoNext, false));
    }

    /**
     * Like exec, but the task is posted to the UI thread.
     */
    public void run(ITask task) {
        doWork(new TaskWrapper(task, mTrigger, mAutoNext, true));
    }

    /**
     * make this first task
     * */
    @Deprecated
    public void firstExec(final Runnable task) {
        if (!mAutoNext) {
            throw new IllegalStateException("This method is not allowed when autoNext is false");
        }
        firstExec(tasker -> task.run());
    }

    /**
     * make this first task
     * */
    public void firstExec(ITask task) {
        doWorkFirst(new TaskWrapper(task, mTrigger, mAutoNext, false));
    }

    public void firstRun(ITask task) {
        doWorkFirst(new TaskWrapper(task, mTrigger, mAutoNext, true));
    }

    public void clearTasks() {
        // Jumps the queue, then drops every task still waiting when it runs, including ones added
        // after this call; running tasks are unaffected. It completes explicitly so its slot frees
        // even without autoNext.
        firstExec(tasker -> {
            synchronized (FunTaskLimiter.this) {
                mTaskList.clear();
            }
            tasker.complete();
        });
    }

    private final Trigger mTrigger = this::doCheckNextTask;

    private void startTask(TaskWrapper taskWrapper) {
        if (taskWrapper == null) {
            return;
        }
        // Incremented while the caller holds the monitor, so a completion on another thread can
        // decrement only afterwards.
        mCurrentTaskCount++;
        if(taskWrapper.isUIThread){
            ThreadUtil.runOnUI(taskWrapper);
        }else{
            mExecutor.execute(taskWrapper);
        }
    }

    private synchronized void doWork(TaskWrapper taskWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(taskWrapper);
        } else {
            mTaskList.addLast(taskWrapper);
        }
    }

    private synchronized void doWorkFirst(TaskWrapper taskWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(taskWrapper);
        } else {
            mTaskList.addFirst(taskWrapper);
        }
    }

    private synchronized void doCheckNextTask() {
        // Frees the finished task's slot, then starts the head if room remains. With max 1, count
        // 1 and two waiting: count drops to 0, the head starts, count is 1 again and one task
        // still waits.
        if (--mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }
    }

    public interface ITasker {
        void complete();
    }

    public interface ITask {
        void doWork(ITasker tasker);
    }

    public static class Config {
        /**
         * Defaults: one task at a time, self-completing tasks, and ThreadUtil's executor.
         */
        public int maxTaskSize = 1;
        public boolean autoNext = true;
        public Executor executor;

        public Config() {
        }

        public Config(int maxTaskSize, boolean autoNext) {
            this.maxTaskSize = maxTaskSize;
            this.autoNext = autoNext;
        }

        public Config(int maxTaskSize, Executor executor) {
            this.maxTaskSize = maxTaskSize;
            this.executor = executor;
        }

        public Config(boolean autoNext) {
            this.autoNext = autoNext;
        }
    }
}
