/*
 * A translucent mask shown through KGTools that closes itself after a given number of seconds. The
 * pending close can be rescheduled, and it is cancelled when the view detaches.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import kg.sdk.tools.R;

public class KGMaskView extends KGView {

    private Activity activity;

    /**
     * The show time in whole seconds, used only to log how long the mask stayed up before closing.
     */
    private long      showTime;
    private Runnable  autoClose;

    public KGMaskView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));
    }

    public void showAndAutoClose(long seconds) {
        showTime = System.currentTimeMillis() / 1000;
        KGTools.showKGView(activity, this);
        // The runnable is kept in autoClose so that resetCloseTime and onDetached can remove it
        // later.
        postDelayed(autoClose = new Runnable() {
            @Override
            public void run() {
                closeCurrentWindow();
            }
        }, seconds * 1000);
        KGLog.i("[sdk-log]", "[KGMaskView|showAndAutoClose]==> show mask view: seconds=", seconds);
    }

    public void resetCloseTime(long seconds) {
        KGLog.i("[sdk-log]", "[KGMaskView|resetCloseTime]==> reset close time: seconds=", seconds);
        // This reuses the autoClose runnable created by showAndAutoClose, so that method must run
        // first. The pending close is removed and reposted, so the new delay counts from now; for
        // example, 5 closes the mask 5000 ms later.
        removeCallbacks(autoClose);
        postDelayed(autoClose, seconds * 1000);
    }

    @Override
    public void closeCurrentWindow() {
        super.closeCurrentWindow();
        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log]", "[KGMaskView|closeCurrentWindow]==> time difference: " + (System.currentTimeMillis() / 1000 - showTime));
        }
    }

    @Override
    protected void onDetached() {
        // Removes the pending close so it does not fire after the view has left the window.
        removeCallbacks(autoClose);
    }
}
