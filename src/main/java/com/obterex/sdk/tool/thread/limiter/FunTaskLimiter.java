package com.obterex.sdk.tool.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * 任务调度限制。
 * <p>
 * 假设单类型 SDK 服务同时只能执行 N 个请求，其余请求放入队列中，等待上一个请求执行完成后，在执行下一个请求。
 * <p>
 * 请求失败、超时、取消等，都需要触发下一个请求调度：{@link RunnableWrapper#run()}
 * 不是同类型类不影响。
 */
public final class FunTaskLimiter {
    // trigger start to execute next task.
    private final Trigger mTrigger = this::scheduleNext;
    // cached task queue
    private final LinkedList<RunnableWrapper> mTaskList;
    // max task count concurrently.
    private final int mMaxTaskSize;
    // current task limiter executor
    private final Executor mExecutor;
    // current running task count.
    private int mCurrentTaskCount;

    /**
     * init task limiter.
     *
     * @param maxTaskSize max task size
     * @param executor    executor
     */
    public FunTaskLimiter(int maxTaskSize, Executor executor) {
        // A value of 0 or less means no task ever starts, since the running count can never be
        // below the limit.
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    /**
     * add a new task in limiter.
     *
     * @param run runnable
     */
    public void exec(Runnable run) {
        schedule(new RunnableWrapper(run, mTrigger));
    }

    /**
     * add a new task in limiter.
     * execute first.
     *
     * @param run runnable
     */
    public void firstExec(Runnable run) {
        firstSchedule(new RunnableWrapper(run, mTrigger));
    }

    /**
     * clear all tasks.
     */
    public void clearTasks() {
        final LinkedList<RunnableWrapper> tasks = mTaskList;
        // The clear is queued at the front, so it runs ahead of the waiting tasks; it takes a slot
        // like any other task and then frees it.
        firstExec(() -> {
            synchronized (FunTaskLimiter.this) {
                tasks.clear();
            }
        });
    }

    /**
     * start execute target task.
     */
    private void startTask(Runnable run) {
        if (run == null) {
            return;
        }
        // The count is raised before execute so that scheduleNext, run at the end of the task,
        // lowers the same count; every caller holds the lock.
        mCurrentTaskCount++;
        mExecutor.execute(run);
    }

    /**
     * execute task.
     */
    private synchronized void firstSchedule(RunnableWrapper run) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(run);
        } else {
            mTaskList.addFirst(run);
        }
    }

    /**
     * execute task.
     */
    private synchronized void schedule(RunnableWrapper run) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(run);
        } else {
            mTaskList.addLast(run);
        }
    }

    /**
     * execute next task.
     */
    private synchronized void scheduleNext() {
        // Called once per finished task, failed ones included, so the count drops by one and at
        // most one waiting task is started.
        if (--mCurrentTaskCount < mMaxTaskSize) {
            if (!mTaskList.isEmpty()) {
                // Waiting tasks run in FIFO order, except that firstExec tasks go to the head of
                // the queue.
                startTask(mTaskList.pollFirst());
            }
        }
    }
}
