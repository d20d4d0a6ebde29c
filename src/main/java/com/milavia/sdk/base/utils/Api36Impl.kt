/*
 * Decides which back-handling path, Old or New, may act, but only when both the device and the
 * app's target SDK are API 36 or later; otherwise setBackApi, registerBackHandler and
 * unregisterBackHandler do nothing and allowBackApi returns true. registerBackHandler attaches one
 * lazily built callback to the SDK activity, and that callback passes back presses to
 * FunViewManager as New. unregisterBackHandler detaches the callback. setBackApi records a path
 * only while an activity is registered.
 */
package com.`milavia`.sdk.base.utils

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object Api36Impl {

    private val backAdapter: BackAdapter by lazy { BackAdapter() }

    private class BackAdapter {
        fun isAvailable(): Boolean = activity != null

        var activity: Activity? = null

        private val callback: OnBackInvokedCallback by lazy {
            OnBackInvokedCallback {
                ExtUtils.logD("Api36Impl::BackAdapter > OnBackInvokedCallback")
                FunViewManager.isConsumeBackPressed(BackApi.New)
            }
        }

        fun register(activity: Activity) {
            ExtUtils.logI("Api36Impl::BackAdapter > register")
            this.activity = activity
            activity.onBackInvokedDispatcher
                    .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
        }

        fun unregister() {
            ExtUtils.logI("Api36Impl::BackAdapter > unregister")
            // Clearing the recorded path on unregister means the next registration starts with
            // either path allowed.
            backApi = null
            activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(callback)
            activity = null
        }

        var backApi: BackApi? = null
    }

    /**
     * This is read once when Api36Impl is first used, so ExtUtils.sdkAppContext() must already be
     * available by then.
     */
    @JvmField
    val isTarget36AndRuntime36: Boolean = runtimeAndTargetApi36()

    enum class BackApi {
        Old, New
    }

    @JvmStatic
    fun setBackApi(backApi: BackApi) {
        if (isTarget36AndRuntime36) {
            ExtUtils.logI("Api36Impl::setBackApi > backApi: $backApi")
            if (backAdapter.isAvailable()) {
                backAdapter.backApi = backApi
            }
        }
    }

    @JvmStatic
    fun allowBackApi(backApi: BackApi): Boolean {
        if (isTarget36AndRuntime36) {
            if (backAdapter.isAvailable()) {
                return allowApi(backAdapter, backApi).also {
                    ExtUtils.logI("Api36Impl::allowBackApi > backApi: $backApi, ret: $it")
                }
            }
        }
        ExtUtils.logI("Api36Impl::allowBackApi > backApi: $backApi, ret: true")
        return true
    }

    @JvmStatic
    fun registerBackHandler() {
        ExtUtils.logI("Api36Impl::registerBackHandler")
        if (isTarget36AndRuntime36) {
            backAdapter.register(ExtUtils.sdkActivity())
        }
    }

    @JvmStatic
    fun unregisterBackHandler() {
        ExtUtils.logI("Api36Impl::unregisterBackHandler")
        if (isTarget36AndRuntime36) {
            backAdapter.unregister()
        }
    }

    private fun runtimeAndTargetApi36(): Boolean {
        return Build.VERSION.SDK_INT >= 36 /* Build.VERSION_CODES.BAKLAVA */
                && ExtUtils.sdkAppContext().applicationInfo.targetSdkVersion >= 36 /* Build.VERSION_CODES.BAKLAVA */
    }

    private fun allowApi(adapter: BackAdapter, backApi: BackApi): Boolean {
        // When no path is recorded, either path is allowed. For example, after setBackApi(Old),
        // allowApi with New returns false and allowApi with Old returns true.
        return adapter.backApi == null || adapter.backApi == backApi
    }

}
