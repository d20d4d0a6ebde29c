/*
 * Collects device, app and runtime facts on Android and keeps many of them in static fields and in
 * one shared FPDeviceInfo held in mDeviceData, so most probes need not repeat, while identifiers
 * and some caller inputs persist through FunSPref across launches. getDeviceInfo is the central
 * filler: it runs the individual probes, sets isInitDevice partway through, then replays the
 * runnables queued by addInitCall and overrideDeviceLevel. The GAID, root and GPU probes can
 * finish later and write back through OnCompleteListener callbacks. getDeviceInfos turns a subset
 * into a JSON string, and overrideDeviceInfo lets callers replace the level and the unity* values.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * All state below is static and is written from the caller's thread, from tasks handed to
 * ThreadUtil.exec and from the GL thread used by initGPUType.
 */
public final class DeviceUtils {

    /**
     * Hands getDeviceInfo, which starts processes and reads system files, to ThreadUtil.exec;
     * anything thrown is logged and dropped.
     */
    public static void init() {
        ThreadUtil.exec(() -> {
            try {
                getDeviceInfo();
            } catch (Throwable e) {
                FunLog.e("getDeviceInfo error: {0}", e);
            }
        });//初始化deviceInfo

    }

    @Deprecated
    public static String sdkVersion() {
        return "1.4.0";
    }

    /**
     * Mutable record shared as mDeviceData: getDeviceInfo fills most public fields, callbacks fill
     * gaid, isRoot, deviceLevel and gpuType later, and each unity* value is mirrored to a FunSPref
     * key so it survives restarts.
     */
    public static final class FPDeviceInfo {
        public String gaid;// GAID
        public String androidId;
        public String clientIP;
        public String outClientIP = "0.0.0.0";
        public String imei;// 设备imei
        public String oaid;// 匿名设备号
        public String deviceType;// 手机型号
        /**
         * Filled from getDeviceName (Build.DEVICE), while deviceType holds Build.MODEL.
         */
        public String deviceModelCode; //设置名
        public String os;// 手机系统
        public String osVersion;// 系统版本号
        public String timeZone;// 时区
        public String deviceLang;// 语言
        public String deviceId;//设备ID 唯一
        public String deviceUUID;//设备ID 唯一
        public String resolutionInfo;
        /**
         * getDeviceInfo stores getScreenResolution here, a height*width pixel string such as
         * 2400*1080, not the inch value from getDisplaySize.
         */
        public String displaySize;//屏幕尺寸
        public String density;//屏幕密度
        /**
         * Text from getMaxCpuFreq: cpu0's cpuinfo_max_freq in kHz, or "N/A" when the read fails.
         */
        public String cpuMaxFreqKHz;//cpu最大频率kHz
        public String cpuType;//cpu型号
        public String networkInfo;
        /**
         * ramGB and romGB are string copies of ramGBL and romGBL.
         */
        public String ramGB;
        public String romGB;//总内存 GB
        public String deviceLevel;
        /**
         * Holds -1, 0, 1 or 2 from getDeviceLevel, unless overrideDeviceLevel replaced it with an
         * Integer value.
         */
        public int deviceLevel_int;
        /**
         * Total storage in whole GiB; once above zero, getTotalMemorySize returns it directly
         * instead of querying StatFs again.
         */
        public long romGBL = 0;//rom
        public long ramGBL = 0;//ram
        public String deviceGrade;
        public String graphicsAPI;
        public String gpuType;
        public boolean isEmulate;//是否是模拟器
        public boolean isRoot;//是否是ROOT

        /**
         * Wall-clock ms of the last successful battery read, used by getBatteryInfo for its
         * 60-second reuse window.
         */
        public long lastTime = 0;
        /**
         * Zero means no calibration, and getFPCurrentTimeMillis then falls back to
         * System.currentTimeMillis.
         */
        public long timeCalibration = 0;// 当前时间和 SystemClock.elapsedRealtime() 的差异值
        /**
         * Battery capacity percent, 0 to 100, from BATTERY_PROPERTY_CAPACITY; a zero value also
         * disables the reuse window in getBatteryInfo.
         */
        public int voltage = 0;
        public String batteryInfo;//电量、充电状态

        //Unity 层传入的设备数据，会持久化保存
        private String unityDeviceModel;
        private String unityGpu;
        private long unityCpuFreq;
        private long unityMemory;

        /**
         * Each setter keeps the value in memory and writes it to FunSPref, so the matching getter
         * still returns it after a restart.
         */
        public void setUnityDeviceType(String type) {
            unityDeviceModel = type;
            FunSPref.putStr(FunSdk.getAppContext(), "u_device_model", type);
        }

        /**
         * Lookup order is memory, then FunSPref key "u_device_model", then deviceType; an empty
         * string counts as missing at each step, and the field stays empty and is retried while
         * deviceType is still null.
         */
        public String getUnityDeviceType() {
            if (TextUtils.isEmpty(unityDeviceModel)) {
                unityDeviceModel = FunSPref.getStr(FunSdk.getAppContext(), "u_device_model");
                if (TextUtils.isEmpty(unityDeviceModel)) {
                    unityDeviceModel = deviceType;
                }
            }

            return unityDeviceModel;
        }

        public void setUnityGpuName(String gpuName) {
            unityGpu = gpuName;
            FunSPref.putStr(FunSdk.getAppContext(), "u_gpu_name", gpuName);
        }

        /**
         * Reloads only while the field is null, so an empty string passed to setUnityGpuName is
         * returned as is; with nothing stored it falls back to gpuType, which stays null until the
         * asynchronous GPU probe has reported.
         */
        public String getUnityGpuName() {
            if (unityGpu == null) {
                unityGpu = FunSPref.getStr(FunSdk.getAppContext(), "u_gpu_name");
                if (TextUtils.isEmpty(unityGpu)) {
                    unityGpu = gpuType;
                }
            }
            return unityGpu;
        }

        public void setUnityCpuFreq(long cpuFreq) {
            unityCpuFreq = cpuFreq;
            FunSPref.putLong(FunSdk.getAppContext(), "u_cpu_freq", unityCpuFreq);
        }

        /**
         * Zero means not loaded; with no stored value it stays 0 and re-reads FunSPref on every
         * call, as there is no device fallback.
         */
        public long getUnityCpuFreq() {
            if (unityCpuFreq == 0) {
                unityCpuFreq = FunSPref.getLong(FunSdk.getAppContext(), "u_cpu_freq");
            }
            return unityCpuFreq;
        }

        public void setUnityMemory(long memory) {
            unityMemory = memory;
            FunSPref.putLong(FunSdk.getAppContext(), "u_memory_size", unityMemory);
        }

        /**
         * Zero means not loaded; the fallback converts bytes to MiB, e.g. deviceTotalMemory() of
         * 8,000,000,000 gives 7629.
         */
        public long getUnityMemory() {
            if (unityMemory == 0) {
                unityMemory = FunSPref.getLong(FunSdk.getAppContext(), "u_memory_size");
                if (unityMemory == 0) {
                    unityMemory = deviceTotalMemory() / 1024 / 1024;
                }
            }
            return unityMemory;
        }


    }

    /**
     * Extra key-value pairs that getDeviceInfos writes after its built-in keys.
     */
    private static final Map<String, Object> sApiDeviceInfoExt = new HashMap<String, Object>();
    /**
     * Set to true inside getDeviceInfo just before the level, network, GPU and display steps;
     * addInitCall and overrideDeviceLevel queue work until then and run it directly afterwards.
     */
    private static boolean isInitDevice = false;
    private static final FPDeviceInfo mDeviceData = new FPDeviceInfo();
    /**
     * For these caches a zero or null value means not loaded yet, so a failed lookup that leaves
     * zero or null is attempted again on the next call.
     */
    private static long sAppInstallTs;
    private static String sVersionName;
    private static int sVersionCode;
    private static long sFirstInstallTime;
    private static long sTotalMemory;
    private static String sPackageName;
    /**
     * Work waiting for isInitDevice; getDeviceInfo runs it once in insertion order and then clears
     * it.
     */
    private static final List<Runnable> initRun = new ArrayList<>();

