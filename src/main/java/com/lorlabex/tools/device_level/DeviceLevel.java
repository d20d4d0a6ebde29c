/*
 * Supplies the device-level configuration as JSON text. It prefers a copy downloaded from the
 * server into the SDK cache directory and falls back to the file bundled under the kg_tools assets
 * folder. syncRemoteConfig refreshes that cache at most once per configured interval, using a
 * timestamp kept in shared preferences that advances only after a successful write. Cache reads
 * and writes both lock DeviceLevel.class, one through a synchronized block and the other as a
 * static synchronized method, so a read and a write from this class never overlap.
 */
package com.lorlabex.tools.device_level;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceLevel {
    private static final String FILE_NAME = "Android_DeviceLevelConfig.json";
    private static final String K_DEVICE_LEVEL_UPDATE_TIME = "device_level_update_time";
    /**
     * Memoized result of the asset lookup in hasConfig; null means the lookup has not run yet.
     */
    private static Boolean hasConfig;

    public DeviceLevel() {
    }

    public static String deviceLevelConfig() {
        String cache = fromCacheFile();
        KGLog.d_F("[sdk-log]", "DeviceLevel.cache: {0}", cache);
        // The cache read returns null when the file is missing, and an empty string or null when
        // reading fails, so isEmpty covers all three cases and falls back to the bundled asset.
        return TextUtils.isEmpty(cache) ? fromAssetFile() : cache;
    }

    public static void syncRemoteConfig(final String remoteConfig) {
        KGLog.d_F("[sdk-log]", "DeviceLevel.syncRemoteConfig: {0}", remoteConfig);
        JSONObject jConfig = JsonUtil.buildJSONObject(remoteConfig);
        // The interval is in minutes; a missing or negative value becomes 1440, i.e. 1440 * 60 *
        // 1000 = 86,400,000 ms, or one day between downloads.
        long minInterval = JsonUtil.optLong(jConfig, "minInterval", -1L);
        if (minInterval < 0L) {
            minInterval = 1440L;
        }

        long curTime = System.currentTimeMillis();
        final long preTime = SPUtil.getLong(KGTools.getAppContext(), "device_level_update_time");
        if (curTime - preTime < minInterval * 60L * 1000L) {
            KGLog.d_F("[sdk-log]", "DeviceLevel.syncRemoteConfig: ignore, cur:{0} | pre:{1}", curTime, preTime);
        } else {
            final Activity act = KGTools.getActivity();
            String baseUrl = JsonUtil.optStr(jConfig, "baseUrl");
            final String game = JsonUtil.optStr(jConfig, "game");
            String gameId = JsonUtil.optStr(jConfig, "gameId");
            String deviceLevelKey = UIUtil.getString(act, "sdk_tools__device_level__key");
            String pkgChannel = JsonUtil.optStr(jConfig, "pkgChannel");
            // The signed string concatenates the query values with the same os and version that
            // are sent in the URL, plus a key read from the app's string resources.
            String signature = KGTools.md5(game + gameId + pkgChannel + "android1.0.0" + deviceLevelKey);
            String url = KGHttp.apiServer(baseUrl, "sdkapi/config") + "?game=" + game + "&app_id=" + gameId + "&package_id=" + pkgChannel + "&os=android&version=1.0.0&signature=" + signature;
            (new KGRequest()).url(url).get().timeout(10000).callback(new Callback() {
                public void onResponse(KGResponse response) {
                    KGLog.i("[sdk-log]", "DeviceLevel.syncRemoteConfig.success: ", response);
                    JSONObject root = response.toJSONObject();
                    // Only a response with code 0 and a non-empty data object holding a non-empty
                    // rule array replaces the cache; any other reply is logged and leaves the old
                    // cache in place.
                    if (JsonUtil.optInt(root, "code", -1) != 0) {
                        KGLog.w("[sdk-log]", "DeviceLevel.syncRemoteConfig fail");
                    } else {
                        JSONObject data = JsonUtil.optJObject(root, "data");
                        if (data != null && data.length() != 0) {
                            JSONArray rule = JsonUtil.optJArray(data, "rule");
                            if (rule != null && rule.length() != 0) {
                                boolean success = DeviceLevel.writeTo(DeviceLevel.cacheFile(), data.toString());
                                // The update time is stored only after the file is written, so a
                                // failed write lets the next call download again instead of
                                // waiting out the interval.
                                if (success) {
                                    SPUtil.putLong(act, "device_level_update_time", System.currentTimeMillis());
                                }

                            } else {
                                KGLog.w("[sdk-log]", "DeviceLevel.syncRemoteConfig: not found rule");
                            }
                        } else {
                            KGLog.w("[sdk-log]", "DeviceLevel.syncRemoteConfig: not found data");
                        }
                    }
                }

                public void onError(KGResponse response) {
                    KGLog.w("[sdk-log]", "DeviceLevel.syncRemoteConfig.onError: " + response);
                }
            }).backOnThread().start();
        }
    }

    public static boolean hasConfig() {
        if (hasConfig != null) {
            return hasConfig;
        } else {
            try {
                String[] names = KGTools.getAppContext().getAssets().list("kg_tools");
                DeviceLevel.hasConfig = false;
                if (names != null) {
                    for (String name : names) {
                        if ("Android_DeviceLevelConfig.json".equals(name)) {
                            DeviceLevel.hasConfig = true;
                            break;
                        }
                    }
                }

                return hasConfig;
            } catch (IOException e) {
                // An I/O error is cached as false, while any other failure returns false without
                // caching it, so the lookup runs again on the next call.
                DeviceLevel.hasConfig = false;
                return false;
            } catch (Throwable t) {
                return false;
            }
        }
    }

    private static String fromAssetFile() {
        Context context = KGTools.getAppContext();

        try {
            return readAllText(new InputStreamReader(context.getAssets().open("kg_tools/Android_DeviceLevelConfig.json")));
        } catch (Exception e) {
            Log.w("[sdk-log]", "DeviceLevel.fromAssetFile: error", e);
            return "";
        }
    }

    private static File cacheFile() {
        return FileUtil.sdkCacheFile(KGTools.getAppContext(), "Android_DeviceLevelConfig.json");
    }

    private static String fromCacheFile() {
        synchronized(DeviceLevel.class) {
            File file = cacheFile();
            if (file.exists()) {
                try {
                    return readAllText(new FileReader(file));
                } catch (Exception e) {
                    Log.w("[sdk-log]", "DeviceLevel.fromCacheFile: error", e);
                    return "";
                }
            } else {
                return null;
            }
        }
    }

    private static String readAllText(Reader reader) {
        BufferedReader bufferedReader = null;

        String text;
        try {
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(reader);

            while(true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    text = sb.toString();
                    KGLog.d_F("[sdk-log]", "DeviceLevel.readAllText: {0}", text);
                    return text;
                }

                // Lines are appended without separators, so the returned text loses its line
                // breaks.
                sb.append(line);
            }
        } catch (Exception e) {
            Log.w("[sdk-log]", "DeviceLevel.readAllText: error", e);
            text = null;
        } finally {
            KGTools.closeIO(bufferedReader);
        }

        return text;
    }

    private static synchronized boolean writeTo(File file, String value) {
        BufferedWriter writer = null;

        boolean result;
        try {
            // FileWriter truncates any existing file, so each successful sync replaces the whole
            // cache; true is returned after flush, before the writer is closed in finally.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(value);
            writer.flush();
            return true;
        } catch (Exception e) {
            Log.w("[sdk-log]", "DeviceLevel.writeTo: error", e);
            result = false;
        } finally {
            KGTools.closeIO(writer);
        }

        return result;
    }
}
