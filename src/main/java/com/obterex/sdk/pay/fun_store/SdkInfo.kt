/*
 * Supplies this SDK's name and version string and passes them, with a commit hash, to
 * FunLog.logVersion; any failure there is caught and logged as a warning instead of reaching the
 * caller.
 */
package com.obterex.sdk.pay.fun_store

import android.util.Log
import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun print() {
        runCatching {
            FunLog.logVersion(
                name(),
                "26.5.0", "26.5.0",
                "b727a948e26598d2b546d02cad49266a53d5e495"
            )
        }.onFailure {
            Log.w("F+Sdk", "SdkInfo::print > fail, ${this::class.java.name}", it)
        }
    }

    fun name(): String {
        return "fp.obterex.payment-funstore"
    }

    /**
     * sdk version
     */
    fun sdkVersion(): String {
        return "26.5.0"
    }

}
