package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    @Test
    public void theScreenIsMeasuredOnTheRecreatedGameActivity() throws Exception {
        UnityCalls unity = UnityCalls.start();
        UIUtil.Screen.width();
        RuntimeEnvironment.setQualifiers("+land");
        unity.controller.recreate();
        unity.idle(50);
        View content = unity.activity().findViewById(android.R.id.content);
        assertEquals(content.getWidth(), UIUtil.Screen.width());
        assertEquals(content.getHeight(), UIUtil.Screen.height());
    }
}
