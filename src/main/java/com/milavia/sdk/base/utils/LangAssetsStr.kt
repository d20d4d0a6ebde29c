/*
 * Serves localized strings from one assets folder, where each file name is a language key holding
 * a properties file. The constructor creates an empty table per file and loads the device-language
 * file or DEF_LANG. A file is loaded only when its language is first used. Lookups fall back from
 * the current language to DEF_LANG, then FunResUtil, then the key itself.
 */
package com.`milavia`.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

class LangAssetsStr(private val path: String) {

    private val langMap = mutableMapOf<String, Properties>()
    private var nowLang = LangAssetsStrFactory.DEF_LANG

    init {
        init()
    }

    fun initLang(activity: Activity?, gameLang: String) {
        var lang = gameLang
        // Empty and same-language requests return early.
        if (TextUtils.isEmpty(lang) || nowLang == lang) {
            return
        }
        if (langMap.isEmpty()) {
            init()
        }
        // An unlisted language keeps the current one. For example, with files def and en and
        // nowLang en, initLang("fr") calls loadLang(en), which returns en.
        if (langMap[lang] == null) {
            lang = loadLang(activity ?: FunSdk.getActivity()!!, nowLang)
        } else langMap[lang]?.apply {
            if (this.isEmpty()) {
                lang = loadLang(activity ?: FunSdk.getActivity()!!, lang)
            }
        }
        nowLang = lang
    }

    fun getString(key: String): String {
        if (TextUtils.isEmpty(key)) return ""

        var res = langMap[nowLang]?.getProperty(key)
        if (res == null) {
            res = langMap[LangAssetsStrFactory.DEF_LANG]?.getProperty(key)
        }
        if (res == null) {
            res = FunResUtil.getString(key)
        }
        // An empty result counts as missing, so callers get the key back instead of a blank
        // string.
        return if (TextUtils.isEmpty(res)) key else res!!
    }

    private fun init() {
        try {
            val activity = FunSdk.getActivity()!!
            val strings = activity.assets.list(path)
            // An empty folder registers nothing and leaves nowLang at DEF_LANG.
            if (strings != null && strings.isEmpty()) {
                return
            }
            strings?.forEach {
                if (langMap[it] == null) {
                    langMap[it] = Properties()
                }
            }
            val languageCode = LangAssetsStrFactory.getLocaleByLangCode(Locale.getDefault().language)
            nowLang = if (langMap.contains(languageCode)) {
                loadLang(activity, languageCode)
            } else {
                loadLang(activity, LangAssetsStrFactory.DEF_LANG)
            }
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes init err", e)
        }
    }

    /**
     * Returns the usable language key: lang once its file is loaded, or DEF_LANG when lang is
     * unlisted or reading fails.
     */
    private fun loadLang(context: Context, lang: String?): String {
        try {
            if (langMap[lang] == null) {
                return LangAssetsStrFactory.DEF_LANG
            }
            langMap[lang]!!.run {
                // A non-empty table is already loaded, so the file is not read twice.
                if (this.isNotEmpty()) {
                    return lang!!
                }
                load(InputStreamReader(context.assets.open("$path/$lang"), "UTF-8"))
                return lang!!
            }
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes loadLang err", e)
            return LangAssetsStrFactory.DEF_LANG
        }
    }

}
