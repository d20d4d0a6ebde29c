/*
 * Debounces taps across the whole app by rejecting any click less than 600 ms after the last
 * accepted one.
 */
package com.obterex.sdk.account.utils;

import com.milavia.sdk.base.log.FunLog;

public class FPClickUtils {
    private static long lastClickTime = 0L;

    public static boolean isFastClick() {
        synchronized (FPClickUtils.class) {
            long now = System.currentTimeMillis();
            // Only accepted clicks reset lastClickTime. For taps at 0, 400 and 700 ms, the 400 ms
            // tap is rejected and the 700 ms tap is accepted.
            if (now - lastClickTime < 600) {
                FunLog.d("FPClickUtils  fast click");
                return true;
            }
            lastClickTime = now;
            return false;
        }
    }
}
