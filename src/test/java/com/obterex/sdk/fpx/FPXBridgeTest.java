package com.obterex.sdk.fpx;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.next;
import static com.lorlabex.cms.UnityJson.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorlabex.privacy.Views;
import com.milavia.sdk.base.utils.FunViewManager;
import com.unity3d.player.UnityCalls;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/** FPX from the game's calls: init from its assets, the cms wrapper's notice, the stats wrapper. */
@RunWith(RobolectricTestRunner.class)
public class FPXBridgeTest {
    private static final String BRIDGE = "com.obterex.sdk.fpx.bridge.FPXBridge ";

    @Test
    public void cmsNoticeOpensCallsTheGameAndCloses() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"FPX\"");
        unity.run(BRIDGE + "init " + arg(new JSONObject().put("lang", "en")));
        unity.run(BRIDGE + "call \"cms\" \"cmsInit\" " + arg(new JSONObject().put("url", "${http}/notice/api/notice")
                .put("parameter", new JSONObject().put("level", 12))));
        JSONObject init = next(unity, "FPXCallback", "func", "cmsInit").getJSONObject("result");
        assertEquals(2, init.getJSONObject("data").getJSONObject("data").getJSONArray("notices").length());

        unity.run(BRIDGE + "call \"cms\" \"cmsOpenUrl\" " + arg(new JSONObject().put("url", "${http}/notice/page/maintenance")));
        unity.idle(200);
        assertTrue(FunViewManager.containsGroup("cms"));
        WebView page = webView(FunViewManager.getView("cms", "notice-h5"));
        assertEquals(unity.server.http() + "/notice/page/maintenance", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unity.server.http() + "/fp_commonProtocol?fp_func=openShop&item=1");
        JSONObject call = next(unity, "FPXCallback", "func", "callNativeAPIForCommon").getJSONObject("result").getJSONObject("data");
        assertEquals("openShop", call.getString("fp_func"));
        assertEquals("1", call.getString("item"));

        assertFalse((Boolean) unity.run(BRIDGE + "callBool \"cms\" \"cmsClose\" \"{}\""));
        unity.idle(200);
        assertFalse(FunViewManager.containsGroup("cms"));
        next(unity, "FPXCallback", "func", "H5ViewDidClose");

        unity.run(BRIDGE + "call \"stats\" \"trace\" " + arg(new JSONObject().put("event_name", "open_notice").put("event_tag", "cms")
                .put("extra", new JSONObject().put("notice", "maintenance"))));
        unity.run(BRIDGE + "call \"nothing\" \"trace\" \"{}\"");
        assertEquals(-1001, next(unity, "FPXCallback", "module", "nothing").getJSONObject("result").getInt("code"));
        assertFalse("the stats wrapper takes the trace", unity.messages.stream().anyMatch(m -> m.contains("\"module\":\"stats\"")));

        // The agent sends its events 5 s after the first, to the fixed port of fpx_config.json.
        Views.until(unity, () -> logAgent(unity, "open_notice") != null);
        GameServer.Request sent = logAgent(unity, "open_notice");
        assertEquals("1001.cms", sent.query.get("tag"));
        assertEquals(md5("1001.cms:" + sent.query.get("timestamp") + ":fpx-local-logagent-key"), sent.query.get("signature"));
        assertEquals("maintenance", new JSONObject(sent.text()).getJSONObject("properties").getString("notice"));
        assertTrue("the fingerprint's private host", new ArrayList<>(unity.server.requests).stream().anyMatch(r -> r.path.equals("/deviceprofile/v4")));
    }

    /** The log agent's request whose body carries the event. */
    private static GameServer.Request logAgent(UnityCalls unity, String event) {
        for (GameServer.Request request : new ArrayList<>(unity.server.requests)) {
            if (request.path.equals("/logagent") && request.text().contains("\"event\":\"" + event + "\"")) return request;
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