    /**
     * Returns the time this method first ran with nothing stored under FunSPref key
     * "game_install_ts", not the PackageManager install time: memory cache first, then the stored
     * value, else the current time is stored and returned.
     */
    public static long getAppInstallTs() {
        if (sAppInstallTs > 0) {
            return sAppInstallTs;
        }

        Context context = FunSdk.getAppContext();
        long ts = FunSPref.getLong(context, "game_install_ts");
        if (ts > 0) {
            sAppInstallTs = ts;
            return sAppInstallTs;
        }

        ts = new Date().getTime();
        FunSPref.putLong(context, "game_install_ts", ts);
        sAppInstallTs = ts;
        return sAppInstallTs;
    }

    /**
     * A failure caches "0.0.0" for the rest of the process; a null versionName leaves the cache
     * null so the lookup repeats.
     */
    public static String getVersionName() {
        if (sVersionName != null) {
            return sVersionName;
        }

        try {
            PackageManager packageManager = FunSdk.getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(FunSdk.getAppContext().getPackageName(), 0);
            sVersionName = packageInfo.versionName;
        } catch (Exception e) {
            FunLog.e("DeviceUtils::getVersionName > getVersionName fail", e);
            sVersionName = "0.0.0";
        }

        return sVersionName;
    }

    /**
     * Failure caches 0, which equals the not-loaded value, so each later call queries
     * PackageManager again; the context argument only matters until one call succeeds.
     */
    public static int getVersionCode(Context context) {
        if (sVersionCode > 0) {
            return sVersionCode;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            sVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            FunLog.e("DeviceUtils::getVersionName > getVersionCode fail", e);
            sVersionCode = 0;
        }
        return sVersionCode;
    }

    /**
     * firstInstallTime comes from PackageManager; on failure 0 is kept and the next call retries.
     */
    public static long getFirstInstallTime() {
        if (sFirstInstallTime > 0) {
            return sFirstInstallTime;
        }

        final Context context = FunSdk.getAppContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return sFirstInstallTime = packageInfo.firstInstallTime;
        } catch (Throwable e) {
            FunLog.e("DeviceUtils::getVersionName > getFirstInstallTime fail", e);
            sFirstInstallTime = 0;
        }

