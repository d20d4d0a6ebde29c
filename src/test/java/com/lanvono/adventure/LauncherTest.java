package com.lanvono.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorlabex.tools.KGTools;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchExtrasAreKeptAndANewIntentReachesUnity() throws Exception {
        // The launch extras as JSON: data, and gcm_message, which is itself JSON text.
        UnityCalls unity = UnityCalls.start("{\"data\":\"reward=5\",\"gcm_message\":\"{\\\"id\\\":7}\"}");
        assertSame(unity.activity(), KGTools.getActivity());
        assertEquals("reward=5", unity.run("$activity getNotificationData"));
        assertEquals("{\"id\":7}", unity.run("$activity getGCMNotificationData"));
        unity.run("$activity clearNotificationData");
        // After clearing, the data reads as an empty string, while a plain start reads null.
        assertEquals("", unity.run("$activity getNotificationData"));

        unity.run("activity newIntent {\"data\":\"battle\",\"gcm_message\":\"{\\\"m\\\":1}\"}");
        // A new intent's data reaches the game as data=battle, not the plain value the launch
        // kept.
        assertEquals("data=battle", unity.await("ReceiveLocalNotificaitonData", 1000));
        assertEquals("{\"m\":1}", unity.await("ReceiveGCMNotificaitonData", 1000));
    }

    @Test
    public void aPlainStartHasNoNotificationData() throws Exception {
        UnityCalls unity = UnityCalls.start();
        assertNull(unity.run("$activity getNotificationData"));
        // An empty data value sends the game no message at all.
        unity.run("activity newIntent {\"data\":\"\"}");
        assertEquals(0, unity.messages.size());
    }
}
