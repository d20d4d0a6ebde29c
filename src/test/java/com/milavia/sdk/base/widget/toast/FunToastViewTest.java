package com.milavia.sdk.base.widget.toast;

import static org.junit.Assert.assertSame;

import android.view.animation.AlphaAnimation;

import com.milavia.sdk.base.FunSdk;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunToastViewTest {

    @Test
    public void aToastWithACancelAnimationIsShownAgainWhileStillShowing() throws Exception {
        UnityCalls unity = UnityCalls.start();
        // Each test has a new launcher activity in one process: the SDK's base takes it, as FunBaseAgent.init does in a new one.
        FunSdk.setActivity(unity.activity());
        FunToastView toast = new FunToastView(unity.activity()) {
            {
                setCancelAnimation(new AlphaAnimation(1, 0));
            }
        };
        toast.show();
        toast.show();
        unity.idle(50);
        assertSame(unity.activity().findViewById(android.R.id.content), toast.getParent());
    }
}
