package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private static final String WRAPPER = "com.obterex.sdk.unity3d.ObterexSdkWrapper ";

    private UnityCalls begin(String configHost) throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(WRAPPER + "setGameObject \"ObterexSdk\"");
        unity.run(WRAPPER + "obterexSDKInit \"{\\\"sdk_log\\\":true}\" \"0\"");
        unity.run(WRAPPER + "setGamePackageChannel \"google\"");
        unity.run(WRAPPER + "setSDKConfigServerEndpoint \"" + configHost + "\"");
        return unity;
    }

    @After
    public void uninstall() {
        ObterexSdk.uninstall();
    }

    @Test
    public void installLoadsEveryModuleOfTheServersConfig() throws Exception {
        UnityCalls unity = begin("${host}");
        unity.run(WRAPPER + "install $activity \"1001\" \"local-game-key-1001\" \"production\"");
        assertEquals("", unity.await("OnObterexSdkInstallSuccess", 20000));
        assertTrue(ObterexSdk.isSdkInstalled());
        for (File module : new File(GameServer.DATA, "modules").listFiles()) {
            String name = module.getName().replace(".json", "");
            assertTrue(name, ObterexSdk.isModuleEnabled(name));
        }
        GameServer.Request request = unity.server.requests.stream()
                .filter(r -> r.path.equals("/api/config")).reduce((first, last) -> last).get();
        assertEquals("1001", request.form().get("game_id"));
    }

    @Test
    public void installWithoutAPackageChannelSucceeds() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(WRAPPER + "setGameObject \"ObterexSdk\"");
        unity.run(WRAPPER + "setSDKConfigServerEndpoint \"${host}\"");
        unity.run(WRAPPER + "install $activity \"1001\" \"local-game-key-1001\" \"production\"");
        assertEquals("", unity.await("OnObterexSdkInstallSuccess", 20000));
    }

    @Test
    public void anUnknownGameIsRefused() throws Exception {
        UnityCalls unity = begin("${host}");
        unity.run(WRAPPER + "install $activity \"9999\" \"some-key\" \"production\"");
        JSONObject error = new JSONObject(unity.await("OnObterexSdkInstallError", 20000));
        assertEquals(ObterexError.InvalidConfigRequestData.getIntValue(), error.getInt("errorCode"));
    }

    @Test
    public void aFailedRequestIsAnError() throws Exception {
        UnityCalls unity = begin("localhost:1");
        unity.run(WRAPPER + "install $activity \"1001\" \"local-game-key-1001\" \"production\"");
        JSONObject error = new JSONObject(unity.await("OnObterexSdkInstallError", 20000));
        assertEquals(ObterexError.FailedToConnectToConfigServer.getIntValue(), error.getInt("errorCode"));
    }
}
