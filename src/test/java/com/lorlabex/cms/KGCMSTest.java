package com.lorlabex.cms;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.next;
import static com.lorlabex.cms.UnityJson.tap;
import static com.lorlabex.cms.UnityJson.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorlabex.cms.views.KGCmsView;
import com.lorlabex.cms.views.KGHintView;
import com.lorlabex.cms.views.KGPopWebView;
import com.lorlabex.cms.views.KGWebBrowserView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;
import com.lorlabex.tools.widget.KGMaskView;
import com.unity3d.player.UnityCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CMS from the game's calls: init, its windows, the actions of its pages, clean. */
@RunWith(RobolectricTestRunner.class)
public class KGCMSTest {
    private static final String BRIDGE = "com.lorlabex.cms.unity.UnityBridge ";

    private static JSONObject config() throws Exception {
        JSONObject user = new JSONObject().put("gameId", "1001").put("serverId", "1").put("gameUid", "2001")
                .put("lang", "en").put("fpid", "3001").put("pkgChannel", "google").put("gameToken", "t").put("cityLevel", "5");
        JSONObject config = new JSONObject().put("cmsBaseUrl", "${http}/cms").put("activityBaseUrl", "${http}/cms")
                .put("anniversaryBaseUrl", "${http}/cms").put("reservoirBaseUrl", "${http}/cms")
                .put("activityEntryBaseUrl", "${http}/cms").put("reservoirSecret", "local-reservoir-secret").put("userInfo", user);
        return config;
    }

