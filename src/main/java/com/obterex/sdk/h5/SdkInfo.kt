/*
 * Writes the h5 plugin's version identifiers to the log through FunLog.
 */
package com.obterex.sdk.h5

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun print() {
        FunLog.logVersion("fp.plugins.h5", "26.7.1", "26.7.0", "210e8b47c59dc8dcf8b8b834df1b446918c5aaa4")
    }
}
