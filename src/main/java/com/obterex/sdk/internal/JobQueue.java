package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Jobs kept in arrival order until their owner is ready to run them; safe across threads.
 */
public class JobQueue {

    public interface Job {
        void run();
    }

    private final ConcurrentLinkedQueue<Job> jobs = new ConcurrentLinkedQueue<>();

    /**
     * add and poll take no lock. A job added during a poll is taken by a later poll.
     */
    public void add(Job job) {
        jobs.add(job);
    }

    /** The oldest job, taken off the queue; null when it is empty. */
    public Job poll() {
        return jobs.poll();
    }

    /**
     * Jobs not yet polled are dropped and never run.
     */
    public void clear() {
        jobs.clear();
    }
}
