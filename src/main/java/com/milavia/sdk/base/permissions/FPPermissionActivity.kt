/*
 * A transparent activity that asks for a set of permission types one at a time and reports the
 * final state map through FunPermissionsUtil.callbackPermissions, using the code taken from the
 * intent. onCreate reads the parameters, requestPermissions queues one runnable per type not yet
 * at 1, and sendFirst runs the first queued entry. An entry either settles at once or waits for
 * onRequestPermissionsResult, which records the outcome and sends the next. When the queue is
 * empty, checkQueue delivers the callback and the activity finishes. The companion isFinish flag
 * is false from construction until onDestroy.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.AppUtils
import com.`milavia`.sdk.base.utils.FunPermissionsUtil
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

/**
 * 透明的权限申请 Activity
 */
class FPPermissionActivity :
    Activity(), ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Keyed by FPermissionType.code. The result handler removes entries and looks up the type by
     * requestCode, so the two must match. mutableMapOf keeps insertion order, so requests go out
     * in the order of param's map.
     */
    private val queueMap = mutableMapOf<Int, Runnable>()
    private var param: FPPermissionParam? = null
    private var callbackCode = 0

    init {
        isFinish = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparent()
        val param: FPPermissionParam? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(PERMISSION_PARAM, FPPermissionParam::class.java)
        } else {
            intent?.getParcelableExtra(PERMISSION_PARAM)
        }
        this.param = param
        callbackCode = intent?.getIntExtra(PERMISSION_CODE, callbackCode) ?: callbackCode
        FunLog.i("""permissionParam: $param""")
        // With no parameters or an empty map, the callback gets null and the activity closes at
        // once.
        if (param == null || param.permissions.isEmpty()) {
            callbackPermissions(null)
            return
        }
        requestPermissions(param)
        overridePendingTransition()
    }

    /**
     * 透明Activity
     */
    private fun setTransparent() {
        val linearLayout = LinearLayout(this)
        linearLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(linearLayout)
        // The finally block makes the window background transparent even if fullscreen setup
        // throws.
        try {
            AppUtils.fullscreen(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setTranslucent(true)
            }
        } finally {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun requestPermissions(param: FPPermissionParam) {
        param.permissions.forEach { (key: FPermissionType, value: Int) ->
            if (value == 1) {
                // A state of 1 counts as already granted, so that type is never queued.
                return@forEach
            }
            queueMap[key.code] = Runnable {
                val result = key.requestPermissions(this)
                // Non-zero means the type settled without waiting for a system dialog: its state
                // is stored, its entry is dropped and the next one runs straight away. On 0 the
                // entry stays queued until the result arrives.
                if (result != 0) {
                    param.updatePermissionState(key, result)
                    queueMap.remove(key.code)
                    sendFirst()
                }
            }
        }
        sendFirst()
    }

    private fun sendFirst() {
        if (queueMap.isEmpty()) {
            checkQueue()
            return
        }
        // Only the head entry runs; the others wait until it is removed.
        val iterator = queueMap.entries.iterator()
        if (iterator.hasNext()) {
            iterator.next().value.run()
        }
    }

    private fun checkQueue() {
        if (param == null) {
            finishSelf()
        }
        // The callback fires only once every queued entry has been removed.
        if (queueMap.isEmpty() && param != null) {
            param?.permissions?.let { callbackPermissions(it) }
        }
    }

    private fun callbackPermissions(it: Map<FPermissionType, Int>?) {
        // The isFinishing guard makes sure the callback is delivered once, although checkQueue can
        // be reached from both sendFirst and touch events.
        if (!isFinishing) {
            finishSelf()
            FunPermissionsUtil.callbackPermissions(callbackCode, it)
        }
    }

    @Override
    override fun onResume() {
        super.onResume()
    }

    @Override
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty result arrays mean the request was interrupted; the same head entry is run again
        // after 500 ms.
        if (permissions.isEmpty()) {
            //rerun
            ThreadUtil.runOnUI(this::sendFirst, 500)
            return
        }
        queueMap.remove(requestCode)
        val permissionType = FPermissionType.getPermissionType(requestCode)
        if(permissionType?.onRequestPermissionsResult(permissions, grantResults) == true) {
            param?.updatePermissionState(permissionType)
        } else {
            // After a denial, any underlying permission for which the system no longer shows a
            // rationale is marked -1. The others keep their earlier state, and exceptions from the
            // check are ignored.
            permissionType?.geRequestPermission()?.forEach {
                try {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                        param?.updatePermissionState(permissionType, -1)
                    }
                } catch (e: Exception) {
                }
            }
        }
        ThreadUtil.runOnUI(this::sendFirst, true)
    }

    private fun finishSelf() {
        finish()
        overridePendingTransition()
    }

    private fun overridePendingTransition() {
        // From API 34 the close transition is replaced with no animation; older versions use
        // overridePendingTransition with zero resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                0,
                0
            )
        } else {
            overridePendingTransition(0, 0)
        }
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    private fun hideSystemNavigationBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Releasing a tap calls checkQueue after 200 ms, which closes the activity only when
            // the queue is already empty or param is missing.
            ThreadUtil.runOnUI(this::checkQueue, 200)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Back presses are ignored, so the activity closes only through finishSelf.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        isFinish = true
    }

    companion object {
        const val PERMISSION_PARAM = "PermissionParam"
        const val PERMISSION_CODE = "PermissionCode"
        @JvmStatic
        var isFinish = true
    }
}
