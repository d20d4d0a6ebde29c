/*
 * Wraps a Worker with an ID and a completion flag. doWork stores the callback and hands this node
 * to the worker, which later calls onCompleted to notify that callback and mark the node done.
 */
package com.lorlabex.tools.workflow;

public class WorkNode implements IWorkNode {

    public static WorkNode build(int id, Worker worker){
        return new WorkNode(id, worker);
    }

    private int nodeId;
    private Worker worker;
    private boolean isCompleted;

    private WorkNode(int nodeId, Worker worker){
        this.nodeId = nodeId;
        this.worker = worker;
        this.isCompleted = false;
    }

    private WorkCallback callback;

    void doWork(WorkCallback callback){
        this.callback = callback;
        worker.doWork(this);
    }

    @Override
    public int getId() {
        return nodeId;
    }

    @Override
    public void onCompleted() {
        if(null != callback){
            callback.onWorkCompleted();
        }
        // The flag is set only after the callback returns, so code run inside the callback still
        // sees isCompleted() as false.
        isCompleted = true;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }
}
