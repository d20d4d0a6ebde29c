/*
 * The builder sorts nodes by priority and build stores them highest first; each step removes the
 * last node and hands it a callback that starts the next, until the list is empty.
 */
package com.milavia.sdk.base.utils.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * a simple async workflow utils;
 * nodes run one after another in ascending priority order
 * */

public final class FunWorkFlow {

    private final List<WorkNode> mFlowNodes;

    private FunWorkFlow(int flowSize) {
        mFlowNodes = new ArrayList<>(flowSize);
    }

    public void start() {
        if (mFlowNodes.size() == 0) {
            return;
        }
        // Nodes are removed as they run, so a flow runs only once.
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }

    private void findAndExecuteNextNodeIfExist() {
        if (mFlowNodes.size() == 0) {
            return;
        }
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }

    public static class Builder {

        private final SparseArray<WorkNode> mArray;

        public Builder() {
            mArray = new SparseArray<>();
        }

        public Builder addNode(WorkNode node) {
            if (node != null) {
                // SparseArray keeps keys sorted; a node with an already used priority replaces the
                // earlier one.
                mArray.append(node.getPriority(), node);
            }
            return this;
        }

        public FunWorkFlow build() {
            FunWorkFlow workFlow = new FunWorkFlow(mArray.size());
            // Example: priorities 3, 1, 2 sort to 1, 2, 3 and are stored as 3, 2, 1, so removal
            // from the end runs 1 first.
            for (int i = mArray.size() - 1; i >= 0; i--) {
                WorkNode node = mArray.valueAt(i);
                workFlow.mFlowNodes.add(node);
            }
            return workFlow;
        }
    }

}
