/*
 * Receives Firebase push messages and token refreshes for the FCM helper. onNewToken fetches the
 * current token and hands it to ObterexGcmHelper.fcmTokenRefresh. onMessageReceived copies the
 * campaign fields from the data payload into the helper's public fields. It then shows a
 * notification only while the app is in the background, and afterwards reports push_receive to BI.
 * The notification's launch intent carries GCM_PUSH_ACTION and the whole data payload as JSON in
 * "gcm_message"; ObterexGcmHelper.onResume reads both when the user taps the notification.
 */
package com.obterex.sdk.caffeine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.tools.KGLog;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受 Firebase Cloud Messaging 消息服务, 以及 获取 Tokens 注册 .
 *
 */
public class FPFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * 接受远端的注册令牌
     */
    @Override
    public void onNewToken(String s) {
        // The token passed in is not used. Instead the current token is requested asynchronously,
        // and only a successful result is forwarded to the helper.
        super.onNewToken(s);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "[FPFirebaseMessagingService|onNewToken| refreshedToken not successful", task.getException());
                return;
            }

            String refreshedToken = task.getResult();
            KGLog.d_F(TAG, "[FPFirebaseMessagingService|onNewToken] refreshedToken: {0}", refreshedToken);
            ObterexGcmHelper.getInstance().fcmTokenRefresh(refreshedToken);
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d(TAG, "********** FPFirebaseMessagingService.onMessageReceived **********");

        // Only the data map drives the notification. The notification payload is passed along but
        // not read when the notification is built.
        RemoteMessage.Notification notification = message.getNotification();
        Map<String, String> messageData = message.getData();

        parseRemoteMessage(notification, messageData);

        // The BI report runs after the display attempt, even when nothing was shown. Its failures
        // are caught, so they never affect the notification.
        try {
            BaseCaffeineHelper.biReceivedRemoteMessage(messageData);
        } catch (Throwable t) {
            Log.w(TAG, "FPFirebaseMessagingService.onMessageReceived bi report fail", t);
        }
    }


    private void parseRemoteMessage(RemoteMessage.Notification notification, Map<String, String> data) {
        KGLog.d_F(TAG, "[FPFirebaseMessagingService.parseRemoteMessage] data: {0}", data);
        try {
            // These fields are overwritten on every message. A key absent from the data leaves its
            // field null rather than keeping the previous campaign's value.
            ObterexGcmHelper.getInstance().campaignId = data.get("campaign_id");
            ObterexGcmHelper.getInstance().notifId = data.get("notif_id");
            ObterexGcmHelper.getInstance().notifName = data.get("notif_name");
            ObterexGcmHelper.getInstance().messageSource = data.get("source");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = data.get("message");
        String audioFilePath = data.get("audio_file_name");
        String title = null;
        if (data.containsKey("title")) {
            title = data.get("title");
        }

        displayNotification(message, audioFilePath, title, data);
    }

    private static final String TAG = ObterexGcmHelper.TAG;

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void displayNotification(String messageBody, String musicRes, String title, Map<String, String> data) {

        // With no "message" value no notification is built, but the caller still sends the BI
        // receive report.
        if (TextUtils.isEmpty(messageBody)) {
            KGLog.w(TAG, "[FPFirebaseMessagingService] displayNotification: message is null !");
            return;
        }

        PackageManager pm = getPackageManager();

        // In the foreground no notification is shown. The campaign fields have already been
        // updated, and the receive report still runs.
        boolean foreground = ContextUtils.getIsAppInForeground();
        if (foreground) {//App foreground cancel send push
            return;
        }

        try {
            // The custom action marks the launch intent so ObterexGcmHelper.onResume can tell a
            // notification tap from a normal start; a missing launch intent throws and is caught
            // below.
            Intent intent = pm.getLaunchIntentForPackage(getPackageName()).setAction(ObterexGcmHelper.GCM_PUSH_ACTION);

            // Copies every data entry as a string. For example, {message=Hi, campaign_id=7}
            // becomes the extra {"message":"Hi","campaign_id":"7"}, which onResume reports as a
            // click.
            JSONObject json = new JSONObject();
            for (String key : data.keySet()) {
                try {
                    json.put(key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            KGLog.d_F(TAG, "FPFirebaseMessagingService.displayNotification -> msg: {0}", json);
            intent.putExtra("gcm_message", json.toString());
            // A random request code keeps each notification's PendingIntent distinct. Otherwise a
            // PendingIntent with the same code and an equal intent would be reused, and its extras
            // would belong to an earlier push. FLAG_IMMUTABLE is required on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Context applicationContext = getApplicationContext();
            // icon
            int notifyIconId = applicationContext.getResources().getIdentifier("fp__gcm_icon", "drawable", applicationContext.getPackageName());
            if (notifyIconId == 0) { // if no "fp__gcm_icon" icon found, using default application icon
                notifyIconId = getApplicationInfo().icon;
            }

            // title
            String appName;
            // A labelRes of 0 means the label is a literal string rather than a resource, so the
            // package manager supplies it. A negative id falls back to "FCM Message".
            final int appNameId = getApplicationInfo().labelRes;
            if (appNameId == 0) {
                appName = pm.getApplicationLabel(getApplicationInfo()).toString();
            } else {
                appName = appNameId > 0 ? getString(appNameId) : "FCM Message";
            }
            // A non-empty "title" in the data overrides the app name.
            String notificationTitle = TextUtils.isEmpty(title) ? appName : title;
            KGLog.d_F(TAG, "FPFirebaseMessagingService.displayNotification.title: {0}", notificationTitle);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = null;

            // On Android O and later the builder is given the package name as its channel id,
            // matching the channel that createChannelId registers before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(this, this.getPackageName()).setSmallIcon(notifyIconId).setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), getApplicationInfo().icon)).setContentTitle(notificationTitle).setContentText(messageBody).setAutoCancel(true).setWhen(System.currentTimeMillis()).setSound(defaultSoundUri).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pendingIntent).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(notifyIconId).setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), getApplicationInfo().icon)).setContentTitle(notificationTitle).setContentText(messageBody).setAutoCancel(true).setWhen(System.currentTimeMillis()).setSound(defaultSoundUri).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pendingIntent).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel must exist before notify, or Android O and later drops the notification.
            // Re-creating an existing channel does not change its importance or sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannelId(notificationManager, defaultSoundUri);
            }

            Calendar instance = Calendar.getInstance();
            // Using the current milliseconds, truncated to int, as the notification id gives each
            // push its own entry instead of replacing the last one. Two pushes in the same
            // millisecond share an id.
            notificationManager.notify((int) instance.getTimeInMillis(), notificationBuilder.build());
        } catch (Exception ex) {
            // Errors during building are printed and the push is dropped; for example,
            // getLaunchIntentForPackage returns null when the app has no launcher activity.
            ex.printStackTrace();
        }
    }

    private void createChannelId(NotificationManager notificationManager, Uri defaultSoundUri) throws PackageManager.NameNotFoundException {
        // The channel id is the package name, the same id the O+ builder uses. High importance
        // lets the notification make sound and pop up.
        NotificationChannel notificationChannel = new NotificationChannel(this.getPackageName(), "Notification", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("LorlaBex Games");
        notificationChannel.enableLights(true);

        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION) // 这个请参考 过时的 streamType
                .build();
        notificationChannel.setSound(defaultSoundUri, audioAttributes);

        // The first value is the delay before vibrating; after that, values alternate between
        // vibrate and pause durations in milliseconds.
        final long[] vibrationPattern = new long[]{
                100, 200, 300, 400, 500, 400, 300, 200, 400
        };
        notificationChannel.setVibrationPattern(vibrationPattern);

        notificationManager.createNotificationChannel(notificationChannel);
    }
}
