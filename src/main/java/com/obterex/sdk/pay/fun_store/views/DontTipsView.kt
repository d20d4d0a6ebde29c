/*
 * Builds a horizontal row with a check image and a single-line label, and stores the user's "don't
 * show tips" choice in the image's selected flag. Tapping the row does not toggle the flag itself.
 * It opens a confirmation dialog layered over the host view's main window, and only the dialog's
 * Yes or No button changes the flag and swaps the check image. Callers read the confirmed choice
 * through dontTipsChecked. Sizes pass through the host view's toPx and toPxf. Texts come from the
 * store config when it reports remote tips text, and from bundled string resources otherwise.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

class DontTipsView(context: Context, fsv: FunStoreView) : LinearLayout(context)
{
    /**
     * Its isSelected flag is the only stored state here: it starts false and changes only in
     * clickConfirmWindowButton.
     */
    private val ivCheck: ImageView

    init
    {
        // The store config must be set before this view is built, since the init block, the dialog
        // and the button handler all force-unwrap it.
        val config = FunStore.get().config!!
        this.orientation = HORIZONTAL

        val ivCheckSize: Int = fsv.toPx(40f)
        ivCheck = ImageView(context)
        ivCheck.isSelected = false
        ivCheck.scaleType = ImageView.ScaleType.FIT_CENTER
        ivCheck.setPadding(fsv.toPx(2f), fsv.toPx(2f), fsv.toPx(2f), fsv.toPx(2f))  //加入边框宽度
        val checkLp = LayoutParams(ivCheckSize, ivCheckSize)
        ivCheck.layoutParams = checkLp
        this.addView(ivCheck)
        // The unchecked image is loaded so the picture matches the isSelected = false set above.
        ImgLoader.load(config.uiRes.selectNo()).asBitmap().into(ivCheck)

        //计算文字尺寸
        val dlgViewSize = config.uiRes.uiSize.dlgView(fsv.isLandscape)
        val textMargin: Int = fsv.toPx(10f)
        // Label width budget is the dialog width for the current orientation minus 160 and the
        // check size, converted with toPxf, then minus the 10-unit start margin. The same value is
        // passed as both width arguments to autoFitText.
        val textWidth: Float = fsv.toPxf( (dlgViewSize.width - 160 -ivCheckSize) ) -textMargin

        //显示文本
        val text = TextView(context)
        text.setSingleLine()
        text.gravity = Gravity.CENTER_VERTICAL
        text.setTextColor(config.uiRes.uiColor.normal)
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsv.toPxf(28f))
        val tvLp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tvLp.marginStart = textMargin
        text.layoutParams = tvLp
        this.addView(text)
        // The remote wording is used only when the config reports it; otherwise the bundled string
        // resource is shown.
        FunTvUtil.autoFitText(text, if(config.hasRemoteDontTips()) config.dontTipsText else FunResUtil.getString("fs__this_login_dont_tips"), textWidth, textWidth)

        //设置点击响应
        this.setOnClickListener { showConfirmWindow(fsv) }
    }

    /**
     * True only when the last dialog answer was Yes; false before any answer or after No.
     */
    fun dontTipsChecked(): Boolean
    {
        return ivCheck.isSelected
    }

    /**
     * Each call adds a new overlay to fsv, and only the Yes or No button removes it. Until then
     * the overlay swallows taps over the main window, so the row beneath cannot open a second
     * dialog.
     */
    private fun showConfirmWindow(fsv: FunStoreView)
    {
        //最底下一层，用于添加一个层，防止按钮被点击
        val tipsLayout = RelativeLayout(context)
        // Alpha 200 of 255 gives a mostly opaque black dimming layer.
        tipsLayout.setBackgroundColor(Color.argb(200, 0x00, 0x00, 0x00))
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Aligning all four edges to the main window's id makes the overlay cover exactly that
        // window. mainWindow must be non-null here or the call throws.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, fsv.mainWindow!!.id)
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, fsv.mainWindow!!.id)
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, fsv.mainWindow!!.id)
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, fsv.mainWindow!!.id)

        tipsLayout.layoutParams = layoutParams
        fsv.addView(tipsLayout)
        // The empty listener makes the overlay clickable, so it consumes taps instead of letting
        // them reach the views underneath.
        tipsLayout.setOnClickListener{}


        val config = FunStore.get().config!!
        val textSize = fsv.toPxf(36f)
        // The dialog card is 900 by 480 units. Two 272-wide buttons with 154-unit side margins
        // leave a 48-unit gap between them (900 - 2 × (154 + 272) = 48).
        val width: Int = fsv.toPx(900f)
        val height: Int = fsv.toPx(480f)
        val buttonWidth: Int = fsv.toPx(272f)
        val buttonHeight: Int = fsv.toPx(84f)
        val strokeWidth: Int = fsv.toPx(2f)
        val cornerRadius: Float = fsv.toPxf(10f)
        val buttonNoMargin: Int = fsv.toPx(154f)
        val contentMargin: Int = fsv.toPx(80f)
        val contentTopMargin: Int = fsv.toPx(48f)

        //背景图片
        val centerView = View(context)
        // The generated id lets the message and both buttons align to this card through
        // RelativeLayout rules.
        centerView.id = FunResUtil.generateViewId()
        val wrapLp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, height)
        wrapLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        centerView.layoutParams = wrapLp
        tipsLayout.addView(centerView)
        ImgLoader.load(config.uiRes.dlgTipsBg()).asDrawable().into(centerView)

        //文本内容
        val msgText = TextView(context)
        msgText.gravity = (Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsv.toPxf(36f))
        msgText.setTextColor(config.uiRes.uiColor.dlgTipsMsg)
        msgText.text = if(config.hasRemoteDontTips()) config.dontTipsConfirmText else FunResUtil.getString("fs__dont_tips_confirm_msg")
        val msgParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        msgParams.addRule(RelativeLayout.ALIGN_LEFT, centerView.id)
        msgParams.addRule(RelativeLayout.ALIGN_TOP, centerView.id)
        msgParams.addRule(RelativeLayout.ALIGN_RIGHT, centerView.id)
        msgParams.addRule(RelativeLayout.ALIGN_BOTTOM, centerView.id)
        msgParams.leftMargin = contentMargin
        msgParams.rightMargin = contentMargin
        msgParams.topMargin = contentTopMargin
        // Reserves the button row at the bottom: the button's 48-unit offset, its 84-unit height
        // and one more 48-unit gap, 180 units in all, so the message stays above the buttons.
        msgParams.bottomMargin = contentTopMargin * 2 + buttonHeight
        msgText.layoutParams = msgParams
        tipsLayout.addView(msgText)

        //不按钮
        val noButton = TextView(context)
        noButton.setSingleLine()
        noButton.gravity = (Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        noButton.setTextColor(config.uiRes.uiColor.dlgTipsBtnNoText)
        noButton.text = FunResUtil.getString("fs__no")
        val noButtonLayout = RelativeLayout.LayoutParams(buttonWidth, buttonHeight)
        noButtonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, centerView.id)
        noButtonLayout.addRule(RelativeLayout.ALIGN_LEFT, centerView.id)
        //距离左边
        noButtonLayout.leftMargin = buttonNoMargin
        noButtonLayout.bottomMargin = contentTopMargin
        noButton.layoutParams = noButtonLayout
        val noButtonGd = GradientDrawable()
        noButtonGd.shape = GradientDrawable.RECTANGLE
        noButtonGd.cornerRadius = cornerRadius
        noButtonGd.setStroke(strokeWidth, config.uiRes.uiColor.dlgTipsBtnBg)
        noButtonGd.setColor(Color.TRANSPARENT)
        noButton.background = noButtonGd
        // The choice is recorded before the overlay is removed; both happen on the same tap.
        noButton.setOnClickListener {
            clickConfirmWindowButton(false)
            fsv.removeView(tipsLayout)
        }
        tipsLayout.addView(noButton)

        //Yes按钮
        val yesButton = TextView(context)
        yesButton.setSingleLine()
        yesButton.gravity = (Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        yesButton.setTextColor(config.uiRes.uiColor.dlgTipsBtnYesText)
        yesButton.text = FunResUtil.getString("fs__yes")
        val yesButtonLayout: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonHeight)
        yesButtonLayout.addRule(RelativeLayout.ALIGN_BOTTOM, centerView.id)
        yesButtonLayout.addRule(RelativeLayout.ALIGN_RIGHT, centerView.id)
        //距离右边
        yesButtonLayout.rightMargin = buttonNoMargin
        yesButtonLayout.bottomMargin = contentTopMargin
        yesButton.layoutParams = yesButtonLayout
        val yesButtonGd = GradientDrawable()
        yesButtonGd.shape = GradientDrawable.RECTANGLE
        yesButtonGd.cornerRadius = cornerRadius
        yesButtonGd.setStroke(strokeWidth, config.uiRes.uiColor.dlgTipsBtnBg)
        // Yes is filled with the stroke color, while No keeps a transparent fill and shows only
        // its outline.
        yesButtonGd.setColor(config.uiRes.uiColor.dlgTipsBtnBg)
        yesButton.background = yesButtonGd
        yesButton.setOnClickListener {
            clickConfirmWindowButton(true)
            fsv.removeView(tipsLayout)
        }
        tipsLayout.addView(yesButton)
    }

    /**
     * ret true (Yes) marks the box checked and loads the selected image; false unchecks it and
     * loads the unselected image.
     */
    private fun clickConfirmWindowButton(ret: Boolean)
    {
        val config = FunStore.get().config!!
        if (ret) {
            ivCheck.isSelected = true
            ImgLoader.load(config.uiRes.selectYes()).asDrawable().into(ivCheck)
        } else {
            ivCheck.isSelected = false
            ImgLoader.load(config.uiRes.selectNo()).asDrawable().into(ivCheck)
        }
    }
}
