/*
 * Resolves image sources, text colours and layout sizes for a dialog, based on theme and
 * orientation. Construction builds a table of bundled asset paths. When an image JSON is given, it
 * also starts downloads whose callbacks fill a second table. prepare() then uses the downloaded
 * table only if it is complete and otherwise falls back to the bundled one. The getters read
 * whichever table prepare() chose, so they return null until prepare() has run.
 */
package com.obterex.sdk.pay.fun_store.data

import android.graphics.Color
import android.text.TextUtils
import android.util.SizeF
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.utils.Eagle
import org.json.JSONObject
import java.io.File

/**
 * theme feeds both the asset file suffix and UIColor, where 0 picks the first palette and any
 * other value the second; isMJ only swaps the store logo.
 */
class UIRes(
    imgJson: JSONObject? = null,
    theme: Int = 0,
    isLandscape: Boolean = FunSizeAdapter.isLandscape(),
    isMJ: Boolean = false,
) {

    companion object {

        const val K_DLG_BG: String = "bg"
        const val K_DLG_CLOSE: String = "close"
        const val K_GIFT_ICON: String = "giftIcon"
        const val K_IAP_BOX: String = "iapBox"
        const val K_FUN_STORE_BOX: String = "funStoreBox"
        const val K_FUN_STORE_LOGO: String = "funStoreLogo"
        const val K_SELECT_NO: String = "selectNo"
        const val K_SELECT_YES: String = "selectYes"
        const val K_DLG_TIPS_BG: String = "dlgTipsBg"

    }

    /**
     * Fixed layout measures that vary only by orientation, never by theme.
     */
    class UISize() {

        val cardTextMargin: Float = 20f

        fun dlgView(isLandscape: Boolean): SizeF {
            return if (isLandscape) {
                SizeF(1140f, 700F)
            } else {
                SizeF(980f, 1210f)
            }
        }

        fun iapCard(isLandscape: Boolean): SizeF {
            return if (isLandscape) {
                SizeF(520f, 394F)
            } else {
                SizeF(884f, 400f)
            }
        }

        fun funStoreCard(isLandscape: Boolean): SizeF {
            return if (isLandscape) {
                SizeF(520f, 394F)
            } else {
                SizeF(884f, 444f)
            }
        }


        fun titleMarginStart(isLandscape: Boolean): Float {
            return if (isLandscape) {
                40f
            } else {
                48F
            }
        }

        fun titleMarginTop(isLandscape: Boolean): Float {
            return if (isLandscape) {
                25f
            } else {
                30f
            }
        }

        fun closeSize(isLandscape: Boolean): Float {
            return if (isLandscape) {
                54f
            } else {
                60f
            }
        }

        fun closeMarginEnd(isLandscape: Boolean): Float {
            return if (isLandscape) {
                40f
            } else {
                48F
            }
        }

        fun closeMarginTop(isLandscape: Boolean): Float {
            return if (isLandscape) {
                30f
            } else {
                38f
            }
        }

    }


    /**
     * Text colours split on theme 0 versus any other value; funStoreContent is the same orange
     * either way, and the tips button colours ignore theme.
     */
    class UIColor(theme: Int) {
        val normal: Int =
            if (theme == 0) Color.rgb(103, 54, 0) else Color.rgb(255, 255, 255)
        val funStoreTips: Int =
            if (theme == 0) Color.argb(153, 150, 84, 12) else Color.argb(153, 255, 255, 255)
        val funStoreContent: Int =
            if (theme == 0) Color.rgb(255, 94, 15) else Color.rgb(255, 94, 15)

        val dlgTipsMsg: Int =
            if (theme == 0) Color.rgb(103, 54, 0) else Color.rgb(255, 255, 255)
        val dlgTipsBtnNoText: Int = Color.rgb(255, 94, 15)
        val dlgTipsBtnYesText: Int = Color.rgb(255, 255, 255)
        val dlgTipsBtnBg: Int = Color.rgb(255, 94, 15)
    }

    private val defRes = mutableMapOf(
        K_DLG_BG to "android_asset://fun_store/dlg_bg_${if (isLandscape) "hor" else "ver"}_$theme.png",
        K_DLG_CLOSE to "android_asset://fun_store/dlg_close_$theme.png",
        K_GIFT_ICON to "android_asset://fun_store/gift_icon.png",
        K_IAP_BOX to "android_asset://fun_store/iap_box_${if (isLandscape) "hor" else "ver"}_$theme.png",
        K_FUN_STORE_BOX to "android_asset://fun_store/fun_store_box_${if (isLandscape) "hor" else "ver"}_$theme.png",
        K_FUN_STORE_LOGO to if (isMJ) "android_asset://fun_store/mj_store_logo.png" else "android_asset://fun_store/fun_store_logo.png",
        K_SELECT_NO to "android_asset://fun_store/select_no_$theme.png",
        K_SELECT_YES to "android_asset://fun_store/select_yes_$theme.png",
        K_DLG_TIPS_BG to "android_asset://fun_store/dlg_tips_bg_$theme.png"
    )

    /**
     * Downloaded sources, null unless an image JSON was given. It starts with the four keys that
     * never need the network, so it reaches nine entries only after all five required downloads
     * succeed.
     */
    private var imgRes: MutableMap<String, String>? = null

    /**
     * When prepare() picks imgRes, this refers to the same map, so a download callback arriving
     * later still changes what the getters return.
     */
    private var current: Map<String, String>? = null

    // Downloaded resources are used only when every key has been filled in
    fun prepare() {
        // One missing or failed download leaves the size below defRes (for example 8 of 9), and
        // then the whole bundled set is used rather than a mix.
        val u1 = imgRes
        val res: Map<String, String> =
            if (u1 == null || u1.size != defRes.size) {
                defRes
            } else {
                u1
            }
        current = res
        FunLog.i("[funStore] >> UIRes::prepare > Used default res: ${res == defRes}")
    }

    val uiColor: UIColor = UIColor(theme)

    val uiSize: UISize = UISize()

    /**
     * Kotlin runs initialisers in textual order, so this block runs after defRes and after imgRes
     * has been set to null. If it were placed above imgRes, that null initialiser would wipe the
     * map built here.
     */
    init {
        if (imgJson != null && imgJson.length() > 0) {
            imgRes = mutableMapOf<String, String>(
                K_FUN_STORE_LOGO to defRes[K_FUN_STORE_LOGO]!!,
                K_SELECT_NO to defRes[K_SELECT_NO]!!,
                K_SELECT_YES to defRes[K_SELECT_YES]!!,
                K_DLG_TIPS_BG to defRes[K_DLG_TIPS_BG]!!,
            )
            FunLog.d("UIRes::<init> start download image...")
            // None of these five keys is in the seeded map. A blank JSON value skips the download,
            // which keeps imgRes incomplete and the defaults in use.
            download(K_DLG_BG, FunJson.optString(imgJson, "bg"))
            download(K_DLG_CLOSE, FunJson.optString(imgJson, "close"))
            download(K_GIFT_ICON, FunJson.optString(imgJson, "gift_icon"))
            download(K_IAP_BOX, FunJson.optString(imgJson, "store_box"))
            download(K_FUN_STORE_BOX, FunJson.optString(imgJson, "third_pay_box"))
            // The logo already has a default entry, so a successful download only overwrites it
            // and leaves the size unchanged.
            val storeLogo = FunJson.optString(imgJson, "store_logo")
            if (!TextUtils.isEmpty(storeLogo)) {
                download(K_FUN_STORE_LOGO, storeLogo!!)
            }
        }
    }

    /**
     * Stores the remote URL, not the file path, once the loader returns a non-empty file. Failures
     * go to Eagle and leave imgRes unchanged.
     */
    private fun download(key: String, url: String?) {
        if (!url.isNullOrBlank()) {
            ImgLoader.load(url)
                .asFile()
                .into { file: File?, errorMsg: String? ->
                    if (file?.exists() == true && file.isFile && file.length() > 0) {
                        imgRes?.put(key, url)
                        FunLog.v("[funStore] >> UIRes::download > done, $key: $url")
                    } else {
                        Eagle.downloadImageFail(key, url)
                    }
                }
        }
    }

    /**
     * Each getter reads the table chosen by prepare() and returns null before it runs.
     */
    fun bg(): String? {
        return current?.get(K_DLG_BG)
    }

    fun close(): String? {
        return current?.get(K_DLG_CLOSE)
    }

    fun giftIcon(): String? {
        return current?.get(K_GIFT_ICON)
    }

    fun iapBox(): String? {
        return current?.get(K_IAP_BOX)
    }

    fun funStoreBox(): String? {
        return current?.get(K_FUN_STORE_BOX)
    }

    fun funStoreLogo(): String? {
        return current?.get(K_FUN_STORE_LOGO)
    }

    fun selectNo(): String? {
        return current?.get(K_SELECT_NO)
    }

    fun selectYes(): String? {
        return current?.get(K_SELECT_YES)
    }

    fun dlgTipsBg(): String? {
        return current?.get(K_DLG_TIPS_BG)
    }

}
