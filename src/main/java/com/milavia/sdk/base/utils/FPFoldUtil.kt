/*
 * Tracks whether the current activity's window layout reports a folding feature, and pushes that
 * boolean to callbacks registered under string keys. init builds a window-info adapter from
 * FunSdk's activity and attaches a layout listener right away. The listener is attached again on
 * each lifecycle start and detached on stop. Each layout report is handled on the UI thread and
 * calls onChanged only when the boolean flips, while registerCallback gives newcomers the last
 * known value. The work is skipped when the androidx.window adapter class cannot be loaded.
 */
package com.`milavia`.sdk.base.utils

import android.os.SystemProperties
import androidx.core.util.Consumer
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.util.concurrent.Executor

/**
 * 类说明：可折叠设备处理
 */
class FPFoldUtil private constructor() {

    companion object {
        private var obj: FPFoldUtil? = null

        /**
         * Synchronizing the getter makes the null check and creation atomic, so concurrent first
         * callers share one instance.
         */
        @get:Synchronized
        @get:JvmStatic
        val instance: FPFoldUtil
            get() {
                if (obj == null) {
                    obj = FPFoldUtil()
                }
                return obj!!
            }
    }

    private var windowInfoTracker: WindowInfoTrackerCallbackAdapter? = null
    /**
     * A second registration under the same key replaces the first; access is guarded by lock.
     */
    private val callbacks = mutableMapOf<String, ICommonCallback<Boolean>>()
    private val lock = Any()
    /**
     * Null until the first layout report arrives, which makes that first report always reach
     * onChanged.
     */
    private var isOpen: Boolean? = null
    fun init() {
        // A non-null tracker means init already ran, so repeat calls do not add a second listener.
        if (!hasAndroidxWindow() || windowInfoTracker != null) {
            return
        }
        // Without a current activity init returns quietly and can be retried, since the tracker is
        // still null.
        val context = FunSdk.getActivity() ?: return
        windowInfoTracker = WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(context))
        //创建布局信息监听器
        val consumer = WindowLayoutInfoListener@ { newLayoutInfo: WindowLayoutInfo ->
            ThreadUtil.runOnUI {
                // The first FoldingFeature found sets true whatever its state or orientation; a
                // layout with none sets false.
                for (feature in newLayoutInfo.displayFeatures) {
                    if (feature is FoldingFeature) {
                        if (isOpen != true) {
                            isOpen = true
                            FunLog.e("检测到有打开的折叠屏")
                            onChanged(isOpen!!)
                        }
                        return@runOnUI
                    }
                }
                if (isOpen != false) {
                    isOpen = false
                    FunLog.e("未检测到有打开的折叠屏")
                    onChanged(isOpen!!)
                }
            }
        }
        val listener = Consumer<WindowLayoutInfo> { consumer(it) }
        //注册布局信息监听器
        val o: FunLifecycle.LifecycleCallback = object : FunLifecycle.LifecycleCallback() {
            override fun onStarted() {
                super.onStarted()
                // The executor runs each report on the delivering thread; the move to the UI
                // thread happens inside consumer.
                windowInfoTracker?.addWindowLayoutInfoListener(
                    context,
                    Executor { obj: Runnable -> obj.run() },
                    listener
                )
            }

            override fun onStopped() {
                super.onStopped()
                windowInfoTracker?.removeWindowLayoutInfoListener(listener)
            }
        }
        // Called directly so the listener is attached now, not only at the next lifecycle start.
        o.onStarted()
        FunSdk.registerLifecycleCallback(this@FPFoldUtil, o)
    }

    private fun hasAndroidxWindow(): Boolean {
        return try {
            // Catching Throwable covers ClassNotFoundException and linkage errors alike, so the
            // SDK runs without androidx.window present.
            Class.forName("androidx.window.java.layout.WindowInfoTrackerCallbackAdapter")
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun onChanged(isOpen: Boolean) {
        // The values are copied under lock, so a callback can register or unregister keys during
        // delivery without touching the map being iterated.
        val callbackList = synchronized(lock) { callbacks.values.toList() }
        callbackList.forEach { callback ->
            try {
                // Each callback has its own try, so one that throws does not stop the rest.
                callback.callback(isOpen)
            } catch (e: Throwable) {
                FunLog.e("ICommonCallback callback exception", e)
            }
        }
    }

    fun registerCallback(key: String, callback: ICommonCallback<Boolean>) {
        if (!hasAndroidxWindow()) {
            return
        }
        synchronized(lock) { callbacks[key] = callback }
        // A newcomer gets the current value at once on the calling thread; before any report it
        // waits for the first one.
        isOpen?.let { callback.callback(it) }
    }

    @Synchronized
    fun unRegisterCallback(key: String) {
        synchronized(lock) { callbacks.remove(key) }
    }

    /**
     * 判断当前设备是否处于桌面模式
     */
    private fun isTableTopPosture(foldFeature: FoldingFeature?): Boolean {
        return foldFeature != null && foldFeature.state == FoldingFeature.State.HALF_OPENED && foldFeature.orientation == FoldingFeature.Orientation.HORIZONTAL
    }

    /**
     * 判断当前设备是否处于书本模式
     */
    private fun isBookPosture(foldFeature: FoldingFeature?): Boolean {
        return foldFeature != null && foldFeature.state == FoldingFeature.State.HALF_OPENED && foldFeature.orientation == FoldingFeature.Orientation.VERTICAL
    }

    /**
     * vivo折叠屏检测
     */
    private fun isVivoFold(): Boolean {
        try {
            val localClass = Class.forName("android.util.FtDeviceInfo")
            val localMethod = localClass.getMethod("getDeviceType")
            val str = localMethod.invoke(localClass)
            FunLog.d("fold", "getDeviceType=$str")
            // Any missing class or method is printed and yields false.
            return "foldable" == str
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * oppo折叠屏检测
     */
    fun isOPPOFold(): Boolean {
        var isFoldable = false
        try {
            val clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager")
            val method = clazz.getMethod("getInstance")
            // getInstance is invoked with a null receiver as a static factory; only a Boolean from
            // hasFeature counts, and any Exception leaves false.
            var obj = method.invoke(null)
            val get = clazz.getDeclaredMethod("hasFeature", String::class.java)
            obj = get.invoke(obj, "oplus.hardware.type.fold")
            if (obj is Boolean) {
                isFoldable = obj as Boolean
            }
        } catch (e: Exception) {
        }
        return isFoldable
    }

    /**
     * 小米折叠屏检测
     */
    fun isMiFold(): Boolean {
        // The property defaults to 0 when unset; only the value 2 gives true.
        return SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2
    }
}
