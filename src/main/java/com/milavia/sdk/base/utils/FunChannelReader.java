/*
 * Finds the app's sub-channel code by trying several channel readers in turn and caches the answer
 * in static fields. getSubChannelCode tries WalleChannelReader first, then getTTChannelCode, then
 * a reflected reader, and never returns null.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.walle.WalleChannelReader;

public class FunChannelReader {

    private static String subChannelCode;
    private static String ttChannelCode;

    public static String getSubChannelCode() {
        if (null == subChannelCode) {
            // A null result falls through to the next reader. An empty one skips getTTChannelCode
            // but still reaches the isEmpty check below.
            subChannelCode = getWallChannelCode();
            if (null == subChannelCode) {
                subChannelCode = getTTChannelCode();
            }

            if (TextUtils.isEmpty(subChannelCode)) {
                subChannelCode = getTencentChannelCode();
            }
        }

        // Turning null into "" also ends retrying: later calls see a non-null field and return ""
        // without querying again.
        if (null == subChannelCode) {
            subChannelCode = "";
        }
        return subChannelCode;
    }

    @Deprecated
    public static String getTTChannelCode() {
        if (null == ttChannelCode) {
            Class humeSDKClazz = null;
            try {
                // Checking for the class first means the reflective call is skipped when that
                // class is absent, and only a warning is logged.
                humeSDKClazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            } catch (ClassNotFoundException e) {
                FunLog.w("[FunChannelReader|getTTChannelCode] not found HumeSDK");
            }
            if (null != humeSDKClazz) {
                ttChannelCode = (String) FunReflect.callStatic("com.bytedance.hume.readapk.HumeSDK",
                        "getChannel", new Class[]{Context.class}, new Object[]{FunSdk.getAppContext()});
            }

        }

        if (null == ttChannelCode) {
            ttChannelCode = "";
        }
        return ttChannelCode;
    }

    private static String getWallChannelCode() {
        return WalleChannelReader.getChannel(FunSdk.getAppContext());
    }

    private static String getTencentChannelCode() {
        Object channel = FunReflect.callStatic("com.tencent.vasdolly.helper.ChannelReaderUtil",
                "getChannel", new Class[]{Context.class}, new Object[]{FunSdk.getAppContext()});
        // Anything other than a String, including null, gives null.
        if (channel instanceof String) {
            return channel.toString();
        }
        return null;
    }

}
