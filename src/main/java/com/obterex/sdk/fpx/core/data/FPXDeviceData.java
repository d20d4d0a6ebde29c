/*
 * Plain holder of device facts, returned by DeviceUtils.getDeviceInfo. Every field is public; all
 * are strings except the root and emulator flags, which are booleans.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXDeviceData {

    public boolean isEmulate;
    public boolean isRoot;

    public String os;
    public String osVersion;
    public String resolutionInfo;
    public String graphicsAPI;
    public String cpuMaxFreqKHz;

    public String ramGB;
    public String romGB;
    public String batteryInfo;
    public String clientIP;
    public String deviceLang;
    public String deviceId;
    public String gaid;
    public String deviceLevel; //机型级别
    public String deviceModelCode;
    public String deviceType; // PHONE/PAD/TV/CAR/DESK
    public String deviceUUID;
    public String androidId;
    public String networkInfo;
    public String imei;
    public String oaid;
    public String density;
    public String timeZone; // 例如+08
    public String displaySize;
}
