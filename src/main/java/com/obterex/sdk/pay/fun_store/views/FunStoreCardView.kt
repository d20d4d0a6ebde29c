/*
 * Builds the store card: a background box image, a centered logo-and-store-name row, a bold price,
 * and two descriptive lines taken from fsv.payInfo. Each child is placed inside this
 * RelativeLayout by fixed top or bottom margins, with margins and text sizes chosen separately for
 * landscape and portrait. The first content line hangs from the top and the second is anchored to
 * the bottom. After each content line's text is set, setTextStyle may wrap it in a strikethrough
 * or underline span, chosen by the matching style string in payInfo.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

class FunStoreCardView(context: Context, fsv: FunStoreView) : RelativeLayout(context)
{
    init {
        // Force-unwrapped, so the store config must be set before the card is created.
        val config = FunStore.get().config!!

        // The box image is loaded as the card's own background.
        ImgLoader.load(config.uiRes.funStoreBox()).asDrawable().into(this)

        //金额标题：FunStore + 金额
        val col1H: Int = fsv.toPx(60f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_HORIZONTAL

        // The row spans the full card width through the left and right parent rules, so
        // CENTER_HORIZONTAL gravity centers the logo and name as one group. It sits 60 units below
        // the top and is 60 units tall.
        val lt: LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, col1H)
        lt.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        lt.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lt.topMargin = fsv.toPx(60f)
        layout.layoutParams = lt
        addView(layout)

        //fun store 的logo
        val logoView = View(context)
        logoView.id = FunResUtil.generateViewId()
        // The logo is a square matching the row height, 60 by 60 units.
        val logoWH: Int = col1H
        logoView.layoutParams = LinearLayout.LayoutParams(logoWH, logoWH)
        layout.addView(logoView)
        ImgLoader.load(config.uiRes.funStoreLogo()).asDrawable().into(logoView)

        //显示FunStore 字符串
        val funStoreTextSize = if(fsv.isLandscape) fsv.toPxf(48f) else fsv.toPxf(54f)
        val funStoreTextView = TextView(context)
        funStoreTextView.id = FunResUtil.generateViewId()
        funStoreTextView.setSingleLine()
        funStoreTextView.gravity = Gravity.CENTER
        funStoreTextView.setTextColor(config.uiRes.uiColor.normal)
        funStoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funStoreTextSize)
        funStoreTextView.text = config.getStoreName()
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, col1H)
        lp.marginStart = fsv.toPx(5f)
        funStoreTextView.layoutParams = lp
        layout.addView(funStoreTextView)

        //显示价格
        val priceTextSize = if(fsv.isLandscape) fsv.toPxf(42f) else fsv.toPxf(48f)
        val priceTextView = TextView(context)
        priceTextView.id = FunResUtil.generateViewId()
        priceTextView.setSingleLine()
        priceTextView.gravity = Gravity.CENTER
        priceTextView.setTypeface(null, Typeface.BOLD)
        priceTextView.setTextColor(config.uiRes.uiColor.normal)
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize)
        priceTextView.text = fsv.payInfo.funStorePrice
        val lt2 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lt2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        lt2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lt2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // The top row ends at 60 + 60 = 120 units, so the price starts 35 units below it in
        // landscape and 40 in portrait.
        lt2.topMargin = if(fsv.isLandscape) fsv.toPx(155f) else fsv.toPx(160f)
        priceTextView.layoutParams = lt2
        addView(priceTextView)

        //内容区域
        val textMargin: Int = fsv.toPx(config.uiRes.uiSize.cardTextMargin)

        //内容第一行
        val contentLine1Size = if(fsv.isLandscape) fsv.toPxf(24f) else fsv.toPxf(32f)
        val funStoreContentLine1TextView = TextView(context)
        funStoreContentLine1TextView.id = FunResUtil.generateViewId()
        funStoreContentLine1TextView.setSingleLine()
        funStoreContentLine1TextView.gravity = Gravity.CENTER
        funStoreContentLine1TextView.setTextColor(config.uiRes.uiColor.funStoreContent)
        funStoreContentLine1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentLine1Size)
        funStoreContentLine1TextView.text = fsv.payInfo.funStoreLine1
        val ltTv: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ltTv.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        ltTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        ltTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        ltTv.leftMargin = textMargin
        ltTv.rightMargin = textMargin
        // Placed 55 units below the price's top in landscape (155 to 210) and 60 in portrait (160
        // to 220).
        ltTv.topMargin = if(fsv.isLandscape) fsv.toPx(210f) else fsv.toPx(220f)
        funStoreContentLine1TextView.layoutParams = ltTv
        addView(funStoreContentLine1TextView)
        // Must follow the text assignment, because setTextStyle rebuilds the text from tv.text.
        setTextStyle(funStoreContentLine1TextView, fsv.payInfo.funStoreLine1Style)

        //内容第二行
        val contentLine2Size = if(fsv.isLandscape) fsv.toPxf(30f) else fsv.toPxf(40f)
        val funStoreContentLine2TextView = TextView(context)
        funStoreContentLine2TextView.id = FunResUtil.generateViewId()
        // Up to two lines, with longer text cut at the end by an ellipsis; the first content line
        // is single-line instead.
        funStoreContentLine2TextView.maxLines = 2
        funStoreContentLine2TextView.ellipsize = TextUtils.TruncateAt.END
        funStoreContentLine2TextView.gravity = Gravity.CENTER
        funStoreContentLine2TextView.setTypeface(null, Typeface.BOLD)
        funStoreContentLine2TextView.setTextColor(config.uiRes.uiColor.funStoreContent)
        funStoreContentLine2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentLine2Size)
        funStoreContentLine2TextView.text = fsv.payInfo.funStoreLine2
        val ltTv2: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Anchored to the card bottom with a 60-unit margin rather than positioned from the top
        // like the other texts.
        ltTv2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ltTv2.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        ltTv2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        ltTv2.bottomMargin = fsv.toPx(60f)
        ltTv2.leftMargin = textMargin
        ltTv2.rightMargin = textMargin
        funStoreContentLine2TextView.layoutParams = ltTv2
        addView(funStoreContentLine2TextView)
        setTextStyle(funStoreContentLine2TextView, fsv.payInfo.funStoreLine2Style)
    }

    /**
     * Only the exact strings "line-through" and "underline" apply a span. Any other value,
     * including null, leaves the text as set.
     */
    private fun setTextStyle(tv: TextView, style: String?)
    {
        var us: CharacterStyle? = null
        when(style) {
            "line-through"-> us = StrikethroughSpan()
            "underline"-> us = UnderlineSpan()
        }

        if(us != null) {
            val ss = SpannableString(tv.text)
            // The span runs from 0 to the full text length, so the whole line is struck through or
            // underlined.
            ss.setSpan(us, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
        }
    }
}
