/*
 * Instance-method wrapper over FPLocalPush for sending one-shot delayed notifications, cancelling
 * alarms and checking notification status. One overload of clearAllNotificationAlarm builds its
 * own broadcast intents for LocalPushNotify instead of delegating.
 */
package com.obterex.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

public class NotificationServiceBridge {

    @Deprecated
    public void startNotificationSerivce() {

    }

    /**
     * Arguments are passed by position: content becomes the message, type the data, feature the
     * icon name and smallIcon the feature. seconds is multiplied by 1000 downstream, so 30
     * schedules 30000 ms ahead.
     */
    public void sendNotification(String title, String content, String type, String feature, String smallIcon, int seconds) {

        KGLog.i_F(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|sendNotification]==> n:{0}, t:{1}, m:{2}, d:{3}, s:{4}", title, content, type, feature, smallIcon);
        try {
            FPLocalPush.sendDelayNotification(title, content, type, feature, smallIcon, seconds, false);
        } catch (Exception exception) {
            KGLog.e(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|sendNotification]==> send notification failed", exception);
        }
    }

    public void clearAllNotificationAlarm() {
        FPLocalPush.cancelAllNotice();
    }

    /**
     * Cancels alarms for request codes requestCodeTemp down to 0. For example, 3 cancels codes 3,
     * 2, 1 and 0. AlarmManager.cancel matches by request code and intent equality, so only alarms
     * whose PendingIntent had this action and the LocalPushNotify component are removed.
     */
    public void clearAllNotificationAlarm(int requestCodeTemp) {
        try {

            Activity activity = KGTools.getActivity();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushNotify.class);
            intent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);
            int requestCode = requestCodeTemp;

            for (; requestCode >= 0; requestCode--) {
                try {
                    // FLAG_IMMUTABLE meets the Android 12 rule that every PendingIntent declare
                    // its mutability.
                    int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, flags);
                    alarmManager.cancel(pendingIntent);
                } catch (Exception e) {
                    KGLog.w(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel alarm failed", e);
                }
            }


        } catch (Exception e) {
            KGLog.e(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> requestCode = " + requestCodeTemp, e);
        }

    }

    public boolean isNotificationEnable(Context context) {
        return FPLocalPush.isNotificationEnable(context);
    }

    public boolean hasNotificationPermission(Context context) {
        return FPLocalPush.hasNotificationPermission(context);
    }

    public static int REQUEST_CODE = 1;
}
