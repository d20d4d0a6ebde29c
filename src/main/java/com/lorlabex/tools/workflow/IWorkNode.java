package com.lorlabex.tools.workflow;

/**
 * The work node contains an integer ID and some control properties to non-block the work flow.
 */
public interface IWorkNode {

    /** the ID value of this node */
    int getId();

    /** a calling to report the completed status of updating */
    void onCompleted();

    /** check if this update node is completed */
    boolean isCompleted();
}
