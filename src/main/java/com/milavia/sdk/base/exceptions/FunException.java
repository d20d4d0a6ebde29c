/*
 * Checked exception carrying an integer code beside the usual message and cause. Constructors
 * without a code argument record zero, and the message-and-cause form delegates with code zero.
 */
package com.milavia.sdk.base.exceptions;

public final class FunException extends Exception {

    private final int code;

    public FunException(String message) {
        super(message);
        code = 0;
    }

    public FunException(Throwable cause) {
        super(cause);
        code = 0;
    }

    public FunException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public FunException(int code, String message) {
        super(message);
        this.code = 0;
    }

    public FunException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
