/*
 * Unity host activity that picks up notification payloads from intent extras. At creation it
 * copies the "data" and "gcm_message" extras into two fields, which Unity-side code can read
 * through the getters and reset with clearNotificationData. On each new intent it sends those same
 * extras straight to the Unity object "Bridge". It also wraps the extras in a RemoteMessage and,
 * when that message has a sender and an id, writes it through MessageWriter on a background
 * thread.
 */
package com.lanvono.adventure;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.mc.KGLifecycleUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.MessageWriter;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends KGLifecycleUnityPlayerActivity {

    /**
     * Set only in onCreate from the launch intent; null when that intent had no such extra.
     */
    protected String mNotificationData;
    protected String mGCMNotificationData;

    public String getNotificationData() {
        return mNotificationData;
    }

    public String getGCMNotificationData() {
        return mGCMNotificationData;
    }

    /**
     * Resets to empty strings rather than null, so callers must treat both null and "" as no data.
     */
    public void clearNotificationData() {
        mNotificationData = "";
        mGCMNotificationData = "";
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        //check if we were launched from a notification
        if(intent.getExtras() != null && intent.getExtras().size() > 0) {
            Bundle extras = intent.getExtras();
            //check for local
            String value = extras.getString("data");
            // Empty strings are skipped; a value such as "abc" reaches Unity as "data=abc".
            if(value != null && value.equalsIgnoreCase("")==false) {
                //send to unity
                UnityPlayer.UnitySendMessage( "Bridge", "ReceiveLocalNotificaitonData", "data="+value );
            }
            //check for GCM
            value = extras.getString("gcm_message");
            // Unlike the local payload, the GCM value is sent with no "data=" prefix.
            if(value != null && value.equalsIgnoreCase("")==false) {
                //send to unity
                UnityPlayer.UnitySendMessage( "Bridge", "ReceiveGCMNotificaitonData",  value );
            }

            //push notifications
            RemoteMessage message = new RemoteMessage(extras);
            // Only bundles carrying both a sender and a message id count as push messages. The
            // write runs on a new thread, so onNewIntent returns without waiting, and any failure
            // is logged instead of rethrown.
            if(message.getFrom() != null && message.getMessageId() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MessageWriter.defaultInstance().writeMessage(UnityPlayerActivity.this.getApplicationContext(), message, true, intent.getData());
                        } catch (Exception e) {
                            KGLog.w("[sdk-log]", "[UnityPlayerActivity|onNewIntent]==> write message failed", e);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * The launch intent's extras are only stored here, not sent to Unity; later intents go through
     * onNewIntent instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                mNotificationData = extras.getString("data");
                mGCMNotificationData = extras.getString("gcm_message");
            }
        }
    }
}
