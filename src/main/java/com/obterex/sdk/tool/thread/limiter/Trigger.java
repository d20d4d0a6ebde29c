package com.obterex.sdk.tool.thread.limiter;

/**
 * a trigger for next task.
 */
public interface Trigger {
    /**
     * Called exactly once after each wrapped task ends, whether it returned normally or threw.
     */
    void next();
}
