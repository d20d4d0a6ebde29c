/*
 * Checks runtime permissions and requests the missing ones through FPPermissionActivity, one
 * request at a time. requestPermissions records the types already granted in the param and answers
 * at once when none are missing. Otherwise it stores a wrapping callback in a static map keyed by
 * the param's hash code and schedules dispatchRequests on the UI thread. dispatchRequests polls
 * every 500 ms until FPPermissionActivity reports it is finished, then launches it for one queued
 * entry, passing that hash code as "PermissionCode". callbackPermissions takes that code, removes
 * the entry and delivers the state map, after which the wrapper may offer a dialog that opens the
 * app settings screen.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.interfaces.IKeyCommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * 权限请求
 */
public class FunPermissionsUtil {
    private FunPermissionsUtil() {
    }

    //未申请
    public static final int PERMISSION_STATE_NEED_REQUEST = 0;
    //已拥有
    public static final int PERMISSION_STATE_HAS = 1;
    //需跳转设置
    public static final int PERMISSION_STATE_GO_SETTING = -1;

    /**
     * Pending requests keyed by param.hashCode(), the same number sent as "PermissionCode" in
     * dispatchRequests; a second param with an equal hash code replaces the earlier entry, and an
     * entry stays until callbackPermissions removes it.
     */
    private static final Map<Integer, IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>> iCommonCallback = new ConcurrentHashMap<>();

    /**
     * Null gives PERMISSION_STATE_GO_SETTING. Notifications count as granted as soon as they are
     * enabled; if they are disabled, or for any other type, the answer comes from the type's own
     * check.
     */
    public static int checkPermission(FPermissionType type) {
        if (type == null) return PERMISSION_STATE_GO_SETTING;

        Activity activity = FunSdk.getActivity();
        if (type == FPermissionType.NOTIFICATION &&
                NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return PERMISSION_STATE_HAS;
        }

        return type.checkPermission();
    }

    public static void requestPermissions(FPPermissionParam param, ICommonCallback<Map<FPermissionType, Integer>> callback) {
        // Null or empty input still answers the callback, but with null rather than an empty map.
        if (param == null || param.getPermissions().isEmpty()) {
            if (callback != null) callback.callback(null);
            return;
        }

        FPermissionType[] fPermissionTypes = param.getFPermissionTypes();

        boolean needRequest = false;

        // Only granted types are written back into the param; the others keep the state the param
        // already holds and just set needRequest.
        for (FPermissionType pType : fPermissionTypes) {
            int checkRes = pType.checkPermission();
            if (checkRes == PERMISSION_STATE_HAS) {
                param.updatePermissionState(pType, PERMISSION_STATE_HAS);
            } else {
                needRequest = true;
            }
        }

        // When every type is already granted, the callback runs synchronously with the param's own
        // map and no activity is started.
        if (!needRequest) {
            if (callback != null) callback.callback(param.getPermissions());
            return;
        }

        IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>> iKeyCommonCallback = new IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>() {
            @Override
            public FPPermissionParam getKey() {
                return param;
            }

            @Override
            public void callback(Map<FPermissionType, Integer> map) {
                // The caller is answered first. The dialog only appears when the param has
                // non-empty content and at least one result equals PERMISSION_STATE_GO_SETTING;
                // the break keeps it to one dialog even if several types need settings.
                if (callback != null) callback.callback(map);

                if (map == null || map.isEmpty() || TextUtils.isEmpty(param.getContent()))
                    return;

                for (Integer value : map.values()) {
                    if (!Objects.equals(value, FunPermissionsUtil.PERMISSION_STATE_GO_SETTING))
                        continue;

                    new AlertDialog.Builder(FunSdk.getActivity())
                            .setTitle(param.getTitle())
                            .setMessage(param.getContent())
                            .setNegativeButton(param.getCancel(), (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(param.getGo(), (dialog, which) -> {
                                dialog.dismiss();
                                FunPermissionsUtil.openAppSetting();
                            }).show();
                    break;
                }
            }
        };
        // The key must match the "PermissionCode" extra so that callbackPermissions can find this
        // wrapper again.
        iCommonCallback.put(param.hashCode(), iKeyCommonCallback);
        startRequest();
    }

    /**
     * Null gives false; otherwise the type decides.
     */
    public static boolean canRequest(FPermissionType type) {
        if (type == null) return false;

        return type.canRequest();
    }

    /**
     * Opens the system details page for this package in a new task; any failure, for example a
     * null activity, is only logged.
     */
    public static void openAppSetting() {
        try {
            Activity activity = FunSdk.getActivity();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            FunLog.e("openAppSetting error", throwable);
        }
    }

    public static void callbackPermissions(int code, Map<FPermissionType, Integer> stateMap) {
        // Removing before calling means each stored callback fires at most once; an unknown or
        // already used code is ignored.
        ICommonCallback<Map<FPermissionType, Integer>> remove = iCommonCallback.remove(code);
        if (remove != null) {
            remove.callback(stateMap);
        }
    }

    private static void startRequest() {
        ThreadUtil.runOnUI(FunPermissionsUtil::dispatchRequests);
    }

    /**
     * While the permission activity is still open, dispatch is retried through startRequest every
     * 500 ms until it reports finished.
     */
    private static void dispatchRequests() {
        if (!FPPermissionActivity.isFinish()) {
            ThreadUtil.runOnUI(FunPermissionsUtil::startRequest, 500);
            return;
        }
        Collection<IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>>> values = iCommonCallback.values();
        boolean isEmpty = values.isEmpty();
        if (isEmpty) return;

        // The break launches only the first entry in the map's iteration order, which for a
        // ConcurrentHashMap is not insertion order.
        for (IKeyCommonCallback<FPPermissionParam, Map<FPermissionType, Integer>> iKeyCommonCallback : values) {
            Intent intent = new Intent(FunSdk.getActivity(), FPPermissionActivity.class);
            FPPermissionParam param = iKeyCommonCallback.getKey();
            intent.putExtra("PermissionParam", param);
            intent.putExtra("PermissionCode", param.hashCode());
            FunSdk.getActivity().startActivity(intent);
            // Marking the activity unfinished blocks further dispatches until FPPermissionActivity
            // sets the flag back.
            FPPermissionActivity.setFinish(false);
            break;
        }
    }
}
