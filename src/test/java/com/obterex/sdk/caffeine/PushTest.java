package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanvono.adventure.UnityPlayerActivity;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.fcm.FPFirebaseMessagingService;
import com.unity3d.player.UnityCalls;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String SDK = "com.obterex.sdk.unity3d.ObterexSdkWrapper ";

    @After
    public void uninstall() {
        // Uninstalls after each test so SDK state does not carry into the next.
        ObterexSdk.uninstall();
    }

    /** The BI push reports that reached the log server, as one text. */
    private static String pushReports(UnityCalls unity) {
        StringBuilder reports = new StringBuilder();
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                if (request.path.equals("/bi/log") && request.text().contains("\"push_")) {
                    reports.append(request.text()).append('\n');
                }
            }
        }
        return reports.toString();
    }

    @Test
    public void aTokenAndAPushReachUnityAndAreReported() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        Robolectric.buildService(FPFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1")).create().startCommand(0, 1);
        unity.idle(200);
        JSONObject ready = new JSONObject(unity.await("OnObterexPushRegisterReady", 2000));
        assertEquals(true, ready.getBoolean("isRegister"));
        assertEquals("tok-1", ready.getString("pushToken"));

        // Pausing and stopping the activity puts the game in the background, where the push is
        // expected as a notification.
        unity.run("activity pause");
        unity.run("activity stop");
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("from", "100000000000")
                .putExtra("google.message_id", "m-1").putExtra("title", "Castle").putExtra("message", "Your castle is ready")
                .putExtra("campaign_id", "c-7").putExtra("notif_name", "castle");
        Robolectric.buildService(FPFirebaseMessagingService.class, push).create().startCommand(0, 2);
        unity.idle(1000);
        NotificationManager manager = (NotificationManager) unity.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Castle", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The player taps it: a launcher starts with its intent.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // A new activity started with the tap intent delivers the message to Unity.
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        unity.idle(500);
        JSONObject received = new JSONObject(unity.await("OnObterexSdkReceiveNotificationMessage", 2000));
        assertEquals("gcm_message", received.getString("channel"));
        assertEquals("c-7", new JSONObject(received.getString("message")).getString("campaign_id"));
        // Gives the BI reports time to reach the log server.
        unity.idle(1500);
        String reports = pushReports(unity);
        assertTrue(reports.contains("\"event\":\"push_receive\""));
        assertTrue(reports.contains("\"event\":\"push_click\""));
        // Exactly two reports carry the campaign, receive and click. Split gives one more piece
        // than there are matches, so 3 pieces mean 2; the trailing newline keeps the last piece
        // from being dropped.
        assertEquals(2, reports.split("\"campaign_id\":\"c-7\"").length - 1);
    }

    @Test
    public void aMarketingLinkReachesUnityOnLogin() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("adventure://invite?invite_code=XYZ"))).setup();
        unity.idle(200);
        assertEquals("adventure://invite?invite_code=XYZ", unity.await("OnObterexSdkReceiveDeepLinkURL", 2000));
        // The marketing message waits for login, then carries the invite code as its label and the
        // login's fpid.
        unity.run(SDK + "logUserLogin \"fp-7\"");
        JSONObject marketing = new JSONObject(unity.await("OnObterexSdkReceiveMarketingMessage", 2000));
        assertEquals("adventure", marketing.getString("channel"));
        assertEquals("XYZ", marketing.getString("label"));
        assertEquals("fp-7", marketing.getString("fpid"));
        unity.idle(1000);
    }
}
