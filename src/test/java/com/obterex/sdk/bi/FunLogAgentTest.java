package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityCalls;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FunLogAgentTest {

    @Test
    public void theAgentSendsItsEventsByTagOnStop() throws Exception {
        UnityCalls unity = UnityCalls.start();
        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentAppId("1001");
        config.setLogAgentAppKey("fpx-local-logagent-key");
        config.setLogAgentUrl(unity.server.https() + "/logagent");
        config.setLogAgentMaxSize(5000);
        config.setLogAgentReportSize(50);
        config.setLogAgentReportTime(5000);
        // The channel shows up in each event as pkg_channel.
        config.setmPkgChannel("google");
        FunLogAgent agent = FunLogAgent.getInstance();
        agent.init(unity.activity(), config);
        agent.getCoreComponent().launch();
        Map<String, Object> values = new HashMap<>();
        values.put("shop", "gems");
        agent.traceEvent("custom", "open_shop", values);
        // With a report size of 50 and a 5000 ms timer, only onStop can send these events within
        // the 1500 ms idle.
        agent.getCoreComponent().onStop();
        unity.idle(1500);

        Map<String, JSONObject> events = new HashMap<>();
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                if (request.path.equals("/logagent")) {
                    JSONObject event = new JSONObject(request.text());
                    // Tags are the app id plus a category; a later event with the same key
                    // replaces an earlier one.
                    events.put(request.query.get("tag") + " " + event.getString("event"), event);
                }
            }
        }
        assertTrue(events.containsKey("1001.core launch"));
        JSONObject shop = events.get("1001.custom open_shop");
        assertEquals("gems", shop.getJSONObject("properties").getString("shop"));
        assertEquals("google", shop.getString("pkg_channel"));
    }
}
