/*
 * Restarts the app from a separate activity: it kills the process whose pid comes in the launching
 * intent, starts the Intent carried with it, then finishes and ends its own process.
 */
package com.`milavia`.sdk.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log

class KillerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("F+Sdk", "KillerActivity.myPid: ${Process.myPid()}")
        intent?.let { intent ->
            try {
                // A missing pid extra yields -1. Each step has its own try, so a failed kill still
                // lets the start run.
                Process.killProcess(intent.getIntExtra(K_MAIN_PROCESS_PID, -1))
            } catch (t: Throwable) {
                Log.w("F+Sdk", "KillerActivity.onCreate: kill main process fail", t)
            }
            try {
                startActivity(intent.getParcelableExtra<Intent>(K_START_INTENT))
            } catch (t: Throwable) {
                Log.w("F+Sdk", "KillerActivity.onCreate: start launchActivity fail", t)
            }
        }

        finish()

        try {
            // Ends this activity's own process after finish(); a failure here is only logged.
            Runtime.getRuntime().exit(0);
        } catch (t: Throwable) {
            Log.w(
                "F+Sdk", "KillerActivity.onCreate: kill killerActivity process fail", t
            );
        }
    }

    companion object {
        const val K_MAIN_PROCESS_PID: String = "main_process_pid"

        const val K_START_INTENT: String = "start_intent"
    }
}
