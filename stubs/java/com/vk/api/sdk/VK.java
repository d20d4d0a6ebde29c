// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves. login starts VK's
// sign-in page for a result (action com.vk.auth.LOGIN, the scopes as extra); the page answers
// access_token, user_id, email, first_name and last_name as extras, which onActivityResult turns
// into the token. execute runs a command on the calling thread's looper.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class VK {
    public static final String ACTION_LOGIN = "com.vk.auth.LOGIN";
    private static final int REQUEST_CODE = 282;
    private static final VKApiManager manager = new VKApiManager();
    static VKAccessToken token;
    static JSONObject user;

    public static void initialize(Context context) {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase());
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("scopes", names), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
            callback.onLoginFailed(new VKAuthException(resultCode == Activity.RESULT_CANCELED ? 1 : 0, "sign-in not completed"));
            return true;
        }
        token = new VKAccessToken(data.getIntExtra("user_id", 0), data.getStringExtra("access_token"), data.getStringExtra("email"));
        try {
            user = new JSONObject().put("first_name", data.getStringExtra("first_name"))
                    .put("last_name", data.getStringExtra("last_name"));
        } catch (JSONException ignored) {
            // put with a String key never fails
        }
        callback.onLogin(token);
        return true;
    }

    public static boolean isLoggedIn() {
        return token != null && token.isValid();
    }

    public static void logout() {
        token = null;
        user = null;
    }

    /**
     * This stub runs the command on the calling thread's looper; VK's execute works on a
     * background thread and answers on the main thread.
     */
    public static <T> void execute(ApiCommand<T> command, VKApiCallback<T> callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            try {
                callback.success(command.execute(manager));
            } catch (Exception e) {
                callback.fail(e);
            }
        });
    }
}
