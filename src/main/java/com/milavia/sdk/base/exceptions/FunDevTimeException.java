/*
 * Unchecked exception with no state of its own; each constructor passes message, cause or both
 * straight to RuntimeException.
 */
package com.milavia.sdk.base.exceptions;

/**
 * 开发设计异常
 **/

public class FunDevTimeException extends RuntimeException {

    public FunDevTimeException(String message) {
        super(message);
    }

    public FunDevTimeException(Throwable cause) {
        super(cause);
    }

    public FunDevTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
