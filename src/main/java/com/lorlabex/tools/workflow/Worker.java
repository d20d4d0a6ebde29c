package com.lorlabex.tools.workflow;

/**
 * a facade interface for some biz-class to invoking methods of flow control
 */
public interface Worker {
    /**
     * Must call node.onCompleted() when done; the flow waits for it otherwise.
     */
    void doWork(IWorkNode node);
}
