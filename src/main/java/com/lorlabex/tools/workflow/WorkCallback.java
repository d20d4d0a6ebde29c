package com.lorlabex.tools.workflow;

/**
 * Used to report completed status.
 */
public interface WorkCallback {

    /**
     * Called by WorkNode.onCompleted before that node marks itself completed.
     */
    void onWorkCompleted();

}
