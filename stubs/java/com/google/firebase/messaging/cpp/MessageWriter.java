// Stand-in for the Firebase Unity plugin's message writer (part of the Unity host, not served):
// it hands a received push to the game's C# side, here a printed line as UnityPlayer does.
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

public class MessageWriter {
    private static final MessageWriter INSTANCE = new MessageWriter();

    public static MessageWriter defaultInstance() {
        return INSTANCE;
    }

    public void writeMessage(Context context, RemoteMessage message, boolean notificationOpened, Uri link) {
        System.out.println("FirebaseMessage " + message.getFrom() + " " + message.getMessageId()
                + " opened=" + notificationOpened + " link=" + link + " data=" + message.getData());
    }
}
