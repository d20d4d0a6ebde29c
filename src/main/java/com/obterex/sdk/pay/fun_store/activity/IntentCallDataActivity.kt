/*
 * Receives an intent carrying a URI, passes each query parameter name and value to the static
 * runnable callback, and finishes at once from both onCreate and onNewIntent. runnable must be set
 * before the intent arrives, or the parameters are dropped.
 */
package com.obterex.sdk.pay.fun_store.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.`milavia`.sdk.base.log.FunLog

class IntentCallDataActivity : Activity() {

    companion object {
        /**
         * intent data call back
         */
        var runnable: ((String, String) -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FunLog.i("IntentCallDataActivity onCreate intent:${intent?.toString()}")
        if (intent != null) {
            handleIntent(intent)
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        FunLog.i("IntentCallDataActivity onNewIntent intent:${intent?.toString()}")
        if (intent != null) {
            handleIntent(intent)
        }
        finish()
    }

    private fun handleIntent(intent: Intent) {
        val data: Uri? = intent.data
        if (data != null) {
            for (name in data.queryParameterNames ?: emptySet()) {
                // Names come from a set, so the callback fires once per distinct name;
                // getQueryParameter gives that name's first value, and a missing value becomes an
                // empty string.
                runnable?.invoke(name, data.getQueryParameter(name) ?: "")
            }
        }
    }
}
