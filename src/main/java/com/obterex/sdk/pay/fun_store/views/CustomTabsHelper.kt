/*
 * Opens store payment pages in a Custom Tab and keeps a browser service connection for warm-up and
 * URL preloading. show and preload both go through bindCustomTabService, which reuses one shared
 * CustomTabsHelperConnection held in this object and only forwards the URL when it is already
 * connected. The browser package comes either from the system default (isDef) or from a scan of
 * installed VIEW handlers, the scan result cached once non-null. show binds first, then launches
 * the tab, then stores the caller's callback on IntentCallDataActivity.
 */
package com.obterex.sdk.pay.fun_store.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import com.`milavia`.sdk.base.log.FunLog
import com.obterex.sdk.pay.fun_store.activity.IntentCallDataActivity
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Tools

object CustomTabsHelper {

    private const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"
    private const val EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE"

    // Package names
    const val STABLE_PACKAGE = "com.android.chrome"
    const val BETA_PACKAGE = "com.chrome.beta"
    const val DEV_PACKAGE = "com.chrome.dev"
    const val LOCAL_PACKAGE = "com.google.android.apps.chrome"

    /**
     * Shared by every show and preload call; it stays set after a disconnect, and the same object
     * is then reused for the next bind.
     */
    private var mConnection: CustomTabsHelperConnection? = null

    fun show(
        activity: Activity,
        info: PayInfo,
        toolBarColor: String?,
        isDef: Boolean,
        call: (success: String, data: String) -> Unit
    ) {
        // Binds with a null URL, so this only connects or warms up the browser; preloading a page
        // goes through preload.
        bindCustomTabService(activity, null, isDef)
        val openUrl = info.openUrl
        val builder = CustomTabsIntent.Builder()
            .setShareIdentityEnabled(true)
            .setBookmarksButtonEnabled(false)
            .setDownloadButtonEnabled(false)
            .setUrlBarHidingEnabled(true)
            .setShowTitle(true)
            .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_START)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setStartAnimations(
                activity, Tools.getAnimation(activity, "funstore_slide_in_down"),
                Tools.getAnimation(activity, "funstore_slide_nothing")
            )
            .setExitAnimations(
                activity, Tools.getAnimation(activity, "funstore_slide_nothing"),
                Tools.getAnimation(activity, "funstore_slide_out_down")
            )
            .setSendToExternalDefaultHandlerEnabled(true)
        // Color.parseColor accepts forms such as #RRGGBB; an unparsable value is logged and the
        // tab keeps the browser's default colors.
        if (!TextUtils.isEmpty(toolBarColor)) {
            try {
                val realColor = Color.parseColor(toolBarColor!!)
                val colorParams = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(realColor)
                    .setNavigationBarColor(realColor)
                    .setSecondaryToolbarColor(realColor)
                    .setNavigationBarDividerColor(realColor)
                    .build()

                builder.setDefaultColorSchemeParams(colorParams)
            } catch (e: Throwable) {
                FunLog.e("CustomTabsHelper.show toolBarColor err", e)
            }
        }
        val extraData: String = "android_package_id=funstore://${activity.packageName}"
        val uri2 = Uri.parse("$openUrl${if (openUrl.contains('?')) '&' else '?'}${extraData}")
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(activity, uri2)
        // Assigned after the launch and replacing any earlier callback, so the field holds only
        // the callback of the most recent show call.
        IntentCallDataActivity.runnable = call
    }

    private fun bindCustomTabService(context: Context, openUrl: String?, isDef: Boolean) {
        if (mConnection != null && mConnection!!.isConnected()) {
            mConnection?.preUrl(openUrl)
            return
        }
        val packageName = getPackageName(context, isDef)
        if (TextUtils.isEmpty(packageName)) {
            FunLog.d("CustomTabsHelper.bindCustomTabService not support by isDef:$isDef")
            return
        }
        // A connection left over from a disconnect is reused; it is stored in mConnection only
        // when binding does not throw, and bind errors are ignored.
        val connection = mConnection ?: CustomTabsHelperConnection()
        connection.preUrl(openUrl)
        try {
            CustomTabsClient.bindCustomTabsService(context, packageName!!, connection)
            mConnection = connection
        } catch (_: Throwable) {
        }
    }

    private var sPackageNameToUse: String? = null
    fun getPackageNameToUse(context: Context): String? {
        // Only a non-null result is cached, so when no Custom Tabs browser was found the scan runs
        // again on the next call.
        if (sPackageNameToUse != null) return sPackageNameToUse

        val pm = context.packageManager

        // Get default VIEW intent handler.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        }

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        // Keeps only VIEW handlers whose package also exposes the Custom Tabs service action.
        val packagesSupportingCustomTabs = ArrayList<String>()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        if (packagesSupportingCustomTabs.isEmpty()) {
            sPackageNameToUse = null
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
            && !hasSpecializedHandlerIntents(context, activityIntent)
            && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
        ) {
            // The default browser is chosen only when it supports Custom Tabs and no handler
            // declares a specialized URL filter; a default such as a chooser, absent from the
            // list, falls through to the first supporting package.
            sPackageNameToUse = defaultViewHandlerPackageName
        } else {
            sPackageNameToUse = packagesSupportingCustomTabs[0]
        }
        return sPackageNameToUse
    }

    /**
     * isDef limits the choice to the system default browser; otherwise the scanned choice is used,
     * falling back to getSupportPackageName when the scan finds nothing.
     */
    fun getPackageName(context: Context, isDef: Boolean = false): String? {
        if (isDef) return getDefSupportPackageName(
            context
        )
        return getPackageNameToUse(context) ?: getSupportPackageName(context)
    }

    fun isSupport(context: Context, isDef: Boolean = false): Boolean {
        return !TextUtils.isEmpty(getPackageName(context, isDef))
    }

    fun getDefSupportPackageName(context: Context): String? {
        // With an empty list the library checks only the default VIEW handler and returns it when
        // it provides the Custom Tabs service, else null.
        return CustomTabsClient.getPackageName(context, ArrayList())
    }

    fun getSupportPackageName(context: Context): String? {
        try {
            val uri: Uri = Uri.parse("https://")
            val intent = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            val componentSupportList = ArrayList<String>()
            val list = context.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_ALL
            )
            for (rInfo in list) {
                componentSupportList.add(rInfo.activityInfo.packageName)
            }
            // Every https handler (MATCH_ALL includes non-default ones) is passed with
            // ignoreDefault false, so the library tries the default first and then returns the
            // first listed package supporting Custom Tabs; any error yields null.
            return CustomTabsClient.getPackageName(
                context, componentSupportList, false
            )
        } catch (_: Throwable) {
            return null
        }
    }

    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            val handlers = pm.queryIntentActivities(
                intent, PackageManager.GET_RESOLVED_FILTER
            )
            if (handlers == null || handlers.isEmpty()) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // A handler counts as specialized only when its filter declares at least one data
                // authority and at least one data path; the first such handler with activity info
                // returns true.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (_: RuntimeException) {
            FunLog.e("Runtime exception while getting specialized handlers")
        }
        return false
    }

    fun preload(context: Context, url: String?, isDef: Boolean) {
        FunLog.d("CustomTab preload1 :$url")
        // Null or empty URLs are ignored; otherwise the URL is hinted at once on a live session or
        // kept until the service connects.
        if (TextUtils.isEmpty(url)) return
        bindCustomTabService(context, url, isDef)
    }

    fun getPackages(): Array<String> {
        return arrayOf("", STABLE_PACKAGE, BETA_PACKAGE, DEV_PACKAGE, LOCAL_PACKAGE)
    }
}
