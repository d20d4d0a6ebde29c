/*
 * Runs tasks on an executor with at most maxTaskSize of them running at once, and holds the rest
 * in a queue. Each task is wrapped so that finishing it calls scheduleNext, which frees a slot and
 * starts the task at the head of the queue. All changes to the count and the queue happen under
 * the instance lock.
 */
package com.lorlabex.tools.limiter;

import com.lorlabex.tools.ThreadUtil;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class TaskLimiter {

    private final int                   maxTaskSize;
    private final Executor              executor;
    private final LinkedList<RunnableWrapper>   taskList;
    /**
     * Counts tasks handed to the executor that have not finished yet; startTask raises it and
     * scheduleNext lowers it.
     */
    private       int                   currentTaskCount;
    private Trigger trigger = new Trigger() {
        @Override
        public void next() {
            scheduleNext();
        }
    };

    public TaskLimiter(int maxSize) {
        this.maxTaskSize = maxSize;
        this.executor = ThreadUtil.executor();
        this.taskList = new LinkedList<>();
    }

    public TaskLimiter(int maxSize, Executor executor) {
        this.maxTaskSize = maxSize;
        this.executor = executor;
        this.taskList = new LinkedList<>();
    }

    public void execute(Runnable runnable) {
        this.schedule(new RunnableWrapper(runnable, this.trigger));
    }

    public void firstExe(Runnable runnable) {
        this.firstSchedule(new RunnableWrapper(runnable, this.trigger));
    }

    public void clearTasks() {
        // Clearing runs as a priority task, so it takes a slot and drops only the tasks still
        // queued when it runs.
        this.firstExe(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskLimiter.this) {
                    taskList.clear();
                }
            }
        });
    }

    private void startTask(Runnable task) {
        if (task == null) return;
        this.currentTaskCount += 1;
        this.executor.execute(task);
    }

    private synchronized void firstSchedule(RunnableWrapper task) {
        if (currentTaskCount < maxTaskSize) {
            startTask(task);
        } else {
            // With no free slot, this task goes ahead of every queued one.
            this.taskList.addFirst(task);
        }
    }

    private synchronized void schedule(RunnableWrapper task) {
        if (currentTaskCount < maxTaskSize) {
            startTask(task);
        } else {
            this.taskList.addLast(task);
        }
    }

    private synchronized void scheduleNext() {
        this.currentTaskCount -= 1;
        if (currentTaskCount < maxTaskSize && !taskList.isEmpty()) {
            // Example: with a limit of 2, two tasks running and one queued, a finish drops the
            // count to 1 and the queued task starts.
            startTask(taskList.pollFirst());
        }
    }
}
