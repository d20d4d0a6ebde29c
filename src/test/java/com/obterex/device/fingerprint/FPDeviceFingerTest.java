package com.obterex.device.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlabex.privacy.Views;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FPDeviceFingerTest {

    /**
     * Records each callback as one line, so both order and content can be asserted.
     */
    private static DeviceFingerCallback record(List<String> events) {
        return new DeviceFingerCallback() {
            @Override
            public void onDeviceToken(String deviceToken) {
                events.add("token " + deviceToken);
            }

            @Override
            public void onDeviceId(String deviceId) {
                events.add("id " + deviceId);
            }

            @Override
            public void onError(String errorMessage) {
                events.add("error " + errorMessage);
            }
        };
    }

    @Test
    public void makesTheIdAndAnswersLateCallbacks() throws Exception {
        UnityCalls unity = UnityCalls.start();
        // The guard starts the fingerprint for the game.
        unity.run("com.lorlabex.guard.unity.UnityBridge initWithConfig " + JSONObject.quote("{\"smOrganization\":\"org\","
                + "\"smAppId\":\"adventure\",\"smPrivateHost\":\"" + unity.server.https() + "\"}"));
        // Waits until the guard's init has produced an id.
        Views.until(unity, () -> FPDeviceFinger.getFpDeviceId() != null);
        String id = FPDeviceFinger.getFpDeviceId();
        assertTrue(String.valueOf(id), id != null && id.startsWith("fp"));

        List<String> late = new CopyOnWriteArrayList<>();
        // Registering after the id exists answers at once, in order: the id first, then the token.
        FPDeviceFinger.registerCallback(record(late));
        assertEquals("id " + id, late.get(0));
        assertTrue(late.get(1).startsWith("token B"));
    }
}
