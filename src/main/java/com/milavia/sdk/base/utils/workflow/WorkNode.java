/*
 * Runs a worker and signals the flow once when done.
 */
package com.milavia.sdk.base.utils.workflow;

public final class WorkNode implements IWorkNode {

    private final int priority;
    private final FunWorker worker;
    private WorkCallback callback;
    private boolean isCompleted;
    private final boolean autoNext;

    public WorkNode(int priority, FunWorker worker) {
        this(priority, true, worker);
    }


    public WorkNode(int priority, boolean autoNext, FunWorker worker) {
        this.priority = priority;
        this.worker = worker;
        this.isCompleted = false;
        this.autoNext = autoNext;
    }

    void doWork(WorkCallback callback) {
        this.callback = callback;
        // With autoNext false the worker must call onCompleted itself, possibly later, or the flow
        // stops here.
        worker.doWork(this);
        if (autoNext) {
            onCompleted();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void onCompleted() {
        if (isCompleted) {
            return;
        }
        // The callback runs before the flag is set, so later nodes may run inside this call.
        // Before doWork the callback is null, so the node is only marked done.
        if (callback != null) {
            callback.onWorkCompleted();
        }
        isCompleted = true;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }
}
