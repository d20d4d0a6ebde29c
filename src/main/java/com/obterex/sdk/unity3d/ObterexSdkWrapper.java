/*
 * Bridges Unity calls to the static ObterexSdk API. Most methods only log and forward, while
 * install builds the event flow: it registers the push, marketing and deep-link listeners, then
 * starts ObterexSdk.install with its own success and error listener. Every listener turns its
 * arguments into a string, usually JSON, and sends it to the stored game object name. That name is
 * read when each callback fires, so setGameObject should come before install. The lifecycle and
 * activity-result methods pass the host activity's events straight through.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import dw.sdk.unity.wrapper.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static bridge from Unity to ObterexSdk; callbacks are sent by UnitySendMessage to the game
 * object set through setGameObject.
 */
public class ObterexSdkWrapper {

    static {
        // Runs once, when the class is first loaded, before any wrapper method executes.
        Version.print();
    }
    /**
     * Read by every listener at the moment it fires, so a later setGameObject redirects callbacks
     * that are already registered.
     */
    private static String gameObject;

    public static void setGameObject (String go) {
        gameObject = go;
    }

    public static void install(final Activity activity, final String gameId, final String gameKey, String environment) {
        // the game key is masked so it does not end up in the log
        KGLog.i_F("[sdk-log]", "[ObterexSdkWrapper|install] gameId: {0}, gameKey: {1}, env: {2}",
                gameId, "******", environment);

        // Only "environment" is put into the install parameters.
        Map<String, String> installParames = new HashMap<>();
        installParames.put("environment", environment);

        ObterexSdk.registerPushNotificationListener(new ObterexSdk.OnReceivePushNotificationListener() {
            @Override
            public void onReceivePushNotification(String channel, String message) {
                Map<String, String> map = new HashMap<>();
                map.put("channel", channel);
                map.put("message", message);
                // The payload is a JSON object with "channel" and "message" keys.
                JSONObject jsonObject = new JSONObject(map);
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkReceiveNotificationMessage", jsonObject.toString());
            }

            @Override
            public void onPushRegisterReady(boolean isRegisterSuccess, String msg) {
                // Uses an Object-valued map so isRegister stays a JSON boolean, and the listener's
                // msg is sent under "pushToken".
                Map<String, Object> map = new HashMap<>();
                map.put("isRegister",isRegisterSuccess);
                map.put("pushToken", msg);
                JSONObject jsonObject = new JSONObject(map);
                KGLog.e("ObterexSdkWrapper", "OnObterexPushRegisterReady:"
                        + jsonObject.toString());
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexPushRegisterReady", jsonObject.toString());
            }
        });

        ObterexSdk.registerMarketingListener(new ObterexSdk.OnReceiveMarketingMessageListener() {
            @Override
            public void onReceiveMarketingMessage(String channel, String label, String fpid) {
                Map<String, String> map = new HashMap<>();
                map.put("channel", channel);
                map.put("label", label);
                // A null fpid leaves the key out, so Unity sees no "fpid" field instead of a null.
                if (fpid != null) {
                    map.put("fpid", fpid);
                }
                JSONObject jsonObject = new JSONObject(map);
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkReceiveMarketingMessage", jsonObject.toString());
            }
        });

        ObterexSdk.registerDeepLinkURLListener(new ObterexSdk.OnReceiveDeepLinkURLListener() {
            @Override
            public void OnReceiveDeepLinkURL(String deepLinkURL) {
                // Null deep links are dropped and no message is sent.
                if (deepLinkURL != null) {
                    UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkReceiveDeepLinkURL", deepLinkURL);
                }
            }
        });

        ObterexSdk.install(activity, gameId, gameKey, installParames, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                // The success message carries an empty string as its payload.
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallSuccess", "");
            }

            @Override
            public void onError(ObterexError error) {
                // Errors reach Unity as the JSON produced by ObterexError.toJsonString().
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallError", error.toJsonString());
            }
        });
    }

    public static void uninstall() {
        // Uninstall is posted to the UI thread, so this returns before ObterexSdk.uninstall has
        // run.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                ObterexSdk.uninstall();
            }
        });
    }

    public static void setSdkDomain(String domain) {
        KGLog.i("ObterexSdkWrapper", "setSdkDomain domain = " +  domain);
        ObterexSdk.setSdkDomain(domain);
    }

    public static void setSDKConfigServerEndpoint(String endpointDomain) {
        KGLog.i("ObterexSdkWrapper", "setSDKConfigServerEndpoint endpointDomain = " +  endpointDomain);
        ObterexSdk.setSDKConfigServerEndpoint(endpointDomain);
    }

    public static void setSDKPassportServerEndpoint(String endpointDomain) {
        KGLog.i("ObterexSdkWrapper", "setSDKPassportServerEndpoint endpointDomain = " +  endpointDomain);
        ObterexSdk.setSDKPassportServerEndpoint(endpointDomain);
    }

    public static void setSDKPaymentServerEndpoint(String endpointDomain) {
        KGLog.i("ObterexSdkWrapper", "setSDKPaymentServerEndpoint endpointDomain = " +  endpointDomain);
        ObterexSdk.setSDKPaymentServerEndpoint(endpointDomain);
    }

    public static void setGameLanguage(int languageCode) {
        KGLog.i("ObterexSdkWrapper", "setGameLanguage language code = " +  languageCode);
        // languageCode is an ordinal into ObterexLanguage; a value outside the enum throws
        // ArrayIndexOutOfBoundsException. For example, 0 maps to the first constant.
        ObterexSdk.setGameLanguage(ObterexSdk.ObterexLanguage.values()[languageCode]);
    }

    public static void setGamePackageChannel(String packageChannel) {
        KGLog.i("ObterexSdkWrapper", "setGamePackageChannel package channel" +  packageChannel);
        ObterexSdk.setGamePackageChannel(packageChannel);
    }

    public static void logPayment(String orderId, String regionCode, String paymentName, String currencyName) {
    }

    public static String getSubPackageChannel() {
        // Reads the "CHANNEL" application metadata entry and logs it before returning it.
        String channel = DeviceUtils.getAndroidAppMetadataValue("CHANNEL");
        KGLog.i("ObterexSdkWrapper", "[getSubPackageChannel] ==> subChannel = " + channel);
        return channel;
    }

    public static void setDebugLog(boolean enable) {
        ObterexSdk.setDebugLog(enable);
    }

    /**
     * Both the config string and its server timestamp are passed through as strings and logged in
     * full.
     */
    public static void obterexSDKInit(String sdkConfigString, String configServerTsString) {
        KGLog.i("ObterexSdkWrapper", "obterexSDKInit sdkConfigString = " +  sdkConfigString + " configServerTsString = " + configServerTsString);
        ObterexSdk.obterexSDKInit(sdkConfigString, configServerTsString);
    }

    public static void obterexSDKUpdate(String data) {
        KGLog.i("ObterexSdkWrapper", "obterexSDKUpdate: " + data);
        ObterexSdk.obterexSdkDataUpdate(data);
    }

    public static void setDefaultConfig(String defaultString) {
        ObterexSdk.setDefaultConfig(defaultString);
    }

    public static boolean isSdkInstalled() {
        return ObterexSdk.isSdkInstalled();
    }

    public static void logUserLogin(String fpid) {
        ObterexSdk.logUserLogin(fpid);
    }

    public static void logNewUser(String fpid) {
        ObterexSdk.logNewUser(fpid);
    }

    public static void logUserLogout() {
        ObterexSdk.logUserLogout();
    }

    public static void logUserInfoUpdate(
            String serverId,
            String userId,
            String userName,
            String userLevel,
            String userVipLevel,
            boolean isPaidUser,
            String gameUserIdCreatedTs) {
        // Null or empty strings are left out, and isPaidUser is added only when true. For example,
        // serverId "s1", userName "" and isPaidUser false give the map {serverId=s1}.
        Map<String, String> params = new HashMap<>();
        if (serverId != null && !serverId.isEmpty()) {
            params.put("serverId", serverId);
        }
        if (userId != null && !userId.isEmpty()) {
            params.put("userId", userId);
        }
        if (userName != null && !userName.isEmpty()) {
            params.put("userName", userName);
        }
        if (userLevel != null && !userLevel.isEmpty()) {
            params.put("userLevel", userLevel);
        }
        if (userVipLevel != null && !userVipLevel.isEmpty()) {
            params.put("userVipLevel", userVipLevel);
        }
        if (isPaidUser) {
            params.put("isPaidUser", "true");
        }
        if (gameUserIdCreatedTs != null && !gameUserIdCreatedTs.isEmpty()) {
            params.put("gameUserIdCreatedTs", gameUserIdCreatedTs);
        }
        ObterexSdk.logUserInfoUpdate(params);
    }

    public static void logUserInfoUpdate(String jsonString) {
        ObterexSdk.logUserInfoUpdate(jsonString);
    }

    public static void logFirebaseEvent(String eventName, String parameterJsonString) {
        KGLog.i("ObterexSdkWrapper", "logFirebaseEvent eventName = " + eventName + " parameterJsonString = " + parameterJsonString);
        // A null eventName is skipped. The Firebase analytics class is called by reflection, and
        // every exception is swallowed, so without that class the call does nothing apart from the
        // log line.
        if (eventName != null) {
            try {
                ReflectionUtils.invokeStaticMethod(
                        "com.obterex.sdk.marketing.firebase.ObterexFirebaseAnalytics",
                        "logEvent",
                        new Class[]{String.class, String.class},
                        eventName,
                        parameterJsonString
                );
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * onStart through onDestroy pass the host activity's lifecycle events unchanged to ObterexSdk.
     */
    public static void onStart(Activity activity) {
        ObterexSdk.onStart(activity);
    }

    public static void onResume(Activity activity) {
        ObterexSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        ObterexSdk.onPause(activity);
    }

    public static void onStop(Activity activity) {
        ObterexSdk.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        ObterexSdk.onDestroy(activity);
    }

    /**
     * Forwards activity results so ObterexSdk can handle the request codes it started.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ObterexSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void cleanAllNativeWindow() {
        KGLog.i("[sdk-log-tools]", "[ObterexSdkWrapper | cleanAllNativeWindow]");
        KGWindowManager.cleanAllNativeWindow();
    }

    /**
     * Returns the count from KGWindowManager and logs it.
     */
    public static int getNativeWindowCount() {
        int count = KGWindowManager.getNativeWindowCount();
        KGLog.i("[sdk-log-tools]", "[ObterexSdkWrapper | getNativeWindowCount] ==> count=" + count);
        return count;
    }
}
