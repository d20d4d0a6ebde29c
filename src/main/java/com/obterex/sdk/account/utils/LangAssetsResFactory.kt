/*
 * Caches one LangAssetsRes per asset path and maps language codes to the names used for language
 * files. The instance for a path is built only on its first request, which also runs its asset
 * loading. Later calls return the same object.
 */
package com.obterex.sdk.account.utils

import android.text.TextUtils
import java.util.LinkedHashMap
import java.util.Locale

class LangAssetsResFactory {
    companion object {
        private val resMap = LinkedHashMap<String, LangAssetsRes?>()

        @JvmStatic
        @Synchronized
        fun getLangAssetsRes(path: String): LangAssetsRes? {
            if (TextUtils.isEmpty(path)) {
                return null
            }
            if (resMap.containsKey(path)) {
                return resMap[path]
            }
            resMap[path] = LangAssetsRes(path)
            return resMap[path]
        }

        fun getLocaleByLangCode(lang: String?): String {
            if (lang == null || TextUtils.isEmpty(lang)) {
                // Null or empty input falls back to the device language without mapping it.
                return Locale.getDefault().language
            }
            val langCode = lang.lowercase().replace("-", "_")
            return when (langCode) {
                "zh_cn", "zh" -> {
                    "zh_cn"
                }
                "zh_hant", "zh_tw" -> {
                    "zh_tw"
                }
                "zh_hans" -> {
                    "zh_cn"
                }
                "id" -> {
                    "in"
                }
                "ms", "my" -> {
                    "ms"
                }
                else -> {
                    // Unmatched codes are returned as given, not lowercased; e.g. "zh-HK" becomes
                    // "zh_hk" for matching, finds no case and is returned as "zh-HK".
                    lang
                }
            }
        }
    }
}
