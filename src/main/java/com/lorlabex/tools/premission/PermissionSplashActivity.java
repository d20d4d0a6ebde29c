/*
 * A full-screen activity that runs one permission request, described by the PermissionParam in its
 * intent. onCreate reads the parameter and either shows a notification guide snackbar or asks the
 * system for the permissions. The system's answer arrives in onRequestPermissionsResult, which
 * updates the statuses, reports them through PermissionUtil.callbackPermissions and may show a
 * hint snackbar. The activity finishes when that snackbar is dismissed, when no snackbar is
 * needed, or after a tap while none is shown, always without a transition animation.
 */
package com.lorlabex.tools.premission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import java.util.Map;

import kg.sdk.tools.R;

public class PermissionSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String PERMISSION_PARAM = "permissionParam";
    /**
     * Results that carry any other request code are ignored.
     */
    private static final int REQUEST_CODE    = 1021;

    public PermissionParam permissionParam;
    /**
     * Set once any snackbar is built; onTouchEvent reads it to decide whether a tap finishes the
     * activity.
     */
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars; the navigation bar is hidden next.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        hideSystemNavigationBar();
        setContentView(R.layout.activity_splash);
        final Intent intent = getIntent();
        // A null intent returns without finishing or reporting, so the activity stays open.
        if (intent == null) {
            return;
        }

        // A missing extra gives null, and requestPermissions handles that by finishing.
        this.permissionParam = (PermissionParam) intent.getSerializableExtra(PERMISSION_PARAM);
        KGLog.i("[sdk-log]", "permissionParam: " + this.permissionParam);
        requestPermissions(this.permissionParam);

        // 关闭转场动画
        overridePendingTransition(0, 0);
    }

    private void requestPermissions(PermissionParam permissionParam) {

        if (permissionParam == null) {
            finishSelf();
            KGLog.d("[sdk-log]", "requestPermissions permissionParam is null！");
            return;
        }

        // The guide path needs all of these: API below 34, the guide flag on, notification as the
        // only type, notifications disabled and a content hint set. It then shows a snackbar
        // linking to app settings, does not ask the system, and reports nothing.
        if (Build.VERSION.SDK_INT < 34 && permissionParam != null && permissionParam.showPushPermissionGuide() && permissionParam.onlyContainsPermission(PermissionType.PERMISSION_NOTIFICATION) && !PermissionUtil.isNotificationEnable(this) && !TextUtils.isEmpty(permissionParam.getContentHint())) {
            snackbar = Snackbar.make(this, getWindow().getDecorView(), permissionParam.getContentHint(), BaseTransientBottomBar.LENGTH_LONG)
                    .setAction(permissionParam.getGoHint(), this::gotoAppDetailSettingIntent)
                    .setDuration(2500);
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    finishSelf();
                }
            });
            snackbar.show();
            return;
        }

        try {
            ActivityCompat.requestPermissions(this, permissionParam.getAndroidPermissions(), REQUEST_CODE);
        }
        catch (Exception e) {
            finishSelf();
            KGLog.e("[sdk-log]", "PermissionSplashActivity request err : ", e);
            // On failure the statuses are reported unchanged: DENIED for every type except
            // notification, which keeps the value set at construction.
            PermissionUtil.callbackPermissions(permissionParam.getPermissionParamType());
        }
    }

    /**
     * Back does nothing, so the activity leaves only through finishSelf.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            try {
                onPermissionsResult(permissions, grantResults);
            } catch (Exception e) {
                // Finishes without retrying; whether the callback already ran depends on where the
                // exception was thrown.
                finishSelf();
            }
        }
    }

    private void onPermissionsResult(String[] permissions, int[] grantResults) {
        this.permissionParam.setGrantResult(permissions, grantResults);
        // The callback is sent before any snackbar appears, so callers get the results while a
        // hint may still be on screen.
        PermissionUtil.callbackPermissions(this.permissionParam.getPermissionParamType());
        for (Map.Entry<PermissionType, Integer> entry : this.permissionParam.getPermissionParamType().entrySet()) {
            // Granted entries are skipped. Every branch below returns or breaks, so only the first
            // DENIED entry in map order decides what is shown.
            if(entry.getValue() != KGPermissionStatus.DENIED) {
                continue;
            }
            boolean isNever = false;
            // isNever becomes true as soon as any requested permission, not only this entry's,
            // returns true from shouldShowRequestPermissionRationale.
            for (String permission : permissions) {
                // 权限被拒，当再次申请权限的时候，将shouldShow的值置为true，返回值为true，再次拒绝，下次申请权限的时候，
                // shouldShow 会被置为false，返回值也是false,意味下次再也不会弹出获取权限的框
                final boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if(shouldShow) {
                    isNever = true;
                    break;
                }
            }
            if(isNever) {
                // In the rationale case the forbid hint is shown with no action; an empty hint
                // falls through to finish.
                if (!TextUtils.isEmpty(this.permissionParam.getForbidHint())) {
                    snackbar = Snackbar.make(this, getWindow().getDecorView(), this.permissionParam.getForbidHint(), BaseTransientBottomBar.LENGTH_LONG)
                            .setDuration(2500);
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            super.onDismissed(transientBottomBar, event);
                            finishSelf();
                        }
                    });
                    snackbar.show();
                    return;
                }
            }
            else {
                // Otherwise the content hint is shown with a button that opens the app's settings
                // page.
                if (!TextUtils.isEmpty(this.permissionParam.getContentHint())) {
                    snackbar = Snackbar.make(this, getWindow().getDecorView(), this.permissionParam.getContentHint(), BaseTransientBottomBar.LENGTH_LONG)
                            .setAction(this.permissionParam.getGoHint(), this::gotoAppDetailSettingIntent)
                            .setDuration(2500);
                    snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            super.onDismissed(transientBottomBar, event);
                            finishSelf();
                        }
                    });
                    snackbar.show();
                    return;
                }
            }
            break;
        }

        // Reached when nothing is denied or the chosen hint is empty.
        finishSelf();
    }

    private void finishSelf() {
        finish();
        // 关闭转场动画
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: if no snackbar was ever built, any touch action, even ACTION_DOWN, schedules
        // finishSelf 200 ms later. Once one is built, only an ACTION_UP while it is hidden does.
        if (this.snackbar == null || (!this.snackbar.isShown() && event.getAction() == MotionEvent.ACTION_UP)) {
            ThreadUtil.runOnUI(this::finishSelf, 200L);
        }
        return super.onTouchEvent(event);
    }

    //隐藏系统底部导航按键
    private void hideSystemNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On API 28 and later the window also extends into the display cutout along the short
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 跳转到应用详情
     */
    public void gotoAppDetailSettingIntent(View view) {
        try {
            Intent intent = new Intent();
            // The intent targets this package's details page in a new task; a failure to start it
            // is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);
        } catch (Throwable e) {
            Log.w("[sdk-log-tools]", "[PermissionSplashActivity] gotoAppDetailSettingIntent error", e);
        }
    }
}
