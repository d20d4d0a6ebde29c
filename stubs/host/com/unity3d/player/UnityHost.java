// The start of the program under Robolectric (part of the Unity stand-in): the manifest's
// application and launcher activity are created, started and resumed, then the game's bridge
// calls are read from the file that -Dcalls names and made one by one.
// Run: mvn -q test -Dtest=UnityHost -Dcalls=examples/start.calls
package com.unity3d.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A landscape phone screen, as the game runs on.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-xxhdpi")
public class UnityHost {

    @Test
    public void run() throws Exception {
        UnityCalls unity = UnityCalls.start();
        String calls = System.getProperty("calls");
        if (calls != null) {
            unity.runFile(calls);
        }
        unity.idle(500);
    }
}