        return sFirstInstallTime;
    }

    /**
     * Always returns an empty string, so the imei field and JSON key carry "".
     */
    public static String getIMEI() {
        return "";
    }

    /**
     * Caches in mDeviceData.androidId. Only a thrown exception triggers the "f_" plus
     * getDeviceUUID fallback; a null result without an exception is returned and looked up again
     * next time.
     */
    public static String getAndroidId() {
        if (!TextUtils.isEmpty(mDeviceData.androidId)) {
            return mDeviceData.androidId;
        }

        try {
            mDeviceData.androidId = android.provider.Settings.Secure.getString(FunSdk.getAppContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|getAndroidId] get android id failed", e);
            if (TextUtils.isEmpty(mDeviceData.androidId)) {
                mDeviceData.androidId = "f_" + getDeviceUUID();
            }
        }
        return mDeviceData.androidId;
    }


    /**
     * API level number as text, e.g. "33", not the release name.
     */
    private static final String sOSVersion = String.valueOf(Build.VERSION.SDK_INT);


    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        return sOSVersion;
    }

    /**
     * MD5 hex of a random UUID stored under FPX_DEVICE_ID and reused while that stored value
     * remains. getDeviceInfo and getDeviceInfos do not use it; their device id is the Android ID.
     */
    @Deprecated
    public static String getDeviceId() {
        String deviceId = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FunEncrypt.md5(UUID.randomUUID().toString());
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    private static final String KEY_DEVICE_ID = "FPX_DEVICE_ID";
    private static final String KEY_DEVICE_UUID = "FPX_DEVICE_UUID";
    private static final String KEY_PLAYER_UUID = "FPX_PLAYER_UUID";

    /**
     * Reads FunSPref on every call with no memory cache; when nothing is stored it creates a
     * random UUID, stores it and returns it.
     */
    public static String getDeviceUUID() {
        String deviceUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, deviceUUID);
        }
        return deviceUUID;
    }

    /**
     * Replaces the stored UUID; mDeviceData.deviceUUID, filled once by getDeviceInfo, keeps the
     * earlier value.
     */
    public static String refreshDeviceUUID() {
        String uuid = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_DEVICE_UUID, uuid);
        return uuid;
    }

    /**
     * Same create-once pattern as getDeviceUUID under its own key, so the two identifiers are
     * independent and refreshPlayerUUID changes only this one.
     */
    public static String getPlayerUUID() {
        String playerUUID = FunSPref.getStr(FunSdk.getAppContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(playerUUID)) {
            playerUUID = UUID.randomUUID().toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, playerUUID);
        }
        return playerUUID;
    }

    public static void refreshPlayerUUID() {
        String playerUUID = UUID.randomUUID().toString();
        FunSPref.putStr(FunSdk.getAppContext(), KEY_PLAYER_UUID, playerUUID);
    }

    /**
     * Language code of the default locale, e.g. "en", without the country part.
     */
    public static String getDeviceLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }


    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The result is cached in mDeviceData.timeZone for the whole process, so a later zone change
     * on the device is not reflected.
     */
    public static String getDeviceTimeZone() {
        if (!TextUtils.isEmpty(mDeviceData.timeZone)) {
            return mDeviceData.timeZone;
        }
        // getRawOffset excludes daylight saving. Example: -18,000,000 ms gives -300 min, sign '-',
        // 5 h 0 min, "-05:00"; 19,800,000 ms gives 330 min and "+05:30".
        int offset = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        final char sign;
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        } else {
            sign = '+';
        }
        int hr = offset / 60;
        int minute = offset % 60;
        mDeviceData.timeZone = String.format(Locale.ENGLISH, "%s%02d:%02d",
                sign, hr, minute);
        return mDeviceData.timeZone;
    }


    /**
     * null until the first isDeviceEmulate call, then the cached result of checkEmulateDevice.
     */
    private static Boolean sIsEmulate = null;

    public static boolean isDeviceEmulate() {
        if (sIsEmulate == null) {
            sIsEmulate = checkEmulateDevice();
        }
        return sIsEmulate;
    }

    /**
     * The three checks run in order and the first positive one decides; a Throwable from any of
     * them ends the checks and yields false. A device with no Bluetooth adapter, or with an empty
     * adapter name, is counted as an emulator.
     */
    private static Boolean checkEmulateDevice() {
        try {
            if (notHasBlueTooth()) {
                FunLog.d("DeviceUtils.isDeviceEmulate.notHasBlueTooth: it's an emulator");
                return true;
            }

            if (isFeatures()) {
                FunLog.d("DeviceUtils.isDeviceEmulate.isFeatures: it's an emulator");
                return true;
            }

            if (checkIsNotRealPhone()) {
                FunLog.d("DeviceUtils.isDeviceEmulate.checkIsNotRealPhone: cpu is intel or amd");
                return true;
            }
        } catch (Throwable e) {
            FunLog.w("DeviceUtils.isDeviceEmulate: an error occurred", e);
        }

        return false;
    }

    /**
     * Scores six signals, one point each, and reports an emulator above two points. Example: an
     * empty baseband plus empty board and platform properties give 3, so true; the board/platform
     * mismatch point cannot apply then because it needs both non-empty.
     */
    private static boolean isEmulator() {
        int i = 0;
        if (TextUtils.isEmpty(CommandUtil.getSingleInstance().getProperty("gsm.version.baseband"))) {
            i++;
        }

        String buildFlavor = CommandUtil.getSingleInstance().getProperty("ro.build.flavor");
        // The non-short-circuit | evaluates both sides, and the null guard keeps contains from
        // running on a null value.
        if (TextUtils.isEmpty(buildFlavor) | (buildFlavor != null && buildFlavor.contains("vbox"))) {
            i++;
        }

        String board = CommandUtil.getSingleInstance().getProperty("ro.product.board");
        if (TextUtils.isEmpty(board) | (board != null && board.contains("android"))) {
            i++;
        }

        String platform = CommandUtil.getSingleInstance().getProperty("ro.board.platform");
        if (TextUtils.isEmpty(platform) | (platform != null && platform.contains("android"))) {
            i++;
        }

        if (!TextUtils.isEmpty(board) && !TextUtils.isEmpty(platform) && !board.equals(platform)) {
            i++;
        }

        // An empty reply from reading /proc/self/cgroup adds a point; TextUtils.isEmpty already
        // covers the zero-length case.
        String out = CommandUtil.getSingleInstance().exec("cat /proc/self/cgroup");
        if (TextUtils.isEmpty(out) || out.length() == 0) {
            i++;
        }
        return (i > 2);
    }

    /**
     * True when SensorManager has no default light sensor.
     */
    private static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        return sensor == null;
    }

    /**
     * A null adapter or an empty name counts as missing Bluetooth; if reading the name throws, for
     * example a SecurityException without Bluetooth permission, the method returns false so the
     * device is not flagged.
     */
    private static boolean notHasBlueTooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            FunLog.d("DeviceUtils.notHasBlueTooth: BluetoothAdapter is null");
            return true;
        } else {
            /*
             * get the BluetoothAdapter name
             */
            try {
                String name = ba.getName();
                FunLog.d("DeviceUtils.notHasBlueTooth > bluetooth name: {0}", name);
                return TextUtils.isEmpty(name);
            } catch (Throwable e) {
                FunLog.e("DeviceUtils.notHasBlueTooth: get bluetooth name fail:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Logs the Build fields, then matches them against fixed emulator and generic-build markers.
     * The fingerprint is lowercased for the vbox and test-keys checks and one model name is
     * compared ignoring case, but the other MODEL and MANUFACTURER contains checks are
     * case-sensitive.
     */
    private static boolean isFeatures() {
        FunLog.d("DeviceUtils.isFeatures > FINGERPRINT: {0}", Build.FINGERPRINT);
        FunLog.d("DeviceUtils.isFeatures > MODEL: {0}", Build.MODEL);
        FunLog.d("DeviceUtils.isFeatures > MANUFACTURER: {0}", Build.MANUFACTURER);
        FunLog.d("DeviceUtils.isFeatures > BRAND: {0}", Build.BRAND);
        FunLog.d("DeviceUtils.isFeatures > DEVICE: {0}", Build.DEVICE);
        FunLog.d("DeviceUtils.isFeatures > PRODUCT: {0}", Build.PRODUCT);
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || "mumu".equalsIgnoreCase(Build.MODEL)
                || Build.MANUFACTURER.contains("Andy")
                || Build.MANUFACTURER.contains("nox")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.MANUFACTURER.contains("TiantianVM")
                || Build.MANUFACTURER.contains("Netease")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }


    private static final String KEY_CPU_TYPE = "FPX_CPU_INFO";

    /**
     * Only "intel" or "amd" is persisted under FPX_CPU_INFO; for any other CPU nothing is stored,
     * so /proc/cpuinfo is read by a new process on every call. "intel" is tested before "amd".
     */
    private static boolean checkIsNotRealPhone() {
        String cpuType = FunSPref.getStr(FunSdk.getAppContext(), KEY_CPU_TYPE);
        if (TextUtils.isEmpty(cpuType)) {
            cpuType = readCpuInfo();
            if (cpuType.contains("intel")) {
                cpuType = "intel";
                FunSPref.putStr(FunSdk.getAppContext(), KEY_CPU_TYPE, cpuType);
            } else if (cpuType.contains("amd")) {
                cpuType = "amd";
                FunSPref.putStr(FunSdk.getAppContext(), KEY_CPU_TYPE, cpuType);
            }
        }

        return "intel".equals(cpuType) || "amd".equals(cpuType);
    }

    /**
     * 读取 /proc/cpuinfo 的内容
     *
     * @return 小写的 CPU 信息
     */
    private static String readCpuInfo() {
        // Lines are joined without separators and the whole text is lowercased; a failure returns
        // whatever was read so far, possibly "", which makes the vendor checks false.
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            String command = "/system/bin/cat";
            String filePath = "/proc/cpuinfo";
            String[] cmd = {command, filePath};
            ProcessBuilder builder = new ProcessBuilder(cmd);
            Process process = builder.start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }
        } catch (Throwable e) {
            FunLog.e("DeviceUtils.readCpuInfo: an error occurred", e);
        } finally {
            FunIOUtil.close(bufferedReader);
        }
        return sb.toString().toLowerCase();
    }


    /**
     * 异步判断是否具有ROOT权限，结果通过 listener 回调
     */
    public static void isRoot(OnCompleteListener listener) {
        // Hands isDeviceRooted to ThreadUtil.exec and passes its Boolean to listener, which must
        // not be null because it is called unconditionally.
        ThreadUtil.exec(() -> listener.onComplete(isDeviceRooted()));
    }

    /**
     * 判断是否具有ROOT权限
     *
     * @return 是否具有ROOT权限
     */
    public static boolean isDeviceRooted() {
        // Any existing su path returns true at once; otherwise "which su" is run and any output
        // line means true, while a failure to start it, for example with no which binary, means
        // false. The process is destroyed and the reader closed in every case.
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su",
                "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) return true;
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
            FunIOUtil.close(in);
        }
    }

    /**
     * Left-pads with zeros to two characters: 7 gives "07", 42 stays "42", 123 stays "123".
     */
    private static void appendNumber(StringBuilder sb, int number) {
        String numInStr = Integer.toString(number);
        for (int i = 0; i < 2 - numInStr.length(); i++) {
            sb.append('0');
        }
        sb.append(numInStr);
    }
    /**
     * Returns the hex MD5 of the first signing certificate, or "" when anything fails, including
     * an empty signer array.
     */
    public static String getAndroidKeyStoreMD5() {
        try {
            Context context = FunSdk.getAppContext();
            Signature[] signatures = null;
            // On API 28 and above signingInfo is tried first; if it throws or yields null, the
            // older GET_SIGNATURES lookup below is used, which also serves older API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final PackageInfo packageInfo;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    FunLog.w("[DeviceUtils|getAndroidKeyStoreMD5] not found PackageManager.signingInfo", e);
                }
            }
            if (signatures == null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signatures[0].toByteArray());
            return FunEncrypt.bytes2HexStr(messageDigest.digest());
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|getAndroidKeyStoreMD5] get keystore md5 failed", e);
        }

        return "";
    }


    /**
     * null before any lookup, "NULL" after a failed or empty lookup, otherwise the advertising id.
     */
    private static String sGaid;

    /**
     * 通过反射获取GAID，获取成功后缓存；获取失败时缓存为 "NULL"
     */
    public static void getGaid(final OnCompleteListener completeListener) {
        // The cached id is returned synchronously only when a listener is given and the cache
        // holds a real id; every other call starts a new lookup, even with a cached id and no
        // listener.
        if (completeListener != null && !TextUtils.isEmpty(sGaid) && !"NULL".equals(sGaid)) {
            completeListener.onComplete(sGaid);
            return;
        }
        // Reflection avoids a compile-time dependency on the Play services ads identifier library;
        // when it is absent Class.forName throws, the failure is logged and sGaid becomes "NULL".
        ThreadUtil.exec(() -> {
            try {
                final Context context = FunSdk.getAppContext();
                final String clsName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
                Class<?> adIdCls = Class.forName(clsName);
                Method mainMethod = adIdCls.getMethod("getAdvertisingIdInfo", Context.class);
                // The static getAdvertisingIdInfo is invoked with a null receiver; it blocks and
                // must stay off the main thread, and here it runs inside the task given to
                // ThreadUtil.exec.
                Object adInfo = mainMethod.invoke(null, context);
                // A null info object marks the cache "NULL" and returns without calling the
                // listener, so a caller waiting for a value gets no callback.
                if (adInfo == null) {
                    sGaid = "NULL";
                    return;
                }
                Method getId = adInfo.getClass().getMethod("getId");
                String gaid = (String) getId.invoke(adInfo);
                sGaid = gaid;
                // The listener runs on the thread of this task and only for a non-empty id; on
                // failure it is never called.
                if (completeListener != null && !TextUtils.isEmpty(gaid)) {
                    completeListener.onComplete(gaid);
                }
                FunLog.i("[DeviceUtils|getGaid] get gaid success: {0}", gaid);
            } catch (Throwable e) {
                FunLog.w("[DeviceUtils|getGaid] get gaid failed", e);
                sGaid = "NULL";
            }
        });
    }

    /**
     * Runs synchronously and calls the listener on the caller's thread with an Integer. Example:
     * 3,800,000,000 bytes of RAM gives memory level 2 and a 2,400,000 kHz CPU gives cpu level 2,
     * so the device level is 1.
     */
    public static void getDeviceLevel(final OnCompleteListener completeListener) {
        int level = -1;
        try {
            int memory = judgeMemory();
            int cpu = judgeCPU();
            // The branches cover every memory (0 to 4) and cpu (0 to 3) pair, so -1 is left only
            // after an exception; an unreadable frequency of -1 kHz gives cpu level 0 and
            // therefore device level 0.
            if (memory == 0 || memory == 1 || cpu == 0) {
                level = 0;
            } else if (memory == 2 && cpu >= 1) {
                level = 1;
            } else if (memory > 2 && cpu > 1) {
                level = 2;
            } else if (memory > 2) {
                level = 1;
            }
            FunLog.i("[DeviceUtils|judgeDeviceLevel] device level: {0}", level);
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|judgeDeviceLevel] Unable to obtain device level", e);
        }
        if (completeListener != null) {
            completeListener.onComplete(level);
        }
    }

    /**
     * kHz is divided by 1000 with integer division, so 1,804,800 kHz is 1804 MHz and level 1, and
     * 2,841,600 kHz is 2841 MHz and level 3.
     */
    private static int judgeCPU() {
        int maxFrequency = getCPUMaxFreqKHz() / 1000;
        int level;
        if (maxFrequency <= 1600) {
            level = 0;
        } else if (maxFrequency <= 2000) {
            level = 1;
        } else if (maxFrequency <= 2500) {
            level = 2;
        } else {
            level = 3;
        }
        return level;
    }

    /**
     * Takes the largest cpuinfo_max_freq across cores, falling back to the "cpu MHz" line of
     * /proc/cpuinfo times 1000 when no core file yields a number; -1 means neither source worked,
     * including when the core count is -1 so the loop never runs.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            // getNumberOfCPUCores is called again on each loop test, re-reading sysfs every
            // iteration.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // One read of at most 128 bytes; the file holds a single decimal such as
                        // "1804800\n", and only the leading digits are parsed.
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        FunLog.w("[DeviceUtils|getCPUMaxFreqKHz] Fall through and use /proc/cpuinfo.", e);
                    } finally {
                        FunIOUtil.close(stream);
                    }
                }
            }
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // Example: "cpu MHz : 2400.000" yields 2400, stored as 2,400,000 kHz. If the
                    // line is missing, -1 times 1000 is -1000, which is not above -1, so maxFreq
                    // stays -1.
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } catch (Exception e) {
                    FunLog.w("[DeviceUtils|getCPUMaxFreqKHz] read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    FunIOUtil.close(stream);
                }
            }
        } catch (IOException e) {
            FunLog.w("[DeviceUtils|getCPUMaxFreqKHz] calculate cpu freq failed", e);
        }
        return maxFreq;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * , //Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or -1 if failed to get result
     */
    public static int getNumberOfCPUCores() {
        try {
            // Tries the "possible" range, then the "present" range, then counts cpuN entries in
            // the directory; a null listing leaves -1.
            int cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Accepts "cpu" followed only by digits, so "cpu0" and "cpu12" count while
                        // "cpufreq" and "cpuidle" do not; a bare "cpu" entry is also accepted
                        // because the digit loop has nothing to check.
                        final String path = pathname.getName();
                        if (path.startsWith("cpu")) {
                            for (int i = 3; i < path.length(); i++) {
                                if (!Character.isDigit(path.charAt(i))) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                if (listFiles != null) {
                    cores = listFiles.length;
                }
            }
            return cores;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Try to get the number of cores present in the device from a given file path.
     *
     * @param filePath path of the file used to get number of cores
     * @return The number of cores, or -1 if failed to get result
     */
    private static int getCoresFromFileInfo(String filePath) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader buf = new BufferedReader(isr);
            // Only the first line is used, e.g. "0-7".
            String line = buf.readLine();
            buf.close();
            return getCoresFromFileString(line);
        } catch (IOException e) {
            return -1;
        } finally {
            FunIOUtil.close(stream);
        }
    }

    /**
     * Converts a string in cores representation to number of cores
     *
     * @param str the cores representation in the format "0-N",
     *            indicating N + 1 cores.
     * @return The number of cores, or -1 if the text is not in that format.
     */
    private static int getCoresFromFileString(String str) {
        // matches must cover the whole line, so "0-7" gives 8 while "0-3,5-7", "0" or "1-7" give
        // -1.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    /**
     * 获取系统总内存
     *
     * @return 系统总内存
     */
    public static long getTotalMemory() {
        // Bytes from ActivityManager.MemoryInfo.totalMem, cached after the first call; there is no
        // try/catch here, so exceptions reach the caller, and getDeviceLevel catches them.
        if (sTotalMemory > 0) {
            return sTotalMemory;
        }

        Context context = FunSdk.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return sTotalMemory = info.totalMem;
    }

    /**
     * Returns the integer found by reading the given raw file, or -1 on error.
     * Reads just the first occurrence of an integer following a line starting
     * with "prefix", and should be used with /proc files that contain lines of
     * the format "prefix num"
     *
     * @param prefix String before an int value
     * @param is     FileInputStream containing the data to be read
     * @return Value of the integer found, or -1 if one couldn't be found
     */
    private static int parseFileForValue(String prefix, FileInputStream is) {
        byte[] buffer = new byte[1024];
        int numBytesRead;
        try {
            numBytesRead = is.read(buffer);
            // A line starts at offset 0 or right after a '\n'; from there the bytes are compared
            // with the prefix, and a full match hands the index of the prefix's last character to
            // extractValue. Only the first 1024 bytes are searched, and any exception gives -1.
            for (int i = 0; i < numBytesRead; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    // Stepping past the newline makes the comparison start at the first character
                    // of the next line.
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < numBytesRead; j++) {
                        if (buffer[j] != prefix.charAt(j - i)) {
                            break;
                        }
                        if (j - i == prefix.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 从 index 开始读取同一行中的第一个整数，找不到返回 -1
     */
    private static int extractValue(byte[] buffer, int index) {
        // Scans forward, stopping at the end of the line, and parses the first run of digits, so "
        // : 2400.000" yields 2400 because '.' ends the run.
        for (; index < buffer.length; index++) {
            if (buffer[index] == '\n') {
                break;
            }
            if (Character.isDigit(buffer[index])) {
                int end;
                for (end = index + 1; end < buffer.length && Character.isDigit(buffer[end]); end++) {
                }
                // The deprecated String(byte[], hibyte, offset, count) constructor with hibyte 0
                // maps each ASCII byte to one char. A digit run too long for int throws
                // NumberFormatException, which parseFileForValue turns into -1.
                return Integer.parseInt(new String(buffer, 0, index, end - index));
            }
        }
        return -1;
    }

    /**
     * Filled together by initDisplayInfo. On failure only RESOLUTION_INFO and DISPLAY_SIZE become
     * "unknown"; SCREEN_DENSITY and SCREEN_RESOLUTION stay null.
     */
    private static String DISPLAY_SIZE;
    private static String SCREEN_DENSITY;
    private static String SCREEN_RESOLUTION;
    private static String RESOLUTION_INFO;

    public static String getResolution() {
        if (TextUtils.isEmpty(RESOLUTION_INFO)) {
            initDisplayInfo();
        }
        return RESOLUTION_INFO;
    }

    public static String getDisplaySize() {
        if (TextUtils.isEmpty(DISPLAY_SIZE)) {
            initDisplayInfo();
        }
        return DISPLAY_SIZE;
    }

    //getScreenResolution
    public static String getScreenResolution() {
        // initDisplayInfo returns at once when RESOLUTION_INFO is non-empty, so after a failed
        // attempt has set it to "unknown", this and getScreenDensity return null without trying
        // again.
        if (TextUtils.isEmpty(SCREEN_RESOLUTION)) {
            initDisplayInfo();
        }
        return SCREEN_RESOLUTION;
    }

    public static String getScreenDensity() {
        if (TextUtils.isEmpty(SCREEN_DENSITY)) {
            initDisplayInfo();
        }
        return SCREEN_DENSITY;
    }

    //获取显示信息 resolution 分辨率 display 屏幕大小，例如电视、手机以及平板
    private static void initDisplayInfo() {
        // Needs FunSdk.getActivity() to return an attached Activity; without one the lookup throws
        // and the "unknown" fallbacks below apply.
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }

        try {
            Display d = null;
            // API 30 and above use Activity.getDisplay; older levels go through
            // WindowManager.getDefaultDisplay.
            if (Build.VERSION.SDK_INT >= 30) {
                d = FunSdk.getActivity().getDisplay();
            } else {
                d = FunSdk.getActivity().getWindowManager().getDefaultDisplay();
            }

            Point point = new Point();
            // The real size includes the system bar areas and follows the current rotation, so y
            // is the height as currently shown.
            d.getRealSize(point);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getRealMetrics(displayMetrics);
            //RESOLUTION
            RESOLUTION_INFO = point.y + "*" + point.x + " (~" + Math.round(displayMetrics.xdpi) + " ppi density)";

            // Example: a 1080 by 2400 portrait screen with xdpi 405 gives RESOLUTION_INFO
            // "2400*1080 (~405 ppi density)" and this "2400*1080".
            SCREEN_RESOLUTION = point.y + "*" + point.x;
            // The density scale factor as text, e.g. "2.625", not a dpi value.
            SCREEN_DENSITY = "" + displayMetrics.density;

            //DISPLAY
            double screenWidth = Math.pow(point.x / displayMetrics.xdpi, 2);
            double screenHeight = Math.pow(point.y / displayMetrics.ydpi, 2);
            // Diagonal in inches from width/xdpi and height/ydpi. Example with both dpi at 405:
            // 2.667 and 5.926 inches, squares 7.11 and 35.12, root of 42.23 is about 6.50,
            // formatted as "6.5 inches".
            double screenInches = Math.sqrt(screenWidth + screenHeight);
            // One decimal place; a value below one prints with no leading digit, e.g. ".8 inches".
            DecimalFormat df = new DecimalFormat("#.0 inches");
            DISPLAY_SIZE = df.format(screenInches);

        } catch (Throwable e) {
            FunLog.w("[DeviceUtils|initDisplayInfo] an error occurred", e);
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
        }
        FunLog.i("[DeviceUtils|initDisplayInfo] resolution:{0}, display:{1}", RESOLUTION_INFO, DISPLAY_SIZE);
    }

    private static Boolean sHasGoogleService = null;

    /**
     * The reflective check below runs only on the first call; its result is then reused for the
     * process.
     */
    public static boolean checkPlayServices() {
        if (sHasGoogleService == null) {
            sHasGoogleService = hasGooglePlayServices();
        }
        return sHasGoogleService;
    }

    /**
     * Uses reflection so the app needs no compile-time dependency on Play services; a missing
     * class or any other Throwable is logged and gives false.
     */
    private static boolean hasGooglePlayServices() {
        try {
            final String clsName = "com.google.android.gms.common.GoogleApiAvailability";
            Class<?> googleApiCls = Class.forName(clsName);
            Method getInstanceMethod = googleApiCls.getMethod("getInstance");
            Object googleApiIns = getInstanceMethod.invoke(null);
            if (googleApiIns == null) {
                return false;
            }
            Method isAvailabilityMethod = googleApiCls.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object availability = isAvailabilityMethod.invoke(googleApiIns, FunSdk.getAppContext());
            if (availability instanceof Integer) {
                Integer code = (Integer) availability;
                // 0 is the SUCCESS result code of isGooglePlayServicesAvailable; every other code,
                // or a non-Integer result, gives false.
                if (code == 0) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            FunLog.w("[DeviceUtils|checkPlayServices] an error occurred", e);
        }
        return false;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Adds the mounted external storage size and the system root partition size, each truncated to
     * whole GiB, then rounds up to a power of two: 110 + 3 = 113 becomes 128. If both reads fail
     * the total is 0 and the result is 1.
     */
    public static int diskSpace() {
        int diskSpace = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                // getBlockSize and getBlockCount are the deprecated int forms; the product is
                // formed in long before dividing down to GiB.
                diskSpace = (int) (blockSize * blockCount / 1024 / 1024 / 1024);
            }
        } catch (Exception e) {
            FunLog.e("[DeviceUtils|diskSpace] get external storage space failed", e);
        }

        try {
            File root = Environment.getRootDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            // The compound assignment narrows the long result back into the int total without an
            // explicit cast.
            diskSpace += blockSize * blockCount / 1024 / 1024 / 1024;
        } catch (Exception e) {
            FunLog.e("[DeviceUtils|diskSpace] get internal space failed", e);
        }

        // Doubling from 1 yields the smallest power of two not below diskSpace: 64 stays 64, 65
        // becomes 128.
        int re = 1;
        while (re < diskSpace) {
            re *= 2;
        }
        return re;
    }


    /**
     * Returns text such as "Li-ion 87 %"; the "Li-ion" prefix is fixed and does not come from the
     * battery. A failed read or a null context gives "unknown" followed by the last known percent.
     */
    public static String getBatteryInfo() {
        long t = System.currentTimeMillis();

        // A reading younger than 60 seconds is reused, but only when it is non-zero, so a 0 %
        // reading is queried again on every call.
        if (t - mDeviceData.lastTime < 60 * 1000 && mDeviceData.voltage != 0) {
            return "Li-ion" + " " + mDeviceData.voltage + " %";
        }

        String battery = "unknown";
        Context context = FunSdk.getAppContext();
        if (context != null) {
            try {
                BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                // Capacity percent from 0 to 100; lastTime advances only when this read succeeds.
                mDeviceData.voltage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                mDeviceData.lastTime = t;
                battery = "Li-ion";
            } catch (Exception e) {
            }
        }
        battery = battery + " " + mDeviceData.voltage + " %";
        FunLog.i("[DeviceUtils|getBatteryInfo] init battery: {0}", battery);
        return battery;
    }

    /**
     * Available RAM in whole MiB as text; "0" on failure, and also when ActivityManager is null
     * because MemoryInfo then keeps availMem at 0.
     */
    public static String getAvailableMemory(Context context) {
        String re = "0";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(info);
            }

            re = info.availMem / 1024 / 1024 + "";
        } catch (Exception e) {
            FunLog.e("[DeviceUtils|getAvailableMemory] get available memory failed", e);
        }
        return re;
    }

    /**
     * Returns the overall CPU busy fraction between 0 and 1 as text with two decimals, or "0". It
     * returns "0" at once on the UI thread because the first sampling pass sleeps.
     */
    public static String getCpuRate() {
        String re = "0";
        if (ThreadUtil.isUIThread()) {
            return re + "";
        }

        // Two samples of /proc/stat; within each cpu line the fourth number (index 3) is counted
        // as idle time.
        int sSycleTime = 2;
        int cpu_time_index = 3;
        long[] cpuTime = new long[sSycleTime];
        long[] idleCpuTime = new long[sSycleTime];

        try {
            int k = 0;
            /* load system cpu information */
            Pattern pattern = Pattern.compile(" [0-9]+");
            // The pattern needs a leading space, so the digit in names such as "cpu0" is not taken
            // as a value.
            for (int i = 0; i < sSycleTime; i++) {
                cpuTime[i] = 0;
                idleCpuTime[i] = 0;
                try (BufferedReader br = new BufferedReader(new FileReader("/proc/stat"), 8 * 1024)) {

                    String str;
                    int j = 0;
                    // The first pass reads the whole file, sleeping 50 ms after every line and
                    // recording in k how many cpu lines it saw; the second pass stops once it has
                    // read k cpu lines. The gap between the samples therefore grows with the
                    // number of lines in /proc/stat.
                    for (; (str = br.readLine()) != null && (i == 0 || j < k); ) {
                        if (str.toLowerCase().startsWith("cpu")) {
                            j++;
                            int l = 0;
                            Matcher m = pattern.matcher(str);
                            for (; m.find(); l++) {
                                long sl = Long.parseLong(m.group(0).trim());
                                cpuTime[i] += sl;
                                // Both the aggregate "cpu" line and each "cpuN" line are added
                                // into the same totals.
                                if (l == cpu_time_index) idleCpuTime[i] += sl;
                            }
                        }

                        if (i == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }

                            k = j;
                        }
                    }
                }
            }

            /* get CPU rate. */
            double rate = -1.0D;

            // A zero total or an unchanged total leaves rate at -1, which returns "0".
            if (cpuTime[0] <= 0 || cpuTime[1] <= 0 || cpuTime[0] == cpuTime[1]) {

            } else {
                double total_cpu_time_diff = cpuTime[1] - cpuTime[0];

                double idle_cpu_time_diff = idleCpuTime[1] - idleCpuTime[0];

                // Example: a total change of 1000 ticks with 750 idle ticks gives (1000 - 750) /
                // 1000 = 0.25, formatted "0.25".
                rate = (total_cpu_time_diff - idle_cpu_time_diff) *
                        1.0f / total_cpu_time_diff;
            }
            // String.format without a Locale uses the default locale, so the decimal separator can
            // be a comma.
            if (rate != -1) re = String.format("%.2f", rate);

        } catch (Exception e) {

        }
        return re;
    }

    /**
     * Sets mDeviceData.networkInfo to "none", "wifi", "5g", "4g", "3g", "2g" or "unknown" through
     * the deprecated NetworkInfo API and refreshes clientIP along the way; any exception gives
     * "unknown" and an empty IP.
     */
    public static void initSimpleNetworkType() {
        String network = "unknown";
        try {
            Context context = FunSdk.getAppContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo == null) {
                network = "none";
                mDeviceData.clientIP = "";
            } else {
                int networkType = activeNetworkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    network = "wifi";
                    try {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The Wi-Fi address comes from WifiManager in packed int form and is
                        // converted by intIP2StringIP.
                        mDeviceData.clientIP = intIP2StringIP(wifiInfo.getIpAddress());
                    } catch (Exception e) {
                        FunLog.w("[DeviceUtils|initSimpleNetworkType] get wifi ip failed", e);
                        mDeviceData.clientIP = "";
                    }
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {// network type

                    int iSubType = activeNetworkInfo.getSubtype();
                    String subTypeName = activeNetworkInfo.getSubtypeName();// 中国电信lTE

                    // TelephonyManager network types are compile-time int constants, so comparing
                    // against newer ones such as NETWORK_TYPE_NR does not fail at run time on
                    // older API levels.
                    if (iSubType == TelephonyManager.NETWORK_TYPE_NR) {
                        network = "5g";
                    } else if (iSubType == TelephonyManager.NETWORK_TYPE_LTE) { // 4G
                        network = "4g";
                    } else if (iSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || iSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || iSubType == TelephonyManager.NETWORK_TYPE_HSPA
                            || iSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || iSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                            || iSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || iSubType == TelephonyManager.NETWORK_TYPE_UMTS
                            || iSubType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            || iSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || iSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || iSubType == TelephonyManager.NETWORK_TYPE_HSPAP) { // 3G

                        network = "3g";
                    } else if (iSubType == TelephonyManager.NETWORK_TYPE_EDGE
                            || iSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || iSubType == TelephonyManager.NETWORK_TYPE_GPRS
                            || iSubType == TelephonyManager.NETWORK_TYPE_CDMA
                            || iSubType == TelephonyManager.NETWORK_TYPE_GSM
                            || iSubType == TelephonyManager.NETWORK_TYPE_IDEN) {// 2.G
                        network = "2g";
                    } else {
                        network = "unknown";
                    }

                    try {
                        // Walks every interface and keeps the last non-loopback IPv4 address
                        // found, so with several interfaces the result follows enumeration order;
                        // if none is found, clientIP keeps its previous value.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    String ipAddress = inetAddress.getHostAddress();
                                    mDeviceData.clientIP = ipAddress;
                                }
                            }
                        }
                    } catch (SocketException e) {
                        FunLog.w("[DeviceUtils|initSimpleNetworkType] get mobile ip failed", e);
                        mDeviceData.clientIP = "";
                    }
                } else {
                    // Connection types other than Wi-Fi and mobile, such as Ethernet, clear the IP
                    // and report "unknown".
                    mDeviceData.clientIP = "";
                }
            }
        } catch (Exception e) {
            network = "unknown";
            mDeviceData.clientIP = "";
        }
        FunLog.i("[DeviceUtils|initSimpleNetworkType] network: {0}", network);
        mDeviceData.networkInfo = network;
    }

    /**
     * WebView's default user agent, or the http.agent system property if WebView throws.
     * Characters from 0x20 to 0x7E are kept and every other one is written as a backslash, the
     * letter u and four lowercase hex digits, e.g. é becomes backslash u00e9, so the result is
     * pure ASCII for use as a header value.
     */
    public static String getUserAgent() {
        String defaultUserAgent = null;

        try {
            defaultUserAgent = WebSettings.getDefaultUserAgent(FunSdk.getAppContext());
        } catch (Exception e) {
            defaultUserAgent = System.getProperty("http.agent");
        }

        StringBuffer buffer = new StringBuffer();
        // Characters outside printable ASCII are written as unicode escape sequences.
        int agentLength = defaultUserAgent.length();
        for (int i = 0; i < agentLength; i++) {
            char ch = defaultUserAgent.charAt(i);
            if ((ch > 0x1f) && (ch < 0x7f)) {
                buffer.append(ch);
            } else {
                buffer.append(String.format("\\u%04x", (int) ch));
            }
        }
        defaultUserAgent = buffer.toString();
        return defaultUserAgent;
    }

    /**
     * labelRes is 0 when the manifest label is a literal string rather than a resource, so
     * getString throws and "" is returned.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            int resID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(resID);
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|getAppName] an error occurred", e);
        }
        return appName;
    }

    /**
     * Cached after the first call, so later calls ignore their context argument; a failure caches
     * "".
     */
    public static String getPackageName(Context context) {
        if (sPackageName == null) {
            try {
                sPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                sPackageName = "";
            }
        }
        return sPackageName;
    }

    /**
     * Takes the value of the first "Hardware" line in /proc/cpuinfo, e.g. "Hardware : abc" gives
     * "abc". An empty result is stored but, being empty, makes the next call read the file again.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(mDeviceData.cpuType)) {
            return mDeviceData.cpuType;
        }
        String cpuName = "";
        try {
            FileReader fr = new FileReader(
                    "/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    fr);
            String line;
            while ((line = localBufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // The split limit of 2 keeps any later colons inside the value, and trim on the
                // key removes the whitespace before the colon.
                String[] strings = line.split(":\\s+", 2);
                if (TextUtils.equals(strings[0].trim(), "Hardware")) {
                    cpuName = strings[1];
                    break;
                }
            }
            localBufferedReader.close();
            fr.close();
        } catch (IOException e) {
            FunLog.w("[DeviceUtils|getCpuName] an error occurred", e);
        }
        mDeviceData.cpuType = cpuName;
        return mDeviceData.cpuType;
    }

    /**
     * Reads cpu0 only, through a cat process, whereas getCPUMaxFreqKHz takes the maximum over all
     * cores. A non-empty result, including "N/A", is cached in mDeviceData.
     */
    public static String getMaxCpuFreq() {
        if (!TextUtils.isEmpty(mDeviceData.cpuMaxFreqKHz)) {
            return mDeviceData.cpuMaxFreqKHz;
        }

        String result = "";
        InputStream is = null;
        try {
            String Path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String[] cmd_cpufreq = {"/system/bin/cat", Path};
            ProcessBuilder builder_cpu_freq = new ProcessBuilder(cmd_cpufreq);
            Process process_max_cpu_freq = builder_cpu_freq.start();
            is = process_max_cpu_freq.getInputStream();
            // Each read appends the full 24-byte buffer; for a single short read such as
            // "1804800\n" the rest of the buffer is zero bytes, which trim removes together with
            // the newline, leaving "1804800".
            byte[] bts = new byte[24];

            while (is.read(bts) != -1) {
                result = result + new String(bts);
            }
            is.close();
        } catch (IOException e) {
            FunLog.w("[DeviceUtils|getMaxCpuFreq] an error occurred", e);
            result = "N/A";
        }
        mDeviceData.cpuMaxFreqKHz = result.trim();
        return mDeviceData.cpuMaxFreqKHz;
    }

    /**
     * Same read as getMaxCpuFreq but for cpuinfo_min_freq and without caching, so every call
     * starts a new process.
     */
    public static String getMinCpuFreq() {
        String result = "";
        InputStream is = null;
        try {
            String Path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
            String[] cmd_cpufreq = {"/system/bin/cat", Path};
            ProcessBuilder builder_cpu_freq = new ProcessBuilder(cmd_cpufreq);
            Process process_min_cpu_freq = builder_cpu_freq.start();
            is = process_min_cpu_freq.getInputStream();
            byte[] bts = new byte[24];

            while (is.read(bts) != -1) {
                result = result + new String(bts);
            }
            is.close();
        } catch (IOException e) {
            FunLog.w("[DeviceUtils|getMinCpuFreq] an error occurred", e);
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Thresholds are in MiB: 3,800,000,000 bytes is 3623 MiB and level 2; anything above 6000 MiB
     * is level 4.
     */
    private static int judgeMemory() {
        int level;
        long memorySize = getTotalMemory();
        long memoryMB = memorySize / (1024 * 1024);
        if (memoryMB <= 2000) {
            level = 0;
        } else if (memoryMB <= 3000) {
            level = 1;
        } else if (memoryMB <= 4000) {
            level = 2;
        } else if (memoryMB <= 6000) {
            level = 3;
        } else {
            level = 4;
        }
        return level;
    }

    /**
     * Adds a 1x1 GLSurfaceView to the Activity's content view to read GL_RENDERER, then removes
     * it; the listener runs on the GL thread with the renderer string or "unknown". If setup fails
     * before posting, for example with no Activity, the listener gets "unknown" at once on the
     * caller's thread.
     */
    private static void initGPUType(final OnCompleteListener completeListener) {
        try {
            final Activity activity = FunSdk.getActivity();
            final ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
            // Posting moves view creation onto the UI thread; exceptions thrown inside the posted
            // code are not caught by this method.
            group.post(() -> {
                GLSurfaceView view = new DemoGLSurfaceView(
                        activity,
                        (glSurfaceView, gl10) -> {
                            // The query happens in onSurfaceCreated, the first callback where a GL
                            // context is current on the GL thread.
                            String gpuType = gl10.glGetString(GL10.GL_RENDERER);
                            if (TextUtils.isEmpty(gpuType)) {
                                gpuType = "unknown";
                            }

                            if (completeListener != null) {
                                completeListener.onComplete(gpuType);
                            }
                            //获取完成后移除用于查询 GPU 的 View
                            group.post(() -> group.removeView(glSurfaceView));
                        });
                // Index 0 places the view behind the other children.
                group.addView(view, 0, new ViewGroup.LayoutParams(1, 1));
            });
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|initGPUType] get gpu type failed ", e);
            if (completeListener != null) {
                completeListener.onComplete("unknown");
            }
        }
    }

    /**
     * Requests an 8-bit RGBA config with no depth or stencil buffer; the renderer draws nothing
     * and only onSurfaceCreated reports out through the listener.
     */
    static class DemoGLSurfaceView extends GLSurfaceView {
        DemoGLSurfaceView(Context context, OnCompleteListener listener) {
            super(context);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            setRenderer(new Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                    if (listener != null) {
                        listener.complete(DemoGLSurfaceView.this, gl10);
                    }
                }

                @Override
                public void onSurfaceChanged(GL10 gl10, int i, int i1) {
                }

                @Override
                public void onDrawFrame(GL10 gl10) {
                }
            });
        }

        /**
         * Separate from the outer OnCompleteListener; the lambda in initGPUType implements this
         * one and receives the view so it can remove it.
         */
        public interface OnCompleteListener {
            void complete(GLSurfaceView glSurfaceView, GL10 gl);
        }
    }

    /**
     * Free bytes on external storage, or on the data directory if that reports 0. The unit depends
     * on the API level: below 24 it is MiB, otherwise decimal MB, so 64,000,000,000 bytes gives
     * 61035 or 64000.
     */
    public static long getROMFreeSpace() {
        long romSize = 0;
        try {
            romSize = Environment.getExternalStorageDirectory().getFreeSpace();
            if (romSize == 0) {
                romSize = Environment.getDataDirectory().getFreeSpace();
            }

            if (Build.VERSION.SDK_INT < 24) {
                romSize = romSize / 1024 / 1024;
            } else {
                romSize = romSize / 1000 / 1000;
            }
        } catch (Exception e) {
            FunLog.w("[DeviceUtils|getROMFreeSpace] get rom free space failed", e);
        }
        return romSize;
    }

    /**
     * 获取手机内部空间大小
     *
     * @return 大小，字节 byte
     */
    private static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // getBlockCount is the total, not the free, block count, so this is the partition size in
        // bytes.
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    private static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取SDcard空间大小
     *
     * @return 大小，字节 byte
     */
    private static long getTotalExternalMemorySize() {
        // Returns 0 when external storage is not mounted, which getTotalMemorySize reads as a
        // signal to use internal storage.
        if (isSDCardEnable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getBlockCount();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 存储空间大小，GB 为单位；优先取SD卡，不可用时取内部空间
     */
    public static long getTotalMemorySize() {
        // Returns romGBL once getDeviceInfo has stored a positive value; otherwise it measures
        // again. Bytes are truncated to whole GiB: 128,000,000,000 bytes gives 119.
        if (mDeviceData.romGBL > 0) {
            return mDeviceData.romGBL;
        }
        long mSDcardSize = getTotalExternalMemorySize();
        if (mSDcardSize == 0) {
            mSDcardSize = getTotalInternalMemorySize();
        }
        return mSDcardSize / 1024 / 1024 / 1024;
    }

    /**
     * Whole GiB of total RAM rounded down, e.g. 5,800,000,000 bytes is 5.40 and gives 5; 0 on
     * failure or when ActivityManager is null.
     */
    private static long getRAMSize() {
        try {
            Context context = FunSdk.getAppContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            float ram = (float) memoryInfo.totalMem;
            int re = (int) (ram / (1024.0F * 1024.0F * 1024.0F));
            return re;
        } catch (Throwable e) {
            FunLog.w("DeviceUtils::getRAMSize > fail, return 0", e);
        }
        return 0;
    }

    //时间校正
    public static long getFPCurrentTimeMillis() {
        // With a calibration the result is elapsedRealtime plus the stored offset, so it advances
        // with the monotonic clock and ignores later changes to the device wall clock.
        if (mDeviceData.timeCalibration == 0) {
            return System.currentTimeMillis();
        } else {
            long bootTime = SystemClock.elapsedRealtime();
            return bootTime + mDeviceData.timeCalibration;
        }
    }

    /**
     * Total RAM in bytes, not cached; 0 on failure or when ActivityManager is null.
     */
    public static long deviceTotalMemory() {
        try {
            Context context = FunSdk.getAppContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            return memoryInfo.totalMem;
        } catch (Throwable e) {
            FunLog.w("DeviceUtils::deviceTotalMemory > fail, return 0", e);
        }
        return 0;
    }

    /**
     * Runs getDeviceInfo first if initialisation has not finished, so a first call blocks on all
     * synchronous probes. Fields filled by callbacks, such as gaid, can still be missing on early
     * calls.
     */
    public static String getDeviceInfos() {
        if (!isInitDevice) {
            getDeviceInfo();
        }
        JSONObject object = new JSONObject();
        FunJson.put(object, "gaid", mDeviceData.gaid);
        FunJson.put(object, "imei", mDeviceData.imei);
        // Both android_id and device_id carry getAndroidId(), not getDeviceId() or
        // mDeviceData.deviceId.
        FunJson.put(object, "android_id", getAndroidId());
        FunJson.put(object, "device_type", mDeviceData.deviceType);
        FunJson.put(object, "os", mDeviceData.os);
        FunJson.put(object, "os_version", mDeviceData.osVersion);
        FunJson.put(object, "time_zone", mDeviceData.timeZone);
        FunJson.put(object, "device_lang", mDeviceData.deviceLang);
        FunJson.put(object, "app_version", DeviceUtils.getVersionName());
        FunJson.put(object, "app_install_ts", DeviceUtils.getAppInstallTs());
        FunJson.put(object, "device_id", getAndroidId());
        FunJson.put(object, "device_uuid", mDeviceData.deviceUUID);

        // Extra entries are written after the built-in keys.
        if (!sApiDeviceInfoExt.isEmpty()) {
            for (Map.Entry<String, Object> entry : sApiDeviceInfoExt.entrySet()) {
                FunJson.put(object, entry.getKey(), entry.getValue());
            }
        }
        return object.toString();
    }

    /**
     * A null or empty map does nothing; each entry is applied separately.
     */
    public static void overrideDeviceInfo(Map<String, Object> infoMap) {
        if (infoMap == null || infoMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            overrideDeviceInfo(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Empty keys, null values and unknown keys are ignored without logging. The unity numeric keys
     * go through FunStrUtil.parseLong with the current field value passed as the second argument.
     */
    private static void overrideDeviceInfo(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        switch (key) {
            case "device_level":
                overrideDeviceLevel(value);
                break;
            case "unity_device_model":
                mDeviceData.setUnityDeviceType(String.valueOf(value));
                break;
            case "unity_graphics_device_name":
                mDeviceData.setUnityGpuName(String.valueOf(value));
                break;
            case "unity_processor_frequency":
                mDeviceData.setUnityCpuFreq(FunStrUtil.parseLong(value, mDeviceData.unityCpuFreq));
                break;
            case "unity_system_memory_size":
                mDeviceData.setUnityMemory(FunStrUtil.parseLong(value, mDeviceData.unityMemory));
                break;
        }
    }

    /**
     * Before initialisation the override is queued in initRun and replayed after getDeviceInfo has
     * computed its own level, so the override ends up in place. The (int) cast unboxes only an
     * Integer; any other type throws ClassCastException, which is logged, leaving deviceLevel
     * updated but deviceLevel_int unchanged.
     */
    private static void overrideDeviceLevel(final Object level) {
        if (isInitDevice) {
            mDeviceData.deviceLevel = String.valueOf(level);
            try {
                DeviceUtils.getDeviceInfo().deviceLevel_int = (int) level;
            } catch (Exception e) {
                FunLog.w("DeviceUtils.overrideDeviceInfo: an error occurred", e);
            }
            return;
        }

        initRun.add(new ThreadUtil.CatchRunnable() {
            @Override
            public void catchRun() {
                overrideDeviceLevel(level);
            }
        });
    }

    /**
     * Single-method callback whose argument type depends on the producer: Boolean from isRoot,
     * String from getGaid and initGPUType, Integer from getDeviceLevel.
     */
    public interface OnCompleteListener {

        void onComplete(Object object);
    }


    /**
     * A null runnable is ignored. After initialisation the runnable runs at once on the caller's
     * thread; before it, the runnable runs later on the thread that finishes getDeviceInfo.
     */
    public static void addInitCall(Runnable r) {
        if (r == null) {
            return;
        }

        if (isInitDevice) {
            r.run();
        } else {
            initRun.add(r);
        }
    }

    /**
     * Returns the same shared instance every time; only the first completed call runs the probes,
     * and a Throwable before isInitDevice is set leaves initialisation pending so the next call
     * starts over.
     */
    public static FPDeviceInfo getDeviceInfo() {
        if (isInitDevice) {
            return mDeviceData;
        }

        try {
            // The GAID can arrive later from the ThreadUtil.exec task, so gaid may still be null
            // right after this method returns.
            getGaid(result -> {
                mDeviceData.gaid = FunStrUtil.toString(result);
            });

            mDeviceData.imei = DeviceUtils.getIMEI();
            mDeviceData.androidId = DeviceUtils.getAndroidId();
            mDeviceData.deviceType = DeviceUtils.getDeviceType();
            mDeviceData.deviceModelCode = DeviceUtils.getDeviceName();
            mDeviceData.os = DeviceUtils.getOS();
            mDeviceData.osVersion = DeviceUtils.getOsVersion();
            mDeviceData.timeZone = DeviceUtils.getDeviceTimeZone();
            mDeviceData.deviceLang = DeviceUtils.getDeviceLang();
            mDeviceData.deviceId = DeviceUtils.getAndroidId();
            mDeviceData.isEmulate = isDeviceEmulate();

            // isRoot stays false, its default, until the check handed to ThreadUtil.exec reports.
            isRoot((result) -> {
                mDeviceData.isRoot = (Boolean) result;
            });

            // Cleared here and set again by initSimpleNetworkType later in this same call.
            mDeviceData.networkInfo = "";

            // Both need an attached Activity; without one they stay null and the display lookup is
            // not retried.
            mDeviceData.displaySize = getScreenResolution();
            mDeviceData.density = getScreenDensity();

            mDeviceData.deviceUUID = getDeviceUUID();
            mDeviceData.cpuMaxFreqKHz = getMaxCpuFreq();
            mDeviceData.cpuType = getCpuName();
            mDeviceData.romGBL = getTotalMemorySize();
            mDeviceData.romGB = mDeviceData.romGBL + "";
            mDeviceData.ramGBL = getRAMSize();
            mDeviceData.ramGB = mDeviceData.ramGBL + "";

            // Set before the remaining steps so that runnables replayed from initRun, which may
            // call overrideDeviceLevel or addInitCall, run directly instead of adding to the list
            // being iterated. From here on the device counts as initialised even if a later step
            // throws.
            isInitDevice = true;

            // getDeviceLevel calls back synchronously, so both level fields are set before the
            // network, GPU and display steps; the GPU type from initGPUType arrives later on the
            // GL thread.
            getDeviceLevel(result -> {
                mDeviceData.deviceLevel = result + "";
                mDeviceData.deviceLevel_int = (int) result;
            });

            //init network
            initSimpleNetworkType();
            //get view  finish gpu -> run()
            initGPUType((result -> mDeviceData.gpuType = FunStrUtil.toString(result)));

            // Usually returns at once, since getScreenResolution above has already filled the
            // display fields.
            initDisplayInfo();

            // Queued runnables run on this thread in insertion order.
            if (!initRun.isEmpty()) {
                for (Runnable initCall : initRun) {
                    initCall.run();
                }
            }
            initRun.clear();

        } catch (Throwable e) {
            FunLog.e("DeviceUtils。getDeviceInfo error", e);
        }
        return mDeviceData;
    }
}
