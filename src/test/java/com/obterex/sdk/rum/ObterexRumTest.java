package com.obterex.sdk.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ObterexRumTest {
    private static final String RUM = "com.obterex.sdk.unity3d.ObterexRumWrapper ";

    @After
    public void uninstall() {
        ObterexSdk.uninstall();
    }

    @Test
    public void serviceMonitoringReachesTheRumServerSigned() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        unity.run(RUM + "setRUMDefaultConfig $activity \"1001\" \"local-rum-key\" \"adventure-rum\" \"1.0\" \"${https}/rum/log\" 1");
        unity.run(RUM + "traceServiceMonitoring \"login\" \"${https}/client_api.php\" \"200\" 120 300 900");
        unity.run(RUM + "traceServiceMonitoring \"shop\" \"${https}/shop\" \"500\" 80 10 20 \"{\\\"retry\\\":2}\"");
        unity.run(RUM + "traceServiceMonitoring \"battle\" \"${https}/battle\" \"200\" 40 1 2 \"u-9\" \"r-1\" \"gs-3\" 1000 1040");
        unity.idle(1500);

        Map<String, JSONObject> events = new HashMap<>();
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                if (!request.path.equals("/rum/log")) {
                    continue;
                }
                String text = "adventure-rum:" + request.query.get("timestamp") + ":local-rum-key";
                byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                assertEquals(String.format("%032x", new BigInteger(1, md5)), request.query.get("signature"));
                JSONObject event = new JSONObject(request.text());
                assertEquals("1001", event.getString("app_id"));
                assertEquals("1.0", event.getString("data_version"));
                events.put(event.getJSONObject("properties").optString("service_name"), event);
            }
        }
        JSONObject login = events.get("login").getJSONObject("properties");
        assertEquals(120, login.getInt("http_latency"));
        assertEquals("200", login.getString("http_status"));
        assertEquals("2", events.get("shop").getJSONObject("properties").getString("retry"));
        JSONObject battle = events.get("battle").getJSONObject("properties");
        assertEquals("gs-3", battle.getString("gameserver_id"));
        assertEquals(1040, battle.getLong("received_ts"));
        assertFalse(battle.has("retry"));
    }

    @Test
    public void eachEventReachesTheRumServerOnce() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        unity.run(RUM + "setRUMDefaultConfig $activity \"1001\" \"local-rum-key\" \"adventure-rum\" \"1.0\" \"${https}/rum/log\" 2");
        for (String step : new String[] {"pause", "stop", "start", "resume", "pause", "stop"}) {
            unity.run("activity " + step);
        }
        unity.idle(1500);

        Set<String> events = new HashSet<>();
        int posted = 0;
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests) {
                if (request.path.equals("/rum/log")) {
                    for (String event : request.text().split("\n")) {
                        posted++;
                        events.add(event);
                    }
                }
            }
        }
        assertTrue(posted > 0);
        assertEquals(posted, events.size());
    }
}
