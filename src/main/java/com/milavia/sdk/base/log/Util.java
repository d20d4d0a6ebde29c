package com.milavia.sdk.base.log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the logger.
 */
final class Util {

    private static final AtomicInteger MSG_ID = new AtomicInteger();

    private Util() {
    }

    /**
     * A short id, new for each long message, that tags all the pieces it is cut into.
     */
    static String obtainMsgId() {
        // Counts up from 1 in hex (1, 2, ... a, b); past Integer.MAX_VALUE it wraps to "80000000"
        // and goes on.
        return Integer.toHexString(MSG_ID.incrementAndGet());
    }
}
