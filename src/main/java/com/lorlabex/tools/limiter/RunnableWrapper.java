/*
 * Wraps a task so that its trigger's next() runs after the task ends, even when run() throws.
 */
package com.lorlabex.tools.limiter;

public final class RunnableWrapper implements Runnable {

    private final Runnable  r;
    private final Trigger   trigger;

    RunnableWrapper(Runnable r, Trigger trigger) {
        this.r = r;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        try {
            r.run();
        } finally {
            trigger.next();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares equal to itself and also to the bare runnable it wraps.
        return this == obj || r == obj;
    }
}
