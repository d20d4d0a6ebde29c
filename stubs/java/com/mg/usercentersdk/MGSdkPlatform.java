// Stand-in for the MG user-center SDK, which no registry serves. Its login page is a dialog with
// the user id field and a login button; a login answers the id and a token made for it, a
// cancelled dialog answers a failure.
package com.mg.usercentersdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.listener.MGLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MGSdkPlatform {
    private static final MGSdkPlatform instance = new MGSdkPlatform();

    public static MGSdkPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, MGInitListener listener) {
        if (activity == null) {
            listener.onFailed("no activity");
        } else {
            listener.onSuccess("ok");
        }
    }

    public void login(Activity activity, MGLoginListener listener) {
        EditText userId = new EditText(activity);
        userId.setHint("MG user id");
        new AlertDialog.Builder(activity)
                .setTitle("MG")
                .setView(userId)
                .setPositiveButton("Login", (d, w) -> {
                    String id = userId.getText().toString().trim();
                    if (TextUtils.isEmpty(id)) {
                        listener.onFailed("empty user id");
                        return;
                    }
                    try {
                        String token = Base64.encodeToString(("mg:" + id).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        listener.onSuccess(new JSONObject().put("userId", id).put("token", token).toString());
                    } catch (JSONException e) {
                        listener.onFailed(e.toString());
                    }
                })
                .setOnCancelListener(d -> listener.onFailed("cancel"))
                .show();
    }
}
