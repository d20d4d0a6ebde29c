/*
 * Gathers device, app and environment facts for the SDK: package and version data, hardware and OS
 * fields, screen classes decoded from configuration bits, identifiers kept in the
 * "com.obterex.sdk.device" SharedPreferences file, hashing and AES helpers, and a hardware tier
 * score built from RAM and CPU frequency read through ActivityManager, /proc and /sys. Many
 * methods reach the foreground activity through ContextUtils.getCurrentActivity(), so they need an
 * activity to be current when called. Results that are costly or arrive later are cached in static
 * fields, where Integer.MIN_VALUE or an empty string means "not yet computed". initDeviceInfo
 * fills several of those caches in one pass. The GPU name and the OAID are filled later, through
 * callbacks on other threads.
 */
package com.obterex.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obterex.sdk.ObterexSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.oaid.OaidHelper;
import com.lorlabex.tools.oaid.internal.OaidCallback;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceUtils {

    /**
     * Filled either from preferences by loadOaid or from the OaidHelper success callback through
     * saveOaid; it stays null until one of them stores a non-empty value.
     */
    public static String oaid;

    private static final String UNKNOWN = "unknown";
    private static final String OS_ANDROID = "android";
    /**
     * The quoted 'Z' is a literal letter, and the unquoted Z after it appends the numeric zone
     * offset, such as +0800.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'Z";
    private static final String DEVICE_PHONE = "phone";
    private static final String DEVICE_TABLET = "tablet";
    private static final String SCREEN_SMALL = "small";
    private static final String SCREEN_NORMAL = "normal";
    private static final String SCREEN_LARGE = "large";
    private static final String SCREEN_XLARGE = "xlarge";
    private static final String SCREEN_LONG = "long";
    private static final String RESOLUTION_HIGH = "high";
    private static final String RESOLUTION_MEDIUM = "medium";
    private static final String RESOLUTION_LOW = "low";



    /**
     * Logs and returns null when no context is given, instead of throwing.
     */
    public static String getPackageName(Context context) {
        if(context != null) {
            return context.getPackageName();
        }else {
            KGLog.e("sdk-log-core", "DeviceUtils.getPackageName: get the package name error.");
        }
        return null;
    }

    /**
     * Any failure, including a null context (its NullPointerException is caught), leaves the
     * "unknown" default in place.
     */
    public static String getGameVersionName(Context context) {
        String appVersionName="unknown";
        try{
            appVersionName=context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * Integer.MIN_VALUE is returned when the lookup throws, so callers can tell failure apart from
     * any real version code.
     */
    public static int getGameVersionCode(Context context) {
        int appVersionCode=Integer.MIN_VALUE;
        try{
            appVersionCode=context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * Get device name
     *
     * @return device name
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Get the device brand
     *
     * @return device brand
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    /**
     * Cache for getCpuName: an empty value means not read yet, and a failed read leaves it empty,
     * so the next call tries again.
     */
    private static String CPU_TYPE = "";

    public static String getCpuName() {
        try {
            if (TextUtils.isEmpty(CPU_TYPE)) {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr);

                // Keeps only the text after the first colon and its whitespace on the first line
                // of /proc/cpuinfo; for example "Processor\t: AArch64 Processor rev 4" gives
                // "AArch64 Processor rev 4". A first line with no colon makes index 1 throw, and
                // the catch below then returns "".
                CPU_TYPE = br.readLine().split(":\\s+", 2)[1];
            }
            return CPU_TYPE;
        } catch (Throwable t) {
            Log.w("sdk-log-core", "DeviceUtils.getCpuName error", t);
        }
        return "";
    }

    /**
     * Get the operating system name
     *
     * @return The operating system name
     */
    public static String getOsName() {
        return OS_ANDROID;
    }

    /**
     * Get the operating system version
     *
     * @return Operating system version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the game language
     *
     * @param locale the Locale
     * @return the game language
     */
    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /**
     * Get the game country
     *
     * @param locale the Locale
     * @return the game country
     */
    public static String getCountry(Locale locale) {
        return locale.getCountry();
    }

    /**
     * Get device type
     *
     * @param size The screenSize
     * @return device type
     */
    public static String getDeviceType(int size) {
        // Expects a Configuration.screenLayout-style value; masking keeps only the size bits, so
        // other flags such as the long bit do not change the result, and an undefined size gives
        // "unknown".
        switch (size & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return DEVICE_PHONE;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return DEVICE_TABLET;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Get the screen size
     *
     * @param screenSizeMask The screenSizeMask
     * @return The screen size
     */
    public static String getScreenSize(int screenSizeMask) {
        // Same size bits as getDeviceType, but each size class maps to its own label instead of
        // being grouped into phone and tablet.
        switch (screenSizeMask & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return SCREEN_SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return SCREEN_NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return SCREEN_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return SCREEN_XLARGE;
            default:
                return UNKNOWN;
        }
    }

    public static String getScreenOrientation(int orientationMask) {
        // Reads only the long-layout bits, so the result reports whether the screen aspect is long
        // ("long") or not ("normal"). It does not report rotation.
        switch (orientationMask & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                return SCREEN_NORMAL;
            case Configuration.SCREENLAYOUT_LONG_YES:
                return SCREEN_LONG;
            default:
                return UNKNOWN;
        }

    }

    /**
     * Get screen density form resolution
     *
     * @param displayMetrics DisplayMetrics
     * @return display resolution form
     */
    public static String getScreenDensity(DisplayMetrics displayMetrics) {
        // A density of 0 means the metrics were never filled, so "unknown" is returned instead of
        // "low".
        int screenDpi = displayMetrics.densityDpi;
        if (screenDpi == 0) {
            return UNKNOWN;
        } else if (screenDpi < DisplayMetrics.DENSITY_MEDIUM - 20) {
            return RESOLUTION_LOW;
        } else if (screenDpi > DisplayMetrics.DENSITY_MEDIUM + 40) {
            return RESOLUTION_HIGH;
        } else {
            return RESOLUTION_MEDIUM;
        }
    }

    /**
     * Get the screen width
     *
     * @param displayMetrics DisplayMetrics
     * @return the screen width
     */
    public static String getDisplayWidth(DisplayMetrics displayMetrics) {
        if (displayMetrics != null) {
            // The pixel count is returned as a decimal string, for example "1080".
            return displayMetrics.widthPixels + "";
        } else {
            KGLog.e("sdk-log-core", "DeviceUtils.getDisplayWidth: Unable to get the display width.");
        }
        return null;
    }

    /**
     * Get the screen height
     *
     * @param displayMetrics DisplayMetrics
     * @return the screen height
     */
    public static String getDisplayHeight(DisplayMetrics displayMetrics) {
        if (displayMetrics != null) {
            return displayMetrics.heightPixels + "";
        } else {
            KGLog.e("sdk-log-core", "DeviceUtils.getDisplayHeight: Unable to get the display height.");
        }
        return null;
    }

    /**
     * Check if a specific permission is request is declared in AndroidManifest.xml file.
     *
     * @param context     Activity context
     * @param permissionStr permission to check
     * @return boolean flag
     */
    public static boolean hasPermission(Context context, String permissionStr) {
        // Checks the permissions declared in the manifest, not whether they are granted. An exact
        // string match is needed, and the method returns false when none are declared or when the
        // lookup throws.
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            final String[] permissions = p.requestedPermissions;
            if (permissions != null) {
                for (String s : permissions) {
                    if (s.equals(permissionStr)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Create UUID
     *
     * @return The UUID
     */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Format the dateTime
     *
     * @param dateTime The dateTime
     * @return the string for dateTime
     */
    public static String dateFormat(long dateTime) {
        // A new formatter is built for each call, so no SimpleDateFormat instance is shared
        // between threads. The output uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return dateFormat.format(dateTime);
    }


    /**
     * The first successful call copies Settings.Secure.ANDROID_ID into the key "fp_android_id",
     * and later calls read that stored copy. An empty or null stored value counts as missing, so
     * the system setting is read again. The method returns null when anything throws.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = loadAndroidId(context);
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // apply() writes in the background, so the value returned here does not wait for
                // the write to finish.
                saveAndroidId(context, androidId);
            }
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void saveAndroidId(Context context, String androidId) {
        context.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .edit().putString("fp_android_id", androidId).apply();
    }

    private static String loadAndroidId(Context context) {
        return context.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("fp_android_id", null);
    }

    /**
     * Get the device identifier from the telephony service, if READ_PHONE_STATE is granted.
     *
     * @param context the Context
     * @return Device identification
     */
    public static String getDeviceId(Context context) {
        // Returns "unknown" when READ_PHONE_STATE is not granted, and null when the telephony call
        // itself throws.
        try {
            if (checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            } else {
                return UNKNOWN;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get the device MAC address
     *
     * @param context the Context
     * @return the MAC address
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            // Any throwable, such as a missing Wi-Fi service or connection info, is caught and
            // turns into a null result.
            return wInfo.getMacAddress();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Using the MD5 algorithm encrypted string
     *
     * @param s Input character string
     * @return The string
     */
    public static String md5(String s) {
        try {
            // Create MD5 Digest
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform default charset. A null input throws here and is
            // caught, so md5(null) returns null; otherwise the result is 32 lowercase hex
            // characters.
            digest.update(s.getBytes());
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Data encryption using the encryptHmacSha256 algorithm
     *
     * @param data      Data to be encrypted
     * @param secretKey The salt
     * @return the Base64 encoding string
     */
    public static String encryptHmacSha256(String data, String secretKey) throws NoSuchAlgorithmException, InvalidKeyException {
        // The HMAC-SHA256 digest is turned into 64 lowercase hex characters, and those ASCII
        // characters are then Base64-encoded. The result is always 88 characters with NO_WRAP,
        // because 64 bytes form 22 groups of 4 characters, padded with "==".
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
        mac.init(secret);
        byte[] digest = mac.doFinal(data.toString().getBytes());
        String encryptString = toHex(digest);
        return Base64.encodeToString(encryptString.getBytes(), Base64.NO_WRAP);
    }


    /**
     * Data decryption using the decryptAES algorithm
     *
     * @param src  The data to be decrypted
     * @param pass Key
     * @return the String
     */
    public static String decryptAES(String src, String pass) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The key is the 16-byte MD5 of the UTF-8 passphrase, which gives AES-128. The src
        // argument must be hex text, which toByte decodes. Cipher.getInstance("AES") uses the
        // provider's default mode and padding, so the data must have been encrypted with that same
        // default.
        byte[] bytes = pass.getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(bytes);
        SecretKeySpec key = new SecretKeySpec(digest, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        String result = new String(cipher.doFinal(toByte(src)));
        return result;
    }

    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        // BigInteger(1, ...) treats the bytes as a positive number. The width of 2 hex digits per
        // byte keeps leading zeros, so the bytes {0x00, 0x0f} give "000f" and not "f".
        return String.format("%0" + (bytes.length << 1) + "x", bi);
    }

    private static byte[] toByte(String hexString) {
        // Reads two hex digits per byte, and an odd trailing character is ignored. For example
        // "0aff" gives {0x0a, -1}, because 255 narrowed to a byte is -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Get the available memory
     *
     * @param context the Context
     * @return available memory
     */
    public static String getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes, and Formatter turns it into a human-readable size string. The
            // method returns null if the service lookup or the call throws.
            return Formatter.formatFileSize(context, mi.availMem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getAvailableMemory, this has no catch, so it throws when there is no current
     * activity.
     */
    public static String getSystemAvaialbeMemorySize(){
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        ActivityManager activityService = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityService.getMemoryInfo(memoryInfo);
        return formateFileSize(memoryInfo.availMem);
    }

    public static String formateFileSize(long size){
        // Needs a current activity as the Context that Formatter uses for localisation.
        return Formatter.formatFileSize(ContextUtils.getCurrentActivity(), size);
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving is not included. For example a raw offset of
        // 19800000 ms is 330 minutes, which gives "+05:30".
        return createGmtOffsetString(false, true, tz.getRawOffset());
    }

    private static String createGmtOffsetString(boolean includeGmt,
                                                boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division truncates toward zero, and the sign is taken off before splitting. For
        // example -12600000 ms gives -210 minutes, then '-' and 210, which becomes "-03:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the longest form, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        // Left-pads with zeros up to count digits; for example 5 with count 2 gives "05". A value
        // that already has count digits or more is appended unchanged.
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Check the permission
     *
     * @param context    the Context
     * @param permission permission
     * @return the results of the check
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // A null permission returns false instead of being passed to ContextCompat.
        if (permission != null) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Application permission
     *
     * @param activity   the Activity
     * @param permission permission
     */
    public static void requestPermissions(Activity activity, String permission) {
        if (permission != null) {
            // Uses request code 1, and the result arrives in the activity's
            // onRequestPermissionsResult. A null permission does nothing.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    /**
     * Obtain the device identifier
     *
     * @return the device identifier
     */
    public static String getDeviceUUID(Context context) {
        // The identifier is built once and stored under "obterex_device_uuid", so later calls
        // return the same value until app data is cleared. An empty stored value makes the method
        // build and store it again.
        String deviceId = loadDeviceUUID(context);
        if(TextUtils.isEmpty(deviceId)){
            deviceId = buildDeviceUUID(context);
            saveDeviceUUID(context, deviceId);
        }
        return deviceId;
    }

    private static String buildDeviceUUID(Context context) {
        // If getAndroidId returns null, md5 returns null as well, so nothing usable is stored and
        // the next call rebuilds the identifier.
        String deviceId = getAndroidId(context);
        // A known shared default Android ID; use a random UUID instead.
        if ("9774d56d682e549c".equals(deviceId)) {
            deviceId = createUuid();
        }
        // The result is always an MD5 hex string (or null), whether it came from the Android ID or
        // from the random UUID fallback. A random fallback stays stable only because getDeviceUUID
        // persists it.
        return md5(deviceId);
    }

    private static void saveDeviceUUID(Context context, String deviceId) {
        context.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .edit().putString("obterex_device_uuid", deviceId).apply();
    }

    private static String loadDeviceUUID(Context context) {
        return context.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("obterex_device_uuid", null);
    }



    /**
     * Check the notification enable status
     * @param context The context
     * @return true if enable
     */
    public static boolean isNotificationEnable(Context context) {
        // Reports whether the user allows notifications for this app at the system level.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean checkPlayServices () {
        try {
            // Channels whose name contains "cn37" are reported as having no Play services without
            // querying the device. checkGooglePlayServices below skips this check.
            String channelName = ObterexSdk.getPackageChannel();
            if (channelName != null && channelName.contains("cn37")) {
                return false;
            }

            Activity activity = ContextUtils.getCurrentActivity();
            GoogleApiAvailability gAA = GoogleApiAvailability.getInstance();
            // Anything other than ConnectionResult.SUCCESS, including services that are out of
            // date or disabled, counts as unavailable.
            int pcode = gAA.isGooglePlayServicesAvailable(activity);

            if (pcode != ConnectionResult.SUCCESS) {

                KGLog.w("sdk-log-core", "DeviceUtils.checkPlayServices: This device is not supported");

                return false;
            }
            return true;
        } catch (Throwable e) {
            KGLog.w("sdk-log-core", "[DeviceUtils.checkPlayServices] error", e);

            return false;
        }
    }

    public static boolean checkGooglePlayServices() {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            GoogleApiAvailability gAA = GoogleApiAvailability.getInstance();
            int pcode = gAA.isGooglePlayServicesAvailable(activity);

            if (pcode != ConnectionResult.SUCCESS) {

                KGLog.w("sdk-log-core", "DeviceUtils.checkGooglePlayServices: This device is not supported");

                return false;
            }
            return true;
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[DeviceUtils|checkGooglePlayService]", e);
        }
        return false;
    }

    public static String getAndroidAppMetadataValue(String key){
        String value = "";
        try{
            Activity activity = ContextUtils.getCurrentActivity();
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getString returns null for a key that is missing or not a string. The ""
            // default survives only when the lookup throws, for example when the application has
            // no meta-data bundle.
            value = applicationInfo.metaData.getString(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;

    }

    public static String getAndroidActivityMetadataValue(String key){
        String value = "unknow";
        try{
            Activity activity = ContextUtils.getCurrentActivity();
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // Reads meta-data declared on the current activity, not on the application, and keeps
            // the "unknow" default only when the lookup throws.
            value = activityInfo.metaData.getString(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public static String getTotalMemory() {
        Activity activity = ContextUtils.getCurrentActivity();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // No catch here, so a missing current activity makes the method throw.
        return Formatter.formatFileSize(activity, mi.totalMem);
    }

    public static long getAppCpuTime() {
        return 0L;
    }

    public static long getTotalCpuTime() {
        return 0L;
    }

    public static float getProcessCpuRate() {
        return 0.0f;
    }


    /**************************************DEVICE DEVICE**************************************/

    private static final FileFilter CPU_FILTER = new FileFilter() {
        // Accepts only "cpu" followed by digits, such as "cpu0" or "cpu12", so sibling entries
        // like "cpufreq" and "cpuidle" are not counted as cores.
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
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
    };

    /**
     * Integer.MIN_VALUE marks "not computed". judgeDeviceLevel can return -1, and that -1 is
     * cached and not retried.
     */
    private static int DEVICE_LEVEL = Integer.MIN_VALUE;

    /**
     * Although this field is a long, it is compared with the int sentinel through widening, so the
     * same MIN_VALUE check works.
     */
    private static long RAM_MB = Integer.MIN_VALUE;

    private static int CPU_MAX_FREQ_KHZ = Integer.MIN_VALUE;

    /**
     * Set by getRomGB to a power of two, in whole GiB.
     */
    public static int ROM_GB = Integer.MIN_VALUE;

    /**
     * The string fields below are filled by initDeviceInfo. Empty means not yet computed, and a
     * failure stores "unknown", which stops later attempts.
     */
    public static String GPU_TYPE = "";

    public static String BATTERY_INFO = "";

    public static String NETWORK_INFO = "";

    public static String RESOLUTION_INFO = "";

    public static String DISPLAY_SIZE = "";



    public static int getDeviceLevel() {
        if (DEVICE_LEVEL == Integer.MIN_VALUE) {
            DEVICE_LEVEL = judgeDeviceLevel();
        }
        return DEVICE_LEVEL;
    }

    public static long getRamMB() {
        if (RAM_MB == Integer.MIN_VALUE) {
            // Total RAM in bytes divided by 1048576 gives whole MB; for example 3915000000 bytes
            // gives 3733. If the memory lookup throws, the exception reaches the caller and
            // nothing is cached.
            RAM_MB = getTotalMemory2() / (1024 * 1024);
        }
        return RAM_MB;
    }

    /**
     * Not cached, and it returns 0 instead of throwing when the activity or service is missing.
     */
    public static long getFPRamMB(){
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityService = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityService.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem / 1024 / 1024;
        }catch (Throwable e){
            return 0;
        }

    }

    public static int getCPUMaxFreqKHz() {
        if (CPU_MAX_FREQ_KHZ == Integer.MIN_VALUE) {
            int maxFreq = -1;
            try {
                // getNumberOfCPUCores() is evaluated again on each pass of the loop, and a result
                // of -1 skips the per-core files altogether.
                for (int i = 0; i < getNumberOfCPUCores(); i++) {
                    String filename =
                            "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                    File cpuInfoMaxFreqFile = new File(filename);
                    if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                        byte[] buffer = new byte[128];
                        FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                        try {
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
                            //Fall through and use /proc/cpuinfo.
                        } finally {
                            stream.close();
                        }
                    }
                }
                // Runs only when no per-core file gave a value.
                if (maxFreq == -1) {
                    FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                    try {
                        int freqBound = parseFileForValue("cpu MHz", stream);
                        // For example the line "cpu MHz : 1800.000" parses to 1800, because
                        // parsing stops at the dot, and 1800 × 1000 gives 1800000 kHz. A parse
                        // failure gives -1000, which is not above -1, so the result stays -1.
                        freqBound *= 1000; //MHz -> kHz
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } finally {
                        stream.close();
                    }
                }
            } catch (IOException e) {
                maxFreq = -1; //Fall through and return unsupported
            }
            // The value is cached even when it is -1, so an unreadable frequency is not retried.
            CPU_MAX_FREQ_KHZ = maxFreq;
        }

        return CPU_MAX_FREQ_KHZ;
    }
    /**
     * Reads only cpu0 through a child cat process and returns the raw kHz text; getCPUMaxFreqKHz
     * takes the highest value over all cores. Returns "N/A" when the process cannot be started or
     * read.
     */
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try{
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while(in.read(re) != -1){
                result = result + new String(re);
            }
            in.close();
        } catch(IOException ex){
            ex.printStackTrace();
            result = "N/A";
        }
        // trim() strips the trailing newline, and also the NUL characters that a partly filled
        // final buffer adds.
        return result.trim();
    }

    /**
     * 判定设备等级
     * @return 设备等级 （0:低端机，1:中端机，2:高端机）
     */
    private static int judgeDeviceLevel() {
        // Worked cases for the branches below: RAM level 2 with CPU level 1 gives 1, RAM level 3
        // with CPU level 2 gives 2, RAM level 4 with CPU level 1 gives 1, and CPU level 0 gives 0
        // at any RAM level. judgeRAMLevel only returns 0 to 4, so -1 is left only when an
        // exception occurs.
        int level = -1;

        try {
            int ram = judgeRAMLevel();
            int cpu = judgeCPULevel();

            if (ram == 0 || ram == 1 || cpu == 0) {
                level = 0;
            } else if (ram == 2) {
                level = cpu >= 1 ? 1 : 0;
            } else if (ram > 2) {
                level = cpu > 1 ? 2 : 1;
            }
            KGLog.i("sdk-log-core", "[DeviceUtils|judgeDeviceLevel]==> device level: " + level);
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[DeviceUtils|judgeDeviceLevel]==> Unable to obtain device level", e);
        }

        return level;
    }

    public static int judgeCPULevel() {
        // The kHz value becomes MHz; for example 2841600 gives 2841, which is level 3. An unknown
        // frequency of -1 becomes 0 after integer division, so it falls in the lowest tier.
        int cpuMaxMhz = getCPUMaxFreqKHz() / 1000;
        if (cpuMaxMhz <= 1600)
            return 0;
        else if (cpuMaxMhz <= 2000)
            return 1;
        else if (cpuMaxMhz <= 2500)
            return 2;
        else
            return 3;
    }

    private static int getNumberOfCPUCores() {
        try {
            // Tries "possible" first, then "present", and finally counts the cpuN directories.
            // When listFiles returns null, the NullPointerException is caught and -1 is returned.
            int cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                return new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
            }
            return cores;
        } catch (SecurityException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            // Only the first line is used. A missing or unreadable file gives -1, and that -1
            // moves getNumberOfCPUCores on to its next source.
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        }finally {
            if(null != is){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int getCoresFromFileString(String str) {
        // Only the single-range form "0-N" is accepted, and the whole string must match. "0-7"
        // gives 8, while "0" or "0-3,5" give -1, which sends the caller to its next source.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.valueOf(str.substring(2)) + 1;
    }

    public static int judgeRAMLevel() {
        // Thresholds are in MB. A device that reports 3733 MB falls in level 2, and 8000 MB falls
        // in level 4.
        long RAMMB = getRamMB();

        if (RAMMB <= 2000) {
            return 0;
        } else if (RAMMB <= 3000) {
            return 1;
        } else if (RAMMB <= 4000) {
            return 2;
        } else if (RAMMB <= 6000) {
            return 3;
        } else {
            return 4;
        }
    }

    private static long getTotalMemory2() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // No catch here, so getRamMB and its callers receive any failure caused by a missing
        // current activity.
        ActivityManager activityService = (ActivityManager) ContextUtils.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityService.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     *  Finds the line in the stream that starts with the given text
     *  and returns the first number that follows it on that line.
     *
     * @param textToMatch  The text to match at the start of a line.
     * @param memInfoFileInputStream  File ready for reading.
     * @return The value found, or -1.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream memInfoFileInputStream){
        // Only one read of up to 1024 bytes is searched, so a line that begins later in the file
        // is not found.
        byte[] buffer = new byte[1024];
        try {
            int n = memInfoFileInputStream.read(buffer);
            for(int i = 0; i < n; i++){
                // A match can start at index 0 or just after a newline, so the text has to begin a
                // line.
                if(buffer[i] == '\n' || i == 0) {
                    if(buffer[i] == '\n') i++;

                    for(int j = i; j < n; j++){
                        int textIndex = j - i;
                        //Text doesn't match query at some point.
                        if(buffer[j] != textToMatch.charAt(textIndex)){
                            break;
                        }
                        //Text matches query here.
                        if(textIndex == textToMatch.length() - 1){
                            // j is the index of the last matched character, so extractValue scans
                            // the rest of that line for the number.
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        }
        catch (IOException ex) {
            return -1;
        }catch (NumberFormatException e) {
            return -1;
        }

        return -1;
    }

    /**
     *  Parsing the input starting at index, the method skips
     *  non-digit characters until it finds a digit.  It then interprets
     *  the digits found until a non-digit is found and returns that value.
     *
     * @param index The index to start searching.
     * @return The value found.
     */
    private static int extractValue(byte[] buffer, int index){
        // The scan stops at the end of the line, so a matching line with no digits gives -1 and
        // the value is not taken from a later line.
        while(index < buffer.length && buffer[index] != '\n'){
            if(Character.isDigit(buffer[index]))
            {
                int start = index;
                index++;
                while(index < buffer.length && Character.isDigit(buffer[index])){
                    index++;
                }
                // This String constructor maps each byte directly to a char, which works for the
                // ASCII digits collected here.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }

        return -1;
    }


    /**
     * Each step stores its result in a static field, and the return values are ignored.
     * initGPUType and obtainOaid finish on other threads, so GPU_TYPE and oaid can still be empty
     * when this method returns. Needs a current activity for most steps.
     */
    public static void initDeviceInfo() {
        getRomGB();
        initGPUType();
        initBatteryInfo();
        initDisplayInfo();
        getSimpleNetworkType();
        obtainOaid();
    }

    private static int getRomGB() {
        if (ROM_GB == Integer.MIN_VALUE) {
            // Each partition is converted to whole GiB and truncated before the two are added. A
            // partition that fails or is unmounted adds 0.
            int internalGB = 0;
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    internalGB = (int) ((totalBlocks * blockSize) / 1024 / 1024 / 1024);
                }
            } catch (Exception e) {
            }
            try {
                File path = Environment.getRootDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                internalGB += (int) ((totalBlocks * blockSize) / 1024 / 1024 / 1024);
            } catch (Exception e) {
            }

            // Rounds up to the next power of two; for example 52 + 3 = 55 gives 64. An exact power
            // such as 64 stays 64, and 0 gives 1.
            ROM_GB = 1;
            while (ROM_GB < internalGB) {
                ROM_GB *= 2;
            }
        }

        return ROM_GB;
    }


    private static void initGPUType() {
        if (!TextUtils.isEmpty(GPU_TYPE)) {
            return;
        }
        try {
            final Activity activity = ContextUtils.getCurrentActivity();
            final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            // Posting to the content view runs the setup on that view's UI thread, where views can
            // be added.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DemoGLSurfaceView demoGLSurfaceView = new DemoGLSurfaceView(activity, new DemoGLSurfaceView.OnCompleteListener() {
                            @Override
                            public void complete(final GLSurfaceView view, GL10 gl10) {
                                try {
                                    // This runs on the GL render thread once the surface exists,
                                    // because a renderer string can only be read with a current GL
                                    // context.
                                    GPU_TYPE = gl10.glGetString(GL10.GL_RENDERER);
                                } catch (Throwable e) {
                                    KGLog.w("sdk-log-core", "[DeviceUtils|initGPUType]==> gl.glGetString(GL10.GL_RENDERER) failed ", e);
                                }
                                // An empty renderer string is stored as "unknown", so the early
                                // return at the top stops any further attempt.
                                if (TextUtils.isEmpty(GPU_TYPE)) {
                                    GPU_TYPE = UNKNOWN;
                                }

                                // Removal is posted back to the UI thread, because this callback
                                // runs on the GL thread and the view hierarchy must not be changed
                                // from there.
                                viewGroup.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            viewGroup.removeView(view);
                                        } catch (Throwable e) {
                                            KGLog.w("sdk-log-core", "[DeviceUtils|initGPUType]==> removeView failed ", e);
                                        }

                                    }
                                });

                            }
                        });
                        // A 1×1 view at index 0 sits behind the other content children. It only
                        // needs to exist long enough for a GL context to be created.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, 1);
                        viewGroup.addView(demoGLSurfaceView, 0, layoutParams);

                    } catch (Throwable e1) {
                        KGLog.w("sdk-log-core", "[DeviceUtils|initGPUType]==> create DemoGLSurfaceView failed ", e1);
                        GPU_TYPE = UNKNOWN;
                    }
                }
            });

        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[DeviceUtils|initGPUType]==> get gpu type failed ", e);
            GPU_TYPE = UNKNOWN;
        }
    }


    private static void initBatteryInfo() {
        if (!TextUtils.isEmpty(BATTERY_INFO)) {
            return;
        }
        final Activity activity = ContextUtils.getCurrentActivity();

        String batteryTechnology;
        int batteryVoltage = 0;
        try {
            // The receiver does nothing; registering it is only a way to get the sticky
            // ACTION_BATTERY_CHANGED intent, which registerReceiver returns straight away with the
            // latest battery state.
            BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
            Intent intent;
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // From TIRAMISU on, registering a receiver needs an explicit export flag, so a
            // separate overload is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = activity.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                intent = activity.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
            }
            batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            // Reads the battery "voltage" extra, with 0 when it is missing.
            batteryVoltage = intent.getIntExtra("voltage", 0);


            activity.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // A null sticky intent or a missing activity throws above, which gives the string
            // "unknown 0 mAh".
            batteryTechnology = UNKNOWN;
        }

        // For example, technology "Li-ion" with a voltage extra of 4012 gives "Li-ion 4012 mAh".
        BATTERY_INFO = batteryTechnology + " " + batteryVoltage + " mAh";
    }

    private static void initDisplayInfo() {
        if (!TextUtils.isEmpty(RESOLUTION_INFO)) {
            return;
        }
        try{
            Activity activity = ContextUtils.getCurrentActivity();
            Display display;
            // From R on, the display comes from the activity itself; older versions go through the
            // WindowManager.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                display = activity.getDisplay();
            }else{
                display = activity.getWindowManager().getDefaultDisplay();
            }

            Point outPoint = new Point();
            // The real size includes system bars, so it reports the full panel resolution.
            display.getRealSize(outPoint);

            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);


            // Height comes first. For example 1080×2400 at an xdpi of 409.4 gives "2400*1080 (~409
            // ppi density)".
            RESOLUTION_INFO = outPoint.y + "*" + outPoint.x + " (~" + Math.round(dm.xdpi) + " ppi density)";

            // The diagonal in inches is the hypotenuse of the width and height in inches. For
            // example 1080/409.4 ≈ 2.64 and 2400/409.4 ≈ 5.86, and sqrt(6.96 + 34.36) ≈ 6.43,
            // which is formatted as "6.4 inches".
            double screenInches = Math.sqrt(Math.pow(outPoint.x / dm.xdpi, 2) + Math.pow(outPoint.y / dm.ydpi, 2));

            DISPLAY_SIZE = new DecimalFormat("#.0 inches").format(screenInches);
        }catch (Exception e){
            // Only empty fields are filled with "unknown", so a resolution already stored before
            // the exception is kept.
            if (TextUtils.isEmpty(RESOLUTION_INFO)){
                RESOLUTION_INFO = UNKNOWN;
            }
            if (TextUtils.isEmpty(DISPLAY_SIZE)) {
                DISPLAY_SIZE = UNKNOWN;
            }
        }
    }

    private static String getSimpleNetworkType() {
        // The first result is cached for the life of the process, so later network changes are not
        // reflected.
        if (!TextUtils.isEmpty(NETWORK_INFO)) {
            return NETWORK_INFO;
        }
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                NETWORK_INFO = "no network";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                NETWORK_INFO = "wifi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile results have the form generation/subtype name/subtype number; for example
                // an LTE link gives "4G/LTE/13".
                int subtype = activeNetwork.getSubtype();
                String subtypeName = activeNetwork.getSubtypeName();
                if (subtype == TelephonyManager.NETWORK_TYPE_NR) {
                    NETWORK_INFO = "5G" + "/" + subtypeName + "/" + subtype;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    NETWORK_INFO = "4G" + "/" + subtypeName + "/" + subtype;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSUPA || subtype == TelephonyManager.NETWORK_TYPE_HSPA ||
                        subtype == TelephonyManager.NETWORK_TYPE_HSPAP || subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    NETWORK_INFO = "3G" + "/" + subtypeName + "/" + subtype;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || subtype == TelephonyManager.NETWORK_TYPE_GSM
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                    NETWORK_INFO = "2G" + "/" + subtypeName + "/" + subtype;
                } else {
                    NETWORK_INFO = "unknown" + "/" + subtypeName + "/" + subtype;
                }
            } else {
                // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, are all
                // reported with this one fixed string.
                NETWORK_INFO = "unknown" + "/-1/unknown";
            }
        } catch (Exception e) {
            NETWORK_INFO = UNKNOWN;
        }
        return NETWORK_INFO;
    }

    public static String getOaid(){
        // On the first call this loads any stored value synchronously, and it also starts an
        // asynchronous request. The returned value is therefore the stored one, or null, until the
        // OaidHelper callback arrives.
        if (TextUtils.isEmpty(oaid)) {
            obtainOaid();
        }
        return oaid;
    }

    private static void saveOaid(String oaid){
        // Empty values are ignored, so a stored OAID is never replaced by a blank one.
        if(!TextUtils.isEmpty(oaid)) {
            DeviceUtils.oaid = oaid;
            Activity activity = ContextUtils.getCurrentActivity();
            // commit() writes synchronously, on whichever thread the OaidHelper callback uses.
            activity.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                    .edit().putString("fp_oaid", oaid).commit();
        }
    }

    private static String loadOaid(){
        Activity activity = ContextUtils.getCurrentActivity();
        String oaid = activity.getSharedPreferences("com.obterex.sdk.device", Context.MODE_PRIVATE)
                .getString("fp_oaid", null);
        // The field is only set when something is stored, so a value already held in memory is not
        // cleared.
        if(!TextUtils.isEmpty(oaid)) {
            DeviceUtils.oaid = oaid;
        }
        return oaid;
    }

    private static void obtainOaid() {
        String cachedOaid = loadOaid();
        if(!TextUtils.isEmpty(cachedOaid)){
            // The stored value is passed to KGUnityHelper under "oaid" right away, so it is
            // available before the fresh request finishes.
            KGUnityHelper.updateData("oaid", cachedOaid);
        }

        // A fresh value is requested on every call, even when a stored one exists. A success
        // replaces the stored value and is passed on again, while a failure is ignored and the
        // stored value is kept.
        OaidHelper.getOaid(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                if(!TextUtils.isEmpty(oaid)) {
                    DeviceUtils.saveOaid(oaid);
                    KGUnityHelper.updateData("oaid", oaid);
                }
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });

    }



    /**
     * A GLSurfaceView whose renderer exists only to report the GL10 handle once the surface is
     * created. onSurfaceCreated runs on the GL thread and can run again if the EGL context is
     * recreated, so complete may fire more than once while the view stays attached.
     */
    static class DemoGLSurfaceView extends GLSurfaceView {

        public interface OnCompleteListener {
            void complete(GLSurfaceView glSurfaceView, GL10 gl10);
        }

        DemoGLSurfaceView(Context context, final OnCompleteListener listener) {
            super(context);
            try {
                // Asks for an RGBA8888 config with no depth or stencil buffer. It must come before
                // setRenderer, because GLSurfaceView rejects a config chooser once a renderer is
                // set.
                setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            } catch (Throwable e) {
                KGLog.w("sdk-log-core", "[DeviceUtils|DemoGLSurfaceView]==> setEGLConfigChooser failed", e);
            }
            try {
                // setRenderer starts the GL thread, and onSurfaceCreated follows once the view is
                // attached and its surface exists.
                setRenderer(new Renderer() {
                    @Override
                    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
                        if (listener != null) {
                            listener.complete(DemoGLSurfaceView.this, gl10);
                        }
                    }

                    @Override
                    public void onSurfaceChanged(GL10 gl10, int i, int i1) {
                        //nothing
                    }

                    @Override
                    public void onDrawFrame(GL10 gl10) {
                        //nothing
                    }
                });
            } catch (Throwable e) {
                KGLog.w("sdk-log-core", "[DeviceUtils|DemoGLSurfaceView]==> setRenderer failed", e);
            }


        }
    }




}
