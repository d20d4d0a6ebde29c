/*
 * Hands out a pooled logger when FunLog.debug is on, and otherwise one shared LogInfo whose
 * methods do nothing.
 */
package com.milavia.sdk.base.log;

/**
 * functional log
 *
 */
public final class DLog {

    private static final LogInfo logDisable = new LogInfo();

    /**
     * get a logger
     */
    public static LogInfo logger() {
        return FunLog.debug ? LogImpl.obtain() : logDisable;
    }

}
