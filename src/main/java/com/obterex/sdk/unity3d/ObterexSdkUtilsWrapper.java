/*
 * Exposes device, locale, identifier and settings helpers to Unity as static methods, mostly by
 * delegating to DeviceUtils. Most calls read from ContextUtils.getCurrentActivity(), so they need
 * a current activity to exist. The advertising id is the one asynchronous result: it is cached in
 * a static field and sent back by UnitySendMessage to the object stored through setGameObject, so
 * setGameObject must be called before getGAID. showAlert and openNotificationSetting act on the UI
 * or start another screen rather than returning data.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.utils.FunChannelReader;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

public class ObterexSdkUtilsWrapper {

    private static final String LOG_TAG = "ObterexSdkUtilsWrapper";

    /**
     * Target object name for UnitySendMessage; it stays null until setGameObject is called.
     */
    private static String gameObject;
    /**
     * Most recent dialog built by showAlert. Its button dismisses whatever this field points to at
     * click time, so a second showAlert before the first is closed replaces the reference.
     */
    private static MaterialDialog materialDialog;
    /**
     * Cached advertising id: null means not fetched yet, and after a failure it holds "error".
     */
    private static String googlePlayAdId;

    public static void setGameObject (String s) {
        gameObject = s;
    }
    public static String getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }
    public static String getAvailableMemory() {
        return DeviceUtils.getAvailableMemory(ContextUtils.getCurrentActivity());
    }
    public static String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }
    public static String getOsName() {
        return DeviceUtils.getOsName();
    }
    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }
    public static String getLanguage() {
        return DeviceUtils.getLanguage(Locale.getDefault());
    }
    public static String getCountry() {
        return DeviceUtils.getCountry(Locale.getDefault());
    }
    /**
     * getDeviceType, getScreenSize and getScreenOrientation all pass the screenLayout bit field
     * and leave decoding to DeviceUtils.
     */
    public static String getDeviceType() {
        return DeviceUtils.getDeviceType(ContextUtils.getCurrentActivity().getResources().getConfiguration().screenLayout);
    }
    public static String getScreenSize() {
        return DeviceUtils.getScreenSize(ContextUtils.getCurrentActivity().getResources().getConfiguration().screenLayout);
    }
    public static String getScreenOrientation() {
        return DeviceUtils.getScreenOrientation(ContextUtils.getCurrentActivity().getResources().getConfiguration().screenLayout);
    }
    /**
     * The density and the display width and height come from the current activity's
     * DisplayMetrics.
     */
    public static String getScreenDensity() {
        return DeviceUtils.getScreenDensity(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }
    public static String getDisplayWidth() {
        return DeviceUtils.getDisplayWidth(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }
    public static String getDisplayHeight() {
        return DeviceUtils.getDisplayHeight(ContextUtils.getCurrentActivity().getResources().getDisplayMetrics());
    }


    /**
     * Returns nothing; the result arrives only through the OnObterexSdkUtilsGetGaidCallback
     * message, either from the cache at once or from a worker thread later.
     */
    public static void getGAID() {
        // The null check is not synchronized, so each call made while the cache is still null
        // starts its own fetch thread.
        if (googlePlayAdId == null) {
            // Fetched on a worker thread because the Play Services advertising-id lookup blocks
            // and must not run on the main thread.
            new Thread(
                    new Runnable() {
                @Override
                public void run() {
                    try {
                        // Calls AdvertisingIdClient.getAdvertisingIdInfo(Context) by reflection,
                        // so a missing Play Services class or a lookup failure surfaces as an
                        // exception caught below.
                        Object advertising = ReflectionUtils.invokeStaticMethod(
                                "com.google.android.gms.ads.identifier.AdvertisingIdClient",
                                "getAdvertisingIdInfo",
                                new Class[]{Context.class},
                                ContextUtils.getCurrentActivity()
                        );
                        googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(
                                advertising,
                                "getId",
                                null
                        );
                        UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkUtilsGetGaidCallback", googlePlayAdId);
                        KGLog.i(LOG_TAG, "Google Play advertising ID: " + googlePlayAdId);
                    } catch (Exception e) {
                        // The failure is cached, so later getGAID calls answer "error" at once
                        // without retrying.
                        googlePlayAdId = "error";
                        UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkUtilsGetGaidCallback", "error");
                        KGLog.e(LOG_TAG, "Failed to retrieve Google Play advertising ID");
                    }
                }
            }
            ).start();
        } else {
            // Cache hit: the reply is sent at once, on the caller's thread.
            UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkUtilsGetGaidCallback", googlePlayAdId);
        }
    }

    public static String getAndroidID() {
        return DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity());
    }

    public static String getAndroidIMEI() {
        return DeviceUtils.getDeviceId(ContextUtils.getCurrentActivity());
    }

    public static void showAlert(final String title, final String message, final String confirm) {
        // The activity is captured on the caller's thread and then used on the UI thread to build
        // the dialog.
        final Activity activity = ContextUtils.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is assigned before show() so the click listener can dismiss this same
                // dialog.
                materialDialog = new MaterialDialog(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                            }
                        });
                materialDialog.show();
            }
        });
    }

    public static String getCurrentTimeZone() {
        return DeviceUtils.getCurrentTimeZone();
    }

    public static String getAndroidAppMetadataValue(String key) {
        return DeviceUtils.getAndroidAppMetadataValue(key);
    }

    public static String getAndroidActivityMetadataValue(String key) {
        return DeviceUtils.getAndroidActivityMetadataValue(key);
    }

    public static boolean isNotificationEnable() {
        // Checks the app-wide notification switch through the application context.
        boolean enabled = NotificationManagerCompat
                .from(ContextUtils.getCurrentActivity().getApplicationContext())
                .areNotificationsEnabled();
        KGLog.i("[sdk-log]", "[ObterexSdkUtilsWrapper | isNotificationEnable] ==> enabled=" + enabled);
        return enabled;
    }

    public static void openNotificationSetting() {
        KGLog.i("[sdk-log]", "[ObterexSdkUtilsWrapper | openNotificationSetting]");
        Context context = ContextUtils.getCurrentActivity().getApplicationContext();
        Intent intent = new Intent();
        // NEW_TASK is required because the intent is started from an application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static int judgeDeviceLevel() {
        return DeviceUtils.getDeviceLevel();
    }

    public static int judgeRAMLevel() {
        return DeviceUtils.judgeRAMLevel();
    }

    public static int judgeCPULevel() {
        return DeviceUtils.judgeCPULevel();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceUUID(ContextUtils.getCurrentActivity());
    }

    /**
     * Only MIUI builds have miui.os.MiuiInit. Elsewhere Class.forName throws, which is logged as a
     * warning, and the method returns false.
     */
    public static boolean isMiuiPreinstallApp() {
        try {
            Class<?> miuiInit = Class.forName("miui.os.MiuiInit");
            Method isPreinstalledPAIPackage = miuiInit.getMethod("isPreinstalledPAIPackage", String.class);
            // Static method, so the invoke target is null. The Boolean result is unboxed, and a
            // null return would throw and also fall through to false.
            return (Boolean) isPreinstalledPAIPackage.invoke(null, ContextUtils.getCurrentActivity().getPackageName());
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSdkUtilsWrapper|isMiuiPreinstallApp]==> isPreinstalledPAIPackage failed", e);
        }
        return false;
    }

    public static boolean checkGooglePlayServices() {
        return DeviceUtils.checkGooglePlayServices();
    }

    public static boolean isSupportExtKeyboard() {
        // Reads from UnityPlayer.currentActivity, not ContextUtils. Only QWERTY (2) and 12-key (3)
        // give true.
        int keyboard = UnityPlayer.currentActivity.getResources().getConfiguration().keyboard;
        // 0 ：未定义
        // 1 ：无键盘
        // 2 ：QWERTY键盘
        // 3 ：12键键盘
        return keyboard > 1;
    }

    public static String getAdPkgChannelCode() {
        try {
            // Any exception from the channel reader gives an empty string instead of propagating
            // to Unity.
            return FunChannelReader.getSubChannelCode();
        } catch (Exception e) {
            return "";
        }
    }

}
