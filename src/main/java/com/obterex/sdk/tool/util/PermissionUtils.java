/*
 * Starts PermissionActivity with the requested permissions and parks the caller's callback in a
 * static soft reference for that activity to fetch later. The reference is replaced on each call
 * and may be cleared under memory pressure, in which case the getter returns null.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.tool.activity.PermissionActivity;
import com.obterex.sdk.tool.callback.PermissionCallback;

import java.lang.ref.SoftReference;

public class PermissionUtils {
    private static SoftReference<PermissionCallback> permissionCallbackSoftReference;

    public static void checkOrRequestPermissions(Activity activity, String[] permissions, PermissionCallback permissionCallback) {
        permissionCallbackSoftReference = new SoftReference<>(permissionCallback);
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
        // Zero for both animations makes the permission screen open without a visible transition.
        activity.overridePendingTransition(0, 0);
    }

    public static PermissionCallback getPermissionCallback() {
        if ( permissionCallbackSoftReference != null && permissionCallbackSoftReference.get() != null) {
            return permissionCallbackSoftReference.get();
        }
        return null;
    }
}
