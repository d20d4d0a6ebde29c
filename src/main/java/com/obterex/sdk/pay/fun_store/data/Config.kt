/*
 * Holds one payment session's store settings and keeps a "don't show tips again" record in shared
 * preferences under a single key. saveDontTipsCache writes the interval, the current time and the
 * chosen pay type as JSON. defPayType reads that record back to pick a default pay type, and the
 * clear methods remove it. A flag in the companion is shared by every instance, so
 * onlyClearOnceDontTipsCache wipes the record at most once per process.
 */
package com.obterex.sdk.pay.fun_store.data

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunSPref
import org.json.JSONObject

data class Config (
    val baseUrl: String,
    val project: String,
    val source: String,
    val openId: String,
    val uid: Long,
    val accountId: String,
    val lang: String,
    val enable: Boolean = false,
    val popupMsg: String? = null,
    val openType: String? = null,
    val primaryColor: Int = 0,
    val dontTipsInterval: Long = 0,
    val dontTipsText: String? = null,
    val dontTipsConfirmText: String? = null,
    val payOpenMode: String = "",
    val payOpenChannel: String = "",
    val payOpenMethod: String = "",
    val webModeFailType: String = "",
    val uiRes: UIRes = UIRes(),
    val customTabsColor: String? = null,
    val methodsDisplayType: String? = null,
    val preload: Preload? = null)
{
    val isCCTDef: Boolean = true

    private var storeNameValue: String? = null
    fun getStoreName(): String? {
        // Both null and empty fall back to the built-in name, so callers never get an empty store
        // name.
        if (storeNameValue.isNullOrEmpty()) {
            return "ObteRex Store"
        }
        return storeNameValue
    }
    fun setStoreName(value: String?) {
        storeNameValue = value
    }

    private var backupDomainsValue: Array<String>? = null
    /**
     * When no domains were set, this returns an empty array instead of null.
     */
    fun getBackupDomains(): Array<String> {
        if (backupDomainsValue == null) {
            return arrayOf()
        }
        return backupDomainsValue!!
    }
    fun setBackupDomains(value: Array<String>?) {
        backupDomainsValue = value
    }

    fun hasRemoteDontTips(): Boolean {
        // The remote tip needs all three values: a positive interval and both texts.
        if (dontTipsInterval > 0 && !dontTipsText.isNullOrEmpty() && !dontTipsConfirmText.isNullOrEmpty()) {
            return true
        }
        return false
    }

    fun dontTipsCache(): String? {
        return FunSPref.getStr(FunSdk.getAppContext(), "funstore_dont_tips")
    }

    fun onlyClearOnceDontTipsCache() {
        // mCleared lives in the companion, so after any instance clears the cache, later calls on
        // every instance do nothing.
        if(mCleared) {
            return
        }

        mCleared = true
        clearDontTipsCache()
    }

    fun clearDontTipsCache() {
        FunSPref.remove(FunSdk.getAppContext(), "funstore_dont_tips")
    }

    fun saveDontTipsCache(payType: Int) {
        val obj = JSONObject()
        obj.put("interval", dontTipsInterval)
        obj.put("last_time", System.currentTimeMillis())
        obj.put("pay_type", payType)
        FunSPref.putStr(FunSdk.getAppContext(), "funstore_dont_tips", obj.toString())
    }

    // Returns the cached pay type while the cache is still within its interval, -1 otherwise
    fun defPayType(): Int {
        // When the feature is disabled, the result is 1 rather than -1, and the cache is not read.
        if (!enable) {
            return 1
        }

        val cache = dontTipsCache()
        var ret = -1
        if (!cache.isNullOrEmpty()) {
            val obj = FunJson.toJObject(cache)
            val interval = FunJson.optLong(obj, "interval")
            // Intervals under 1000 mean no expiry, so the saved pay type is returned however old
            // the record is.
            if (interval < 1000) {
                ret =  FunJson.optInt(obj, "pay_type", -1)
            } else {
                val lastTime = FunJson.optLong(obj, "last_time")
                // For example, with an interval of 60000 and a last_time ten minutes ago, the
                // elapsed time is 600000, which exceeds the interval, so the result is -1.
                ret = if (System.currentTimeMillis() - lastTime > interval) {
                    -1
                } else {
                    FunJson.optInt(obj, "pay_type", -1)
                }
            }
        }

        return ret
    }

    companion object {
        var mCleared = false

        const val K_BROWSER = "external_browser"
        const val K_CUSTOM_TABS = "internal_cct"
        const val K_WEBVIEW = "internal_webview"

        const val K_WEB_MOD = "web_mod"
        const val K_POP_MOD = "pop_mod"
        const val K_OPEN_POP_MOD = "open_pop_mod"
        const val K_WEBVIEW_FULL = "webview_full_screen"
        const val K_OPEN_IAP = "open_iap"

        const val K_METHODS_DISPLAY_ALL = "all"

    }
}
