package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkUtilsWrapperTest {
    private static final String UTILS = "com.obterex.sdk.unity3d.ObterexSdkUtilsWrapper ";

    @After
    public void uninstall() {
        ObterexSdk.uninstall();
    }

    @Test
    @Config(qualifiers = "fr-rCA-w400dp-h800dp-xhdpi")
    public void deviceAndAppQueries() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        // Language and country come from the fr-rCA qualifier.
        assertEquals("fr", unity.run(UTILS + "getLanguage"));
        assertEquals("CA", unity.run(UTILS + "getCountry"));
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset checks that minutes are kept. The default zone is put back
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        assertEquals("-03:30", unity.run(UTILS + "getCurrentTimeZone"));
        TimeZone.setDefault(zone);
        assertEquals("google", unity.run(UTILS + "getAndroidAppMetadataValue \"CHANNEL\""));
        assertEquals(Settings.Secure.getString(unity.activity().getContentResolver(), Settings.Secure.ANDROID_ID),
                unity.run(UTILS + "getAndroidID"));
        Object deviceId = unity.run(UTILS + "getDeviceId");
        // The device id has 32 characters and is the same on a second call.
        assertEquals(32, String.valueOf(deviceId).length());
        assertEquals(deviceId, unity.run(UTILS + "getDeviceId"));
        // Width is in pixels: 400dp at xhdpi (2x) is 800.
        assertEquals("800", unity.run(UTILS + "getDisplayWidth"));
        assertFalse((Boolean) unity.run(UTILS + "isMiuiPreinstallApp"));
        assertTrue((Integer) unity.run(UTILS + "judgeDeviceLevel") >= 0);
        unity.run(UTILS + "setGameObject \"Utils\"");
        unity.run(UTILS + "getGAID");
        unity.await("OnObterexSdkUtilsGetGaidCallback", 5000);
    }

    @Test
    @Config(qualifiers = "w1136dp-h640dp-land-xxhdpi")
    public void screenQueriesReadTheStartsScreen() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        // 640dp by 1136dp is Android's large size (at least 480dp by 640dp), and long (1136/640 > 5/3).
        assertEquals("tablet", unity.run(UTILS + "getDeviceType"));
        assertEquals("large", unity.run(UTILS + "getScreenSize"));
        assertEquals("long", unity.run(UTILS + "getScreenOrientation"));
    }

    @Test
    public void totalMemoryIsTheDevicesMemory() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 3_000_000_000L;
        info.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) unity.activity().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 3_000_000_000 bytes is shown as 3.00, so GB here is 10^9 bytes; with 1024^3 it would
        // read 2.79.
        assertEquals("3.00 GB", unity.run(UTILS + "getTotalMemory"));
    }
}
