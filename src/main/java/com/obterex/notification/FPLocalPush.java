/*
 * Schedules, cancels and shows local notifications. Each send method gets a request code and a
 * PendingIntent from FPLocalPushUtil and registers that PendingIntent with AlarmManager as an
 * RTC_WAKEUP alarm. LocalPushNotify later calls showNotification to post the notification. Cancel
 * methods rebuild PendingIntents by id to remove alarms. cancelNotice also passes the id to
 * saveRemoveId, and the receiver skips ids for which isNeedRemove is true. Scheduling and
 * cancelling take their activity from KGTools. The permission helpers report whether notifications
 * are enabled and whether Android 13's POST_NOTIFICATIONS is granted.
 */
package com.obterex.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obterex.notification.bean.LocalNotification;
import com.obterex.notification.util.FPLocalPushUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.VTools;

import dw.sdk.notification.Version;

import java.util.Calendar;

public class FPLocalPush {

    public static final String LOG_TAG = "sdk-log-push";

    static {
        Version.print();
    }

    public static void sendDelayNotification(String title, String message, String data, String iconName, String feature, long seconds, boolean isRepeat) {
        // Seconds become milliseconds here, because LocalNotification carries a millisecond delay.
        // For example, 90 becomes 90000.
        sendDelayNotification(new LocalNotification(title, message, data, iconName, feature, seconds * 1000L, isRepeat));
    }

