/*
 * Replaces null strings with "" or the caller's fallback rv; other values pass unchanged.
 */
package com.obterex.sdk.payment.utils;

public final class SdkTool {

    public static String fixNull(String var) {
        return var == null ? "" : var;
    }

    public static String fixNull(String var, String rv) {
        return var == null ? rv : var;
    }

}
