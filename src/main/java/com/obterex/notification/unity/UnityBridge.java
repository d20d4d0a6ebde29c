/*
 * Static entry points that forward notification scheduling, cancelling and permission checks to
 * FPLocalPush. Each JSON overload parses the string into a LocalNotification, passing false for
 * delay requests and true for timed ones, and returns the int that FPLocalPush yields. The
 * permission checks pass the activity from KGTools.getActivity().
 */
package com.obterex.notification.unity;

import com.obterex.notification.FPLocalPush;
import com.obterex.notification.bean.LocalNotification;
import com.lorlabex.tools.KGTools;

public class UnityBridge {

    public static void sendDelayNotification(String name, String title, String message, String data, String soundName, long second, boolean isRepeat) {
        FPLocalPush.sendDelayNotification(name, title, message, data, soundName, second, isRepeat);
    }

    public static int sendDelayNotification(String json) {
        return FPLocalPush.sendDelayNotification(new LocalNotification(json, false));
    }

    /**
     * Passes hour, minute and second through unchanged, unlike the JSON overload, where the
     * LocalNotification constructor reads only hour and minute.
     */
    public static void sendTimedNotification(String name, String title, String message, String data, String soundName, int hour, int minute, int second, boolean isRepeat) {
        FPLocalPush.sendTimedNotification(name, title, message, data, soundName, hour, minute, second, isRepeat);
    }

    public static int sendTimedNotification(String json) {
        return FPLocalPush.sendTimedNotification(new LocalNotification(json, true));
    }


    public static void cleanAllNotification() {
        FPLocalPush.cancelAllNotice();
    }

    public static void cancelNotifications(int notificationId) {
        FPLocalPush.cancelNotice(notificationId);
    }

    @Deprecated
    public static boolean hasPostPermission(boolean isReq) {
        return FPLocalPush.hasPostPermission(KGTools.getActivity(), isReq);
    }

    public static boolean hasNotificationPermission() {
        return FPLocalPush.hasNotificationPermission(KGTools.getActivity());
    }

    public static boolean isNotificationEnable() {
        return FPLocalPush.isNotificationEnable(KGTools.getActivity());
    }
}
