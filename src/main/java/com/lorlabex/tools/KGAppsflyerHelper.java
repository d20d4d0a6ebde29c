/*
 * Keeps a deprecated setAppId entry point whose empty body ignores the id.
 */
package com.lorlabex.tools;

public class KGAppsflyerHelper {
    @Deprecated
    public static void setAppId(String oneAppId) {
    }
}
