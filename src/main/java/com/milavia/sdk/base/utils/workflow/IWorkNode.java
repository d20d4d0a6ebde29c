/*
 * Contract for a prioritized workflow step that can be marked completed.
 */
package com.milavia.sdk.base.utils.workflow;

public interface IWorkNode {
    int getPriority();
    void onCompleted();
    boolean isCompleted();
}
