package com.milavia.sdk.base.http.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunMultiFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {

    /** A URL on a port that nothing listens on. */
    static String refusedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }

    @Test
    public void getAndPostReachTheServerAndTheBackupUrlServesWhenTheFirstIsRefused() throws Exception {
        UnityCalls unity = UnityCalls.start();
        JSONObject got = FunHttpHelper.sendSync(new FunRequest.Builder()
                .url(unity.server.http() + "/base/echo?level=3").get().build()).bodyJson();
        assertEquals("GET", got.getString("method"));
        assertEquals("3", got.getJSONObject("query").getString("level"));

        AtomicReference<FunResponse> answer = new AtomicReference<>();
        FunHttpHelper.send(new FunRequest.Builder().url(refusedUrl() + "/base/echo")
                .backupUrls(unity.server.http() + "/base/echo").toUIThread()
                .post(FunRequestBody.createJsonBody("{\"role\":\"knight\"}")).build(), new FunCallback() {
            @Override
            public void onFailure(FunHttpException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(FunResponse response) {
                answer.set(response);
            }
        });
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            unity.idle(20);
        }
        JSONObject posted = answer.get().bodyJson();
        assertEquals("POST", posted.getString("method"));
        assertEquals("knight", new JSONObject(posted.getString("body")).getString("role"));
    }

    @Test
    public void aRefusedCallAnswersTheError() throws Exception {
        UnityCalls.start();
        FunResponse response = FunHttpHelper.sendSync(new FunRequest.Builder().url(refusedUrl() + "/x").get().build());
        assertFalse(response.isSuccessful());
        assertNotNull(response.httpError());
    }

    @Test
    public void anUploadWhoseFileCannotBeReadAnswersTheError() throws Exception {
        UnityCalls unity = UnityCalls.start();
        File gone = new File(unity.activity().getCacheDir(), "gone.png");
        FunResponse response = FunHttpHelper.sendSync(new FunRequest.Builder().url(unity.server.http() + "/base/echo")
                .post(new FunMultiFormBody.Builder().add("role", "knight").addFile("image", gone).build()).build());
        assertFalse(response.isSuccessful());
    }
}
