/*
 * Subtype of FunDevTimeException, so it is unchecked; it adds no state, and each constructor
 * forwards message and cause unchanged to the parent.
 */
package com.milavia.sdk.base.exceptions;

public class FunIllegalCallApiException extends FunDevTimeException {
    public FunIllegalCallApiException(String message) {
        super(message);
    }

    public FunIllegalCallApiException(Throwable cause) {
        super(cause);
    }

    public FunIllegalCallApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
