/*
 * Reports the app's first install time and estimates current server time without another request:
 * saveApkOpenTime records a server timestamp together with the monotonic clock, and getAppLiveTime
 * adds the monotonic time elapsed since then. The two static fields link these calls, so
 * saveApkOpenTime must run first or getAppLiveTime returns 0.
 */
package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lorlabex.tools.KGLog;

import java.text.SimpleDateFormat;

/**
 * SystemUtil 类提供了一系列与系统相关的实用方法，用于获取应用程序在运行时的一些系统信息。
 * 这个类的设计目的是在运行时获取应用程序的首次安装时间、时间戳格式化、应用程序运行时间等信息。
 *
 * <p>使用示例：
 * <pre>
 * {@code
 * // 获取应用程序首次安装时间
 * long firstInstallTime = SystemUtil.getFirstInstallTime(context);
 *
 * // 保存应用程序打开时间和服务器时间
 * SystemUtil.saveApkOpenTime(serverTimeInMillis);
 *
 * // 获取基于服务器时间推算的当前时间
 * long appLiveTime = SystemUtil.getAppLiveTime();
 * }
 * </pre>
 *
 */
public class SystemUtil {
    /**
     * Both stay 0 until saveApkOpenTime runs; apkOpenTime uses elapsedRealtime, which counts from
     * boot and is unaffected by wall-clock changes.
     */
    private static long apkOpenTime;
    private static long mServerTime;

    /**
     * 获取应用程序的首次安装时间。
     *
     * @param context 上下文对象。
     * @return 应用程序首次安装时间的毫秒数。
     */
    public static long getFirstInstallTime(Context context) {
        // Stays 0 when the package lookup fails.
        long time = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            time = pi.firstInstallTime;
            // Called only for its log line; the formatted string is discarded.
            getTimeFromTs(time);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将时间戳格式化为日期字符串。
     *
     * @param ts 时间戳。
     * @return 格式化后的日期字符串。
     */
    public static String getTimeFromTs(long ts) {
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = format.format((ts));
        KGLog.i("sdk-log-core", "[SystemUtil.getTimeFromTs] date:" + d);
        return d;
    }

    /**
     * 记录应用程序保存应用程序的打开时间和服务器时间。
     */
    public static void saveApkOpenTime(long serverTime) {
        apkOpenTime = SystemClock.elapsedRealtime();
        mServerTime = serverTime;
        KGLog.i("sdk-log-core", "SystemUtil.saveApkOpenTime # apkOpenTime: " + apkOpenTime);
        KGLog.i("sdk-log-core", "SystemUtil.saveApkOpenTime # mServerTime:" + mServerTime);
    }

    /**
     * 根据保存的服务器时间与打开后经过的时间推算当前时间；未保存服务器时间时返回 0。
     */
    public static long getAppLiveTime() {
        long getPhoneLiveTime = SystemClock.elapsedRealtime(); // 记录本次的时间戳
        KGLog.i("sdk-log-core", "SystemUtil.getAppLiveTime # getPhoneLiveTime:" + (getPhoneLiveTime - apkOpenTime));
        KGLog.i("sdk-log-core", "SystemUtil.getAppLiveTime # mServerTime:" + mServerTime);
        KGLog.i("sdk-log-core", "SystemUtil.getAppLiveTime # getAppLiveTime:" + (mServerTime + (getPhoneLiveTime - apkOpenTime)));
        // Example: server time 1,700,000 saved at elapsedRealtime 5,000; at elapsedRealtime 8,000
        // this returns 1,703,000. A saved server time of 0 also yields 0.
        if (mServerTime != 0L) return mServerTime + (getPhoneLiveTime - apkOpenTime);
        else return 0L;
    }


}
