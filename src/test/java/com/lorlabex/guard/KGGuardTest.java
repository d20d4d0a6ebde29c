package com.lorlabex.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.lorlabex.privacy.Views;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class KGGuardTest {

    private static final String BRIDGE = "com.lorlabex.guard.unity.UnityBridge ";
    private UnityCalls unity;

    @Before
    public void start() throws Exception {
        unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Guard\"");
    }

    private JSONObject send(String method, String parameters) throws Exception {
        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote("{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}"));
        return new JSONObject(unity.await("nativeKGGuardCallback", 10000));
    }

    private GameServer.Request lastRequest(String path) {
        synchronized (unity.server.requests) {
            for (int i = unity.server.requests.size() - 1; i >= 0; i--) {
                if (unity.server.requests.get(i).path.equals(path)) return unity.server.requests.get(i);
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void deviceIdsAndTracking() throws Exception {
        unity.run(BRIDGE + "initWithConfig \"{\\\"smOrganization\\\":\\\"org\\\",\\\"smAppId\\\":\\\"adventure\\\","
                + "\\\"smPublicKey\\\":\\\"pk\\\",\\\"smPrivateHost\\\":\\\"${https}\\\"}\"");
        JSONObject token = new JSONObject(unity.await("nativeKGGuardCallback", 10000));
        assertEquals("sm_device_id", token.getString("type"));
        JSONObject id = new JSONObject(unity.await("nativeKGGuardCallback", 10000));
        assertEquals("fp_deviceId", id.getString("type"));
        assertTrue(id.getString("data").startsWith("fp"));

        assertEquals(token.getString("data"), send("getSmDeviceId", "{}").getString("data"));

        unity.run(BRIDGE + "sendMessageToSdk \"{\\\"method\\\":\\\"smTrack\\\",\\\"parameters\\\":{\\\"eventId\\\":\\\"login\\\",\\\"viewId\\\":\\\"btn\\\"}}\"");
        unity.idle(500);
        assertEquals("login", new JSONObject(lastRequest("/deviceprofile/v4").text()).getString("event"));
    }

    @Test
    public void captchas() throws Exception {
        unity.run(BRIDGE + "sendMessageToSdk \"{\\\"method\\\":\\\"displayCaptcha\\\",\\\"parameters\\\":{\\\"sdkType\\\":\\\"netease\\\",\\\"captchaId\\\":\\\"cap-1\\\"}}\"");
        Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Verify");
        assertEquals("verification_success", new JSONObject(unity.await("nativeKGGuardCallback", 10000)).getString("type"));

        assertEquals(KGGuard.ERROR_INIT_FAILED, send("displayCaptcha", "{\"sdkType\":\"netease\",\"captchaId\":\"\"}").getInt("code"));

        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote("{\"method\":\"displayCaptcha\",\"parameters\":{\"sdkType\":\"shumei\","
                + "\"smOrganization\":\"org\",\"smAppId\":\"adventure\",\"gameId\":\"1001\",\"fpid\":\"fp-1\",\"baseUrl\":\""
                + unity.server.https() + "\",\"tipMessage\":\"Slide to verify\"}}"));
        Views.click(unity.activity(), "Slide to verify");
        assertEquals("verification_success", new JSONObject(unity.await("nativeKGGuardCallback", 10000)).getString("type"));
        unity.idle(1000);
        lastRequest("/custom-verify/android");

        unity.run(BRIDGE + "cleanAllNativeWindow");
    }

    @Test
    public void emulatorAndBlacklistChecks() throws Exception {
        String report = "\"reportUrl\":\"" + unity.server.https() + "/guard/report\",\"reportKey\":\"local-guard-report-key\"";
        JSONObject emulator = send("checkEmulator", "{" + report + ",\"reportData\":{\"uid\":\"1\"}}");
        assertEquals(2, emulator.getInt("data"));
        unity.idle(1000);
        assertEquals(2, new JSONObject(lastRequest("/guard/report").text()).getInt("status"));

        // The app is signed with the certificate that the blacklist names.
        PackageInfo info = shadowOf(unity.activity().getPackageManager()).getInternalMutablePackageInfo(unity.activity().getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature("6c6f63616c2d7465737420736967")});
        JSONObject target = send("recordTarget", "{" + report + ",\"configUrl\":\"" + unity.server.https()
                + "/guard/config\",\"configKey\":\"local-guard-config-key\",\"reportData\":{\"uid\":\"1\"}}");
        assertEquals(target.toString(), true, target.getBoolean("data"));
        unity.idle(1000);
        assertTrue(new JSONObject(lastRequest("/guard/report").text()).getString("target").contains("7cc9cdedbc05ed2c941449b817fd4d726a6cda0d"));
    }
}
