// Stand-in for the Shumei anti-fraud SDK (not served by any registry). The real SDK collects a
// device profile and sends it, encrypted, to Shumei's servers, which answer the device id; this
// one posts a plain profile (package, model, Android id) to the option's url and hands on the
// device id that the server answers. track sends the event to the same url.
package com.ishumei.smantifraud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class SmAntiFraud {

    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int error);
    }

    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    /** The error when the option has no url to send the profile to. */
    public static final int ERROR_NO_URL = -1;
    /** The error when the server can't be reached or answers no device id. */
    public static final int ERROR_SERVER = -2;

    public static class SmOption {
        private String organization;
        private String appId;
        private String url;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /** The profile goes plain to the url; the key is accepted and ignored. */
        public void setPublicKey(String publicKey) {
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** The stand-in fetches no remote config; the url is accepted and ignored. */
        public void setConfUrl(String confUrl) {
        }
    }

    private static IServerSmidCallback serverCallback;
    private static SmOption option;
    private static JSONObject profile;
    private static volatile String deviceId;

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverCallback = callback;
    }

    @SuppressLint("HardwareIds")
    public static void create(Context context, SmOption smOption) {
        option = smOption;
        JSONObject data = new JSONObject();
        try {
            data.put("organization", smOption.organization);
            data.put("appId", smOption.appId);
            data.put("os", "android");
            data.put("pkg", context.getPackageName());
            data.put("model", Build.MODEL);
            data.put("androidId", String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        } catch (Exception ignored) {
            // put with a String key never fails
        }
        profile = data;
        new Thread(() -> {
            IServerSmidCallback callback = serverCallback;
            if (smOption.url == null || smOption.url.isEmpty()) {
                if (callback != null) callback.onError(ERROR_NO_URL);
                return;
            }
            String id = post(data);
            if (id == null) {
                if (callback != null) callback.onError(ERROR_SERVER);
                return;
            }
            deviceId = id;
            if (callback != null) callback.onSuccess(id);
        }, "SmAntiFraud").start();
    }

    /** The device id that the server gave; create must have run and been answered. */
    public static void getDeviceId(DeviceIdCallback callback) {
        String id = deviceId;
        if (id == null) {
            throw new IllegalStateException("SmAntiFraud has no device id yet");
        }
        callback.onDeviceId(id);
    }

    /** Sends a user event with the device's profile. */
    public static void track(String eventId, String viewId, MotionEvent event) {
        JSONObject data = profile;
        if (data == null) {
            throw new IllegalStateException("SmAntiFraud.create has not run");
        }
        try {
            JSONObject body = new JSONObject(data.toString()).put("event", eventId).put("view", viewId);
            new Thread(() -> post(body), "SmAntiFraud-track").start();
        } catch (Exception ignored) {
            // the profile is valid JSON
        }
    }

    /** Posts to the option's url; returns the answered device id, or null. */
    private static String post(JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(option.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            String id = new JSONObject(bytes.toString("UTF-8")).optString("deviceId");
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            return null;
        }
    }
}
