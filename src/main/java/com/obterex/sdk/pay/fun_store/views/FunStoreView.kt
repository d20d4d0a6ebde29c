/*
 * Shows a modal payment-method chooser over a dimmed background. The user can pick the store card
 * (result code 2), the in-app card (code 1) or the close button (code 0). Construction reads
 * FunStore's config, prepares its UI resources and builds every child in startLayout. Each child
 * positions itself against mainWindow, so mainWindow has to be created and added first. Each
 * choice closes the view, sends its code and product id to backOpenFunStoreRet and Eagle.payType.
 * The two cards also report select_payment_method and save the checkbox choice when it is ticked.
 * Attaching reports show_payment_popup with the same order and price fields.
 */
package com.obterex.sdk.pay.fun_store.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.`milavia`.sdk.base.utils.ExtUtils
import com.`milavia`.sdk.base.utils.ExtUtils.showFunView
import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunTvUtil
import com.`milavia`.sdk.base.widget.fun_view.FunViewGroup
import com.`milavia`.sdk.base.widget.interfaces.IFunView
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Eagle

import org.json.JSONObject

class FunStoreView(context: Context, val payInfo: PayInfo) :
    FunViewGroup<FunStoreView>(context) {
    /**
     * Background image view whose generated id anchors the title, close button, cards, tips,
     * checkbox and gift, so it must be set before those builders run.
     */
    internal var mainWindow: View? = null
    /**
     * Assigned in startLayout before the view can receive clicks; all three click handlers read
     * its checkbox state with !!.
     */
    private var dontTipsView: DontTipsView? = null

    companion object {
        private val VIEW_ID = FunStoreView::class.java.name
        fun getVIEW_ID(): String {
            return VIEW_ID
        }


        /**
         * If a view is already registered under the SDK group name and VIEW_ID, that view is
         * returned and the payInfo passed here is not used; otherwise a new view is built and
         * shown.
         */
        fun show(context: Context, payInfo: PayInfo): FunStoreView {
            return (ExtUtils.findFunView(SdkInfo.name(), getVIEW_ID()) as FunStoreView?) ?: FunStoreView(
                context, payInfo
            ).showFunView()
        }
    }

    /**
     * Runs on each attach: reports product, order and both prices, then hands payInfo to
     * Eagle.showView.
     */
    override fun onAttached() {
        val m = JSONObject().apply {
            put("iap_product", payInfo.productId)
            put("order_id", payInfo.orderId)
            put("base_price", payInfo.iapPrice)
            put("base_price_1", payInfo.funStorePrice)
        }
        FunStore.get().biReport("show_payment_popup", m)
        Eagle.showView(payInfo)
    }

    init {
        this.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // Throws if FunStore config is not set, so the config must be loaded before show is
        // called; prepare runs before any builder reads uiRes.
        val config = FunStore.get().config!!
        config.uiRes.prepare()
        setCancelable(false)
        setGroupAndViewId(SdkInfo.name(), VIEW_ID)
        // Alpha 125 of 255 gives a roughly half-transparent black dim behind the dialog.
        setBackgroundColor(Color.argb(125, 0, 0, 0))
        setDesignSize(2436, 1125, 1125, 2436)
        startLayout()
    }

    /**
     * Children are added in drawing order, so later ones, such as the gift icon, draw over the
     * window and cards.
     */
    private fun startLayout() {
        mainWindow = mainWindowView()
        // main window
        this.addView(mainWindow)
        // window title
        this.addView(windowTitleView())
        // window close
        this.addView(windowCloseView())
        // fun store view
        val funStoreCardView = funStoreCardView()
        this.addView(funStoreCardView)
        funStoreCardView.setOnClickListener {
            // Code 2 marks the store choice; it is saved only when the checkbox is ticked, and the
            // same code goes to backOpenFunStoreRet and Eagle.payType.
            if (dontTipsView!!.dontTipsChecked()) {
                val config = FunStore.get().config
                config?.saveDontTipsCache(2)
            }
            closeCurrentView()

            // Falls back to "external" when config or its openType is null; the in-app path sends
            // an empty string instead.
            val openType = FunStore.get().config?.openType ?: "external"
            FunStore.get().backOpenFunStoreRet(
                2,
                openType, payInfo.productId
            )
            Eagle.payType(payInfo, 2, dontTipsView!!.dontTipsChecked())
            val m = JSONObject().apply {
                put("pay_method", "obterex_store")
                put("iap_product", payInfo.productId)
                put("order_id", payInfo.orderId)
                put("base_price", payInfo.iapPrice)
                put("base_price_1", payInfo.funStorePrice)
                // no_reminder is 1 when the checkbox is ticked, else 0.
                put("no_reminder", if (dontTipsView!!.dontTipsChecked()) 1 else 0)
            }
            FunStore.get().biReport("select_payment_method", m)
        }

        // in app pay view
        val iapCardView = iapCardView()
        this.addView(iapCardView)
        iapCardView.setOnClickListener {
            // Code 1 marks the in-app choice, mirroring the store handler but with pay_method
            // "google" and no open type.
            if (dontTipsView!!.dontTipsChecked()) {
                val config = FunStore.get().config
                config?.saveDontTipsCache(1)
            }
            closeCurrentView()
            FunStore.get().backOpenFunStoreRet(
                1, "",
                payInfo.productId
            )
            Eagle.payType(payInfo, 1, dontTipsView!!.dontTipsChecked())
            val m = JSONObject().apply {
                put("pay_method", "google")
                put("iap_product", payInfo.productId)
                put("order_id", payInfo.orderId)
                put("base_price", payInfo.iapPrice)
                put("base_price_1", payInfo.funStorePrice)
                put("no_reminder", if (dontTipsView!!.dontTipsChecked()) 1 else 0)
            }
            FunStore.get().biReport("select_payment_method", m)
        }

        // window tips view
        this.addView(windowTipsView())
        //  Checkbox view
        dontTipsView = dontTipsView()
        this.addView(dontTipsView)
        //  Gift view
        this.addView(giftView())
    }


    // Main window view --------------->>> start

    private fun mainWindowView(): View {
        val config = FunStore.get().config!!
        // dlgView gives a width and height for the current orientation; toPx converts them and the
        // view is centered in the parent at that size.
        val sizeF = config.uiRes.uiSize.dlgView(isLandscape)

        val w = this.toPx(sizeF.width)
        val h = this.toPx(sizeF.height)
        val view = View(context)

        view.id = FunResUtil.generateViewId()
        val lp = RelativeLayout.LayoutParams(w, h)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        view.layoutParams = lp

        ImgLoader.load(config.uiRes.bg()).asDrawable().into(view)
        return view
    }
    // main window view --------------->>> end


    // window title view --------------->>> start

    private fun windowTitleView(): View {
        val config = FunStore.get().config!!
        val dlgSize = config.uiRes.uiSize.dlgView(isLandscape)
        val closeSize = config.uiRes.uiSize.closeSize(isLandscape)
        val closeMarginEnd = config.uiRes.uiSize.closeMarginEnd(isLandscape)
        val titleMarginStart = config.uiRes.uiSize.titleMarginStart(isLandscape)
        // Width cap for the title: dialog width minus close size, close end margin and one and a
        // half start margins. For example, 1000 - 80 - 40 - 60 * 1.5 = 790, then converted by
        // toPxf. It is used as both bounds for autoFitText so the single-line title fits left of
        // the close button.
        val tY = this.toPxf(
            (dlgSize.width - closeSize - closeMarginEnd - titleMarginStart * 1.5f)
        )

        val title: String = ExtUtils.resString("fs__select_pay_type")

        val view = TextView(context)
        view.id = FunResUtil.generateViewId()
        view.setSingleLine()
        view.textDirection = 3
        view.gravity = 0
        view.setTextColor(config.uiRes.uiColor.normal)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toPxf(56.0f))
        view.text = title

        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Anchored to the main window's top-start corner, offset by titleMarginTop and
        // titleMarginStart.
        lp.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
        lp.addRule(RelativeLayout.ALIGN_START, mainWindow!!.id)

        lp.topMargin = this.toPx(config.uiRes.uiSize.titleMarginTop(isLandscape))
        lp.marginStart = this.toPx(titleMarginStart)

        view.layoutParams = lp
        FunTvUtil.autoFitText(view, title, tY, tY)
        return view
    }
    // window title view --------------->>> end

    // window close view --------------->>> start
    private fun windowCloseView(): View {
        val config = FunStore.get().config!!
        val size = this.toPx(config.uiRes.uiSize.closeSize(isLandscape))

        val view = ImageView(context)
        view.id = FunResUtil.generateViewId()
        view.scaleType = ImageView.ScaleType.FIT_CENTER

        val lp = RelativeLayout.LayoutParams(size, size)
        lp.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
        lp.addRule(RelativeLayout.ALIGN_END, mainWindow!!.id)

        lp.topMargin = this.toPx(config.uiRes.uiSize.closeMarginTop(isLandscape))
        lp.marginEnd = this.toPx(config.uiRes.uiSize.closeMarginEnd(isLandscape))

        view.layoutParams = lp
        // Close sends code 0 to backOpenFunStoreRet and Eagle.payType; unlike the cards it neither
        // saves the checkbox nor sends a select_payment_method event.
        view.setOnClickListener {
            closeCurrentView()
            FunStore.get().backOpenFunStoreRet(0, "", payInfo.productId)
            Eagle.payType(payInfo, 0, dontTipsView!!.dontTipsChecked())
        }

        ImgLoader.load(config.uiRes.close()).asBitmap().into(view)
        return view
    }
    // window close view --------------->>> end


    // fun store view --------------->>> start
    private fun funStoreCardView(): View {
        val config = FunStore.get().config!!
        val sizeF = config.uiRes.uiSize.funStoreCard(isLandscape)

        val w = this.toPx(sizeF.width)
        val h = this.toPx(sizeF.height)

        val view = FunStoreCardView(context, this)

        val lp = RelativeLayout.LayoutParams(w, h)
        lp.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)

        // Landscape puts the cards side by side: this one at the window's right edge and the
        // in-app card at the left, both 140 down. Portrait stacks them centered, this one at 148
        // and the in-app card at 616.
        if (isLandscape) {
            lp.addRule(RelativeLayout.ALIGN_RIGHT, mainWindow!!.id)
            lp.rightMargin = this.toPx(40.0f)
            lp.topMargin = this.toPx(140.0f)
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.topMargin = this.toPx(148.0f)
        }

        view.layoutParams = lp

        return view
    }
    // fun store view --------------->>> end


    // in app pay view --------------->>> start
    private fun iapCardView(): View {
        val config = FunStore.get().config!!
        val sizeF = config.uiRes.uiSize.iapCard(isLandscape)

        val w = this.toPx(sizeF.width)
        val h = this.toPx(sizeF.height)

        val view = IapCardView(context, this)

        val lp = RelativeLayout.LayoutParams(w, h)

        lp.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)

        if (isLandscape) {
            lp.addRule(RelativeLayout.ALIGN_LEFT, mainWindow!!.id)
            lp.leftMargin = this.toPx(40.0f)
            lp.topMargin = this.toPx(140.0f)
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.leftMargin = this.toPx(48.0f)
            lp.topMargin = this.toPx(616.0f)
        }

        view.layoutParams = lp
        return view
    }
    // in app pay view --------------->>> end


    // window tips view --------------->>> start

    private fun windowTipsView(): View {
        val config = FunStore.get().config!!

        val tipsMargin = if (isLandscape) this.toPx(40.0f) else this.toPx(50.0f)

        val view = TextView(context)
        view.id = FunResUtil.generateViewId()
        view.maxLines = 3
        view.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        view.setTextColor(config.uiRes.uiColor.funStoreTips)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toPxf(24.0f))
        view.text = config.popupMsg

        // -1 is MATCH_PARENT, but the left and right alignment rules bound it to the main window,
        // inset by tipsMargin on each side; height is 140 units and config.popupMsg shows in up to
        // three lines.
        val lp = RelativeLayout.LayoutParams(-1, this.toPx(140.0f))
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mainWindow!!.id)
        lp.addRule(RelativeLayout.ALIGN_LEFT, mainWindow!!.id)
        lp.addRule(RelativeLayout.ALIGN_RIGHT, mainWindow!!.id)

        lp.leftMargin = tipsMargin
        lp.rightMargin = tipsMargin
        // These bottom margins (45/70) exceed the checkbox's (20/30), which keeps the tips text
        // above the checkbox along the window's bottom edge.
        lp.bottomMargin = if (isLandscape) this.toPx(45.0f) else this.toPx(70.0f)
        view.layoutParams = lp
        return view
    }

    // window tips view --------------->>> end


    // don't tip view --------------->>> start
    private fun dontTipsView(): DontTipsView {
        val view = DontTipsView(context, this)
        // -2 is WRAP_CONTENT; the checkbox sits horizontally centered on the main window's bottom
        // edge.
        val lp = RelativeLayout.LayoutParams(-2, -2)
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mainWindow!!.id)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.bottomMargin = if (isLandscape) this.toPx(20.0f) else this.toPx(30.0f)
        view.layoutParams = lp
        return view
    }

    // don't tip view --------------->>> end


    // Gift view --------------->>> start
    private fun giftView(): View {
        val config = FunStore.get().config!!
        // Square icon, 128 units in landscape and 160 in portrait.
        val size = if (isLandscape) this.toPx(128.0f) else this.toPx(160.0f)
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.FIT_CENTER

        val lp = RelativeLayout.LayoutParams(size, size)
        lp.addRule(RelativeLayout.ALIGN_TOP, mainWindow!!.id)
        lp.addRule(RelativeLayout.ALIGN_END, mainWindow!!.id)
        // Aligned to the window's top-end corner with no end margin; it gets no generated id since
        // nothing aligns to it.
        lp.topMargin = if (isLandscape) this.toPx(96.0f) else this.toPx(120.0f)
        view.layoutParams = lp
        ImgLoader.load(config.uiRes.giftIcon()).asBitmap().into(view)
        return view
    }

    // Gift view --------------->>> end
}
