/*
 * A finished task calls this to signal that its slot is free.
 */
package com.lorlabex.tools.limiter;

public interface Trigger {

    void next();

}