    private static UnityCalls init() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"CMS\"");
        unity.run(BRIDGE + "initWithConfig " + arg(config()));
        return unity;
    }

    private static Map<String, JSONObject> inits(UnityCalls unity) throws Exception {
        return UnityJson.byType(unity, "nativeCMSCallback", "init", "initActivity", "initCMSGift", "initEntryActivity");
    }

    private static void send(UnityCalls unity, String method, JSONObject parameters) throws Exception {
        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", method).put("parameters", parameters)));
    }

    @Test
    public void initReportsDotsGiftUnreadPopupsAndTheListsForTheCityLevel() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObject \"CMS\"");
        unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put("cmsBaseUrl", "${http}/cms")));
        assertEquals(KGCMSError.InvalidConfigData.getCode(), new JSONObject(unity.await("nativeCMSCallback", 5000)).getInt("code"));

        unity = init();
        Map<String, JSONObject> inits = inits(unity);
        JSONObject status = inits.get("init");
        assertEquals(1, status.getInt("newsRedPointStatus"));
        assertEquals(1, status.getInt("giftPackageStatus"));
        assertEquals(new JSONArray().put("welcome").put("spring-sale").toString(), status.getJSONArray("popWindowList").toString());
        JSONArray activities = inits.get("initActivity").getJSONArray("activityList");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            assertEquals(!"gold_activity".equals(activity.getString("type")), activity.getBoolean("status"));
        }
    }

    @Test
    public void eachMessageOpensItsWindowAndCleanClosesThemAll() throws Exception {
        UnityCalls unity = init();
        inits(unity);
        send(unity, "showWebWindow", new JSONObject().put("url", "${http}/cms/page/web").put("x", "0").put("y", "0")
                .put("width", "0.5").put("height", "0.5"));
        assertNotNull(KGWindowManager.getNativeWindow(KGWebBrowserView.class));
        send(unity, "showCmsWindow", new JSONObject());
        assertNotNull(KGWindowManager.getNativeWindow(KGCmsView.class));
        String[][] windows = {{"activity", "cms_activity"}, {"anniversary", "cms_anniversary"}, {"showGiftWindow", "cms_gift"},
                {"showPersonalizeGiftWindow", "cms_personalized_gift"}, {"activity2", "cms_activity2"},
                {"reservation", "cms_reservation"}, {"lottery", "cms_lottery"}, {"koaExpansion202007", "koaExpansion202007"},
                {"openReservoirActivity", "cms_reservoir"}, {"showLossActivityWindow", "loss_activity"}};
        for (String[] window : windows) {
            send(unity, window[0], new JSONObject().put("bi_track_key", "test"));
            assertNotNull(window[0], KGWindowManager.getNativeWindow(window[1]));
        }
        send(unity, "openProbabilityFormulaUI", new JSONObject().put("bi_track_key", "test"));
        assertNotNull(KGWindowManager.getNativeWindow("droprate"));
        send(unity, "hideCMSUI", null);
        assertEquals(View.GONE, KGWindowManager.getNativeWindow("cms_activity2").getRealView().getVisibility());
        send(unity, "showCMSUI", null);
        assertEquals(View.VISIBLE, KGWindowManager.getNativeWindow("cms_activity2").getRealView().getVisibility());
        send(unity, "cmsPaySuccess", new JSONObject().put("extra_gift", false).put("package_id", "p1").put("window_id", "w1"));
        assertNotNull("the purchase is confirmed", KGWindowManager.getNativeWindow(KGHintView.class));
        KGWindowManager.closeWindow(KGHintView.class);
        unity.idle(100);
        assertNull(KGWindowManager.getNativeWindow(KGHintView.class));
        send(unity, "showAlert", new JSONObject().put("title", "Note").put("message", "Maintenance").put("button1Text", "OK")
                .put("button1Color", "blue"));
        assertNotNull(KGWindowManager.getNativeWindow(KGHintView.class));
        send(unity, "showCMSPopWindow", null);
        assertNotNull(KGWindowManager.getNativeWindow(KGPopWebView.class));
        send(unity, "closeWebWindow", null);
        assertNull(KGWindowManager.getNativeWindow(KGWebBrowserView.class));
        send(unity, "gold_activity", new JSONObject().put("bi_track_key", "test"));
        assertNull("city level 5 is below the gold activity's", KGWindowManager.getNativeWindow("gold_activity"));
        int before = unity.server.requests.size();
        send(unity, "pushMessage", new JSONObject().put("cmd", "cms_backend_push").put("payload", new JSONObject().put("type", 3)));
        unity.idle(500);
        assertTrue(unity.server.requests.subList(before, unity.server.requests.size()).stream()
                .anyMatch(r -> r.path.equals("/cms/api/activity/initEvent")));

        unity.idle(300);
        assertTrue("the shown popup is read", unity.server.requests.stream().anyMatch(r -> r.path.equals("/cms/api/cms/setPopupIsRead")
                && "welcome".equals(r.query.get("popup_id"))));
        unity.run(BRIDGE + "initWithConfig " + arg(config()));
        assertEquals("[\"spring-sale\"]", inits(unity).get("init").getJSONArray("popWindowList").toString());

        unity.run(BRIDGE + "cleanAllCMSWindow");
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGCmsView.class));
        assertNull(KGWindowManager.getNativeWindow("cms_activity"));
    }

    @Test
    public void messagesWithoutParametersOpenTheirWindows() throws Exception {
        UnityCalls unity = init();
        inits(unity);
        String[][] windows = {{"showLossActivityWindow", "loss_activity"}, {"openProbabilityFormulaUI", "droprate"}};
        for (String[] window : windows) {
            send(unity, window[0], null);
            assertNotNull(window[0], KGWindowManager.getNativeWindow(window[1]));
        }
    }

    @Test
    public void pageActionsReachTheGame() throws Exception {
        UnityCalls unity = init();
        inits(unity);
        send(unity, "activity", new JSONObject().put("bi_track_key", "test"));
        INativeWindow activity = KGWindowManager.getNativeWindow("cms_activity");
        android.webkit.WebView page = webView(activity.getRealView());

        assertTrue(tap(page, "/videoStatus"));
        assertEquals(0, next(unity, "nativeCMSCallback", "type", "soundControl").getInt("soundStatus"));
        assertTrue(tap(page, "/redirect"));
        assertTrue(shadowOf(unity.activity()).getNextStartedActivity().getDataString().startsWith(unity.server.http() + "/cms/page/news?token="));
        assertTrue(tap(page, "/savePicture"));
        unity.idle(600);
        assertTrue(tap(page, "/shareActivity"));
        unity.idle(1100);
        assertTrue(tap(page, "/payForGift"));
        assertEquals("iap.gift.1", next(unity, "nativeCMSCallback", "type", "pay").getString("iapId"));
        assertNotNull(KGWindowManager.getNativeWindow(KGMaskView.class));
        send(unity, "cmsPayFailed", null);
        assertNull(KGWindowManager.getNativeWindow(KGMaskView.class));
        assertTrue(tap(page, "/paramsForFront"));
        assertTrue(next(unity, "nativeCMSCallback", "type", "openGameUI").getString("param").contains("shop"));
        unity.idle(300);
        assertNull("the game's UI replaces the windows", KGWindowManager.getNativeWindow("cms_activity"));
    }

    @Test
    public void aRedirectLinkOfAnotherSiteIsNotSentTheUsersToken() throws Exception {
        UnityCalls unity = init();
        inits(unity);
        send(unity, "activity", new JSONObject().put("bi_track_key", "test"));
        android.webkit.WebView page = webView(KGWindowManager.getNativeWindow("cms_activity").getRealView());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/redirect?url=https://www.example.com/news");
        assertNull(shadowOf(unity.activity()).getNextStartedActivity());
    }
}
