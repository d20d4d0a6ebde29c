package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lorlabex.tools.widget.KGViewGroup;
import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityCalls;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkWrapperTest {
    private static final String SDK = "com.obterex.sdk.unity3d.ObterexSdkWrapper ";

    @After
    public void uninstall() {
        ObterexSdk.uninstall();
    }

    /** The BI events of a tag that reached the log server since the request numbered from. */
    static List<JSONObject> biEvents(UnityCalls unity, int from, String tag) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests.subList(from, unity.server.requests.size())) {
                if (request.path.equals("/bi/log") && tag.equals(request.query.get("tag"))) {
                    for (String line : request.text().split("\n")) {
                        events.add(new JSONObject(line));
                    }
                }
            }
        }
        return events;
    }

    @Test
    public void userAndLifecycleEventsReachTheModulesOnce() throws Exception {
        UnityCalls unity = UnityCalls.start();
        int from = unity.server.requests.size();
        unity.runFile("examples/start.calls");
        assertTrue((Boolean) unity.run(SDK + "isSdkInstalled"));
        assertEquals("en", ObterexSdk.gameLanguageCode);
        assertEquals(unity.server.https() + "/client_api.php", ObterexSdk.passportClientEndpoint);

        unity.run(SDK + "logUserLogin \"fp-42\"");
        unity.run(SDK + "logNewUser \"fp-42\"");
        unity.run(SDK + "logUserInfoUpdate \"s1\" \"u1\" \"Ann\" \"7\" \"1\" true \"100\"");
        unity.run("activity pause");
        unity.run("activity stop");
        unity.run(SDK + "logUserLogout");
        unity.idle(1500);
        List<String> names = new ArrayList<>();
        for (JSONObject event : biEvents(unity, from, "adventure.core")) {
            names.add(event.getString("event"));
            assertEquals("fp-42", event.getString("user_id"));
        }
        Collections.sort(names);
        assertEquals(List.of("new_user", "session_end", "session_end", "session_start"), names);
        for (JSONObject event : biEvents(unity, from, "adventure.core")) {
            if (event.getString("event").equals("session_end")) {
                assertEquals("s1", event.getJSONObject("properties").getString("gameserver_id"));
                assertEquals("7", event.getJSONObject("properties").getString("level"));
            }
        }
        assertTrue(biEvents(unity, from, "adventure.custom").stream().anyMatch(event -> event.optString("event").equals("eas_report")));

        int windows = (Integer) unity.run(SDK + "getNativeWindowCount");
        ((ViewGroup) unity.activity().findViewById(android.R.id.content)).addView(new KGViewGroup(unity.activity()));
        assertEquals(windows + 1, (int) (Integer) unity.run(SDK + "getNativeWindowCount"));
        unity.run(SDK + "cleanAllNativeWindow");
        assertEquals(0, (int) (Integer) unity.run(SDK + "getNativeWindowCount"));
        unity.run(SDK + "uninstall");
        assertFalse((Boolean) unity.run(SDK + "isSdkInstalled"));
    }
}
