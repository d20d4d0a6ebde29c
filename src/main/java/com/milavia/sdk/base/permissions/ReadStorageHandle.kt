package com.`milavia`.sdk.base.permissions

import android.Manifest
import android.os.Build

/**
 * Storage permissions as the running API level names them: from 33 on, reading is asked as
 * images and videos; from 29 on, writing is no longer asked.
 */
class ReadStorageHandle(vararg permissions: String) : PermissionHandle(*permissions) {

    /**
     * Each asked permission maps to zero, one or two. For example, READ and WRITE on API 33 become
     * READ_MEDIA_IMAGES and READ_MEDIA_VIDEO only.
     */
    override val permissions: Array<out String> = permissions.flatMap {
        if (it == Manifest.permission.READ_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else if (it == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            emptyList()
        } else {
            listOf(it)
        }
    }.toTypedArray()
}
