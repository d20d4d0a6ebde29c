/*
 * Limits a permission to an API-level range. Below minApi (default M, API 23) it reports 1
 * (granted), and above maxApi it reports -1 (unsupported). For example, maxApi 32 on an API 33
 * device gives -1. Inside the range the base check decides.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.os.Build

class ApiVersionHandle(val permission: String, private val maxApi: Int, private val minApi: Int = Build.VERSION_CODES.M) : PermissionHandle(permission) {

    /**
     * 1.系统版本低于 @param minApi，返回 1 已授权
     * 2.系统版本高于 @param maxApi，返回 -1 不支持权限
     *
     * @see PermissionHandle.checkPermission
     */
    override fun checkPermission(): Int {
        if (Build.VERSION.SDK_INT < minApi) {
            return 1
        }
        if (Build.VERSION.SDK_INT > maxApi) {
            return -1
        }
        return super.checkPermission()
    }

    /**
     *  1.checkPermission() 结果为 0 时才去申请权限
     *  2.否则返回 -1
     *
     * @see PermissionHandle.requestPermissions
     */
    override fun requestPermissions(requestCode: Int, activity: Activity): Int {
        // A state of 1 also ends in -1, so an already granted permission is never requested again.
        val state = checkPermission()
        if (state == 0) {
            return super.requestPermissions(requestCode, activity)
        }
        return -1
    }

}
