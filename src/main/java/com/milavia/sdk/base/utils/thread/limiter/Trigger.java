/*
 * Callback a task wrapper fires to release its limiter slot.
 */
package com.milavia.sdk.base.utils.thread.limiter;

public interface Trigger {
    void next();
}
