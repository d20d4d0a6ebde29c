/*
 * Wraps the SDK's logging, activity and context access, thread posting and lifecycle registration
 * in short top-level calls. It also adds small extensions on views, booleans, nullable values,
 * string-keyed maps and JSONObject that hand back defaults instead of throwing on missing or
 * malformed data. Each log helper passes the fixed tag "[sdk-log]" to KGLog, and the vararg
 * overloads use its _F variants. The orientation checks and sysService all read from the context
 * that KGTools returns.
 */
@file:JvmName("ExtUtils")

package com.lorlabex.tools.extend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.milavia.sdk.base.log.FunLog
import com.lorlabex.tools.KGActivityLifecycle
import com.lorlabex.tools.KGLog
import com.lorlabex.tools.KGTools
import com.lorlabex.tools.ThreadUtil

import org.json.JSONObject

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * Being inline, each log helper puts its KGLog call directly at the call site.
 */
internal inline fun logV(msg: String) {
    KGLog.v("[sdk-log]", msg)
}

internal inline fun logV(msg: String, vararg obj: Any?) {
    KGLog.v_F("[sdk-log]", msg, *obj)
}

internal inline fun logD(msg: String) {
    KGLog.d("[sdk-log]", msg)
}

internal inline fun logD(msg: String, vararg obj: Any?) {
    KGLog.d_F("[sdk-log]", msg, *obj)
}

internal inline fun logI(msg: String) {
    KGLog.i("[sdk-log]", msg)
}

internal inline fun logI(msg: String, vararg obj: Any?) {
    KGLog.i_F("[sdk-log]", msg, *obj)
}

internal inline fun logW(msg: String) {
    KGLog.w("[sdk-log]", msg)
}

internal inline fun logW(msg: String, tr: Throwable) {
    KGLog.w("[sdk-log]", msg, tr)
}

internal inline fun logW(msg: String, vararg obj: Any?) {
    KGLog.w_F("[sdk-log]", msg, *obj)
}

internal inline fun logE(msg: String) {
    KGLog.e("[sdk-log]", msg)
}

internal inline fun logE(msg: String, tr: Throwable) {
    KGLog.e("[sdk-log]", msg, tr)
}

internal inline fun logE(msg: String, vararg obj: Any?) {
    KGLog.e_F("[sdk-log]", msg, *obj)
}

fun logVersion(module: String, sdkVer: String, commitId: String) {
    KGLog.logVersion(module, sdkVer, commitId)
}

/**
 * Adds the view only when parent is non-null but returns the view either way, so it can be chained
 * after construction.
 */
internal fun <T : View> T.addToView(parent: ViewGroup?): T {
    parent?.addView(this)
    return this
}

internal fun sdkActivity(): Activity = KGTools.getActivity()

internal fun sdkAppContext(): Context = KGTools.getAppContext()

/**
 * A null resources or configuration, or any other orientation value, makes both checks false, so
 * isVerScreen and isHorScreen can be false at the same time.
 */
internal fun isVerScreen(): Boolean = sdkAppContext().resources?.configuration?.orientation == ORIENTATION_PORTRAIT

internal fun isHorScreen(): Boolean = sdkAppContext().resources?.configuration?.orientation == ORIENTATION_LANDSCAPE

internal fun <T : View> T.showKGView(): T = this.also {
    KGTools.showKGView(this)
}

/**
 * Only a positive delay uses the delayed overload; zero or a negative delay posts run at once.
 */
internal fun mainThread(delay: Long = 0, run: Runnable) {
    if (delay > 0) {
        ThreadUtil.runOnUI(run, delay)
    } else {
        ThreadUtil.runOnUI(run)
    }
}

internal fun workThread(run: Runnable) {
    ThreadUtil.start(run)
}

internal fun View.removeSelf() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * The contract tells the compiler that action runs in place at most once, which a plain lambda
 * parameter does not promise.
 */
@OptIn(ExperimentalContracts::class)
internal inline fun Boolean.ifTrue(action: () -> Unit) {
    contract {
        callsInPlace(action, InvocationKind.AT_MOST_ONCE)
    }

    if (this) {
        action()
    }
}

