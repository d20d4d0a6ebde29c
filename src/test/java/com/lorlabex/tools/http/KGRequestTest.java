package com.lorlabex.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KGRequestTest {

    private static KGResponse await(UnityCalls unity, KGRequest request, boolean success) {
        AtomicReference<KGResponse> answer = new AtomicReference<>();
        request.callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                answer.set(success ? response : null);
            }

            @Override
            public void onError(KGResponse response) {
                answer.set(success ? null : response);
            }
        }).start();
        for (int i = 0; i < 300 && answer.get() == null; i++) {
            unity.idle(20);
        }
        return answer.get();
    }

    @Test
    public void getAndPostReachTheServerAndTheBackupUrlServesWhenTheFirstIsRefused() throws Exception {
        UnityCalls unity = UnityCalls.start();
        JSONObject got = await(unity, new KGRequest().url(unity.server.http() + "/base/echo?level=3").get(), true).toJSONObject();
        assertEquals("GET", got.getString("method"));
        assertEquals("3", got.getJSONObject("query").getString("level"));

        String refused;
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://localhost:" + socket.getLocalPort() + "/base/echo";
        }
        KGRequest post = new KGRequest().url(refused).backupUrls(Arrays.asList(unity.server.http() + "/base/echo"))
                .post().body(new KGRequestBody().add("role", "knight"));
        JSONObject posted = await(unity, post, true).toJSONObject();
        assertEquals("POST", posted.getString("method"));
        assertEquals("role=knight", posted.getString("body"));
    }

    @Test
    public void aRefusedCallAnswersTheError() throws Exception {
        UnityCalls unity = UnityCalls.start();
        String refused;
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://localhost:" + socket.getLocalPort() + "/x";
        }
        KGResponse error = await(unity, new KGRequest().url(refused).get(), false);
        assertNotEquals(200, error.code());
    }

    @Test
    public void aBodyThatStallsPartwayAnswersTheError() throws Exception {
        UnityCalls unity = UnityCalls.start();
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"level\":".getBytes());
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            }).start();
            KGResponse error = await(unity, new KGRequest().url("http://localhost:" + server.getLocalPort() + "/x").timeout(500).get(), false);
            assertNotEquals(200, error.code());
        }
    }
}
