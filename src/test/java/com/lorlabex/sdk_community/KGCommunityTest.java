package com.lorlabex.sdk_community;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.byType;
import static com.lorlabex.cms.UnityJson.js;
import static com.lorlabex.cms.UnityJson.next;
import static com.lorlabex.cms.UnityJson.pick;
import static com.lorlabex.cms.UnityJson.picture;
import static com.lorlabex.cms.UnityJson.tap;
import static com.lorlabex.cms.UnityJson.uploaded;
import static org.junit.Assert.assertEquals;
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

import java.util.Map;

/** The community from the game's calls: init with its entrance, the pages, their download, upload and close, clean. */
@RunWith(RobolectricTestRunner.class)
public class KGCommunityTest {
    private static final String BRIDGE = "com.lorlabex.sdk_community.unity.UnityBridge ";

    /**
     * Starts UnityCalls and inits the community with the base URL under baseKey.
     * isRequestEntranceData makes init also send an entranceData callback.
     */
    private static UnityCalls init(String baseKey, String baseUrl) throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Community\"");
        JSONObject user = new JSONObject().put("gameId", "1001").put("serverId", "1").put("gameUid", "2001")
                .put("fpid", "3001").put("lang", "en").put("pkgChannel", "google").put("gameToken", "t");
        unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put(baseKey, baseUrl)
                .put("isRequestEntranceData", true).put("userInfo", user)));
        return unity;
    }

    @Test
    public void portraitPageOfTheV2EntranceClosesFromThePage() throws Exception {
        UnityCalls unity = init("baseUrlV2", "${http}/community/v2");
        // byType gathers the init and entranceData callbacks, keyed by their type.
        Map<String, JSONObject> init = byType(unity, "nativeKGCommunityCallback", "init", "entranceData");
        assertEquals(3, init.get("entranceData").getJSONObject("data").getInt("notice"));
        assertEquals("Adventure Community", init.get("init").getJSONObject("data").getString("name"));

        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", "openCommunity")
                .put("parameters", new JSONObject().put("articleId", "42"))));
        KGH5View page = KGWindowManager.getNativeWindow(KGH5View.class);
        // The v2 base opens the portrait view under page/portrait. The first base opens the
        // landscape KGH5ViewImpl, as the next test shows.
        assertTrue(page instanceof KGH5ViewPortraitImpl);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(unity.server.http() + "/community/v2/page/portrait/?gameid=1001") && url.contains("article_id=42"));

        Uri picture = picture();
        assertTrue(tap(page.webView, "/downFile"));
        // The page is answered with downPicture('1') after the download tap.
        assertEquals("javascript:downPicture('1')", js(unity, page.webView, "downPicture"));

        assertTrue(tap(page.webView, "/openFile"));
        pick(unity, picture);
        JSONObject uploaded = uploaded(unity, page.webView);
        assertEquals(0, uploaded.getInt("code"));
        // The uploaded file's URL is under /community/page/files, not under the v2 base.
        assertEquals(unity.server.http() + "/community/page/files/0.png", uploaded.getJSONArray("data").getString(0));

        assertTrue(tap(page.webView, "/close"));
        // The close tap takes effect once the looper runs. Then the window is gone and
        // close_community_view has been sent.
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
        assertEquals("close_community_view", next(unity, "nativeKGCommunityCallback", "type", "action").getJSONObject("data").getString("sdkEvent"));
    }

    @Test
    public void landscapePageOfTheFirstEntranceAndClean() throws Exception {
        UnityCalls unity = init("baseUrl", "${http}/community");
        assertEquals(1, next(unity, "nativeKGCommunityCallback", "type", "init").getJSONObject("data").getInt("show"));
        // Sent without parameters, so no article is asked for.
        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", "openCommunity")));
        assertTrue(KGWindowManager.getNativeWindow(KGH5View.class) instanceof KGH5ViewImpl);
        unity.run(BRIDGE + "cleanAllCommunityWindow");
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
    }
}
