package com.lorlabex.tools.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple async work flow: nodes run one after another in ascending id order, each once the one
 * before it reported onCompleted.
 */
public final class WorkFlow {

    /**
     * Kept in descending id order so each step removes the last element, the lowest id left.
     */
    private final List<WorkNode> mFlowNodes;

    private WorkFlow(int flowSize) {
        mFlowNodes = new ArrayList<>(flowSize);
    }

    public void start() {
        runNextNode();
    }

    private void runNextNode() {
        // An empty or finished flow does nothing, and nothing signals the end.
        if (mFlowNodes.isEmpty()) {
            return;
        }
        // The node is removed before doWork, so a node that completes at once starts the next one
        // without running again.
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::runNextNode);
    }

    public static class Builder {

        private final SparseArray<WorkNode> mArray = new SparseArray<>();

        /**
         * Nodes sharing an id replace each other; the last one added is kept.
         */
        public Builder addNode(WorkNode node) {
            if (node != null) {
                mArray.put(node.getId(), node);
            }
            return this;
        }

        public WorkFlow build() {
            WorkFlow workFlow = new WorkFlow(mArray.size());
            // SparseArray keeps keys ascending, so walking it backward stores descending ids: ids
            // 3, 1, 2 are stored as 3, 2, 1 and run as 1, 2, 3.
            for (int i = mArray.size() - 1; i >= 0; i--) {
                workFlow.mFlowNodes.add(mArray.valueAt(i));
            }
            return workFlow;
        }
    }
}
