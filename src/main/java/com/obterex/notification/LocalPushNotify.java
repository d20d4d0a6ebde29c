/*
 * Handles alarms scheduled by FPLocalPush. For an intent with the local-push action and extras, it
 * skips ids marked for removal, then reads the title, message and data and posts a notification.
 * Tapping that notification opens the app's launch activity with the data attached.
 */
package com.obterex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obterex.notification.util.FPLocalPushUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

public class LocalPushNotify extends BroadcastReceiver {

    public static final String ACTION_LOCAL_PUSH = "com.obterex.local.notification.action";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The context is stored only if KGTools has none yet, for example when the process was
        // started just to deliver this broadcast.
        if (KGTools.getAppContext() == null)
            KGTools.setContext(context);

        String action = intent.getAction();
        KGLog.d("sdk-log-push", "LocalPushNotify.onReceive.action: " + action);

        Bundle extras = intent.getExtras();

        // Only ACTION_LOCAL_PUSH with extras is handled. Other actions, including boot completed,
        // and intents without extras do nothing.
        if ((extras != null) && !Intent.ACTION_BOOT_COMPLETED.equals(action) && ACTION_LOCAL_PUSH.equals(action)) {
            // The id defaults to -1 when the extra is missing, and that value is passed to
            // isNeedRemove as is.
            int notificationId = extras.getInt("notificationId", -1);

            if (FPLocalPushUtil.isNeedRemove(notificationId)) {
                Log.i(FPLocalPush.LOG_TAG, "LocalPushNotify.onReceive notificationId needRemoved:" + notificationId);
                return;
            }

            String title = extras.getString("title");
            String message = extras.getString("message");
            String data = extras.getString("data");


            ApplicationInfo appInfo = context.getApplicationInfo();
            // getIdentifier returns 0 when the app has no drawable with this name, and the app
            // icon is used instead.
            int smallIcon = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());

            if (smallIcon == 0) {
                smallIcon = appInfo.icon;
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage can return null. The null intent is then passed on to
            // showNotification unchanged.
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());

            if (launchIntent != null) {
                launchIntent.putExtra("data", data);
                // The ACTION_LOCAL_PUSH action and the "data" extra let the launched activity
                // recognize a start caused by tapping this notification.
                launchIntent.setAction(ACTION_LOCAL_PUSH);
            }

            FPLocalPush.showNotification(context, title, message, smallIcon, soundUri, launchIntent);
        }

    }

}
