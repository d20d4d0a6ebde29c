/*
 * Throwable with a fixed marker message, used to capture the current call stack for printing.
 */
package com.milavia.sdk.base.log;

// 打印堆栈
class StackTrace extends Throwable {

    StackTrace() {
        super(" >>>>> sdk stack trace <<<<<");
    }
}
