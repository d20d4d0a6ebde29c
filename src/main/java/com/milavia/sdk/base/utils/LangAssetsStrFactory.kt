package com.`milavia`.sdk.base.utils

import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import java.util.Locale

/**
 * Keeps one LangAssetsStr per asset path and remembers the last chosen language, so each new table
 * starts in it. initLang normalizes a new language and pushes it to every cached table.
 */
class LangAssetsStrFactory {
    companion object {
        const val DEF_LANG = "def"
        private var lastLang: String? = null
        private val resMap = mutableMapOf<String, LangAssetsStr>()

        @JvmStatic
        @Synchronized
        fun getLangAssetsRes(path: String): LangAssetsStr? {
            // An empty path yields null; a cached path returns its table without reapplying the
            // language.
            if (TextUtils.isEmpty(path)) {
                return null
            }
            if (resMap.contains(path)) {
                return resMap[path]
            }
            resMap[path] = LangAssetsStr(path)

            // Filled from FunLanguageUtils only when no initLang has set it yet.
            if (lastLang == null) lastLang = getLocaleByLangCode(FunLanguageUtils.getLocaleLang())
            resMap[path]?.initLang(FunSdk.getActivity(), lastLang!!)
            return resMap[path]
        }

        /**
         * Lowercasing and swapping hyphens are used only to match aliases: "zh-Hans" becomes
         * "zh_cn" and "id" becomes "in", while an unmatched code such as "pt-BR" comes back
         * unchanged. Null or empty falls back to the device language.
         */
        fun getLocaleByLangCode(lang: String?) = if (lang.isNullOrEmpty()) {
            Locale.getDefault().language.orEmpty()
        } else when (lang.lowercase().replace("-", "_")) {
            "zh", "zh_cn", "zh_hans" -> "zh_cn"
            "zh_tw", "zh_hant" -> "zh_tw"
            "id" -> "in"
            "ms", "my" -> "ms"
            else -> lang
        }.orEmpty()

        @JvmStatic
        fun initLang(language: String) {
            lastLang = getLocaleByLangCode(language)
            FunLog.i("LangAssetsStrFactory initLang $lastLang")
            resMap.forEach {
                // A failure in one table is logged so the remaining tables still switch.
                try {
                    it.value.initLang(FunSdk.getActivity(), lastLang!!)
                } catch (e: Exception) {
                    FunLog.e("LangAssetsStrFactory initLang err", e)
                }
            }
        }
    }
}
