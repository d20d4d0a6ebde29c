package com.lorlabex.sdk.help_center;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.next;
import static com.lorlabex.cms.UnityJson.pick;
import static com.lorlabex.cms.UnityJson.picture;
import static com.lorlabex.cms.UnityJson.tap;
import static com.lorlabex.cms.UnityJson.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The help center from the game's calls: FAQ and its upload, tickets, the signed unread request, clean. */
@RunWith(RobolectricTestRunner.class)
public class KGHelpCenterTest {
    private static final String BRIDGE = "com.lorlabex.sdk.help_center.unity.UnityBridge ";

    private static void send(UnityCalls unity, String method, JSONObject parameters) throws Exception {
        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", method).put("parameters", parameters)));
    }

    @Test
    public void faqTicketsAndUnreadMessages() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Help\"");
        JSONObject user = new JSONObject().put("gameId", "1001").put("serverId", "1").put("fpid", "3001")
                .put("lang", "en").put("pkgChannel", "google").put("gameToken", "t");
        unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put("baseUrl", "${http}/help")
                .put("ticketsBaseUrl", "${http}/help").put("appId", "hc-1001").put("secretKey", "local-help-secret")
                .put("uploadUrl", "${http}").put("userInfo", user)));

        send(unity, "openFAQ", new JSONObject().put("uid", "2001").put("biTrackKey", "menu"));
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        assertNotNull(faq);
        String url = shadowOf(faq.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(unity.server.http() + "/help/?gameid=1001") && url.contains("uid=2001"));
        assertEquals(url, next(unity, "nativeHelpCenterCallback", "type", "bi").getJSONObject("data").getString("url"));

        android.net.Uri picture = picture();
        assertTrue(tap(faq.webView, "/openFile"));
        pick(unity, picture);
        JSONObject uploaded = uploaded(unity, faq.webView);
        assertEquals(0, uploaded.getInt("code"));
        assertEquals(1, uploaded.getJSONArray("data").length());
        JSONObject report = next(unity, "nativeHelpCenterCallback", "type", "bi").getJSONObject("data");
        while (!"turnback".equals(report.optString("action")) || !"upload_file".equals(report.optString("sdkEvent"))) {
            report = next(unity, "nativeHelpCenterCallback", "type", "bi").getJSONObject("data");
        }
        assertEquals(1, report.getInt("result"));

        send(unity, "openTickets", new JSONObject().put("uid", "2001"));
        KGCommonViewImpl tickets = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
        assertTrue(shadowOf(tickets.webView).getLastLoadedUrl().startsWith(unity.server.http() + "/help/tickets?gameid=1001"));

        send(unity, "requestUnreadMessage", new JSONObject().put("uid", "2001"));
        JSONObject unread = next(unity, "nativeHelpCenterCallback", "type", "unread");
        assertEquals(0, unread.getInt("code"));
        assertEquals(2, unread.getJSONObject("data").getInt("unread"));

        unity.run(BRIDGE + "cleanAllHelpCenterWindow");
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGFAQView.class));
        assertNull(KGWindowManager.getNativeWindow(KGCommonViewImpl.class));
    }

    @Test
    public void theRoleNameReachesTicketsAndFaqAsItIs() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Help\"");
        unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put("baseUrl", "${http}/help").put("ticketsBaseUrl", "${http}/help")
                .put("userInfo", new JSONObject().put("gameId", "1001"))));

        send(unity, "openTickets", new JSONObject().put("uid", "2001").put("name", "Sir Lancelot"));
        KGCommonViewImpl tickets = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
        assertEquals("Sir Lancelot", Uri.parse(shadowOf(tickets.webView).getLastLoadedUrl()).getQueryParameter("role_name"));
        send(unity, "openFAQ", new JSONObject().put("uid", "2001"));
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        assertEquals("Sir Lancelot", Uri.parse(shadowOf(faq.webView).getLastLoadedUrl()).getQueryParameter("name"));
    }

    @Test
    public void faqV2InTheSystemBrowserWithoutAV2UrlKeepsTheBaseUrl() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Help\"");
        Field browser = KGHelpCenter.class.getField("isUseSystemBrowser");
        browser.setAccessible(true);
        browser.setBoolean(KGHelpCenter.Instance(), true);
        try {
            unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put("baseUrl", "${http}/help").put("isFaqV2", 1)
                    .put("userInfo", new JSONObject().put("gameId", "1001"))));
            send(unity, "openFAQ", new JSONObject().put("uid", "2001"));
            String url = next(unity, "nativeHelpCenterCallback", "type", "bi").getJSONObject("data").getString("url");
            assertTrue(url, url.startsWith(unity.server.http() + "/help/"));
        } finally {
            browser.setBoolean(KGHelpCenter.Instance(), false);
        }
    }
}
