/*
 * Static entry points that Unity calls into, and the routes that send results back to Unity. Most
 * calls hand off to helper utilities. Replies travel through UnitySendMessage either to the
 * GameObject stored by setGameObject, under fixed method names such as nativeKGToolsCallback, or
 * to a GameObject and method the caller passes in. setGameObject must run first for fixed-name
 * replies to reach a receiver. Some calls, such as listener registration, the delayed review,
 * restart and vibration, are posted to the UI thread first.
 */
package com.lorlabex.tools.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.lorlabex.tools.AppStoreUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.FoldUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VibratorUtil;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.device_level.DeviceLevel;
import com.lanvono.adventure.ImageImportActivity;
import com.lorlabex.tools.photo_picker.PhotoHelper;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.system_calendar.SystemCalendarUtil;
import com.lorlabex.tools.test.CrashTest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnityBridge {

    private static final int REQUEST_CODE = 1005;
    /**
     * Receiver GameObject for the fixed-name replies; it stays null until Unity calls
     * setGameObject and is read at send time, so a later change redirects pending callbacks too.
     */
    public static String  sGoName;

    /**
     * Unity调用, 设置接收数据对象名称
     *
     * @param goName GameObject name
     */
    public static void setGameObject(String goName) {
        sGoName = goName;
    }

    /**
     * Opens ImageImportActivity with the source type and requested output size as extras, using
     * the current activity from KGTools.
     */
    public static void selectPicture(int fromType, int width, int height) {
        KGLog.i_F("[sdk-log-tools]", "[selectPicture|from-unity] type={0}, width={1}, height={2}",
                fromType, width, height
        );

        Intent intent = new Intent(KGTools.getActivity(), ImageImportActivity.class);
        intent.putExtra("image_from_type", fromType);
        intent.putExtra("output_width", width);
        intent.putExtra("output_height", height);
        KGTools.getActivity().startActivity(intent);
    }

    public static void setUpdateNativeDataHandler(String dataKey) {
        KGLog.i("[sdk-log-tools]","[setUpdateNativeDataHandler|from-unity]");
        // 在主线程注册 native 数据更新监听
        ThreadUtil.runOnUI(() -> KGUnityHelper.setUpdateNativeDataHandler(dataKey));
    }

    public static void notifyUnity(String data) {
        KGLog.i("[sdk-log-tools]","[notifyUnity|to-unity] msg: ", data);
        sendMsgToUnity(sGoName, "nativeKGToolsCallback", data);
    }

    public static void notifyUnityUpdateData(String json) {
        KGLog.i("[sdk-log-tools]","[notifyUnityUpdateData|to-unity] data: ", json);
        sendMsgToUnity(sGoName, "nativeKGToolsUpdateDataCallback", json);
    }

    /**
     * Catches any Throwable from UnitySendMessage and logs it, so a failed send does not propagate
     * to the caller.
     */
    public static void sendMsgToUnity(String goName, String methodName, String data) {
        try {
            UnityPlayer.UnitySendMessage(goName, methodName, data);

        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGTools.UnityBridge] send msg to unity failed", e);
        }
    }

    /**
     * Looks up, through UIUtil and the current activity, the string stored under the given key.
     */
    public static String findImplClassPath(String key) {
        return UIUtil.getString(KGTools.getActivity(), key);
    }

    public static boolean isSupportedInAppReview() {
        return AppStoreUtil.isSupportedInAppReview();
    }

    public static void openInAppReview() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openInAppReview");
        AppStoreUtil.openInAppReview();
    }

    /**
     * Posts the delayed review request to the UI thread, whereas the plain overload above calls
     * straight through on the calling thread.
     */
    public static void openInAppReview(int delay) {
        ThreadUtil.runOnUI(() -> AppStoreUtil.openInAppReview(delay));
    }

    public static void openAppStore() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openAppStore");
        AppStoreUtil.openAppStore();
    }

    public static void openAppForDeepLink(String url, String params, boolean isUseFullPath) {
        AppStoreUtil.openAppForDeepLink(url, params, isUseFullPath);
    }

    /**
     * Saves the image file at path to the system album and reports to
     * nativeKGToolsSavePictureCallback with code 0 "success", 1 "no permission" or 2 "save fail".
     * Below Android Q it first asks for storage permission; from Q on it saves at once.
     */
    public static void savePicture2Album(final String path) {
        final Activity activity = KGTools.getActivity();
        // Android Q 以上不需要存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtil.requestPermissions(activity, new PermissionParam(PermissionType.PERMISSION_STORAGE), new PermissionCallback() {
                @Override
                public void onPermission(Map<PermissionType, Integer> result) {
                    // Passes only when a result map exists and each value is 1; a null map fails,
                    // while an empty map passes because no value contradicts it. For example
                    // {storage: 1} saves and {storage: 0} answers code 1.
                    boolean pass = null != result;
                    if (null != result) {
                        for (Integer itr : result.values()) {
                            // 1 表示已授权
                            if (itr != 1) {
                                pass = false;
                                break;
                            }
                        }
                    }

                    if (!pass) {
                        sendMsgToUnity(sGoName, "nativeKGToolsSavePictureCallback", getCallback(1, "no permission"));
                        return;
                    }

                    callbackSavePictureResult(FileUtil.saveImageToSystemAlbum(new File(path)));
                }
            });
        } else {
            callbackSavePictureResult(FileUtil.saveImageToSystemAlbum(new File(path)));
        }
    }

    public static void exitApp() {
        AppUtil.exitApp();
    }

    /**
     * A delay of 0 or below exits immediately through the no-delay overload.
     */
    public static void exitApp(long delay) {
        if (delay > 0) {
            AppUtil.exitApp(delay);
        } else {
            AppUtil.exitApp();
        }
    }

    public static boolean sendEmail(String addresses, String subject, String content) {
        KGLog.i_F("[sdk-log-tools]",
                "[sendEmail|from-unity] addresses={0}, title={1}, content={2} ",
                addresses, subject, content
        );
        return KGTools.sendEmail(addresses, subject, content);
    }

    /**
     * Hands the raw JSON parameters to PermissionUtil and forwards its result string unchanged to
     * nativeKGToolsPermissionsResult on the stored GameObject.
     */
    public static void requestDevicePermission(String paramJson) {
        KGLog.d("[sdk-log-tools]", "[requestDevicePermission] paramJson: " + paramJson);
        PermissionUtil.requestPermissions(paramJson, new PermissionCallback() {
            @Override
            public void onPermission(String data) {
                KGLog.d("[sdk-log-tools]", "requestDevicePermission==> onPermission = " + data);
                UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsPermissionsResult", data);
            }
        });
    }

    /**
     * Expects a JSON array of permission codes; for example "[1,3]" becomes {1, 3}, and
     * non-numeric entries become 0 through the org.json optInt default.
     */
    public static boolean hasDevicePermission(String paramJson) {
        JSONArray arr         = JsonUtil.buildJSONArray(paramJson);
        int[]     permissions = new int[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            permissions[i] = arr.optInt(i);
        }

        return PermissionUtil.hasPermissions(permissions);
    }

    public static void setAppsflyerAppId(String value) {
        KGLog.i("[sdk-log]", "setAppsflyerAppId = " + value);
    }

    public static void setBiCallback(String goName, String funName) {
        BiHelper.setBiSender(goName, funName);
    }

    public static void sendBi(String params) {
        // Parses the JSON text here and passes the resulting object to BiHelper.
        BiHelper.sendBi(JsonUtil.buildJSONObject(params));
    }

    public static void restart() {
        ThreadUtil.runOnUI(AppUtil::restart);
    }

    /**
     * Code 0 on success and 2 on failure; code 1 is left to the permission check above.
     */
    private static void callbackSavePictureResult(boolean succ) {
        if (succ) {
            UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsSavePictureCallback", getCallback(0, "success"));

        } else {
            UnityPlayer.UnitySendMessage(sGoName, "nativeKGToolsSavePictureCallback", getCallback(2, "save fail"));
        }
    }

    /**
     * True whenever KGWindowManager reports a nonzero count of native windows.
     */
    public static boolean isCoverNativeView() {
        return KGWindowManager.getNativeWindowCount() != 0;
    }

    /**
     * Capitalised alias that delegates unchanged to getCalendarSynStatus.
     */
    public static void GetCalendarSynStatus(String data, String goName, String funcName) {
        getCalendarSynStatus(data, goName, funcName);
    }

    /**
     * The calendar calls reply to the GameObject and method Unity names in each call, not to
     * sGoName, passing the JSON reply built by SystemCalendarUtil as a string.
     */
    public static void getCalendarSynStatus(String data, String goName, String funcName) {
        KGLog.i_F("[sdk-log-tools]",
                "[getCalendarSynStatus|from-unity] data={0}, goName={1}, funcName={2} ",
                data, goName, funcName
        );
        SystemCalendarUtil.getSynchronizationStatus(data, result ->
                UnityPlayer.UnitySendMessage(goName, funcName, result.toString())
        );
    }

    public static void insertCalendar(String data, String goName, String funcName) {
        KGLog.i_F("[sdk-log-tools]",
                "[insertCalendar|from-unity] data={0}, goName={1}, funcName={2} ",
                data, goName, funcName
        );
        SystemCalendarUtil.insertEvents(data, result ->
                UnityPlayer.UnitySendMessage(goName, funcName, result.toString())
        );
    }

    public static void updateCalendar(String data, String goName, String funcName) {
        KGLog.i_F("[sdk-log-tools]",
                "[updateCalendar|from-unity] data={0}, goName={1}, funcName={2} ",
                data, goName, funcName
        );
        SystemCalendarUtil.updateEvent(data, result ->
                UnityPlayer.UnitySendMessage(goName, funcName, result.toString())
        );
    }

    public static void deleteCalendarByTime(String data, String goName, String funcName) {
        KGLog.i_F("[sdk-log-tools]",
                "[deleteCalendar|from-unity] data={0}, goName={1}, funcName={2} ",
                data, goName, funcName
        );
        SystemCalendarUtil.deleteCalendarByTime(data, result ->
                UnityPlayer.UnitySendMessage(goName, funcName, result.toString())
        );
    }

    public static void deleteCalendarById(String data, String goName, String funcName) {
        KGLog.i_F("[sdk-log-tools]",
                "[deleteCalendar|from-unity] data={0}, goName={1}, funcName={2} ",
                data, goName, funcName
        );
        SystemCalendarUtil.deleteCalendarById(data, result ->
                UnityPlayer.UnitySendMessage(goName, funcName, result.toString())
        );
    }

    public static String getDeviceLevelConfig() {
        return DeviceLevel.deviceLevelConfig();
    }

    public static boolean hasDeviceLevelConfig() {
        return DeviceLevel.hasConfig();
    }

    public static void syncRemoteDeviceLevelData(String jsonStr) {
        DeviceLevel.syncRemoteConfig(jsonStr);
    }

    /**
     * Builds the save-picture reply; for example code 2 with "save fail" gives
     * {"code":2,"message":"save fail"}.
     */
    private static String getCallback(int code, String msg) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "message", msg);
        return json.toString();
    }

    /**
     * Registers under this class's name with FoldUtil; each fold event is sent, with the method
     * name given here, to whatever GameObject sGoName holds at that moment.
     */
    public static void registerFoldScreenListener(String funcName) {
        FoldUtil.get().register(UnityBridge.class.getName(), data -> {
            KGUnityHelper.sendToUnity(sGoName, funcName, data);
        });
    }

    public static void doCrash(long delay) {
        KGLog.i_F("[sdk-log-tools]", "[doCrash|from-unity] delay={0}", delay);
        CrashTest.crash(delay);
    }

    public static void doAnr(long delay) {
        KGLog.i_F("[sdk-log-tools]", "[doAnr|from-unity] delay={0}", delay);
        CrashTest.anr(delay);
    }

    /**
     * Reads media_type, count, is_crop, crop_width and crop_height from the JSON config, and once
     * media is chosen replies {"data":[absolute paths]} to the caller's GameObject and method.
     */
    public static void openAlbum(String configJson, String goName, String funcName) {
        JSONObject json = JsonUtil.buildJSONObject(configJson);
        String mediaType = JsonUtil.optStr(json, "media_type");
        int count = JsonUtil.optInt(json, "count");
        boolean isEdit = JsonUtil.optBool(json, "is_crop");
        int editWidth = JsonUtil.optInt(json, "crop_width");
        int editHeight = JsonUtil.optInt(json, "crop_height");

        PhotoHelper.Config config = new PhotoHelper.Config();
        // Media type matching ignores case, so "Image" and "IMAGE" both select images; any other
        // value goes to ofCustom unchanged.
        if ("image".equalsIgnoreCase(mediaType)) {
            config.ofImage(count);
        } else if ("video".equalsIgnoreCase(mediaType)) {
            config.ofVideo(count);
        } else if ("all".equalsIgnoreCase(mediaType)) {
            config.ofAll(count);
        } else {
            config.ofCustom(mediaType, count);
        }
        // Crop size is applied only when is_crop is true; otherwise crop_width and crop_height are
        // read but not used.
        if (isEdit) {
            config.crop(editWidth, editHeight);
        }

        PhotoHelper.openAlbum(KGTools.getActivity(), config, medias -> {
            JSONObject res = new JSONObject();
            JSONArray info = new JSONArray();
            JsonUtil.put(res, "data", info);
            for (PhotoHelper.MediaInfo media : medias) {
                info.put(media.file.getAbsolutePath());
            }
            KGUnityHelper.sendToUnity(goName, funcName, res.toString());
        });
    }

    /**
     * Runs the vibration on the UI thread, while areEffectSupported below queries on the calling
     * thread.
     */
    public static void executeShakeFeedback(int eff, long millis) {
        ThreadUtil.runOnUI(() -> {
            VibratorUtil.getInstance().vibrate(eff, millis);
        });
    }

    public static int areEffectSupported(int eff) {
        return VibratorUtil.getInstance().areEffectSupported(eff);
    }

}
