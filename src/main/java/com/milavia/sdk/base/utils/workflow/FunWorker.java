/*
 * Callback that performs one node's work, given the node to complete.
 */
package com.milavia.sdk.base.utils.workflow;

public interface FunWorker {
    void doWork(IWorkNode node);
}
