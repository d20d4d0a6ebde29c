/*
 * Wraps a fixed list of Android permission strings and offers the check, request and result steps
 * as overridable methods. Subclasses change which strings apply by overriding geRequestPermission,
 * which checkPermission and requestPermissions both read. Results are int codes: checkPermission
 * gives 1 for granted and 0 otherwise, and requestPermissions gives 0 when sent and -1 when
 * nothing was sent or it failed.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog

/**
 * 申请权限处理
 * @param permissions Array<String>
 */
open class PermissionHandle(open vararg val permissions: String) {

    companion object {
        /**
         * Builds grant results from the package manager's current state and hands them to the
         * activity as if a request had finished. The activity must implement
         * OnRequestPermissionsResultCallback, or the cast throws.
         */
        private fun requestPermissionsCallback(
            permissions: Array<String>, activity: Activity, requestCode: Int
        ) {
            val grantResults = IntArray(permissions.size)
            val wrapper = activity as ContextWrapper
            val packageManager: PackageManager = wrapper.packageManager
            val packageName = wrapper.packageName
            for (i in permissions.indices) {
                grantResults[i] = packageManager.checkPermission(permissions[i], packageName)
            }
            // 按当前授权状态直接回调结果
            (activity as ActivityCompat.OnRequestPermissionsResultCallback).onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    open fun geRequestPermission(): Array<out String> {
        return permissions
    }

    private val requestCode = 100

    open fun checkPermission(): Int {
        val permissions = geRequestPermission()
        // No permissions means nothing to ask for, so this counts as granted.
        if (permissions.isEmpty()) {
            return 1
        }
        permissions.forEach {
            try {
                val flag = ContextCompat.checkSelfPermission(
                    FunSdk.getActivity(), it
                )
                if (flag != PackageManager.PERMISSION_GRANTED) {
                    // Every permission must be granted; the first missing one, or any exception,
                    // gives 0.
                    return 0
                }
            } catch (e: Exception) {
                FunLog.e("checkPermission err: $it", e)
                return 0
            }
        }
        return 1
    }

    open fun requestPermissions(requestCode: Int, activity: Activity): Int {
        val permissions = geRequestPermission()
        if (permissions.isEmpty()) {
            return -1
        }
        return try {
            activity.requestPermissions(
                permissions, requestCode
            )
            // 0 only means the request was sent. The answer arrives later through the activity's
            // result callback.
            0
        } catch (e: Exception) {
            -1
        }
    }

    open fun onRequestPermissionsResult(
        permissions: Array<out String>, grantResults: IntArray
    ): Boolean {
        // An empty result array counts as not granted.
        if (permissions.isEmpty()) {
            return false
        }
        permissions.forEachIndexed { index, permission ->
            val containsPermission = this.permissions.contains(permission)
            // Only this handle's own strings are checked, and others are skipped, so one result
            // array may cover several types. grantResults must be at least as long as permissions.
            if (containsPermission && grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

}
