/*
 * Throws IllegalStateException, naming str in the message, when called on the UI thread or a work
 * thread as ThreadUtil reports them.
 */
package com.lorlabex.tools;

public class Checker {

    public static void checkIfOnUIThread(String str) {
        if (ThreadUtil.isUIThread()) {
            throw new IllegalStateException(StrUtil.formatStr("Cannot run method on the UI thread: {0}", str));
        }
    }

    public static void checkIfOnWorkThread(String str) {
        if (ThreadUtil.isWorkThread()) {
            throw new IllegalStateException(StrUtil.formatStr("Cannot run method on the thread: {0}", str));
        }
    }
}
