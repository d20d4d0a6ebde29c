/*
 * Builds the in-app purchase option card placed in FunStoreView's dialog. The card background is
 * the configured iapBox image, with two centered single-line texts over it: a localized title and
 * the IAP price from the host's PayInfo. All sizes pass through the host's toPx/toPxf and
 * isLandscape, so the card must be built by a FunStoreView. FunStore config must be set, or init
 * throws. The card sets no click handling; the host attaches it.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.data.UIRes

class IapCardView(context: Context, fsv: FunStoreView) : RelativeLayout(context) {

    init {
        val config = FunStore.get().config!!
        ImgLoader.load(config.uiRes.iapBox()).asDrawable().into(this)

        val tCardSize = if (fsv.isLandscape) fsv.toPxf(48.0f) else fsv.toPxf(54.0f)

        val cardSize: UIRes.UISize = FunStore.get().config!!.uiRes.uiSize
        // Title width cap is the card width minus cardTextMargin, for example 400 - 40 = 360 units
        // before toPxf.
        val textWidth = fsv.toPxf(
            cardSize.iapCard(fsv.isLandscape).width - cardSize.cardTextMargin
        )
        run {
            val tv = TextView(context)
            tv.id = FunResUtil.generateViewId()
            tv.setSingleLine()
            tv.gravity = Gravity.CENTER
            tv.setTextColor(config.uiRes.uiColor.normal)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tCardSize)

            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Left and right parent rules together stretch the text across the card, so
            // Gravity.CENTER centers it.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            lp.topMargin = if (fsv.isLandscape) fsv.toPx(60.0f) else fsv.toPx(50.0f)
            tv.layoutParams = lp

            val title = FunResUtil.getString("fs__in_app_pay")
            FunTvUtil.autoFitText(tv, title, textWidth, textWidth)
            addView(tv)
        }

        run {
            val tCardPriceSize =
                if (fsv.isLandscape) fsv.toPxf(42.0f) else fsv.toPxf(48.0f)

            val tv = TextView(context)
            tv.id = FunResUtil.generateViewId()
            tv.setSingleLine()
            tv.gravity = Gravity.CENTER
            tv.setTypeface(null, Typeface.BOLD)
            tv.setTextColor(config.uiRes.uiColor.normal)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tCardPriceSize)
            tv.text = fsv.payInfo.iapPrice

            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // Places the price below the title, whose top margin is 60 or 50.
            lp.topMargin = if (fsv.isLandscape) fsv.toPx(155.0f) else fsv.toPx(160.0f)
            tv.layoutParams = lp
            addView(tv)
        }
    }
}
