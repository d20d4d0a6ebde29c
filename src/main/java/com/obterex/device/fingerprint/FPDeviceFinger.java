/*
 * Public static facade that forwards initialisation, callback registration and device-id lookup to
 * the FPDeviceFingerInternal singleton, and logs its module version once when the class loads.
 */
package com.obterex.device.fingerprint;

import com.milavia.sdk.base.log.FunLog;

/**
 * 设备指纹功能
 */
public class FPDeviceFinger {

    static {
        FunLog.logVersion("fp.device-finger", "26.7.1", "26.7.1", "210e8b47c59dc8dcf8b8b834df1b446918c5aaa4");
    }

    /**
     * 初始化数美
     */
    public static void initDeviceFinger(String params, DeviceFingerCallback deviceFingerCallback){
        // Adds the callback, then starts OAID and SmAntiFraud setup.
        FPDeviceFingerInternal.INSTANCE.initDeviceFinger(params, deviceFingerCallback);
    }

    /**
     * 注册监听
     */
    public static void registerCallback(DeviceFingerCallback deviceFingerCallback){
        FPDeviceFingerInternal.INSTANCE.registerCallback(deviceFingerCallback);
    }

    public static String getFpDeviceId(){
        // Null until initDeviceFinger has loaded a cached id or an exchange has succeeded.
        return FPDeviceFingerInternal.INSTANCE.getFpDeviceId();
    }


}
