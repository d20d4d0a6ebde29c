/*
 * Gathers the SDK's shared helpers into one object. Logging forwards to FunLog, resource lookups
 * to FunResUtil, threading to ThreadUtil and view lookup or display to FunViewManager. The
 * orientation checks, resString(id) and sysService read the application context from FunSdk, so
 * FunSdk must already hold one. The rest are plain Kotlin extensions for nullable maps, JSON
 * conversion, Boolean and null branching, and attaching or detaching views.
 */
package com.`milavia`.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.`milavia`.sdk.base.widget.interfaces.IFunView
import java.util.Locale
import kotlinx.coroutines.MainScope
import org.json.JSONArray
import org.json.JSONObject

object ExtUtils {

/**
 * One MainScope shared by callers; it dispatches on the main thread with a supervisor job, so a
 * failing child does not cancel its siblings.
 */
val mainScope = MainScope()

fun logEnable(): Boolean = FunLog.getLogEnable()

fun logV(msg: String?) {
    return FunLog.v(msg)
}

fun logV(msg: String?, vararg obj: Any?) {
    return FunLog.v(msg, * obj)
}

fun logD(msg: String?) {
    return FunLog.d(msg)
}

fun logD(msg: String?, vararg obj: Any?) {
    return FunLog.d(msg, * obj)
}

fun logI(msg: String?) {
    return FunLog.i(msg)
}

fun logI(msg: String?, vararg obj: Any?) {
    return FunLog.i(msg, * obj)
}

fun logW(msg: String?) {
    return FunLog.w(msg)
}

fun logW(msg: String?, tr: Throwable?) {
    return FunLog.w(msg, tr)
}

fun logW(msg: String?, vararg obj: Any?) {
    return FunLog.w(msg, * obj)
}

fun logE(msg: String?) {
    return FunLog.e(msg)
}

fun logE(msg: String?, tr: Throwable?) {
    return FunLog.e(msg, tr)
}

fun logE(msg: String?, vararg obj: Any?) {
    return FunLog.e(msg, * obj)
}

fun logVersion(module: String?, fpxVer: String?, sdkVer: String?, commitId: String?) {
    return FunLog.logVersion(module, fpxVer, sdkVer, commitId)
}

/**
 * Returns the receiver so creation and attachment can be chained; with a null parent the view is
 * returned unattached.
 */
fun <T : View> T.addToView(parent: ViewGroup?): T {
    parent?.addView(this)
    return this
}

fun sdkActivity(): Activity = FunSdk.getActivity();

fun sdkAppContext(): Context = FunSdk.getAppContext();

/**
 * Both this and isHorScreen return false when the orientation is undefined, so they are not strict
 * opposites.
 */
fun isVerScreen(): Boolean {
    val resources = sdkAppContext().resources
    return resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
}

fun isHorScreen(): Boolean {
    val resources = sdkAppContext().resources
    return resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun <T : IFunView> findFunView(groudId: String, id: String): T? {
    return FunViewManager.getView(groudId, id)
}

@Suppress("UNCHECKED_CAST")
fun <T : IFunView> T.showFunView(): T {
    return FunViewManager.show(this) as T
}

fun resString(name: String): String = FunResUtil.getString(name)

/**
 * Resolves a numeric id straight from the application context, unlike resString(name), which goes
 * through FunResUtil.
 */
fun resString(id: Int): String = sdkAppContext().resources.getString(id)

fun resColor(name: String): Int = FunResUtil.getColor(name)

fun Context.resColor(name: String): Int = FunResUtil.getColor(this, name)

fun Context.resColorId(name: String): Int = FunResUtil.getColorId(this, name)

fun resDrawableId(name: String): Int = FunResUtil.getDrawable(name)

fun Context.resDrawableId(name: String): Int = FunResUtil.getDrawable(this, name)

fun resBool(name: String): Boolean = FunResUtil.getBool(name)

fun Context.resBool(name: String): Boolean = FunResUtil.getBool(this, name)

fun resLayoutId(name: String): Int = FunResUtil.getLayout(name)

fun Context.resLayoutId(name: String): Int = FunResUtil.getLayoutId(this, name)

fun Context.resId(name: String): Int = FunResUtil.getId(this, name)

/**
 * Only a positive delay takes the delayed path; 0 or a negative value posts immediately.
 */
fun mainThread(delay: Long = 0, run: Runnable) {
    if (delay > 0) {
        return ThreadUtil.runOnUI(delay, run)
    }
    return ThreadUtil.runOnUI(run)
}

fun workThread(run: Runnable) {
    return ThreadUtil.exec(run)
}

fun View.removeSelf() {
    // Does nothing when the view has no parent or its parent is not a ViewGroup.
    val deskView: ViewGroup? = parent as? ViewGroup
    deskView?.removeView(this)
}

fun Boolean.ifTrue(action: () -> Unit) {
    if (this) {
        action()
    }
}

fun Boolean.ifFalse(action: () -> Unit) {
    if (!this) {
        action()
    }
}

fun <T> T?.ifNull(action: () -> Unit) {
    if (this == null) {
        action()
    }
}

fun Boolean?.isTrue(): Boolean {
    return this == true
}

/**
 * The default lambda runs only for null or "": "" gives default(), while "a" is returned as is.
 */
fun String?.orNotEmpty(default: () -> String): String {
    if (this.isNullOrEmpty()) {
        return default()
    }
    return this
}

fun appLang(): String = FunLanguageUtils.getLocaleLang()

fun defCountry(): String {
    return Locale.getDefault().country
}

fun isGlobalApp(): Boolean {
    return FunLanguageUtils.isAPPGlobal()
}

@Suppress("UNCHECKED_CAST")
fun <T> sysService(name: String): T? {
    return sdkAppContext().getSystemService(name) as? T
}

/**
 * Each step sits in its own runCatching, so an exception from clearFocus does not stop the
 * keyboard from being hidden.
 */
fun hideKeyBoard(view: View) {
    kotlin.runCatching {
        view.clearFocus()
    }
    // "input_method" is the input method service name; the safe cast yields null if the service is
    // of another type, and the hide call is then skipped.
    val inputManager: InputMethodManager? = sysService("input_method")
    kotlin.runCatching {
        inputManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * The callback gets (true, "ok") once startActivity returns and (false, message) for any
 * Throwable, such as no app handling the intent; a null url builds an intent with no data.
 */
fun openBrowser(context: Context, url: String?, error: ((result: Boolean, msg: String?) -> Unit)? = null) {
    try {
        val pageUri = url?.let {
            Uri.parse(it)
        }
        val i = Intent(Intent.ACTION_VIEW, pageUri)
        context.startActivity(i)
        error?.invoke(true, "ok")
    } catch (e: Throwable) {
        FunLog.w("ExtUtils::openBrowser > startActivity fail", e)
        error?.invoke(false, e.message)
    }
}

/**
 * Any value is converted with toString; a null map or a missing key gives defVal.
 */
fun Map<out String, Any>?.optString(key: String, defVal: String? = null): String? {
    return this?.get(key)?.toString() ?: defVal
}

/**
 * An Int value is returned directly, and others are parsed from toString: 7L gives 7, "42" gives
 * 42, and 4.5 fails to parse and gives defVal.
 */
fun Map<out String, Any>?.optInt(key: String, defVal: Int? = null): Int? {
    val value = this?.get(key)?.run {
        (this as? Int) ?: runCatching { this.toString().toInt() }.getOrDefault(defVal)
    } ?: defVal
    return value
}

/**
 * An Int 5 is not a Long, so it is parsed from "5" into 5L.
 */
fun Map<out String, Any>?.optLong(key: String, defVal: Long? = null): Long? {
    val value = this?.get(key)?.run {
        (this as? Long) ?: runCatching { this.toString().toLong() }.getOrDefault(defVal)
    } ?: defVal
    return value
}

/**
 * An Int 3 parses through "3" into 3.0.
 */
fun Map<out String, Any>?.optDouble(key: String, defVal: Double? = null): Double? {
    val value = this?.get(key)?.run {
        (this as? Double) ?: runCatching { this.toString().toDouble() }.getOrDefault(defVal)
    } ?: defVal
    return value
}

/**
 * With a null receiver, nullable chooses between null and an empty map. The copy is shallow:
 * nested JSONObject values stay as they are, and JSONObject.NULL is kept as that sentinel.
 */
fun JSONObject?.toMap(nullable: Boolean = false): Map<String, Any?>? {
    if (this == null) {
        return if (nullable) {
            null
        } else {
            mutableMapOf<String, Any?>()
        }
    }
    val map = mutableMapOf<String, Any?>()
    this.keys().forEach { key: String ->
        map[key] = this.opt(key)
    }
    return map
}

/**
 * The null handling matches toMap, with an empty JSONObject as the non-null result; a non-null map
 * is handed to the JSONObject(Map) constructor.
 */
fun Map<out String, Any>?.toJson(nullable: Boolean = false): JSONObject? {
    if (this == null) {
        return if (nullable) {
            null
        } else {
            JSONObject()
        }
    }
    return JSONObject(this)
}

/**
 * A null receiver gives null or an empty JSONArray according to nullable; otherwise the list goes
 * to the JSONArray(Collection) constructor.
 */
fun List<Any?>?.toJson(nullable: Boolean = false): JSONArray? {
    if (this == null) {
        return if (nullable) {
            null
        } else {
            JSONArray()
        }
    }
    return JSONArray(this)
}

fun buildRequestCode(): Int = FunResUtil.buildRequestCode()
}
