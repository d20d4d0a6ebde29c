/*
 * Installs one back handler on an activity that runs the given action, but only on API 36 and
 * above. init removes any earlier handler, then wraps either an AndroidX OnBackPressedCallback or
 * a platform OnBackInvokedCallback in a BackPressed. registerBackPressed and unRegisterBackPressed
 * then act on that shared instance.
 */
package com.lorlabex.tools.util

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner

object BackPressedHelper {

    private var doThing: BackPressed<*>? = null

    fun init(activity: Activity, run: () -> Unit) {
        // The old handler is unregistered before it is replaced, so it stops running its action.
        doThing?.let {
            (it as? BackPressed<*>)?.unRegisterBackPressed()
            doThing = null
        }
        if (Build.VERSION.SDK_INT >= 36 /*Build.VERSION_CODES.BAKLAVA*/) {
            // Activities that own an AndroidX dispatcher use it, and all other activities use the
            // platform dispatcher.
            val tmp: BackPressed<*> = if (activity is OnBackPressedDispatcherOwner) {
                val onBackPressedDispatcher = activity.onBackPressedDispatcher
                BackPressed<OnBackPressedCallback>({
                    val call = it ?: (object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            run()
                        }
                    })
                    // On each register the same callback is enabled and added again.
                    call.isEnabled = true
                    onBackPressedDispatcher.addCallback(call)
                    call
                }, {
                    // Disabling keeps the same callback object, so the next register enables it
                    // again instead of creating a new one.
                    it.isEnabled = false
                    it
                })
            } else {
                val onBackInvokedDispatcher = activity.onBackInvokedDispatcher
                BackPressed<OnBackInvokedCallback>({
                    val call = it ?: OnBackInvokedCallback { run() }
                    onBackInvokedDispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        call
                    )
                    call
                }, {
                    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
                    // Returning null makes the next register build a new callback.
                    null
                })
            }
            doThing = tmp
        }
    }

    /**
     * Below API 36, or before init has run, doThing is null and both calls do nothing.
     */
    fun registerBackPressed() {
        doThing?.registerBackPressed()
    }

    fun unRegisterBackPressed() {
        doThing?.unRegisterBackPressed()
    }

}
