package com.lorlabex.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.KGViewGroup;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGWindowManagerTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void windowsStackAndBackClosesTheTopOne() throws Exception {
        UnityCalls unity = UnityCalls.start();
        // The game turns on the user center, whose agent puts the SDK's views in the window stack.
        unity.run("com.obterex.sdk.unity3d.ObterexSdkWrapper obterexSDKInit \"{\\\"fpUserCenter\\\":{\\\"useUserCenter\\\":true}}\" \"0\"");
        // Each test has a new launcher activity in one process: the SDK's base takes it, as FunBaseAgent.init does in a new one.
        com.milavia.sdk.base.FunSdk.setActivity(unity.activity());
        Activity activity = unity.activity();
        // below is added straight to the content view, and top is shown through FunViewManager.
        // Both are in group "base", so both sit in one stack with top above.
        KGViewGroup below = new KGViewGroup(activity);
        below.setWindowGroupAndId("base", "below");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(below);
        FunViewGroup top = new FunViewGroup(activity);
        // Only a cancelable view is closed by back.
        top.setGroupAndViewId("base", "top").setCancelable(true);
        FunViewManager.showView(top);
        unity.idle(50);

        // The first back closes only the top view, and below stays.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        unity.idle(50);
        assertNull(FunViewManager.getView("base", "top"));
        assertNotNull(KGWindowManager.getNativeWindow("below"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        unity.idle(50);
        assertNull(KGWindowManager.getNativeWindow("below"));
        // With no window left, back is no longer consumed.
        assertFalse(KGWindowManager.isConsumeBackPressed());
    }
}
