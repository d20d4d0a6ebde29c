/*
 * Reports device memory through ActivityManager.MemoryInfo and the current VM heap through
 * Runtime, with every value in bytes.
 */
package com.lorlabex.tools;

import android.app.ActivityManager;
import android.content.Context;

public final class KGMemory {
    private KGMemory() {}

    /**获取系统总内存*/
    public static long deviceTotalMemory(){
        ActivityManager am = (ActivityManager) KGTools.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        // If the activity manager is unavailable, the new MemoryInfo is returned unfilled, so the
        // result is the field's default of zero.
        if (am != null) {
            am.getMemoryInfo(mi);
        }

        return mi.totalMem;
    }

    /**获取当前可用内存*/
    public static long deviceAvailMemory() {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) KGTools.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        if (am != null) {
            am.getMemoryInfo(mi);
        }

        return mi.availMem;
    }

    /**最大分配内存*/
    public static long appMaxMemory() {
        // The heap limit the VM may grow to; appTotalMemory is what is reserved now, and
        // appFreeMemory is the unused part of that.
        return Runtime.getRuntime().maxMemory();
    }

    /**总内存*/
    public static long appTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**空闲内存*/
    public static long appFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }
}
