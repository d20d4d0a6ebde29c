/*
 * Inline argument guards that return the value unchanged when it passes. A null reference throws
 * NullPointerException, and a null or empty string or an int of zero throws
 * IllegalArgumentException, each carrying the caller's message.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

public final class FunChecker {

    public static <T> T checkNotNull(T reference,String message){
        if(reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkNotEmpty(String reference,String message){
        if(TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException(message);
        }
        return reference;
    }

    public static int checkNotZero(int value,String message){
        if(value == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

}
