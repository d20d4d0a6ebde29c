/*
 * Shows a modal spinner through FunViewManager. show posts one Loading to the UI thread when its
 * group and view id are not already found, and dismiss closes everything in that group. Init lays
 * a rounded translucent shadow and a centered icon view, both sized through realSize against a
 * 1136x640 size adapter. Subclasses can override the size, color and image hooks. Attaching starts
 * an endless spin of the icon, and detaching or closing stops it.
 */
package com.`milavia`.sdk.base.widget.fun_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.`milavia`.sdk.base.utils.FunViewManager
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

open class Loading private constructor(context: Context, private val mIconResId: Int) :
    FunViewGroup<Loading>(context) {
    companion object {
        private const val ANIM_DURATION = 1200L
        private val V_GROUP_ID = Loading::class.qualifiedName

        @JvmStatic
        fun show(resId: Int = 0) {
            if (FunViewManager.getView<Loading>(V_GROUP_ID, Loading::class.simpleName) == null) {
                ThreadUtil.runOnUI {
                    FunViewManager.showView(Loading(FunSdk.getActivity(), resId))
                }
            }
        }

        @JvmStatic
        fun dismiss() {
            ThreadUtil.runOnUI { FunViewManager.closeAllView(V_GROUP_ID) }
        }
    }

    private lateinit var mLoading: View
    private var mAnim: RotateAnimation? = null

    init {
        // 设置不可取消
        setCancelable(false)
        setGroupAndViewId(V_GROUP_ID, Loading::class.simpleName)
        // 设置尺寸适配器
        setSizeAdapter(FunSizeAdapter.obtain(1136, 640))
        // The shadow is added before mLoading so the icon is drawn on top of it. These open hooks
        // run from init, before any subclass fields are set.
        loadShadow()
        val loadingSize = loadingSize()
        mLoading = View(context).apply {
            layoutParams = RelativeLayout.LayoutParams(loadingSize.width, loadingSize.height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        addView(mLoading)
        loadImage()
    }

    open fun loadingSize(): Size {
        val width = realSize(80f)
        return Size(width, width)
    }

    open fun shadowSize(): Size {
        val loadingSize = loadingSize()
        // In design units the 80 square icon gains 50 in each dimension, so the shadow is 130 by
        // 130.
        val offset = realSize(50f)
        return Size(loadingSize.width + offset, loadingSize.height + offset)
    }

    open fun shadowColor(): Int = Color.parseColor("#30000000")

    open fun loadShadow() {
        val shadowSize = shadowSize()
        addView(View(context).apply {
            id = FunResUtil.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(shadowSize.width, shadowSize.height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(shadowColor())
                cornerRadius = realSizeF(20f)
            }
        })
    }

    open fun loadImage() {
        // 0 means no icon was given, so the drawable named fp__base_loading is looked up at
        // runtime.
        if (mIconResId == 0) {
            val resId = FunResUtil.getDrawable(context, "fp__base_loading")
            mLoading.setBackgroundResource(resId)
        } else {
            mLoading.setBackgroundResource(mIconResId)
        }
    }

    /**
     * 添加到界面显示
     */
    override fun onAttached() {
        startAnimation()
    }

    override fun onDetached() {
        stopAnimation()
    }

    /**
     * 隐藏loading图
     */
    override fun closeCurrentView() {
        // A null or non-ViewGroup parent leaves the view where it is.
        stopAnimation()
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun startAnimation() {
        // Before attachment nothing is created; onAttached calls this again once the view is
        // attached.
        if (!isAttached()) {
            return
        }
        if (mAnim == null) {
            // One full turn about the icon's own center every ANIM_DURATION, which is 1200 ms,
            // repeated forever at constant speed.
            mAnim = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                repeatCount = Animation.INFINITE
                duration = ANIM_DURATION
                interpolator = LinearInterpolator()
            }
        }
        mLoading.startAnimation(mAnim)
    }

    private fun stopAnimation() {
        // cancel and reset put the shared animation back to its start so startAnimation can reuse
        // it. This does nothing if the spin never started.
        mAnim?.apply {
            cancel()
            reset()
            mLoading.clearAnimation()
        }
    }
}
