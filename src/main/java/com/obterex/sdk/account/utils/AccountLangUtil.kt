/*
 * Forwards language setup and string lookup to the shared LangAssetsRes for the account asset
 * folder, returning the key itself when no resource object exists.
 */
package com.obterex.sdk.account.utils

import android.app.Activity

class AccountLangUtil {
    companion object {
        private const val LANG_PATH = "obterex-account/lang"

        @JvmStatic
        fun initLang(activity: Activity, lang: String) {
            LangAssetsResFactory.getLangAssetsRes(LANG_PATH)?.initLang(activity, lang)
        }

        fun getString(key: String): String {
            return LangAssetsResFactory.getLangAssetsRes(LANG_PATH)?.getString(key) ?: key
        }
    }
}