    /**
     * 发送延迟推送，在 LocalNotification 中的 seconds 表示延迟多长时间的时间戳（毫秒为单位）
     */
    public static int sendDelayNotification(LocalNotification localNotification) {
        // Returns the assigned request code, including when no AlarmManager is available and
        // nothing was scheduled. Any exception returns 0 instead.
        int requestCode = -1;
        try {
            Activity activity = KGTools.getActivity();
            requestCode = FPLocalPushUtil.getNotificationId();

            PendingIntent pendingIntent = FPLocalPushUtil.getPendingIntent(localNotification, activity, requestCode);

            // Wall-clock milliseconds, matching RTC_WAKEUP, which fires by wall time. For example,
            // a delay of 60000 sets the first alarm one minute from now.
            long currentSeconds = Calendar.getInstance().getTimeInMillis();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice alarmManager is null");
                return requestCode;
            }

            if (localNotification.isRepeat) {
                // For repeats, the delay doubles as the interval. A delay of 3600000 fires after
                // an hour and then about once an hour.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentSeconds + localNotification.seconds, localNotification.seconds, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, currentSeconds + localNotification.seconds, pendingIntent);
            }

        } catch (Exception exception) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice exception\n", exception);
            return 0;
        }

        return requestCode;
    }

    public static void sendTimedNotification(String title, String message, String data, String iconName, String feature, int hours, int minutes, int seconds, boolean isRepeat) {
        // getNextSecond turns hours and minutes into a millisecond delay until their next
        // occurrence.
        sendTimedNotification(new LocalNotification(title, message, data, iconName, feature, getNextSecond(hours, minutes), isRepeat));
    }

    /**
     * 发送定时推送，在 LocalNotification 中的 seconds 表示延迟多长时间的时间戳（毫秒为单位）
     */
    public static int sendTimedNotification(LocalNotification localNotification) {
        int requestCode = -1;
        try {
            Activity activity = KGTools.getActivity();

            requestCode = FPLocalPushUtil.getNotificationId();

            PendingIntent pendingIntent = FPLocalPushUtil.getPendingIntent(localNotification, activity, requestCode);

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # addLocalNotice alarmManager is null");
                return requestCode;
            }

            if (localNotification.isRepeat) {
                // A repeating timed alarm uses INTERVAL_DAY, so after the first one it fires once
                // a day at about the same time.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + localNotification.seconds, AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + localNotification.seconds, pendingIntent);
            }

        } catch (Exception exception) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # timedNotice exception\n", exception);
            return 0;
        }

        return requestCode;

    }

    /**
     * Returns the milliseconds from now until the next local time hours:minutes:00. Calendar is
     * lenient by default, so out-of-range values roll over into the next hour or day.
     */
    public static long getNextSecond(int hours, int minutes) {
        long currentSeconds = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long runMillis = calendar.getTimeInMillis();
        // Today's target time is moved one day ahead only if it has already passed. At 22:30 with
        // 08:00 the result is 9.5 h, 34200000 ms. At 07:00 it is 3600000. An exact match gives 0.
        if (currentSeconds > runMillis) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            runMillis = calendar.getTimeInMillis();
        }

        return runMillis - currentSeconds;
    }

    /**
     * 取消所有还未触发的推送
     */
    public static void cancelAllNotice() {
        try {
            Activity activity = KGTools.getActivity();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Walks every id from the value getNotificationId returns down to 0, cancelling the
            // alarm and the PendingIntent for each. For example, 5 cancels ids 5 through 0, six in
            // all.
            int FP_REMOVE_NOTIFICATION_ID = FPLocalPushUtil.getNotificationId();

            for (; FP_REMOVE_NOTIFICATION_ID >= 0; FP_REMOVE_NOTIFICATION_ID--) {
                // A separate try for each id means one failing id does not stop the rest from
                // being cancelled.
                try {
                    PendingIntent pendingIntent = FPLocalPushUtil.getBasePendingIntent(activity, FP_REMOVE_NOTIFICATION_ID);
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                } catch (Exception exception) {
                    KGLog.w(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel alarm failed", exception);
                }
            }
            // The id counter is cleared only after the loop, and only if nothing outside the
            // per-id tries threw.
            FPLocalPushUtil.clearNotificationId();
        } catch (Exception exception) {
            KGLog.e(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel all notification failed", exception);
        }

    }

    /**
     * 取消某个ID的推送
     */
    public static void cancelNotice(int notificationId) {
        try {
            // The alarm itself is cancelled here only on Android 10 and up. On every version the
            // id is passed to saveRemoveId, which is what LocalPushNotify checks when the alarm
            // fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Activity activity = KGTools.getActivity();
                PendingIntent basePendingIntent = FPLocalPushUtil.getBasePendingIntent(activity, notificationId);
                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(basePendingIntent);
                basePendingIntent.cancel();
            }
            FPLocalPushUtil.saveRemoveId(notificationId);

        } catch (Throwable e) {
            KGLog.e(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel notification failed notificationId:" + notificationId, e);
        }
    }


    public static void showNotification(Context context, String title, String message, int smallIcon, Uri soundUri, Intent intent) {
        // A null or empty message posts nothing and only logs.
        if (TextUtils.isEmpty(message)) {
            KGLog.w(LOG_TAG, "[FPLocalPush.showNotification]==> msg is empty");
            return;
        }
        try {
            KGLog.i_F(LOG_TAG, "[FPLocalPush.showNotification]==> t:{0}, m:{1}, s:{2}", title, message, soundUri);

            ApplicationInfo appInfo = context.getApplicationInfo();
            // The request code comes from elapsedRealtime truncated to int, so successive
            // notifications get distinct content intents. FLAG_ONE_SHOT lets each one be used
            // once.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Notification _notif = null;
            if (Build.VERSION.SDK_INT >= 26) {
                // Both branches build the same notification. From API 26 the builder is given the
                // package name as its channel id, which is the id of the channel created below.
                _notif = new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                        .build();
            }else{
                _notif = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                        .build();
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // createNotificationChannel leaves importance, sound and vibration unchanged for a
                // channel that already exists. Changing them here does not affect devices where
                // the channel was already created.
                NotificationChannel localPushNotificationChannel = new NotificationChannel(context.getPackageName(), "Notification", importance);

                // Configure the notification channel.
                localPushNotificationChannel.setDescription("LorlaBex Games");
                localPushNotificationChannel.enableLights(true);
                localPushNotificationChannel.setLightColor(Color.WHITE);
                localPushNotificationChannel.enableVibration(true);
                localPushNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                localPushNotificationChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

                mNotificationManager.createNotificationChannel(localPushNotificationChannel);
            }

            // Using elapsed milliseconds as the id makes each call post a new notification instead
            // of replacing the last one.
            mNotificationManager.notify((int) SystemClock.elapsedRealtime(), _notif);

        } catch (Exception exception) {
            KGLog.e(LOG_TAG, "[FPLocalPush.showNotification]==> show notification failed", exception);
        }
    }

    /**
     * 此方法废弃
     */
    @Deprecated
    public static boolean hasPostPermission(Activity activity, boolean hasRequest) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                boolean areNotificationsEnabled = mNotificationManager.areNotificationsEnabled();
                if (!areNotificationsEnabled) {
                    boolean needRequestPermission = false;

                    if (Build.VERSION.SDK_INT >= 33 && activity.getApplicationInfo().targetSdkVersion >= 33) {
                        needRequestPermission = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
                        KGLog.d(LOG_TAG, "[FPLocalPush] hasPostPermission.needRequestPermission:" + needRequestPermission);

                        if (hasRequest && needRequestPermission) {
                            String permission = "android.permission.POST_NOTIFICATIONS";
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, VTools.getId());
                        }
                    }
                    return areNotificationsEnabled;
                }
            }
        }
        return true;
    }

    /**
     * 是否开启了系统通知 (不一定添加权限 POST_NOTIFICATIONS)
     */
    public static boolean isNotificationEnable(Context context) {
        if (context == null) {
            return false;
        }
        // NotificationManagerCompat answers on every API level, covering both the user's switch
        // and the runtime permission.
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        return compat.areNotificationsEnabled();
    }

    /**
     * 是否添加了权限（仅Android 13 POST_NOTIFICATIONS 权限）
     */
    public static boolean hasNotificationPermission(Context context) {
        // Below API 33, or when the app targets below 33, no check is made and true is returned.
        if (Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33) {
            int status = ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS");
            KGLog.d(LOG_TAG, "FPLocalPush.hasNotificationPermission.status: " + status);
            return status == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }


}
