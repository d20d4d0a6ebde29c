/*
 * Checks and requests runtime permissions grouped as PermissionType values, and adapts storage
 * permission names to the media permissions used when both device and target SDK are at 33 or
 * above. The hasPermissions overloads read the current activity from KGTools and report true only
 * when every requested type is held; notification access is judged by whether notifications are
 * enabled rather than by a runtime permission. requestPermissions stores the caller's callback in
 * a static field, fills a per-type status map, and then either reports the map at once or opens
 * PermissionSplashActivity on the UI thread after 500 ms.
 */
package com.lorlabex.tools.premission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PermissionUtil {

    public static boolean hasPermissions(PermissionType... type) {
        // A null varargs array counts as not granted; an empty one falls through to the list
        // overload.
        if (type == null) return false;
        return hasPermissions(Arrays.asList(type));
    }

    public static boolean hasPermissions(List<PermissionType> types) {
        Activity activity = KGTools.getActivity();
        // An empty list with a live activity yields true, since the loop never clears the flag.
        if (types == null || activity == null) return false;

        boolean allPermission = true;
        for (PermissionType type : types) {
            if (type == PermissionType.PERMISSION_NOTIFICATION) {
                if (!isNotificationEnable(activity)) {
                    allPermission = false;
                }
                continue;
            }

            for (String s : type.getPermissions()) {
                // A result of -1 is PackageManager.PERMISSION_DENIED; one denied string marks the
                // whole type as missing and skips its remaining strings.
                if (ContextCompat.checkSelfPermission(activity, s) == -1) {
                    allPermission = false;

                    break;
                }
            }
        }
        return allPermission;
    }

    /**
     * An empty array or any code that PermissionType does not recognise makes the whole check
     * false before any permission is read.
     */
    public static boolean hasPermissions(int[] types) {
        if (types == null || types.length == 0) return false;

        List<PermissionType> permList = new ArrayList<>();
        for (int type : types) {
            PermissionType permission = PermissionType.getPermissionByCode(type);
            if (permission == null) return false;

            permList.add(permission);
        }
        return hasPermissions(permList);
    }

    public static void requestPermissions(String paramJson, PermissionCallback callback) {
        Activity activity = KGTools.getActivity();

        // A null activity takes this branch too, so the callback is never stored or called.
        if (TextUtils.isEmpty(paramJson) || activity == null) {
            Log.e("[sdk-log-tools]", "PermissionUtil|requestPermissions: paramJson is empty!");

            return;
        }

        requestPermissions(activity, new PermissionParam(paramJson), callback);
    }

    /**
     * Holds only the callback from the latest requestPermissions call, so a later request replaces
     * an earlier one before it is answered.
     */
    private static PermissionCallback callback;

    public static synchronized void requestPermissions(Activity activity, PermissionParam p, PermissionCallback call) {
        if (p == null || activity == null) {
            Log.e("[sdk-log-tools]", "PermissionUtil|requestPermissions: paramJson is empty!");

            return;
        }

        callback = call;

        // This shortcut applies below API 34 when the request is for notifications alone, they are
        // off, a forbid hint is set and the push guide is on; it opens the splash screen without
        // running checkParams.
        if (Build.VERSION.SDK_INT < 34
                && p.showPushPermissionGuide()
                && p.onlyContainsPermission(PermissionType.PERMISSION_NOTIFICATION)
                && !isNotificationEnable(activity)
                && !TextUtils.isEmpty(p.getForbidHint())
        ) {
            ThreadUtil.runOnUI(() -> {
                Intent intent = new Intent(activity, PermissionSplashActivity.class);
                intent.putExtra("permissionParam", p);
                activity.startActivity(intent);

            }, 500L);

            return;
        }
        // Requests whose Android permission array is null or empty stop here with no callback.
        if (!checkParams(p)) return;

        Map<PermissionType, Integer> map = p.getPermissionParamType();
        boolean allPermission = true;

        // status values: 1 = granted, 2 = denied
        for (PermissionType type : map.keySet()) {
            if (type == PermissionType.PERMISSION_NOTIFICATION) {
                boolean enabled = isNotificationEnable(activity);
                if (!enabled) {
                    allPermission = false;
                }
                map.put(type, enabled ? 1 : 2);
                continue;
            }

            for (String s : type.getPermissions()) {
                int check = ContextCompat.checkSelfPermission(activity, s);
                if (check == PackageManager.PERMISSION_GRANTED) {
                    map.put(type, 1);

                } else {
                    map.put(type, 2);
                }

                if (check == -1) {
                    allPermission = false;
                }
            }
        }

        // Only when every type is already granted is the map sent straight back; otherwise the
        // splash activity receives the same PermissionParam to continue the request.
        if (allPermission) {
            callbackPermissions(map);

            return;
        }

        ThreadUtil.runOnUI(() -> {
            Intent intent = new Intent(activity, PermissionSplashActivity.class);
            intent.putExtra("permissionParam", p);
            activity.startActivity(intent);

        }, 500L);
    }

    private static boolean checkParams(PermissionParam p) {
        return p != null && p.getAndroidPermissions() != null && p.getAndroidPermissions().length != 0;
    }

    /**
     * Null or empty input gives an empty array; otherwise the values are copied in order.
     */
    private static JSONArray buildJsonArray(Integer[] types) {
        JSONArray jsonArray = new JSONArray();
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                jsonArray.put(types[i]);
            }
        }

        return jsonArray;
    }

    /**
     * Convert code into permission list
     *
     * @param code PermissionType code
     * @return permissions<String>
     */
    public static List<String> conversionPermission(int code) {
        // An unknown code yields a fresh empty list instead of null.
        PermissionType permission = PermissionType.getPermissionByCode(code);
        if (permission != null) {
            return permission.getPermissions();
        }

        return new ArrayList<>();
    }

    /**
     * get all read access permissions
     */
    public static String[] getReadPermissions(Context context) {
        // From API 34 the three media permissions are returned regardless of the context or target
        // SDK.
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };

        } else if (Build.VERSION.SDK_INT >= 33 && context != null && context.getApplicationInfo().targetSdkVersion >= 33) {
            // if version >= 33
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            };

        } else {
            return new String[]{READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * get the read permission for images
     */
    public static String getReadImagePermissions(Context context) {
        // A null context falls back to READ_EXTERNAL_STORAGE even on API 33 and later.
        if (Build.VERSION.SDK_INT >= 33 && context != null && context.getApplicationInfo().targetSdkVersion >= 33) {
            // if version >= 33
            return Manifest.permission.READ_MEDIA_IMAGES;

        } else {
            return READ_EXTERNAL_STORAGE;
        }
    }

    /**
     * For example, on API 34 targeting 33, [READ_EXTERNAL_STORAGE, CAMERA] becomes
     * [READ_MEDIA_VISUAL_USER_SELECTED, CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO]. A null or
     * empty input is returned as the same object, not copied.
     */
    public static List<String> compatiblePermissions(List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            List<String> list = new ArrayList<>(permissions);
            Activity activity = KGTools.getActivity();

            // Compatible with 33
            if (Build.VERSION.SDK_INT >= 33 && activity != null && activity.getApplicationInfo().targetSdkVersion >= 33) {
                boolean find = false;

                if (list.contains(READ_EXTERNAL_STORAGE)) {
                    find = true;

                    list.remove(READ_EXTERNAL_STORAGE);
                }

                if (list.contains(WRITE_EXTERNAL_STORAGE)) {
                    find = true;

                    list.remove(WRITE_EXTERNAL_STORAGE);
                }

                if (find) {
                    list.add(Manifest.permission.READ_MEDIA_IMAGES);
                    list.add(Manifest.permission.READ_MEDIA_VIDEO);

                    // android 14 and above: partial access to selected photos and videos
                    if (Build.VERSION.SDK_INT >= 34) {
                        list.add(0, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
                    }
                }
            }

            return list;
        }

        return permissions;
    }

    public static String[] compatiblePermissions(String... permissions) {
        if (permissions != null) {
            List<String> newPermissions = new ArrayList<>();

            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) continue;

                // Each READ or WRITE entry expands to the full getReadPermissions array, so a list
                // holding both gets that array twice; empty strings are dropped.
                if (isTargetTo33(KGTools.getActivity()) && (READ_EXTERNAL_STORAGE.equals(permission) || WRITE_EXTERNAL_STORAGE.equals(permission))) {
                    newPermissions.addAll(Arrays.asList(getReadPermissions(KGTools.getActivity())));

                } else {
                    newPermissions.add(permission);
                }
            }

            // toArray writes into the caller's array when the new list fits and sets the slot
            // after the last entry to null; a longer list gets a new array, for example one
            // storage entry becoming two media permissions on API 33.
            permissions = newPermissions.toArray(permissions);
        }

        return permissions;
    }

    public static void callbackPermissions(Map<PermissionType, Integer> map) {
        // Does nothing when no callback has been stored or the map is null.
        if (callback != null && map != null) {
            callback.onPermission(map);
        }
    }

    public static boolean isTargetTo33(Context context) {
        return Build.VERSION.SDK_INT >= 33 && context != null && context.getApplicationInfo().targetSdkVersion >= 33;
    }

    /**
     * Check whether push is enabled
     */
    public static boolean isNotificationEnable(Context context) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();

        } catch (Exception e) {
            // Any failure, including one caused by a bad context, is reported as notifications
            // disabled.
            return false;
        }
    }
}
