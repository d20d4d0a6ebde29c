/*
 * Runs FCM push for the SDK as a singleton helper. initialize checks Play services, initializes
 * Firebase with the current activity, then asynchronously fetches the device token, stores it and
 * passes it to ObterexSdk.notificationListener. fcmTokenRefresh does the same for tokens that
 * FPFirebaseMessagingService receives later. onResume detects an activity launched from a push
 * notification through GCM_PUSH_ACTION, consumes the "gcm_message" extra, reports a click and
 * forwards the message to the listener. The public campaign fields are written by the messaging
 * service for each message and cleared on reset.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import dw.sdk.push.fcm.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM push helper. Its name resolves to "gcm" for ObterexCaffeine's lookup.
 */
public final class ObterexGcmHelper extends BaseCaffeineHelper {

    public static final String TAG = "sdk-log-push";

    static {
        // Runs once when the class loads, before the singleton below is created, because static
        // initializers run in textual order.
        Version.print();
    }

    public static ObterexGcmHelper getInstance() {
        return instance;
    }

    public void initialize(JSONObject helperConfig) throws JSONException {
        if (isHelperInitialized()) {
            return;
        }

        // Without Play services the helper is not marked initialized, so a later initialize call
        // checks again. ObterexCaffeine still registers it.
        if (!checkPlayServices()) {
            return;
        }

        Activity currentActivity = ContextUtils.getCurrentActivity();
        try {
            // Firebase is initialized with the current activity as its context. A null app or an
            // exception is only logged, and the helper is still marked initialized below.
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(currentActivity);
            if (firebaseApp == null) {
                Log.w(TAG, "[ObterexGcmHelper|initialize]==> FirebaseApp is null");
            } else {
                // 获取推送所需的 token
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(currentActivity, task -> {
                    // The listener is bound to the activity, so the Task API removes it when that
                    // activity stops. A token that arrives after that point is delivered only
                    // through fcmTokenRefresh.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "[ObterexGcmHelper|initialize|getDevicePushToken|onComplete] ==> not successful", task.getException());
                        return;
                    }

                    String pushDeviceId = task.getResult();
                    KGLog.i(TAG, "[ObterexGcmHelper|initialize|getDevicePushToken|onSuccess] deviceToken: " + pushDeviceId);
                    fcmPushToken = pushDeviceId;

                    // The listener is told only about a non-empty token; the stored token is
                    // updated either way.
                    if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(pushDeviceId)) {
                        ObterexSdk.notificationListener.onPushRegisterReady(true, pushDeviceId);
                    }
                });
            }
        } catch (Exception ex) {
            Log.w(TAG, "[ObterexGcmHelper|initialize|getDevicePushToken]==> firebaseApp init failed", ex);
        }

        this.helperConfig = helperConfig;
        this.helperInitialized = true;
    }

    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            super.setModuleInitialized(moduleInitialized);
            // The token and campaign fields are cleared on every call, even when moduleInitialized
            // is true.
            fcmPushToken = null;

            this.campaignId = null;
            this.notifId = null;
            this.notifName = null;
            this.messageSource = null;
        } catch (Throwable ex) {
            Log.w(TAG, "ObterexGcmHelper.setModuleInitialized error", ex);
        }
    }

    private boolean checkPlayServices() {
        try {
            Activity currentActivity = ContextUtils.getCurrentActivity();
            // Any result other than SUCCESS counts as unsupported, including cases where Play
            // services only needs an update. An exception also yields false.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);
            if (resultCode != ConnectionResult.SUCCESS) {
                Log.w(TAG, "[ObterexGcmHelper.checkPlayServices] This device is not supported");
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * 云端重新生成了 token 时, 保存新 token 并通知推送监听器
     */
    public void fcmTokenRefresh(final String token) {
        fcmPushToken = token;
        KGLog.i(TAG, "[ObterexGcmHelper.fcmTokenRefresh] fcm deviceToken: ", fcmPushToken);
        if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(token)) {
            ObterexSdk.notificationListener.onPushRegisterReady(true, fcmPushToken);
        }
    }

    /**
     * The messaging service sets this action on the notification's launch intent, and onResume
     * checks for it.
     */
    public static final String GCM_PUSH_ACTION = "FP_GCM_PUSH_INTENT_ACTION";

    @Deprecated
    public void sendRegistrationToServer(String deviceToken) {

    }

    @Override
    public void onResume() {
        // Reads the intent of the activity being resumed; only intents tagged by a notification
        // tap are handled.
        String action = KGTools.getActivity().getIntent().getAction();
        KGLog.d_F(TAG, "ObterexGcmHelper.onResume intent.action: {0}", action);
        if (GCM_PUSH_ACTION.equals(action)) {
            // Resetting the action and removing the extra consumes the tap, so resuming the same
            // activity again does not report or forward it a second time.
            KGTools.getActivity().getIntent().setAction("android.intent.action.MAIN");
            String message = KGTools.getActivity().getIntent().getStringExtra("gcm_message");
            KGTools.getActivity().getIntent().removeExtra("gcm_message");
            KGLog.d_F(TAG, "ObterexGcmHelper.onResume.gcmMessage: {0}", message);

            try {
                // A message that cannot be parsed as JSON only skips the BI click report; the
                // listener below is still called.
                BaseCaffeineHelper.biClickPushNotification(message);
            } catch (Throwable t) {
                Log.w(TAG, "ObterexGcmHelper.onResume bi report fail", t);
            }

            if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(message)) {
                ObterexSdk.notificationListener.onReceivePushNotification("gcm_message", message);
            }
        }
    }

    /**
     * Eagerly created, so getInstance never returns null and every caller shares this one token
     * and campaign state.
     */
    private static final ObterexGcmHelper instance = new ObterexGcmHelper();
    private String fcmPushToken = null;

    /**
     * These fields are written by FPFirebaseMessagingService for each received message, reset to
     * null by setModuleInitialized, and hold values from the latest push only.
     */
    public String campaignId;
    public String notifId;
    public String notifName;
    public String messageSource;
}
