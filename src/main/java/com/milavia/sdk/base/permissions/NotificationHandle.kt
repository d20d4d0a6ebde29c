/*
 * Adapts the generic handle for notifications. The grant state comes from whether notifications
 * are enabled, not from a runtime permission check. The permission string is only used from
 * Android 13 (TIRAMISU) on; below that there is nothing to request and requests return -1.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.`milavia`.sdk.base.FunSdk

class NotificationHandle(vararg permissions: String) : PermissionHandle(*permissions) {

    override fun checkPermission(): Int {
        return try {
            val notificationManagerCompat =
                NotificationManagerCompat.from(FunSdk.getActivity())
            // Gives 1 when enabled, and 0 when disabled or when the lookup throws.
            val isOpened = notificationManagerCompat.areNotificationsEnabled()
            if (isOpened) {
                1
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    override fun geRequestPermission(): Array<out String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.geRequestPermission()
        } else {
            // On older versions this empty list makes canRequest false and getByPermission skip
            // this type.
            arrayOf()
        }
    }

    override fun requestPermissions(requestCode: Int, activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.requestPermissions(requestCode, activity)
        } else {
            -1
        }
    }
}
