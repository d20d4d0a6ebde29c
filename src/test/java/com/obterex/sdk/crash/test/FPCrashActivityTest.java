package com.obterex.sdk.crash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.lorlabex.tools.KGLog;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.crash_test.R;
import com.unity3d.player.UnityCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FPCrashActivityTest {

    @After
    public void uninstall() {
        // The SDK keeps static state, such as gameLanguageCode, across tests that share one
        // process, so each test uninstalls it afterwards.
        ObterexSdk.uninstall();
    }

    /** Opens the crash-test link as the system does: the activity that the manifest gives it. */
    private static void open(UnityCalls unity, String query) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fpcrashtest://com.lanvono.adventure?" + query));
        // Resolving the link through the package manager checks that the manifest routes the
        // fpcrashtest scheme to FPCrashActivity, not just that the activity works when it is
        // started directly.
        String target = unity.activity().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(FPCrashActivity.class.getName(), target);
        Robolectric.buildActivity(FPCrashActivity.class, link).setup();
        // Lets work the activity posted to the main looper run before the caller asserts.
        unity.idle(100);
    }

    @Test
    public void theDeepLinkShowsTheCrashViewSwitchesLogsAndRunsMethods() throws Exception {
        UnityCalls unity = UnityCalls.start();
        open(unity, "action=crash_view");
        assertNotNull(unity.activity().findViewById(R.id.fp__crash_test));
        // The same link with remove=true must take out the view that the first link added.
        open(unity, "action=crash_view&remove=true");
        assertNull(unity.activity().findViewById(R.id.fp__crash_test));

        open(unity, "action=log&enable=false");
        assertFalse(KGLog.isLogD());
        open(unity, "action=runMethod&class=com.obterex.sdk.unity3d.ObterexSdkWrapper&method=setGameLanguage&args=[7]");
        assertEquals("ja", ObterexSdk.gameLanguageCode);
    }
}
