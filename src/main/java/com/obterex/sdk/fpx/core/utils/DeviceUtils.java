/*
 * Collects Android device and app facts for the SDK: identifiers, hardware, display, emulator and
 * root signals, and load measures. getDeviceInfo fills the shared FPXDeviceData once and caches it
 * behind isInitDevice. getDeviceInfos turns that snapshot, plus app version, install time and the
 * sApiDeviceInfoExt extras, into a JSON string. Persistent ids and the install time are read
 * through FunSPUtil, and each is created and stored the first time it is missing; display values
 * are computed once into static strings by initDisplayInfo. Most helpers that need a Context take
 * it from FPXInternal.getInstance(), so that must be ready before they run, and most failures are
 * caught and turned into fallbacks such as "", -1, 0 or "unknown".
 */
package com.obterex.sdk.fpx.core.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXDeviceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DeviceUtils {

    /**
     * Keys under which the generated ids are stored through FunSPUtil; renaming one makes existing
     * installs generate a fresh id.
     */
    private static final String KEY_DEVICE_ID = "FPX_DEVICE_ID";
    private static final String KEY_DEVICE_UUID = "FPX_DEVICE_UUID";
    private static final String KEY_PLAYER_UUID = "FPX_PLAYER_UUID";
    /**
     * Display strings cached by initDisplayInfo; RESOLUTION_INFO doubles as its done-flag, so the
     * other three are only ever computed together with it.
     */
    private static String RESOLUTION_INFO;
    private static String DISPLAY_SIZE;
    private static String SCREEN_RESOLUTION;
    private static String SCREEN_DENSITY;
    private static String NETWORK_INFO;
    private static String CLIENT_IP;
    /**
     * Set only when every field in getDeviceInfo was filled without a throw; while false, each
     * getDeviceInfo call recomputes everything.
     */
    private static boolean isInitDevice;

    /**
     * Extra key/value pairs that getDeviceInfos writes into its JSON after the fixed keys.
     */
    private static final Map<String, Object> sApiDeviceInfoExt = new HashMap<>();

    /**
     * Single snapshot handed out by getDeviceInfo; every caller gets this same instance, so a
     * change made by one caller is seen by later callers and by getDeviceInfos.
     */
    private static FPXDeviceData mDeviceData = new FPXDeviceData();

    /**
     * 获取设备信息
     */
    public static FPXDeviceData getDeviceInfo() {

        if (isInitDevice) {
            return mDeviceData;
        }

        try {
            // The advertising id arrives through the callback from the task that getGaid submits,
            // so gaid may still be unset when this method returns and be filled in later; an empty
            // or failed lookup leaves it unchanged.
            getGaid(string -> mDeviceData.gaid = FunStrUtil.toString(string));
            mDeviceData.imei = getIMEI();
            mDeviceData.androidId = getAndroidId();
            mDeviceData.deviceType = DeviceUtils.getDeviceType();
            mDeviceData.deviceModelCode = DeviceUtils.getDeviceName();
            mDeviceData.os = DeviceUtils.getOS();
            mDeviceData.osVersion = DeviceUtils.getOsVersion();
            mDeviceData.timeZone = DeviceUtils.getDeviceTimeZone();
            mDeviceData.deviceLang = DeviceUtils.getDeviceLang();
            mDeviceData.deviceId = DeviceUtils.getDeviceId();
            mDeviceData.isEmulate = DeviceUtils.isDeviceEmulate();
            mDeviceData.isRoot = DeviceUtils.isDeviceRooted();
            mDeviceData.networkInfo = "";
            mDeviceData.displaySize = getScreenResolution();
            mDeviceData.density = getScreenDensity();

            mDeviceData.deviceUUID = DeviceUtils.getDeviceUUID();

            // Reached only when no step threw; after an exception the fields set so far stay in
            // mDeviceData, and the next call retries them all, including a new advertising-id
            // lookup.
            isInitDevice = true;

        } catch (Throwable throwable) {
            FunLog.e("getDeviceInfo error: {0}", throwable);
        }

        return mDeviceData;
    }

    /**
     * Builds the device-info JSON string: it runs getDeviceInfo if needed, then adds the app
     * version, the install timestamp and a fixed pkg_channel next to the cached fields.
     */
    public static String getDeviceInfos() {
        if (!isInitDevice) {
            getDeviceInfo();
        }
        JSONObject object = new JSONObject();
        FunJson.put(object, "gaid", mDeviceData.gaid);
        FunJson.put(object, "imei", mDeviceData.imei);
        FunJson.put(object, "android_id", mDeviceData.androidId);
        FunJson.put(object, "device_type", mDeviceData.deviceType);
        FunJson.put(object, "os", mDeviceData.os);
        FunJson.put(object, "os_version", mDeviceData.osVersion);
        FunJson.put(object, "time_zone", mDeviceData.timeZone);
        FunJson.put(object, "device_lang", mDeviceData.deviceLang);
        FunJson.put(object, "pkg_channel", "ss_googleplay");
        FunJson.put(object, "app_version", getVersionName());
        FunJson.put(object, "app_install_ts", getAppInstallTs());
        FunJson.put(object, "device_id", mDeviceData.deviceId);
        FunJson.put(object, "device_uuid", mDeviceData.deviceUUID);

        // Extension entries are written last, after all the fixed keys.
        Map<String, Object> deviceInfoExt = sApiDeviceInfoExt;
        if (!deviceInfoExt.isEmpty()) {
            for (Map.Entry<String, Object> entry : deviceInfoExt.entrySet()) {
                FunJson.put(object, entry.getKey(), entry.getValue());
            }
        }
        return object.toString();
    }

    public static String sdkVersion() {
        return "0.1.2";
    }

    /**
     * Returns the timestamp stored under game_install_ts. If none is stored, it saves the current
     * epoch milliseconds and returns them, so the value is the time of the first call that found
     * nothing stored, not a time read from the package manager.
     */
    public static long getAppInstallTs() {
        long ts = FunSPUtil.getLong(FPXInternal.getInstance().getContext(), "game_install_ts");
        if (ts > 0) {
            return ts;
        }
        Date d = new Date();
        ts = d.getTime();
        FunSPUtil.putLong(FPXInternal.getInstance().getContext(), "game_install_ts", ts);
        return ts;
    }

    /**
     * Reads versionName from the package manager for the SDK context's own package, and falls back
     * to 0.0.0 if the lookup throws.
     */
    public static String getVersionName() {
        String versionName;
        try {
            versionName = FPXInternal.getInstance().getContext().getPackageManager().getPackageInfo(FPXInternal.getInstance().getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "0.0.0";
        }
        return versionName;
    }

    /**
     * Uses the int versionCode field of PackageInfo; 0 means the lookup threw.
     */
    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Returns the package name as PackageInfo reports it for the context's own package, or empty
     * if the lookup throws.
     */
    public static String getPackageName(Context context) {
        String packageName;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * Resolves the application label through its resource id. A label without a resource id
     * (labelRes 0) makes getString throw, and the method then returns empty.
     */
    public static String getAppName(Context context) {
        try {
            int labelRid = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRid);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string on every call; no hardware identifier is read here.
     */
    public static String getIMEI() {
        String deviceId = "";
        return deviceId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the SDK context; any exception is logged and gives
     * an empty string, which buildDeviceUUID treats as missing.
     */
    public static String getAndroidId() {
        String androidId;
        try {
            androidId = Settings.Secure.getString(FPXInternal.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FunLog.w("[FPDevice|getAndroidId] get android id failed", e);
            androidId = "";
        }
        return androidId;
    }

    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        // The API level as a decimal string, e.g. 33, not the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Returns the stored device id. When none is stored, it hashes buildDeviceUUID's result with
     * FunEncrypt.md5 and stores the hash with putSync, so later calls reuse it as long as the
     * store keeps it.
     */
    public static String getDeviceId() {
        String deviceId = FunSPUtil.getStr(FPXInternal.getInstance().getContext(), KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            String uuid = buildDeviceUUID();
            deviceId = FunEncrypt.md5(uuid);
            FunSPUtil.putSync(FPXInternal.getInstance().getContext(), KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Uses the Android id when it is usable, otherwise a random UUID; after a random fallback,
     * getDeviceId yields a different hash whenever its stored value is gone.
     */
    private static String buildDeviceUUID() {
        String deviceUUID = getAndroidId();
        // 如果为9774d56d682e549c或者为空, 生成随机的device id
        if ("9774d56d682e549c".equals(deviceUUID) || TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
        }
        return deviceUUID;
    }

    /**
     * Unlike getDeviceId, this value is always random and never derived from the Android id; it
     * stays fixed until refreshDeviceUUID replaces it.
     */
    public static String getDeviceUUID() {
        String deviceUUID = FunSPUtil.getStr(FPXInternal.getInstance().getContext(), KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
            FunSPUtil.putSync(FPXInternal.getInstance().getContext(), KEY_DEVICE_UUID, deviceUUID);
        }
        return deviceUUID;
    }

    /**
     * 刷新设备ID
     */
    public static String refreshDeviceUUID() {
        // Overwrites the stored UUID; mDeviceData.deviceUUID keeps whatever getDeviceInfo read
        // before.
        String deviceUUID = UUID.randomUUID().toString();
        FunSPUtil.putSync(FPXInternal.getInstance().getContext(), KEY_DEVICE_UUID, deviceUUID);
        return deviceUUID;
    }

    /**
     * Same read-or-create pattern as getDeviceUUID, but under its own key, so player and device
     * UUIDs change independently.
     */
    public static String getPlayerUUID() {
        String playerUUID = FunSPUtil.getStr(FPXInternal.getInstance().getContext(), KEY_PLAYER_UUID);
        if (TextUtils.isEmpty(playerUUID)) {
            playerUUID = UUID.randomUUID().toString();
            FunSPUtil.putSync(FPXInternal.getInstance().getContext(), KEY_PLAYER_UUID, playerUUID);
        }
        return playerUUID;
    }

    /**
     * Replaces the stored player UUID without returning it; the next getPlayerUUID call reads the
     * new one.
     */
    public static void refreshPlayerUUID() {
        String playerUUID = UUID.randomUUID().toString();
        FunSPUtil.putSync(FPXInternal.getInstance().getContext(), KEY_PLAYER_UUID, playerUUID);
    }

    public static String getDeviceLang() {
        // Language code of the default locale, e.g. en, without the country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * getDeviceInfo stores Build.MODEL from here as deviceType, while Build.DEVICE from
     * getDeviceName goes into deviceModelCode.
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * Formats the default zone's raw UTC offset as a sign, hours and minutes; getRawOffset
     * excludes daylight saving, so the result doesn't shift with DST.
     */
    public static String getDeviceTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Example: a zone at UTC-5:30 has a raw offset of -19,800,000 ms, which is -330 minutes;
        // the method then writes '-', 05, ':' and 30, giving -05:30.
        int totalMinutes = tz.getRawOffset() / (60 * 1000);

        final char direction = totalMinutes < 0 ? '-' : '+';

        // The sign is already held in direction, so the minutes are made positive for formatting;
        // zero stays zero and gets '+', giving +00:00.
        if (totalMinutes <= 0) {
            totalMinutes = -totalMinutes;
        }

        final StringBuilder sb = new StringBuilder(9);
        sb.append(direction);
        appendNumber(sb, totalMinutes / 60);
        sb.append(':');
        appendNumber(sb, totalMinutes % 60);
        return sb.toString();
    }

    /**
     * Left-pads to two digits, so 5 becomes 05; values of 100 or more are written in full.
     */
    private static void appendNumber(StringBuilder sb, int number) {
        String intString = Integer.toString(number);
        for (int i = 0; i < 2 - intString.length(); i++) {
            sb.append('0');
        }
        sb.append(intString);
    }

    /**
     * Treats a missing Bluetooth adapter or light sensor as an emulator, and otherwise falls back
     * to Build-property heuristics.
     */
    public static boolean isDeviceEmulate() {
        try {
            //若蓝牙设备不存在，则认为是模拟器
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return true;
            }
            // A null SensorManager throws here; that exception, like any in this block, is
            // swallowed, and the method goes on to the Build checks below instead of returning.
            SensorManager sensorManager = (SensorManager) FPXInternal.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); //光线传感器不存在，则认为是模拟器
            if (lightSensor == null) {
                return true;
            }
        } catch (Exception e) {
        }
        // Any single matching property is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * 判断设备是否具备root权限
     *
     * @return true/false
     */
    public static boolean isDeviceRooted() {
        // If any of these paths exists, the device counts as rooted before any process is started.
        String[] su = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : su) {
            if (new File(path).exists()) {
                return true;
            }
        }
        Process process = null;
        BufferedReader in = null;
        try {
            // Runs which su: any first line of output counts as rooted, while no output, a missing
            // which binary or any exception counts as not rooted.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Destroys the child process and closes the reader on every exit path, including the
            // early returns above.
            if (process != null) {
                process.destroy();
            }
            FunIOUtil.close(in);
        }
    }

    /**
     * 获取 android keyStore MD5
     */
    public static String getAndroidKeyStoreMD5() {
        // Returns the hex MD5 of the first signing certificate; any failure, including an empty
        // signer array, is logged and gives an empty string.
        try {
            Context context = FPXInternal.getInstance().getContext();
            Signature[] signatures = null;
            // From API 28 the method tries signingInfo first; if that throws, signatures stays
            // null and the older GET_SIGNATURES query below runs instead.
            if (Build.VERSION.SDK_INT >= 28) {
                // v28
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getAndroidKeyStoreMD5] not found PackageManager.signingInfo", e);
                }
            }
            if (signatures == null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            // Only signatures[0] is hashed, so an app with several signers gets the hash of the
            // first one alone.
            msgDigest.update(signatures[0].toByteArray());
            return FunEncrypt.bytes2HexStr(msgDigest.digest());
        } catch (Exception e) {
            FunLog.w("[FPDevice|getAndroidKeyStoreMD5] get keystore md5 failed", e);
            return "";
        }
    }

    /**
     * 获取Google Advertizing ID
     */
    public static void getGaid(final OnCompleteListener onCompleteListener) {
        // The lookup runs as a task handed to FunExecutors.exec, so this method returns at once
        // and the listener is called from that task.
        FunExecutors.exec(() -> {
            try {
                // The class is loaded by name through reflection, so the code still runs when that
                // library is absent; the ClassNotFoundException is then logged and the listener is
                // never called.
                Class<?> advertisingIdClientCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getInfoMethod = advertisingIdClientCls.getMethod("getAdvertisingIdInfo", Context.class);
                Object adInfo = getInfoMethod.invoke(null, FPXInternal.getInstance().getContext());
                if (adInfo == null) {
                    return;
                }
                Method getIdMethod = adInfo.getClass().getMethod("getId");
                String gaid = (String) getIdMethod.invoke(adInfo);
                // The listener fires only for a non-empty id; null info, an empty id or any error
                // produce no callback at all, so callers must not wait for one.
                if (onCompleteListener != null && !TextUtils.isEmpty(gaid)) {
                    onCompleteListener.onComplete(gaid);
                }
                FunLog.i("[FPDevice|getGaid] get gaid success, [{0}]", gaid);
            } catch (Throwable tr) {
                FunLog.w("[FPDeviceInfo|getGaid] get gaid failed", tr);
            }
        });
    }

    /**
     * Combines the memory and CPU tiers into level 0, 1 or 2 and passes it as an Integer to the
     * listener on the calling thread; -1 is passed when an exception stops the calculation.
     */
    public static void getDeviceLevel(OnCompleteListener onCompleteListener) {
        int level = -1;
        try {
            int memory = judgeMemory();
            int cpu = judgeCPU();
            // Example: 8 GB of RAM gives memory tier 4, and a 2.84 GHz maximum gives CPU tier 3,
            // so the level is 2; memory tier 2 with CPU tier 0 hits this first branch and gives 0.
            if (memory == 0 || memory == 1 || cpu == 0) {
                level = 0;
            } else if (memory == 2 && cpu >= 1) {
                level = 1;
            } else if (memory > 2 && cpu > 1) {
                level = 2;
            } else if (memory > 2) {
                level = 1;
            }
            FunLog.i("[FPDevice|judgeDeviceLevel] device level: {0}", level);
        } catch (Exception e) {
            FunLog.w("[FPDevice|judgeDeviceLevel] Unable to obtain device level", e);
        }
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(level);
        }
    }

    /**
     * 内存等级判断
     */
    private static int judgeMemory() {
        // Total RAM in MiB; e.g. 3,900,000,000 bytes gives 3719, which falls in level 2.
        long total = getTotalMemory() / 1024 / 1024;
        int level;
        if (total <= 2000L) {
            level = 0;
        } else if (total <= 3000L) {
            level = 1;
        } else if (total <= 4000L) {
            level = 2;
        } else if (total <= 6000L) {
            level = 3;
        } else {
            level = 4;
        }
        return level;
    }

    /**
     * CPU等级判断
     */
    private static int judgeCPU() {
        // Maximum frequency in MHz, e.g. 2,400,000 kHz gives 2400 and tier 2; the -1 failure value
        // becomes 0 under integer division and lands in tier 0.
        int cpuFreq = getCPUMaxFreqKHz() / 1000;
        int core;
        if (cpuFreq <= 1600) {
            core = 0;
        } else if (cpuFreq <= 2000) {
            core = 1;
        } else if (cpuFreq <= 2500) {
            core = 2;
        } else {
            core = 3;
        }
        return core;
    }

    /**
     * Returns the highest per-core maximum frequency in kHz, or -1 when neither sysfs nor
     * /proc/cpuinfo gives one.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            // getNumberOfCPUCores is evaluated again on each pass; a -1 result skips the loop and
            // goes straight to the /proc/cpuinfo fallback.
            for (int i = 0; i < getNumberOfCPUCores(); ++i) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // A single read of up to 128 bytes. The value is the run of leading
                        // digits, e.g. 2841600 followed by a newline gives 2841600; a leading
                        // non-digit leaves str empty, and parseInt throws the
                        // NumberFormatException caught below.
                        stream.read(buffer);
                        int endIndex = 0;
                        // Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex])) {
                            ++endIndex;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        FunLog.w("[FPDevice|getCPUMaxFreqKHz] Fall through and use /proc/cpuinfo.", e);
                    } finally {
                        FunIOUtil.close(stream);
                    }
                }
            }
            // Fallback when no core file gave a value: the cpu MHz entry times 1000. If that key
            // isn't found, parseFileForValue returns -1, -1000 is not above -1, and the result
            // stays -1.
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > maxFreq) {
                        maxFreq = freqBound;
                    }
                } catch (Exception e) {
                    FunLog.w("[FPDevice|getCPUMaxFreqKHz] read cpu info failed from /proc/cpuinfo", e);
                } finally {
                    FunIOUtil.close(stream);
                }
            }
        } catch (IOException e) {
            // Only IOException reaches this point, such as a file vanishing between exists and
            // open; the result is then -1 even if some cores were already read.
            FunLog.w("[FPDevice|getCPUMaxFreqKHz] calculate cpu freq failed", e);
            maxFreq = -1;
        }
        return maxFreq;
    }

    /**
     * Tries the possible file, then the present file, then counts directory entries; returns -1 if
     * all of them fail.
     */
    public static int getNumberOfCPUCores() {
        int cores;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                // As a last resort, counts entries under /sys/devices/system/cpu whose names are
                // cpu followed only by digits, e.g. cpu0 to cpu7; a null listing throws and gives
                // -1 through the catch.
                File[] cpuInfoFiles = (new File("/sys/devices/system/cpu/")).listFiles(pathname -> {
                    String path = pathname.getName();
                    if (path.startsWith("cpu")) {
                        for (int i = 3; i < path.length(); ++i) {
                            if (!Character.isDigit(path.charAt(i))) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                });
                cores = cpuInfoFiles.length;
            }
        } catch (Exception e) {
            cores = -1;
        }
        return cores;
    }

    /**
     * Reads only the first line; an unreadable file gives -1, so the caller moves on to its next
     * source.
     */
    private static int getCoresFromFileInfo(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line = reader.readLine();
            reader.close();
            return getCoresFromFileString(line);
        } catch (IOException e) {
            return -1;
        } finally {
            FunIOUtil.close(fis);
        }
    }

    /**
     * Accepts only a single range starting at 0, so 0-7 gives 8, while a lone 0 or a list such as
     * 0-3,5 returns -1.
     */
    private static int getCoresFromFileString(String line) {
        if (line == null) {
            return -1;
        }
        if (!line.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.parseInt(line.substring(2)) + 1;
    }

    /**
     * Total RAM in bytes, taken from ActivityManager.MemoryInfo.totalMem.
     */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) FPXInternal.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Finds a line that starts with filter within a single read of at most 1024 bytes and returns
     * the first integer after it; a key beyond that read, no match at all or any exception gives
     * -1.
     */
    private static int parseFileForValue(String filter, FileInputStream fileStream) {
        byte[] buffer = new byte[1024];
        int len;
        try {
            len = fileStream.read(buffer);
            for (int i = 0; i < len; ++i) {
                // A line starts at index 0 or just after a newline; i is moved past the newline so
                // the comparison starts at the line's first byte.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        ++i;
                    }

                    for (int j = i; j < len; ++j) {
                        // Extract the relevant information from the
                        // cpuinfo.
                        if (buffer[j] == filter.charAt(j - i)) {
                            // check if we've matched the entire string
                            // passed in.
                            if (j - i == filter.length() - 1) {
                                // The match ends at j, the filter's last character, and the value
                                // is read from there.
                                return extractValue(buffer, j);
                            }
                        } else {
                            // The string doesn't match the filter, or
                            // the row is empty.
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Scans from i to the end of the line for the first run of digits, e.g. cpu MHz : 1804.000
     * gives 1804 because the dot ends the run; reaching a newline or the buffer end first gives
     * -1.
     */
    private static int extractValue(byte[] buffer, int i) {
        for (int digitStart = i; digitStart < buffer.length; ++digitStart) {
            // extract the frequency value out.
            if (buffer[digitStart] == '\n') {
                break;
            } else if (Character.isDigit(buffer[digitStart])) {
                int digitEnd = digitStart + 1;
                while (digitEnd < buffer.length && Character.isDigit(buffer[digitEnd])) {
                    ++digitEnd;
                }
                // Uses the String constructor that takes a high byte, offset and count; with a
                // high byte of 0, each ASCII digit byte becomes the same character.
                String str = new String(buffer, 0, digitStart, digitEnd - digitStart);
                return Integer.parseInt(str);
            }
        }
        return -1;
    }

    /**
     * Each of these getters computes every display value on first use through initDisplayInfo.
     */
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

    public static String getScreenResolution() {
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

    /**
     * Fills all four display strings at once; RESOLUTION_INFO being set means the work is done, or
     * has failed, and is not tried again.
     */
    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }
        try {
            // The default display from the display service, which any context (also the
            // application's) reaches on every API level
            Display display = ((DisplayManager) FPXInternal.getInstance().getContext().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
            //display resolution
            Point displayDimensions = new Point();
            // The real size and metrics include system decorations such as the navigation bar.
            display.getRealSize(displayDimensions);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // Strings are written as height*width, e.g. a 1080 x 2400 px panel gives 2400*1080.
            RESOLUTION_INFO = displayDimensions.y + "*" + displayDimensions.x + " (~" + Math.round(displayMetrics.xdpi) + " ppi density)";
            SCREEN_RESOLUTION = displayDimensions.y + "*" + displayDimensions.x;
            SCREEN_DENSITY = displayMetrics.density + "";

            // Example of the diagonal: 1080 px at 400 xdpi is 2.7 in and 2400 px at 400 ydpi is
            // 6.0 in, so sqrt(7.29 + 36) is about 6.58, formatted as 6.6 inches.
            double x = Math.pow(displayDimensions.x / displayMetrics.xdpi, 2);
            double y = Math.pow(displayDimensions.y / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            DISPLAY_SIZE = (new DecimalFormat("#.0 inches")).format(screenInches);
        } catch (Throwable e) {
            // Only RESOLUTION_INFO and DISPLAY_SIZE are set to unknown. SCREEN_RESOLUTION and
            // SCREEN_DENSITY keep whatever they held; because the guard now sees RESOLUTION_INFO
            // set, later getters return those values unchanged, or null if they were never
            // computed.
            if (TextUtils.isEmpty(RESOLUTION_INFO)) {
                RESOLUTION_INFO = "unknown";
            }

            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = "unknown";
            }
        }
        FunLog.i("[FPDevice|initDisplayInfo] resolution:{0}, display:{1}", RESOLUTION_INFO, DISPLAY_SIZE);
    }

    /**
     * 检测Google Play Service是否可用， 包含服务和版本的检测
     */
    public static boolean checkPlayServices() {
        // Reflection keeps the services library optional. Only the result 0, the library's success
        // code, counts as available; any thrown error, including a missing class, gives false.
        try {
            Class<?> googleApiAvailabilityCls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Method getInstanceMethod = googleApiAvailabilityCls.getMethod("getInstance");
            Object googleApiAvailabilityInstance = getInstanceMethod.invoke(null);
            if (googleApiAvailabilityInstance == null) {
                return false;
            }
            Method gPSAvailableMethod = googleApiAvailabilityCls.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object isValid = gPSAvailableMethod.invoke(googleApiAvailabilityInstance, FPXInternal.getInstance().getContext());
            return isValid instanceof Integer && (int) isValid == 0;
        } catch (Throwable tr) {
            FunLog.w("[FPDevice|checkPlayServices] failed", tr);
            return false;
        }
    }

    private static String intIP2StringIP(int ip) {
        // Reads the lowest byte first, so 0x0100A8C0 becomes 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * Adds the external-storage and system-partition sizes in whole GiB, then rounds the sum up to
     * a power of two; each part that fails is logged and counts as 0.
     */
    public static int diskSpace() {
        int space = 0;
        try {
            if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                // Integer division leaves whole GiB, so 57.9 GiB becomes 57.
                space = (int) ((double) (blockSize * blockCount / 1024 / 1024 / 1024));
            }
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get external storage space failed", e);
        }
        try {
            File root = Environment.getRootDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            space += (int) ((double) (blockSize * blockCount / 1024 / 1024 / 1024));
        } catch (Exception e) {
            FunLog.e("[FPDevice|diskSpace]==> get internal space failed", e);
        }
        // round up to a power of two
        int p = 1;
        // Example: 54 plus 3 gives 57, which becomes 64; 64 stays 64, and a total of 0 becomes 1.
        for (; p < space; p *= 2) {
        }
        space = p;
        return space;
    }

    public static String getBatteryInfo() {
        String batteryType = "unknown";
        int batteryVoltage;
        Context context = FPXInternal.getInstance().getContext();
        try {
            BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering returns the last one at
            // once; the empty receiver only serves that call and is unregistered right after.
            Intent batteryStatus = context.registerReceiver(batteryReceiver, filter);
            if (batteryStatus == null) {
                batteryVoltage = 0;
            } else {
                String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                batteryVoltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                try {
                    context.unregisterReceiver(batteryReceiver);
                    // The technology string is used only if unregistering succeeded; otherwise
                    // batteryType stays unknown while the voltage already read is kept.
                    batteryType = technology;
                } catch (Exception e) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            batteryVoltage = 0;
        }
        // The result is the technology, the EXTRA_VOLTAGE value and the text mAh, e.g. Li-ion 4012
        // mAh; failures give unknown 0 mAh.
        String result = batteryType + " " + batteryVoltage + " mAh";

        FunLog.i("[FPDevice|initBatteryInfo]==> init battery: {0}", result);
        return result;
    }

    public static String getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // Without an ActivityManager, mi keeps its defaults and the result is 0MB.
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            return (mi.availMem / 1024 / 1024) + "MB";
        } catch (Exception e) {
            FunLog.e("[FPDevice|getAvailableMemory]==> get available memory failed", e);
            return null;
        }
    }

    /**
     * Samples /proc/stat twice and returns busy time over elapsed time as a fraction with two
     * decimals, e.g. 0.37, not a percent; it returns null on the UI thread, on any read error, or
     * when the totals did not change.
     */
    public static String getCpuRate() {
        String result = null;
        if (FunExecutors.isUIThread()) {
            // do not in UI thread
            return result;
        }
        long[] totalSamples = new long[2];
        long[] idleSamples = new long[2];
        try {
            int lineCountTempId = 0;
            // Matches only numbers preceded by a space, so the digit in a per-core label such as
            // cpu0 is not counted; the fourth number on each cpu line is the idle time.
            String sPattern = " [0-9]+";
            Pattern pattern = Pattern.compile(sPattern);
            Matcher matcher;
            for (int i = 0; i < 2; i++) {
                totalSamples[i] = 0;
                idleSamples[i] = 0;
                try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"), 8192)) {
                    int lineCountId = 0;

                    for (String line = null; (line = reader.readLine()) != null; ) {
                        // The second pass stops after as many cpu lines as the first pass saw, so
                        // both samples sum the same lines.
                        if (i != 0 && lineCountId >= lineCountTempId) {
                            break;
                        }
                        if (line.toLowerCase().startsWith("cpu")) {
                            lineCountId++;
                            int wordIdx = 0;
                            matcher = pattern.matcher(line);
                            while (matcher.find()) {
                                long sampleTmp = Long.parseLong(matcher.group(0).trim());
                                totalSamples[i] += sampleTmp;
                                if (wordIdx == 3) {
                                    idleSamples[i] += sampleTmp;
                                }

                                wordIdx++;
                            }
                        }
                        // During the first pass, the thread sleeps 50 ms after every line of
                        // /proc/stat, cpu line or not, so the gap between the two samples grows
                        // with the file's length; lineCountTempId ends up as the number of cpu
                        // lines.
                        if (i == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                // do nothing
                            }
                            lineCountTempId = lineCountId;
                        }
                    }
                }
            }
            double currentCPUUsage = -1;
            if (totalSamples[0] > 0 && totalSamples[1] > 0 && totalSamples[0] != totalSamples[1]) {
                // Example: totals of 1000 then 1100 and idle times of 800 then 850 give busy times
                // of 200 then 250, so (250 - 200) / 100 = 0.50; String.format uses the default
                // locale, which may print 0,50.
                currentCPUUsage = (1.0D * (totalSamples[1] - idleSamples[1]) - (totalSamples[0] - idleSamples[0])) / (1.0D * (totalSamples[1] - totalSamples[0]));
            }
            if (currentCPUUsage != -1.0D) {
                result = String.format("%.2f", currentCPUUsage);
            }
        } catch (Exception e) {
            //出现异常直接返回result是null
        }
        return result;

    }

    /**
     * One callback for results delivered later or computed in place; getGaid passes a String and
     * getDeviceLevel an Integer, so implementations must cast.
     */
    public interface OnCompleteListener {
        void onComplete(Object result);
    }

}
