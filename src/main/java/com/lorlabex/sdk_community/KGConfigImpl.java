/*
 * Concrete config that reports sdk_version 2.7 in place of the base 2.6.
 */
package com.lorlabex.sdk_community;

public final class KGConfigImpl extends KGConfig {

    @Override
    public String sdkVersion() {
        return "2.7";
    }

}
