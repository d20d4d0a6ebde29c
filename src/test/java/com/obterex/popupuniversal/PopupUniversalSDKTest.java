package com.obterex.popupuniversal;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milavia.sdk.base.utils.FunViewManager;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The universal popups from the game's calls: init, an event's queue and its intervals, closeAll. */
@RunWith(RobolectricTestRunner.class)
public class PopupUniversalSDKTest {
    private static final String BRIDGE = "com.obterex.bridge.FPPopupUniversalBridge ";
    private static final String TO = "FPSDKPopupUniversalCallback";

    @Test
    public void eventQueueKeepsItsIntervalsAndCloseAllClosesTheOpenPopup() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"Popup\"");
        unity.run(BRIDGE + "init " + arg(new JSONObject().put("baseUrl", "${http}/popup").put("appId", "popup-1001")
                .put("channel", "google").put("subChannel", "google")));
        JSONObject init = next(unity, TO, "type", "init");
        assertEquals(0, init.getInt("code"));
        // The server's config lists the events in this order.
        assertEquals("[\"login\",\"shop\"]", init.getJSONObject("data").getJSONArray("eventIDs").toString());

        JSONObject event = new JSONObject().put("eventId", "login").put("lang", "en").put("accountId", "3001");
        unity.run(BRIDGE + "showEvent " + arg(event));
        // An event's popups come one at a time, each shown only after the open one closes: news,
        // once, daily, then a finish with code 0.
        assertEquals("news", next(unity, TO, "type", "showEvent").getJSONObject("data").getString("popupID"));
        assertTrue(FunViewManager.containsGroup("fp-popup-universal"));
        FunViewManager.closeAllView("fp-popup-universal");
        assertEquals("once", next(unity, TO, "type", "showEvent").getJSONObject("data").getString("popupID"));
        FunViewManager.closeAllView("fp-popup-universal");
        assertEquals("daily", next(unity, TO, "type", "showEvent").getJSONObject("data").getString("popupID"));
        FunViewManager.closeAllView("fp-popup-universal");
        assertEquals(0, next(unity, TO, "type", "eventShowFinish").getInt("code"));

        unity.run(BRIDGE + "showEvent " + arg(event));
        assertEquals("news", next(unity, TO, "type", "showEvent").getJSONObject("data").getString("popupID"));
        // closeAll closes the open popup and ends the queue with a finish of code 1 that names the
        // event.
        unity.run(BRIDGE + "closeAll");
        unity.idle(200);
        assertFalse(FunViewManager.containsGroup("fp-popup-universal"));
        // Finish messages with another code may be queued ahead of it and are skipped.
        JSONObject finish = next(unity, TO, "type", "eventShowFinish");
        while (finish.getInt("code") != 1) finish = next(unity, TO, "type", "eventShowFinish");
        assertEquals("login", finish.getJSONObject("data").getString("eventID"));
    }
}
