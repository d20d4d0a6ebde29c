/*
 * Holds process-wide Android state in static fields: an application Context, the Application, and
 * a list of live activities kept current by lifecycle callbacks that setApplication registers.
 * Activities created before setApplication runs are not in the list. getContext falls back to
 * framework classes when setContext was never called, and getDefAppName caches the app label after
 * its first successful lookup.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.milavia.sdk.base.log.FunLog;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

/**
 * lifecycle managed
 */
public class FPTool {
    private static final String TAG = "=tool= ";
    /**
     * Synchronized because lifecycle callbacks change it while other threads may read it; entries
     * stay in creation order, so the last is the newest live activity.
     */
    private static final List<Activity> LIST_ACTIVITY
            = Collections.synchronizedList(new ArrayList<>());
    private static Application application;
    private static String defAppName;
    private static Context context;

    /**
     * @hide
     * @param c context
     */
    public static void setContext(Context c) {
        if (c != null) {
            // The application context is kept rather than c, so an Activity passed in is not held.
            context = c.getApplicationContext();
        }
    }

    /**
     * get context.
     *
     * @return context
     */
    public static Context getContext() {
        if (context == null) {
            // get current context.
            try {
                // AppGlobals and ActivityThread lie outside the public SDK; any error from them is
                // swallowed, and the result may still be null.
                Application app = AppGlobals.getInitialApplication();
                if (app == null) {
                    app = ActivityThread.currentApplication();
                }
                if (app != null) {
                    context = app;
                }
            }catch (Throwable e) {
                // ignored
            }
        }
        return context;
    }

    /**
     * init by application.
     *
     * @param app app
     */
    public static void setApplication(Application app) {
        if (app != null) {
            application = app;
            // Each call registers another listener, so calling this twice adds every new activity
            // to the list twice.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LIST_ACTIVITY.add(activity);
                    FunLog.i("=tool= ActivityLife Created:" + activity.getClass());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    FunLog.i("=tool= ActivityLife Started:" + activity.getClass());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    FunLog.i("=tool= ActivityLife Resumed:" + activity.getClass());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    FunLog.i("=tool= ActivityLife Paused:" + activity.getClass());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    FunLog.i("=tool= ActivityLife Stopped:" + activity.getClass());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    FunLog.i("=tool= ActivityLife SaveInstanceState:" + activity.getClass());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removal uses equals on the Activity and drops one matching entry.
                    LIST_ACTIVITY.remove(activity);
                    FunLog.i("=tool= ActivityLife Destroyed:" + activity.getClass());
                }
            });
        }
    }

    /**
     * checks permission.
     *
     * @return true(granted,false)
     */
    public static boolean hasPermission(Activity activity, String permission) {
        try {
            // Any throwable from the check is reported as not granted.
            int status = ActivityCompat.checkSelfPermission(activity, permission);
            if (status == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * get Application.
     *
     * @return app
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * get top activity.
     *
     * @return activity
     */
    public static Activity getTopActivity() {
        // Returns the most recently created live activity.
        return LIST_ACTIVITY.isEmpty() ? null : LIST_ACTIVITY.get(LIST_ACTIVITY.size() - 1);
    }

    /**
     * get app name.
     * @return String
     */
    public static String getDefAppName(final Context context) {
        // The first label found is kept for the whole process, so later calls ignore their context
        // argument.
        if (defAppName != null) {
            return defAppName;
        }
        try {
            Resources currentResources = context.getResources();
            AssetManager assets = currentResources.getAssets();
            DisplayMetrics metrics = currentResources.getDisplayMetrics();
            // A fresh Configuration with a null locale replaces the context's own, and a new
            // Resources built from the same assets and metrics reads labelRes.
            Configuration config = new Configuration();
            config.locale = null;
            Resources resources = new Resources(assets, metrics, config);
            return defAppName = resources.getString(context.getApplicationInfo().labelRes);
        } catch (Exception e) {
            // Failures, such as an app with no label resource, return null and cache nothing, so
            // the next call tries again.
            return null;
        }
    }
}
