/*
 * Lists the permission categories the SDK can request. Each pairs a numeric code with a
 * PermissionHandle that decides which Android permission strings apply, how the grant is checked
 * and how the request is sent. Instance methods delegate to that handle and pass the enum's code
 * as the Android request code, so a result can be traced back with getPermissionType(code). The
 * companion looks up entries by code, by name ignoring case, or by a permission string they
 * contain.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.`milavia`.sdk.base.FunSdk

/**
 * 申请权限的类型
 * @property code Int  权限code
 * @property adapter PermissionHandle
 */
enum class FPermissionType(
    val code: Int, private val adapter: PermissionHandle
) {
    SCREENSHOT(
        1,
        ReadStorageHandle("android.permission.READ_EXTERNAL_STORAGE")
    ),
    /**
     * Codes chain from the previous entry, so SCREENSHOT=1, CAMERA=2 and so on up to CONTACTS=8.
     * Inserting an entry shifts every later code, and these codes are also what FPPermissionParam
     * writes to a Parcel.
     */
    CAMERA(SCREENSHOT.code + 1,
        "android.permission.CAMERA"),
    PHOTO(CAMERA.code + 1,
        ReadStorageHandle("android.permission.READ_EXTERNAL_STORAGE")),
    AUDIO(PHOTO.code + 1,
        "android.permission.RECORD_AUDIO"),
    NOTIFICATION(AUDIO.code + 1,
        NotificationHandle("android.permission.POST_NOTIFICATIONS")),
    FILE(NOTIFICATION.code + 1, ReadStorageHandle(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )),

    CALENDAR(
        FILE.code + 1,
        "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"
    ),

    CONTACTS(CALENDAR.code + 1,
        "android.permission.READ_CONTACTS"),

    /**
     * Uses a fixed code outside the chained 1..8 range, so adding chained entries cannot collide
     * with it.
     */
    IMEI(Int.MAX_VALUE - 1,
        ApiVersionHandle("android.permission.READ_PHONE_STATE", Build.VERSION_CODES.Q));

    /**
     * Entries given plain strings get the base handle, which has no version- or type-specific
     * behaviour.
     */
    constructor(code: Int, vararg permissions: String) : this(
        code,
        PermissionHandle(*permissions)
    )


    /**
     * The enum code doubles as the request code handed to the Activity.
     */
    fun requestPermissions(activity: Activity) = adapter.requestPermissions(code, activity)

    fun checkPermission() = adapter.checkPermission()

    fun onRequestPermissionsResult(
        permissions: Array<out String>, grantResults: IntArray
    ) = adapter.onRequestPermissionsResult(permissions, grantResults)

    fun geRequestPermission() = adapter.geRequestPermission()

    /**
     * 是否存在被拒绝但仍会显示申请理由（可再次申请）的权限
     * @return Boolean
     */
    fun canRequest(): Boolean {
        // Returns true at the first permission that is denied and still shows a rationale. Any
        // throwable raised while checking one permission is ignored, and the loop moves on to the
        // next.
        geRequestPermission().forEach {
            try {
                if (ContextCompat.checkSelfPermission(
                        FunSdk.getActivity(),
                        it
                    ) == PackageManager.PERMISSION_DENIED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        FunSdk.getActivity(),
                        it
                    )
                ) {
                    return true
                }
            } catch (_: Throwable) {
            }
        }
        return false
    }


    companion object {

        @JvmStatic
        fun getPermissionType(code: Int): FPermissionType? {
            // Linear scan where the first match wins; an unknown code such as 0 gives null.
            FPermissionType.entries.forEach {
                if (it.code == code) {
                    return it
                }
            }
            return null
        }

        @JvmStatic
        fun getPermissionType(name: String): FPermissionType? {
            if (!TextUtils.isEmpty(name)) {
                FPermissionType.entries.forEach {
                    // Case-insensitive, so both "camera" and "CAMERA" give CAMERA.
                    if (it.name.equals(name, true)) {
                        return it
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun getByPermission(permission: String): FPermissionType? {
            if (!TextUtils.isEmpty(permission)) {
                FPermissionType.entries.forEach {
                    // Matches against each handle's current list, and the earliest entry in
                    // declaration order wins, so a string shared by several entries resolves to
                    // the first of them.
                    if (it.geRequestPermission().contains(permission)) {
                        return it
                    }
                }
            }
            return null
        }
    }

}
