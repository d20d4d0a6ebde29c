package com.obterex.sdk.tool.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.util.PermissionUtils;

/**
 * Transparent, full-screen activity that requests the permissions passed in the PERMISSIONS extra
 * and reports the outcome through the callback held by PermissionUtils: 0 granted, 1 any denied, 2
 * no intent.
 */
public class PermissionActivity extends Activity {

    public static final String PERMISSIONS = "permissions";

    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        hideSystemNavigationBar();
        setContentView(R.layout.permission_acitivity);

        Intent intent = getIntent();
        if (intent != null) {
            String[] permissions = intent.getStringArrayExtra(PERMISSIONS);
            // When every permission is already granted the activity closes at once and reports
            // success. With a null or empty array nothing is requested and nothing is reported, so
            // the activity stays open. A recreated instance gets the answer to the request the
            // first one made, so it asks nothing again.
            if (savedInstanceState == null && permissions != null && permissions.length != 0 && !isNeedRequestPermissions(this, permissions, REQUEST_CODE)) {
                finishSelf();
                callback(0, "success");
            }
        } else {
            callback(2, "param error");
        }
    }

    /**
     * check permission
     *
     * @param activity    activity
     * @param permissions permissions
     * @param code        request code
     */
    public boolean isNeedRequestPermissions(Activity activity, String[] permissions, int code) {
        // The first missing permission triggers one request for the whole array, already granted
        // ones included. This call returns true before any result arrives, and the answer comes in
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(activity, permission);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //no permission
                // request permission
                ActivityCompat.requestPermissions(activity, permissions, code);
                return true;
            }
        }
        return false;
    }

    private void hideSystemNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Display cutout mode only exists from API 28, so older devices keep only the system UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    /**
     * permission result callback
     *
     * @param requestCode  request code
     * @param permissions  permissions
     * @param grantResults grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry fails the whole request with code 1.
        if (REQUEST_CODE == requestCode) {
            boolean hasPermission = grantResults.length > 0;
            for (int permission : grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                callback(0, "success!");
            } else {
                callback(1, "User rejects");
            }
            // Finishing after the callback, with no transition animation, keeps this helper screen
            // from flashing visibly.
            finishSelf();
        }
    }

    /**
     * With no callback registered the result is dropped silently.
     */
    private void callback(int code, String msg) {
        PermissionCallback callback = PermissionUtils.getPermissionCallback();
        if (callback != null) {
            callback.onResult(code, msg);
        }
    }

    private void finishSelf() {
        finish();
        overridePendingTransition(0, 0);
    }
}
