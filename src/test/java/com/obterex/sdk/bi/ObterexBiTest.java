package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityCalls;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class ObterexBiTest {
    private static final String BI = "com.obterex.sdk.unity3d.ObterexBiWrapper ";

    @After
    public void uninstall() {
        ObterexSdk.uninstall();
    }

    /** The request to the BI log server for a tag that holds a text, checked against the app's key. */
    private static GameServer.Request signed(UnityCalls unity, String tag, String text) throws Exception {
        GameServer.Request last = null;
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                // Keeps the last match, so a repeated send is judged by its newest copy.
                if (request.path.equals("/bi/log") && tag.equals(request.query.get("tag")) && request.text().contains(text)) {
                    last = request;
                }
            }
        }
        // The signature is the MD5 of tag, timestamp and app key joined by colons, in lowercase
        // hex.
        String signedText = tag + ":" + last.query.get("timestamp") + ":local-bi-key";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signedText.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) keeps the digest positive, and %032x restores leading zeros, always
        // giving 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), last.query.get("signature"));
        return last;
    }

    @Test
    public void eventsActionsAndLogsReachTheLogServerSigned() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        unity.run("com.obterex.sdk.unity3d.ObterexSdkWrapper obterexSDKInit \"{\\\"is_bi_actionLog_report\\\":true}\" \"0\"");
        // The extended property is expected in both event and action properties.
        unity.run(BI + "addExtendProperties \"season\" \"winter\"");
        unity.run(BI + "traceEvent \"level_up\" \"{\\\"level\\\":3}\"");
        unity.run(BI + "traceAction \"open_shop\" \"{\\\"from\\\":\\\"map\\\"}\"");
        unity.run(BI + "traceLog \"battle lost at wave 3\"");
        unity.run(BI + "traceLogWithTag \"fight\" \"{\\\"wave\\\":3}\"");
        unity.idle(1500);

        JSONObject event = new JSONObject(signed(unity, "adventure.custom", "level_up").text());
        assertEquals("level_up", event.getString("event"));
        assertEquals(3, event.getJSONObject("properties").getInt("level"));
        assertEquals("winter", event.getJSONObject("properties").getString("season"));
        JSONObject action = new JSONObject(signed(unity, "adventure.action", "open_shop").text());
        assertEquals("open_shop", action.getString("action_name"));
        assertEquals("map", action.getJSONObject("ext").getString("from"));
        assertEquals("winter", action.getJSONObject("properties").getString("season"));
        // traceLog sends its bare text under the game tag, not JSON.
        assertEquals("battle lost at wave 3", signed(unity, "adventure.game", "wave 3").text());
        assertEquals(3, new JSONObject(signed(unity, "adventure.fight", "wave").text()).getInt("wave"));
    }
}
