/*
 * Logs this module's name, two version strings and a hash through FunLog.logVersion.
 */
package com.milavia.sdk.base;

import com.milavia.sdk.base.log.FunLog;

class SdkInfo {

    static void print() {
        FunLog.logVersion("fp.plugins.fun-base", "26.7.2", "26.7.9", "7e4ba2b1794b8633464beae0d90615ec5a3df5a6");
    }
}
