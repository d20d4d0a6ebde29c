package com.lorlabex.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.ishumei.sdk.captcha.SimpleResultListener;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.lorlabex.privacy.Views;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class KGGuardTest {

    private static final String BRIDGE = "com.lorlabex.guard.unity.UnityBridge ";
    private UnityCalls unity;
    private JSONObject token;
    private JSONObject id;

    @Before
    public void start() throws Exception {
        unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Guard\"");
        int from = unity.messages.size();
        unity.run(BRIDGE + "initWithConfig " + JSONObject.quote("{\"smOrganization\":\"org\",\"smAppId\":\"adventure\","
                + "\"smPublicKey\":\"pk\",\"smPrivateHost\":\"" + unity.server.https() + "\"}"));
        token = answer(from, "sm_device_id");
        id = answer(from, "fp_deviceId");
    }

    /** The first answer of that type since the from-th message. */
    private JSONObject answer(int from, String type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = from; i < unity.messages.size(); i++) {
                String[] parts = unity.messages.get(i).split(" ", 3);
                if (parts[1].equals("nativeKGGuardCallback") && new JSONObject(parts[2]).getString("type").equals(type)) {
                    return new JSONObject(parts[2]);
                }
            }
            unity.idle(50);
        }
        throw new AssertionError("no " + type + " in " + unity.messages);
    }

    private JSONObject send(String method, String parameters, String type) throws Exception {
        int from = unity.messages.size();
        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote("{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}"));
        return type == null ? null : answer(from, type);
    }

    /** The first request to the path since the from-th, once it has come. */
    private GameServer.Request request(int from, String path) {
        Views.until(unity, () -> first(from, path) != null);
        return first(from, path);
    }

    private GameServer.Request first(int from, String path) {
        List<GameServer.Request> requests = new ArrayList<>(unity.server.requests);
        for (GameServer.Request request : requests.subList(from, requests.size())) {
            if (request.path.equals(path)) return request;
        }
        return null;
    }

    @Test
    public void deviceIdsAndTracking() throws Exception {
        assertTrue(token.getString("data").startsWith("B"));
        assertTrue(id.getString("data").startsWith("fp"));
        assertEquals(token.getString("data"), send("getSmDeviceId", "{}", "sm_device_id").getString("data"));

        int sent = unity.server.requests.size();
        send("smTrack", "{\"eventId\":\"login\",\"viewId\":\"btn\"}", null);
        assertEquals("login", new JSONObject(request(sent, "/deviceprofile/v4").text()).getString("event"));
    }

    @Test
    public void captchas() throws Exception {
        int from = unity.messages.size();
        send("displayCaptcha", "{\"sdkType\":\"netease\",\"captchaId\":\"cap-1\"}", null);
        Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Verify");
        assertTrue(answer(from, "verification_success").getString("validate").startsWith("cap-1:"));

        assertEquals(KGGuard.ERROR_INIT_FAILED, send("displayCaptcha", "{\"sdkType\":\"netease\",\"captchaId\":\"\"}", "verification_error").getInt("code"));

        from = unity.messages.size();
        int sent = unity.server.requests.size();
        send("displayCaptcha", "{\"sdkType\":\"shumei\",\"smOrganization\":\"org\",\"smAppId\":\"adventure\",\"gameId\":\"1001\","
                + "\"fpid\":\"fp-1\",\"baseUrl\":\"" + unity.server.https() + "\",\"tipMessage\":\"Slide to verify\"}", null);
        Views.click(unity, "Slide to verify");
        answer(from, "verification_success");
        request(sent, "/custom-verify/android");

        send("displayCaptcha", "{\"sdkType\":\"netease\",\"captchaId\":\"cap-2\"}", null);
        unity.run(BRIDGE + "cleanAllNativeWindow");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShumeiCaptchaErrorIsAnsweredAndClosesTheCaptcha() throws Exception {
        int from = unity.messages.size();
        send("displayCaptcha", "{\"sdkType\":\"shumei\",\"smOrganization\":\"org\",\"smAppId\":\"adventure\",\"gameId\":\"1001\","
                + "\"fpid\":\"fp-1\",\"baseUrl\":\"" + unity.server.https() + "\",\"tipMessage\":\"Slide to verify\"}", null);
        SmCaptchaWebView captcha = Views.await(unity, SmCaptchaWebView.class);
        // The SDK reports that the puzzle could not load for want of a network.
        Field listener = SmCaptchaWebView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((SimpleResultListener) listener.get(captcha)).onErrorWithContent(new JSONObject().put("code", 2005));
        assertEquals(KGGuard.ERROR_NO_NETWORK, answer(from, "verification_error").getInt("code"));
        Views.until(unity, () -> Views.find(unity.activity(), SmCaptchaWebView.class) == null);
    }

    @Test
    public void emulatorAndBlacklistChecks() throws Exception {
        String report = "\"reportUrl\":\"" + unity.server.https() + "/guard/report\",\"reportKey\":\"local-guard-report-key\"";
        int sent = unity.server.requests.size();
        JSONObject emulator = send("checkEmulator", "{" + report + ",\"reportData\":{\"uid\":\"1\"}}", "checkEmulator");
        assertEquals(2, emulator.getInt("data"));
        assertEquals(2, new JSONObject(request(sent, "/guard/report").text()).getInt("status"));

        String config = "{" + report + ",\"configUrl\":\"" + unity.server.https() + "/guard/config\",\"configKey\":\"";
        assertEquals(-1, send("recordTarget", config + "wrong-key\"}", "recordTarget").getInt("code"));
        JSONObject clean = send("recordTarget", config + "local-guard-config-key\"}", "recordTarget");
        assertEquals(clean.toString(), false, clean.getBoolean("data"));

        // The app is signed with the certificate that the blacklist names.
        PackageInfo info = shadowOf(unity.activity().getPackageManager()).getInternalMutablePackageInfo(unity.activity().getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature("6c6f63616c2d7465737420736967")});
        sent = unity.server.requests.size();
        JSONObject target = send("recordTarget", config + "local-guard-config-key\",\"reportData\":{\"uid\":\"1\"}}", "recordTarget");
        assertEquals(target.toString(), true, target.getBoolean("data"));
        assertTrue(new JSONObject(request(sent, "/guard/report").text()).getString("target").contains("7cc9cdedbc05ed2c941449b817fd4d726a6cda0d"));
    }

    @Test
    public void aBlacklistedLibraryInTheNativeLibraryDirIsFound() throws Exception {
        // An install that extracted its libraries, one of them the blacklist's.
        PackageInfo info = shadowOf(unity.activity().getPackageManager()).getInternalMutablePackageInfo(unity.activity().getPackageName());
        File libs = Files.createTempDirectory("lib").toFile();
        info.applicationInfo.nativeLibraryDir = libs.getPath();
        assertTrue(new File(libs, "libhookframe.so").createNewFile());
        JSONObject target = send("recordTarget", "{\"reportUrl\":\"" + unity.server.https() + "/guard/report\",\"reportKey\":\"local-guard-report-key\","
                + "\"configUrl\":\"" + unity.server.https() + "/guard/config\",\"configKey\":\"local-guard-config-key\",\"reportData\":{\"uid\":\"1\"}}", "recordTarget");
        assertEquals("so libhookframe.so", target.getString("message"));
    }
}
