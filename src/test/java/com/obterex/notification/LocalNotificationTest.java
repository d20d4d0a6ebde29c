package com.obterex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private static final String BRIDGE = "com.obterex.notification.unity.UnityBridge ";

    @After
    public void uninstall() {
        // Uninstalls after each test so SDK state set up by start.calls does not carry over.
        ObterexSdk.uninstall();
    }

    @Test
    public void scheduledNotificationsArePostedWhenDueAndCancelled() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        Context context = unity.activity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // The "seconds" value is checked below as milliseconds: 60000 puts the alarm at now + 60
        // s.
        int delayed = (Integer) unity.run(BRIDGE + "sendDelayNotification \"{\\\"title\\\":\\\"Castle\\\",\\\"message\\\":\\\"Your castle is ready\\\",\\\"data\\\":\\\"castle=1\\\",\\\"seconds\\\":60000}\"");
        int timed = (Integer) unity.run(BRIDGE + "sendTimedNotification \"{\\\"title\\\":\\\"Chest\\\",\\\"message\\\":\\\"A chest waits\\\",\\\"hour\\\":20,\\\"minute\\\":30,\\\"isRepeat\\\":true}\"");
        // Ids are positive and grow with each scheduled notification.
        assertTrue(delayed > 0 && timed > delayed);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The list order is not relied on; the one-shot alarm is the one with no interval.
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0).interval == 0 ? scheduled.get(0) : scheduled.get(1);
        ShadowAlarmManager.ScheduledAlarm daily = scheduled.get(0) == first ? scheduled.get(1) : scheduled.get(0);
        // Allows 2000 ms of slack for the time between reading now and scheduling.
        assertEquals(now + 60000, first.triggerAtTime, 2000);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar at = Calendar.getInstance();
        // The extra 500 ms keeps a trigger a few milliseconds early still inside 20:30.
        at.setTimeInMillis(daily.triggerAtTime + 500);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        alarms.fireAlarm(first);
        unity.idle(200);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Castle", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("castle=1", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("data"));

        // Firing consumed the one-shot alarm, so only the daily one is left.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling by the id returned at scheduling removes that alarm.
        unity.run(BRIDGE + "cancelNotifications " + timed);
        assertEquals(0, alarms.getScheduledAlarms().size());
        unity.run(BRIDGE + "sendDelayNotification \"{\\\"message\\\":\\\"later\\\",\\\"seconds\\\":5000}\"");
        unity.run(BRIDGE + "sendDelayNotification \"{\\\"message\\\":\\\"later\\\",\\\"seconds\\\":9000}\"");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Removes every pending alarm at once.
        unity.run(BRIDGE + "cleanAllNotification");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theNotificationPermissionIsAskedAndAnswered() throws Exception {
        UnityCalls unity = UnityCalls.start();
        NotificationManager manager = (NotificationManager) unity.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        // With notifications off, passing true also requests POST_NOTIFICATIONS.
        assertFalse((Boolean) unity.run(BRIDGE + "hasPostPermission true"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(unity.activity()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse((Boolean) unity.run(BRIDGE + "hasNotificationPermission"));
        // The permission must be granted and notifications enabled before it reports true.
        shadowOf(unity.activity().getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue((Boolean) unity.run(BRIDGE + "hasNotificationPermission"));
        assertTrue((Boolean) unity.run(BRIDGE + "isNotificationEnable"));
    }
}
