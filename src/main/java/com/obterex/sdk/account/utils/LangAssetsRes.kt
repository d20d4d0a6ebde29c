/*
 * Loads translated strings from properties files in an asset folder, one file per language code,
 * and looks keys up in the current language. The constructor lists the folder and puts an empty
 * Properties per file name into langMap. It then loads the device language if present, plus "def".
 * Files are read lazily, only while their Properties is still empty. getString falls back from the
 * current language to "def", then to app resources, then to the key itself.
 */
package com.obterex.sdk.account.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunResUtil
import java.io.InputStreamReader
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Properties

class LangAssetsRes(private val path: String) {

    /**
     * A missing or null entry means no file of that name exists. An empty Properties means the
     * file exists but has not been read yet.
     */
    private val langMap = LinkedHashMap<String, Properties?>()
    private var nowLang: String?
    private fun init() {
        try {
            val act = FunSdk.getActivity()
            val list = act.assets.list(path)
            if (list?.isEmpty() == true) {
                return
            }
            list?.forEach {
                if (langMap[it] == null) {
                    langMap[it] = Properties()
                }
            }
            // The device language is loaded first if a matching file exists; the "def" file is
            // always loaded too, as the fallback.
            val localeByLangCode = LangAssetsResFactory.getLocaleByLangCode(Locale.getDefault().language)
            nowLang = if (langMap.containsKey(localeByLangCode)) {
                loadLang(act, localeByLangCode)
            } else {
                loadLang(act, DEF_LANG)
            }
            loadLang(act, DEF_LANG)
        } catch (t: Throwable) {
            FunLog.e("LangAssetsRes init err", t)
        }
    }

    fun initLang(activity: Activity?, gameLang: String?) {
        var gameLang1 = gameLang
        gameLang1 = LangAssetsResFactory.getLocaleByLangCode(gameLang1)
        if (TextUtils.isEmpty(gameLang1)) {
            return
        }
        if (nowLang == gameLang1) {
            return
        }
        if (langMap.isEmpty()) {
            init()
        }
        // With no file for the requested code, nowLang stays on the current language, or becomes
        // "def" if the current one has no file.
        nowLang = if (langMap[gameLang1] == null) {
            loadLang(activity ?: FunSdk.getActivity(), nowLang)
        } else {
            if (langMap[gameLang1]!!.isEmpty()) {
                loadLang(activity ?: FunSdk.getActivity(), gameLang1)
            } else {
                gameLang1
            }
        }
        // FunLanguageUtils is told the requested code even when no matching file was found.
        FunLanguageUtils.init(activity, gameLang1)
    }

    private fun loadLang(context: Context, lang: String?): String? {
        return try {
            if (langMap[lang] == null) {
                // Unknown codes report "def" so the caller switches to the fallback file.
                DEF_LANG
            } else if (langMap[lang]!!.isEmpty()) {
                langMap[lang]!!.load(InputStreamReader(context.assets.open("$path/$lang"), "UTF-8"))
                lang
            } else {
                lang
            }
        } catch (t: Throwable) {
            FunLog.e("LangAssetsRes loadLang err", t)
            // A failed read also reports "def" and leaves that language's Properties empty, so a
            // later call retries loading it.
            DEF_LANG
        }
    }

    fun getString(key: String): String {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        val properties = langMap[nowLang]
        val info = properties?.getProperty(key)
                ?: langMap[DEF_LANG]?.getProperty(key)
                ?: FunResUtil.getString(
                        key
                )
        return if (!TextUtils.isEmpty(info)) {
            info!!
        } else key
    }

    companion object {
        const val DEF_LANG = "def"
    }

    init {
        nowLang = DEF_LANG
        init()
    }
}
