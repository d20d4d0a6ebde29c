// Stand-in for Firebase Cloud Messaging's client (Firebase Messaging is not served here): the
// device's registration token, kept in the app's preferences. The first getToken registers, that
// is makes a new token; the service's NEW_TOKEN replaces it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** The client of the default Firebase app; throws when that app is not initialized. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            // The token is made on the device, while the real client gets it from the FCM servers.
            token = UUID.randomUUID().toString().replace("-", "");
            keepToken(token);
        }
        return Tasks.forResult(token);
    }

    void keepToken(String token) {
        store.edit().putString("token", token).apply();
    }
}
