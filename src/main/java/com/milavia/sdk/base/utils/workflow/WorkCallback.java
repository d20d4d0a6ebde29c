/*
 * Notified by a work node when it completes, to advance the flow.
 */
package com.milavia.sdk.base.utils.workflow;

public interface WorkCallback {
    void onWorkCompleted();
}
