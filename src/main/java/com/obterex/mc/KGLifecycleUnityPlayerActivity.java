/*
 * Unity player activity that forwards its lifecycle, new-intent, activity-result and
 * permission-result callbacks to the SDK and to helper classes. Most of its callbacks also record
 * it as KGTools' current activity. On Android 9 and up it sets the window so it never draws into
 * the display cutout. Back presses are swallowed while KGWindowManager reports that it wants them
 * consumed.
 */
package com.obterex.mc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obterex.sdk.ObterexSdk;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayerActivity;

public class KGLifecycleUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so anything that asks KGTools for the activity while
        // Unity creates its player already gets this one.
        KGTools.setCurrentActivity(this);

        super.onCreate(savedInstanceState);

        // getAttributes returns the window's parameters, and setAttributes is needed for the
        // changed cutout mode to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            WindowLayoutHelper.setLayoutInDisplayCutoutMode(attrs, android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KGTools.setCurrentActivity(this);

        // The lifecycle helper is told about the new intent before the SDK is.
        KGActivityLifecycle.instance().onNewIntent(KGLifecycleUnityPlayerActivity.this, intent);
        ObterexSdk.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        KGTools.setCurrentActivity(this);

        super.onStart();
        ObterexSdk.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded again on resume, so the current activity points back here after another
        // activity was in front.
        KGTools.setCurrentActivity(this);

        ObterexSdk.onResume(this);
        KGActivityLifecycle.instance().onResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KGTools.setCurrentActivity(this);

        KGActivityLifecycle.instance().onPaused(this);
        ObterexSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KGTools.setCurrentActivity(this);

        ObterexSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The current activity is not cleared on destroy. The helpers are told only after
        // super.onDestroy has run.
        super.onDestroy();

        KGActivityLifecycle.instance().onDestroyed(this);
        ObterexSdk.onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the player never sees it. Other keys, and back
        // while not consumed, fall through to Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK && KGWindowManager.isConsumeBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObterexSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results also go to KGPermissions, which handles the requests made through it.
        KGPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
