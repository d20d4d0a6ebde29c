/*
 * Collects device and app facts for the help center: total and free storage, total RAM, network
 * type and client IP, app version name and Android ID. Most readers reach system services through
 * the current activity from KGTools. Storage size, network type and version name are cached in
 * public static fields after their first read. In this class CLIENT_IP is written only by
 * getNetworkType, as a side effect of detecting the network.
 */
package com.lorlabex.sdk.help_center.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceData {

    /**
     * Cache for getVersionName. Empty means it has not been read yet or the last read failed, so
     * the next call retries.
     */
    public static String APP_VERSION_NAME = "";
    /**
     * Cache for getRomGB, where a negative value means not yet computed. After the first call it
     * is at least 1, so storage is measured only once per process.
     */
    public static int ROM_GB = -1;

    /**
     * Cache for getNetworkType. Once any branch writes a non-empty label it is returned as is, so
     * later changes in connectivity are not seen.
     */
    public static String NETWORK_INFO = "";
    /**
     * Local IPv4 address found by getNetworkType. It stays empty if no address was found or the
     * connection is neither Wi-Fi nor mobile.
     */
    public static String CLIENT_IP = "";


    /**
     * Reports total storage in GiB, rounded up to a power of two. It adds external storage (only
     * when mounted) and the system partition.
     */
    public static int getRomGB() {
        if (ROM_GB < 0) {
            int totalGB = 0;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalDir = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(externalDir.getPath());
                    long blockSize = (long) stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    // Block size is a long, so the product is computed in long and cannot overflow
                    // int before being divided down to whole GiB. The division truncates, so 63.9
                    // GiB counts as 63.
                    int iTotalSDcardGB = (int) (blockSize * totalBlocks / 1024L / 1024L / 1024L);
                    totalGB += iTotalSDcardGB;
                }
            } catch (Throwable ignored) {
            }

            // A failure in either measurement only drops that part from the sum.
            try {
                File rootDir = Environment.getRootDirectory();
                StatFs stat = new StatFs(rootDir.getPath());
                long blockSize = (long) stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                int iTotalSDcardGB = (int) (blockSize * totalBlocks / 1024L / 1024L / 1024L);
                totalGB += iTotalSDcardGB;
            } catch (Throwable ignored) {
            }
            // Rounds up by doubling from 1, so a total of 100 goes 1, 2, 4 and so on up to 128. A
            // total of 0, when both reads failed, leaves 1, and that value is then cached.
            ROM_GB = 1;

            while (ROM_GB < totalGB) {
                ROM_GB *= 2;
            }

        }
        return ROM_GB;
    }

    /**
     * The result is in whole GiB, since bytes are divided by 1024 three times. It sums available
     * blocks on external storage, plus the system partition when its path differs, so a shared
     * path is not counted twice. A throw in the second part keeps the first part's value, and a
     * throw in the first part returns 0.
     */
    public static int getRemainingStorageMB() {
        int remainingGB = 0;

        try {
            File externalDir = Environment.getExternalStorageDirectory();
            File rootDir = Environment.getRootDirectory();
            String externalPath = externalDir.getPath();
            String rootPath = rootDir.getPath();
            StatFs stat = new StatFs(externalPath);
            long blockSize = (long) stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            remainingGB = (int) (blockSize * availableBlocks / 1024L / 1024L / 1024L);
            if (!externalPath.equals(rootPath)) {
                StatFs rootStat = new StatFs(rootPath);
                long rootBlockSize = (long) rootStat.getBlockSize();
                long rootAvailableBlocks = rootStat.getAvailableBlocks();
                remainingGB += (int) (rootBlockSize * rootAvailableBlocks / 1024L / 1024L / 1024L);
            }
        } catch (Throwable ignored) {
        }

        return remainingGB;
    }

    /**
     * Reaches getVolumeList and the StorageVolume methods by name through reflection. It returns
     * the path of the first volume whose removable flag equals the argument.
     */
    private static String getStoragePath(boolean removable) {
        String path = "";
        // This line sits outside the try, so a failure while obtaining the service is not caught
        // here.
        StorageManager storageManager = (StorageManager) KGTools.getActivity().getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            int len = Array.getLength(result);
            for (int i = 0; i < len; ++i) {
                Object obj = Array.get(result, i);
                // path is overwritten for each volume, so when none matches, the last volume's
                // path is returned rather than an empty string. It stays empty only if there are
                // no volumes or reflection fails before the loop.
                path = (String) getPath.invoke(obj);
                boolean isRemoved = (Boolean) isRemovable.invoke(obj);
                if (removable == isRemoved) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Reads ActivityManager.MemoryInfo.totalMem and converts bytes to MiB with two divisions, so
     * 4294967296 bytes gives 4096. Returns 0 if the service is null or anything throws.
     */
    public static long getRamMB() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) KGTools.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                long realTotalMem = memoryInfo.totalMem;
                return realTotalMem / 1024L / 1024L;
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    /**
     * Looks for key at the start of a line within a single read of at most 1024 bytes. It returns
     * the first number after the key on that line, or -1 when the key is absent, the stream is
     * empty, or reading or parsing fails.
     */
    private static int parseFileForValue(String key, FileInputStream fstream) {
        byte[] buffer = new byte[1024];

        try {
            int length = fstream.read(buffer);

            for (int i = 0; i < length; ++i) {
                // Byte 10 is a newline, so a match may begin only at offset 0 or right after a
                // newline, and keys in the middle of a line are skipped.
                if (buffer[i] == 10 || i == 0) {
                    if (buffer[i] == 10) {
                        ++i;
                    }

                    for (int j = i; j < length; ++j) {
                        int count = j - i;
                        // Compares one byte at a time and drops this candidate at the first
                        // mismatch. A full match ends at j, the key's last byte, which is where
                        // extractValue starts scanning.
                        if (buffer[j] != key.charAt(count)) {
                            break;
                        }

                        if (count == key.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }

    /**
     * Starting at index, skips non-digit bytes up to the end of the line, then reads one run of
     * digits and parses it. For a line "Key:   2048 kB" it returns 2048, and it returns -1 if the
     * line has no digit. A number too large for int throws NumberFormatException, which
     * parseFileForValue turns into -1.
     */
    private static int extractValue(byte[] buffer, int index) {
        while (index < buffer.length && buffer[index] != 10) {
            if (Character.isDigit(buffer[index])) {
                int start = index;

                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    ++index;
                }

                // The deprecated hibyte constructor, called with 0, maps each byte straight to a
                // char, which is enough for ASCII digits.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }

            ++index;
        }

        return -1;
    }

    //网络属性
    public static String getNetworkType() {
        // Returns the cached label when present. Every path below writes a non-empty value,
        // including "no network" and "unknown", so only the first call queries the system.
        if (!TextUtils.isEmpty(NETWORK_INFO)) {
            return NETWORK_INFO;
        }
        try {
            Activity activity = KGTools.getActivity();
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is treated as no connection.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                NETWORK_INFO = "no network";
            } else {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {//取WIFI IP
                    NETWORK_INFO = "wifi";
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        // Wi-Fi reports the IPv4 address as an int, which intIP2StringIP turns
                        // into dotted form.
                        CLIENT_IP = intIP2StringIP(info.getIpAddress());
                    } catch (Exception e) {
                        KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get wifi ip failed", e);
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile labels take the form generation/subtype name/subtype number, so an
                    // LTE link gives "4G/LTE/13".
                    int subType = networkInfo.getSubtype();
                    String subTypeName = networkInfo.getSubtypeName();
                    if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                        NETWORK_INFO = "5G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        NETWORK_INFO = "4G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                            || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                        NETWORK_INFO = "3G/" + subTypeName + "/" + subType;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                            || subType == TelephonyManager.NETWORK_TYPE_IDEN
                            || subType == TelephonyManager.NETWORK_TYPE_GSM) {
                        NETWORK_INFO = "2G/" + subTypeName + "/" + subType;
                    } else {
                        NETWORK_INFO = ("unknown" + "/" + subTypeName + "/" + subType);
                    }
                    try {
                        // Scans every interface, and each non-loopback IPv4 address overwrites
                        // CLIENT_IP, so the last one found wins.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();

                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() &&
                                        inetAddress instanceof Inet4Address
                                ) {
                                    CLIENT_IP = inetAddress.getHostAddress();
                                }
                            }

                        }
                    } catch (SocketException ex) {
                        KGLog.w("[sdk-log]", "[KGDevice|getSimpleNetworkType]==> get mobile ip failed", ex);
                    }
                } else {
                    // Connection types other than Wi-Fi and mobile get this fixed label and no IP.
                    NETWORK_INFO = "unknown/-1/unknown";
                }
            }
        } catch (Throwable e) {
            // Any failure outside the inner catches caches "unknown", so the query is not
            // repeated.
            NETWORK_INFO = "unknown";
        }
        return NETWORK_INFO;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private static String intIP2StringIP(int ip) {
        // The int holds the address low byte first, so 0x0100A8C0 becomes 192.168.0.1. Masking
        // with 0xFF after each shift drops the sign bits that the arithmetic shift copies in.
        return (ip & 0xFF) + "." +
                (ip >> 8 & 0xFF) + "." +
                (ip >> 16 & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }


    /**
     * Reads versionName from the package manager once and caches it. A failure leaves the cache
     * empty, so the next call tries again.
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(APP_VERSION_NAME)) {
            return APP_VERSION_NAME;
        }
        try {
            APP_VERSION_NAME = KGTools.getActivity()
                    .getPackageManager()
                    .getPackageInfo(KGTools.getActivity().getPackageName(), 0)
                    .versionName;
        } catch (Throwable ignore) {
        }
        return APP_VERSION_NAME;
    }

    /**
     * Not cached, so each call queries Settings.Secure, and a null result is returned as an empty
     * string.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(KGTools.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = androidId == null ? "" : androidId;
        return androidId;
    }

}