@OptIn(ExperimentalContracts::class)
internal inline fun Boolean.ifFalse(action: () -> Unit) {
    contract {
        callsInPlace(action, InvocationKind.AT_MOST_ONCE)
    }

    if (!this) {
        action()
    }
}

@OptIn(ExperimentalContracts::class)
internal inline fun <T> T.ifNull(action: () -> Unit) {
    contract {
        callsInPlace(action, InvocationKind.AT_MOST_ONCE)
    }

    if (this == null) {
        action()
    }
}

/**
 * Both null and false give false.
 */
internal fun Boolean?.isTrue(): Boolean = this == true

/**
 * An empty string is treated like null, and default is invoked only in those two cases.
 */
internal inline fun String?.orNotEmpty(default: () -> String): String = if (!isNullOrEmpty()) this else default()

internal fun registerKGLifecycle(callback: KGActivityLifecycle.LifecycleCallback) {
    KGActivityLifecycle.instance().registerLifecycle(callback)
}

internal fun registerKGLifecycle(key: Any, callback: KGActivityLifecycle.LifecycleCallback) {
    KGActivityLifecycle.instance().registerLifecycle(key, callback)
}

internal fun unregisterKGLifecycle(key: Any) {
    KGActivityLifecycle.instance().unregisterLifecycle(key)
}

/**
 * T is erased at runtime, so this cast is not really checked; a wrong T fails where the caller
 * uses the result, and null comes back only when the service itself is null.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Any> sysService(name: String): T? = sdkAppContext().getSystemService(name) as? T?

internal fun hideKeyBoard(view: View) {
    // Each step is wrapped separately, so a failing clearFocus still lets the keyboard hide run,
    // and neither exception reaches the caller.
    runCatching {
        view.clearFocus()
    }
    sysService<InputMethodManager>(Context.INPUT_METHOD_SERVICE)?.let { manager ->
        runCatching {
            manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}

/**
 * A null url builds the intent with null data. If the callback throws in the success branch, that
 * exception is caught too and the callback runs again with false.
 */
internal fun openBrowser(context: Context, url: String?, error: ((succ: Boolean, msg: String?) -> Unit)? = null) {
    kotlin.runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }))
        error?.invoke(true, "ok")
    }.onFailure {
        FunLog.w("ExtUtils::openBrowser > startActivity fail", it)
        error?.invoke(false, it.message)
    }
}

/**
 * Any non-null value becomes its toString text, so 5 comes back as "5"; a null map or a missing
 * key gives defVal.
 */
internal inline fun Map<String, Any>?.optString(key: String, defVal: String? = null): String? {
    return this?.get(key)?.run {
        toString()
    } ?: defVal
}

/**
 * An Int is returned as is; otherwise the text is parsed, so "42" gives 42, a Long 5 gives 5 via
 * "5", and "4.2" or a value beyond Int range gives defVal.
 */
internal fun Map<String, Any>?.optInt(key: String, defVal: Int? = null): Int? {
    return this?.get(key)?.run {
        (this as? Int) ?: run {
            runCatching { toString().toInt() }.getOrDefault(defVal)
        }
    } ?: defVal
}

/**
 * An Int 7 is not a Long, so it goes through "7" and comes back as 7L.
 */
internal fun Map<String, Any>?.optLong(key: String, defVal: Long? = null): Long? {
    return this?.get(key)?.run {
        (this as? Long) ?: run {
            runCatching { toString().toLong() }.getOrDefault(defVal)
        }
    } ?: defVal
}

/**
 * An Int 3 becomes "3" and then 3.0, and unparsable text gives defVal.
 */
internal fun Map<String, Any>?.optDouble(key: String, defVal: Double? = null): Double? {
    return this?.get(key)?.run {
        (this as? Double) ?: run {
            runCatching { toString().toDouble() }.getOrDefault(defVal)
        }
    } ?: defVal
}

/**
 * Values are copied shallowly with opt, so nested JSONObject and JSONArray stay unconverted, and
 * JSON null arrives as JSONObject.NULL, not Kotlin null.
 */
internal fun JSONObject?.toMap(nullable: Boolean = false): Map<String, Any?>? {
    if (this == null) {
        return if (nullable) null else mutableMapOf()
    }

    val treeMap = mutableMapOf<String, Any?>()
    for (key in keys()) {
        treeMap[key] = opt(key)
    }
    return treeMap
}
