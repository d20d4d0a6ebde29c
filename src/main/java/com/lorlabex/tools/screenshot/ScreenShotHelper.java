/*
 * Registers a screenshot listener only while storage permission is held, through a shared lazily
 * created instance. On the UI thread it stops any previous ScreenShotManager, creates and starts a
 * new one for the current activity, and registers a lifecycle callback that restarts listening on
 * resume and stops it on stop. Each registration adds another lifecycle callback, and all of them
 * act on whichever manager the field currently holds.
 */
package com.lorlabex.tools.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;

public class ScreenShotHelper {
    /**
     * Replaced on each successful registration; the lifecycle callbacks read this field when they
     * run, not the manager that existed when they were registered.
     */
    private ScreenShotManager manager = null;
    private static ScreenShotHelper screenShot = null;

    public static int READ_STORAGE_CODE = 10009;

    public static ScreenShotHelper getInstance() {
        if (screenShot == null)
            screenShot = new ScreenShotHelper();
        return screenShot;
    }

    public void registerScreenShotListener(ScreenShotManager.OnScreenShotListener listener) {
        // Without a current activity, or without storage permission, the listener is silently not
        // registered.
        if (KGTools.getActivity() != null) {
            try {
                if (PermissionUtil.hasPermissions(PermissionType.PERMISSION_STORAGE)) {
                    ThreadUtil.runOnUI(() -> {
                        // A new manager replaces the field, and the earlier one is stopped
                        // here.
                        if (manager != null) {
                            manager.stopListen();
                        }
                        manager = ScreenShotManager.newInstance(KGTools.getActivity());
                        manager.setListener(listener);
                        manager.startListen();

                        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
                            @Override
                            public void onResumed(Activity activity) {
                                if (manager != null) {
                                    manager.startListen();
                                }
                            }

                            @Override
                            public void onStopped(Activity activity) {
                                if (manager != null) {
                                    manager.stopListen();
                                }
                            }
                        });
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean checkSelfPermission(Context ctx, String permission) {
        // The application context is used for the check, so ctx must not be null.
        return ContextCompat.checkSelfPermission(ctx.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
