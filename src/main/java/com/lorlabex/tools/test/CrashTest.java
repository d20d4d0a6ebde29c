/*
 * Deliberately crashes or blocks the main thread after a given delay, for testing crash and ANR
 * reporting, showing a toast first when an activity is available.
 */
package com.lorlabex.tools.test;

import android.app.Activity;
import android.widget.Toast;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

public class CrashTest {

    public static void crash(long delay) {
        ThreadUtil.runOnUI(() -> {
            Activity activity = KGTools.getActivity();
            if (activity != null) {
                Toast.makeText(activity, "Triggered a test crash", Toast.LENGTH_LONG).show();
            }
            throw new RuntimeException("test crash success");
        }, delay);
    }

    public static void anr(long delay) {
        ThreadUtil.runOnUI(() -> {
            Activity activity = KGTools.getActivity();
            if (activity != null) {
                Toast.makeText(activity, "Triggered a test ANR", Toast.LENGTH_LONG).show();
            }
            try {
                // 100000000 ms is about 27.8 hours, so the UI thread stays blocked long enough for
                // the system to report the app as not responding.
                Thread.sleep(100000000L);
            } catch (Throwable ignore) {
            }
        }, delay);
    }
}
