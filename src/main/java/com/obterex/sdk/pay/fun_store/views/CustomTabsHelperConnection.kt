/*
 * Receives the Custom Tabs service binding and keeps its client and session for URL preloading. A
 * URL given to preUrl before a session exists is held in perUrl and hinted with mayLaunchUrl once
 * onCustomTabsServiceConnected runs; after that preUrl hints directly. A disconnect clears client
 * and session, so isConnected turns false and the helper binds again.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.`milavia`.sdk.base.log.FunLog

internal class CustomTabsHelperConnection : CustomTabsServiceConnection() {

    private var mClient: CustomTabsClient? = null
    private var mSession: CustomTabsSession? = null

    @Volatile
    private var perUrl: String? = null

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        mClient = client
        // Asks the browser process to start early, ahead of the launch; the 0L flags value
        // requests no options.
        client.warmup(0L)
        mSession = client.newSession(CustomTabsCallback())
        try {
            if (!TextUtils.isEmpty(perUrl)) {
                FunLog.d("CustomTab preload2 Connected:$perUrl")
                try {
                    mSession?.mayLaunchUrl(perUrl?.let { Uri.parse(it) }, null, null)
                } catch (e: Throwable) {
                    FunLog.e("CustomTab preload2 mayLaunchUrl err:$perUrl", e)
                }
                FunLog.d("CustomTab preload3 mayLaunchUrl:$perUrl")
            }
            // Engagement-signal support is checked only to log its absence; the result changes
            // nothing else.
            val isEngagementSignalsApiAvailable = mSession != null && mSession!!.isEngagementSignalsApiAvailable(
                Bundle.EMPTY
            )
            if (!isEngagementSignalsApiAvailable) {
                FunLog.d(
                    "CustomTab Engagement signals not available, make sure to use the latest " +
                            "Chrome version and enable via chrome://flags/#cct-real-time-engagement-signals"
                )
            }
        } catch (e: RemoteException) {
            FunLog.w("CustomTab The Service died while responding to the request.", e)
        } catch (e: Throwable) {
            FunLog.w("CustomTab Engagement Signals API isn't supported by the browser.", e)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        mClient = null
        mSession = null
    }

    fun isConnected(): Boolean {
        return mClient != null
    }

    fun preUrl(openUrl: String?) {
        if (TextUtils.isEmpty(openUrl)) return

        // Without a session the URL is kept for the connect callback, replacing any earlier
        // pending URL.
        if (mSession != null) {
            try {
                FunLog.d("CustomTab preload preUrl:$openUrl")
                mSession?.mayLaunchUrl(openUrl?.let { Uri.parse(it) }, null, null)
            } catch (e: Throwable) {
                FunLog.e("CustomTab preload preUrl err:$openUrl", e)
            }
        } else {
            perUrl = openUrl
        }
    }
}
