/*
 * Maps each numeric permission code used in JSON to the Android permission names it requests. It
 * also decides from the system's grant results whether a type counts as granted.
 */
package com.lorlabex.tools.premission;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PermissionType {
    PERMISSION_STORAGE(1, "android.permission.WRITE_EXTERNAL_STORAGE"),
    PERMISSION_CAMERA(2, "android.permission.CAMERA"),
    PERMISSION_AUDIO(3, "android.permission.RECORD_AUDIO"),
    PERMISSION_NOTIFICATION(4, "android.permission.POST_NOTIFICATIONS"),
    PERMISSION_CALENDAR(5, "android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"),
    ;


    /**
     * Codes run from 1 to 5; getPermissionByCode matches on them and PermissionCallback writes
     * them out.
     */
    final int code;
    final List<String> permissions = new ArrayList<>();

    PermissionType(int code, String... ps) {
        this.code = code;
        // 过滤: 通知权限 只有在安卓13及以上可以申请
        if (ps != null && (code != 4 || Build.VERSION.SDK_INT >= 33)) {
            permissions.addAll(PermissionUtil.compatiblePermissions(Arrays.asList(ps)));
        }
    }

    public static PermissionType getPermissionByCode(int code) {
        // A linear scan; an unknown code returns null.
        final PermissionType[] permissionTypes = PermissionType.values();
        for (PermissionType permission : permissionTypes) {
            if (permission.code == code) {
                return permission;
            }
        }
        return null;
    }

    public List<String> getPermissions() {
        if (this == PERMISSION_NOTIFICATION && Build.VERSION.SDK_INT < 33) {
            // Returns a new empty list, so below API 33 notification requests no names.
            return new ArrayList<>();
        }
        return this.permissions;
    }

    public @KGPermissionStatus Integer checkGrantResult(String[] permissions, int[] grantResults) {
        // grantResults must be at least as long as permissions. A result of 0 is
        // PackageManager.PERMISSION_GRANTED.
        boolean hasStreamPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            final String permissionName = permissions[i];
            final int grantResult = grantResults[i];
            // For storage, any one granted media or storage name is enough and ends the scan.
            if (this == PermissionType.PERMISSION_STORAGE && grantResult == 0) {
                // 选择部分媒体文件访问权限或存储相关权限已授予
                if ("android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(permissionName)
                        || "android.permission.READ_MEDIA_IMAGES".equals(permissionName)
                        || "android.permission.READ_EXTERNAL_STORAGE".equals(permissionName)
                        || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName)
                ) {
                    hasStreamPermission = true;
                    break;
                }
            } else {
                // For other types the last matching name decides. Example: calendar with WRITE
                // granted (0) and then READ denied (-1) ends false, so the result is DENIED.
                if (this.getPermissions().contains(permissionName)) {
                    hasStreamPermission = grantResult == 0;
                }
            }
        }
        return hasStreamPermission ? KGPermissionStatus.GRANTED : KGPermissionStatus.DENIED;
    }
}
