/*
 * Requests runtime permissions and relays the activity's permission results to a static list of
 * registered callbacks. Names pass through PermissionUtil.compatiblePermissions before each
 * request, and the relay adds READ_EXTERNAL_STORAGE whenever READ_MEDIA_IMAGES is present, so a
 * listener checking either name sees it. getReadPermissions and getReadImagePermissions pick
 * media-read permission names from both the device SDK level and the app's target SDK level.
 */
package com.lorlabex.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.premission.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class KGPermissions {
    /**
     * Created on the first registration and set back to null when the last callback is removed;
     * onRequestPermissionsResult returns at once while it is null or empty.
     */
    private static List<ActivityCompat.OnRequestPermissionsResultCallback> callbacks;

    /**
     * Takes the permissions as a JSON array string; anything thrown while parsing or requesting is
     * only logged at debug level, so the caller gets no error.
     */
    public static void requestPermission(Activity activity, String permissions, int requestCode) {
        try {
            JSONArray array = JsonUtil.buildJSONArray(permissions);
            String[] arrays = new String[array.length()];
            JsonUtil.toArray(array, arrays);
            ActivityCompat.requestPermissions(activity, PermissionUtil.compatiblePermissions(arrays), requestCode);
        } catch (Throwable e) {
            KGLog.d(KGLog._TAG, "requestPermission error:", e);
        }
    }

    /**
     * Requests the whole compatible set as soon as one permission is not granted and returns true;
     * returns false without requesting only when every one is already granted, including for an
     * empty array.
     */
    public static boolean isNeedRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] needPermissions = PermissionUtil.compatiblePermissions(permissions);
        for (String pms : needPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, pms) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, needPermissions, requestCode);
                return true;
            }
        }
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null == callbacks || callbacks.isEmpty()) {
            return;
        }
        try {
            for (ActivityCompat.OnRequestPermissionsResultCallback callback : callbacks) {
                if (permissions != null) {
                    // Example: [READ_MEDIA_IMAGES] with grantResults [0] reaches the callback as
                    // [READ_MEDIA_IMAGES, READ_EXTERNAL_STORAGE] with grantResults still [0]; the
                    // larger list makes toArray allocate a new array, so the caller's array is
                    // untouched.
                    List<String> list = new ArrayList<>(Arrays.asList(permissions));
                    if (list.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    permissions = list.toArray(permissions);
                }
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Throwable e) {
            // An exception from one callback ends the loop, so later callbacks do not get this
            // result.
            KGLog.d("[sdk-log-tools]", "[KGPermissions | onRequestPermissionsResult] error:" + e.getMessage());
        }
    }

    public static void registerRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d("[sdk-log-tools]", "[KGPermissions | registerRequestPermissionsResultCallback]");
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        // The same callback can be added more than once and is then called once per registration.
        callbacks.add(callback);
    }

    public static void unregisterRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d("[sdk-log-tools]", "[KGPermissions | unregisterRequestPermissionsResultCallback]");
        if (callback != null && callbacks != null) {
            // Skipped if nothing was ever registered, because callbacks is still null then.
            callbacks.remove(callback);
            // An empty list becomes null, the same state as before any registration.
            if (callbacks.isEmpty()) {
                callbacks = null;
            }
        }
    }

    public static String[] getReadPermissions(Context context) {
        // Both the device and the app's target must reach Android 14 for this set; an Android 14
        // device with an app targeting 13 gets the two-name set below, and a null context falls
        // back to READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            //android 14
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            //android 13
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        } else {
            return new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    public static String getReadImagePermissions(Context context) {
        // Same device and target test as the Android 13 branch of getReadPermissions, returning a
        // single name for image access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            //android 13
            return Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }
}
