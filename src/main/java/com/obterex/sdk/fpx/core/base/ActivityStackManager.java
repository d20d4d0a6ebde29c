package com.obterex.sdk.fpx.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the game activity and, once registered on the application, the activities alive in
 * creation order. Before any tracked activity exists, the top activity is the game activity.
 */
public final class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager sInstance = new ActivityStackManager();

    /**
     * Strong references in creation order; an activity leaves the list only through
     * onActivityDestroyed.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Weak, so this static instance doesn't keep a finished game activity alive. It may read null
     * after collection.
     */
    private WeakReference<Activity> mGameActivity;
    private boolean mRegistered;

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    private ActivityStackManager() {
    }

    public synchronized void register(Application application) {
        // Registration happens once; later calls, with any application, do nothing.
        if (!mRegistered) {
            mRegistered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = new WeakReference<>(activity);
    }

    public Activity getGameActivity() {
        return mGameActivity == null ? null : mGameActivity.get();
    }

    public synchronized Activity getTopActivity() {
        // "Top" here means the most recently created activity that is still alive. When none is
        // tracked, the result is the game activity, which may be null.
        return mActivities.isEmpty() ? getGameActivity() : mActivities.get(mActivities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
