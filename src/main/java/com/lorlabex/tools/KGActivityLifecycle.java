/*
 * Fans activity lifecycle events out to callbacks kept in a keyed map inside a lazily created
 * singleton. Events arrive only when other code calls the public on... methods with the activity;
 * most of them first update the static foreground flag, then copy the callbacks under the map lock
 * and call them outside it, so a callback may register or unregister others without disturbing the
 * running loop. onActivityResult and onNewIntent leave the flag alone, and onNewIntent reaches
 * only LifecycleCallback subclasses.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;

public class KGActivityLifecycle {

    /**
     * True after create, start, restart and resume, false after pause and destroy; a stop clears
     * it only when no activity resumed since the last pause.
     */
    public static boolean isAppInForeground;
    /**
     * Created on the first call to instance() and kept for the rest of the process.
     */
    private static KGActivityLifecycle INSTANCE;

    private final ArrayMap<Object, ILifecycleCallback> mLifecycleCallbacks = new ArrayMap<>();

    /**
     * Set by onResumed and cleared by onPaused, so onStopped can tell whether another activity has
     * come to the front.
     */
    private boolean mHasResumedActivity;

    private KGActivityLifecycle() {
    }

    public static KGActivityLifecycle instance() {
        if (INSTANCE == null) {
            synchronized (KGActivityLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KGActivityLifecycle();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Uses the callback as its own key, so unregisterLifecycle(callback) removes it and
     * registering it twice keeps one entry.
     */
    public void registerLifecycle(ILifecycleCallback callback) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.put(callback, callback);
        }
    }

    /**
     * A key already present has its callback replaced.
     */
    public void registerLifecycle(Object key, ILifecycleCallback callback) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.put(key, callback);
        }
    }

    public void unregisterLifecycle(Object key) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.remove(key);
        }
    }

    public void onCreated(Activity activity, Bundle savedInstanceState) {
        isAppInForeground = true;
        // Null means nothing is registered; null values stored in the map are skipped in the loop.
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }

                callback.onCreated(activity, savedInstanceState);
            }
        }
    }

    public void onStarted(Activity activity) {
        isAppInForeground = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }

                callback.onStarted(activity);
            }
        }
    }

    public void onRestarted(Activity activity) {
        isAppInForeground = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }

                callback.onRestarted(activity);
            }
        }
    }

    public void onResumed(Activity activity) {
        isAppInForeground = true;
        mHasResumedActivity = true;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }
                callback.onResumed(activity);
            }
        }
    }

    public void onPaused(Activity activity) {
        isAppInForeground = false;
        mHasResumedActivity = false;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }
                callback.onPaused(activity);
            }
        }
    }

    public void onStopped(Activity activity) {
        // Example: activity A pauses (flag false), activity B resumes (both true), then A stops;
        // mHasResumedActivity is still true, so the app stays in the foreground.
        if (!mHasResumedActivity) {
            isAppInForeground = false;
        }
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }
                callback.onStopped(activity);
            }
        }
    }

    public void onDestroyed(Activity activity) {
        // Any destroy clears the flag, even while another activity is resumed, until the next
        // create, start, restart or resume sets it again.
        isAppInForeground = false;
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }
                callback.onDestroyed(activity);
            }
        }
    }

    /**
     * Passes the request code, result code and Intent through unchanged and does not touch the
     * foreground state.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                if (callback == null) {
                    continue;
                }
                callback.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Collection<ILifecycleCallback> collection = collectLifecycleCallbacks();
        if (collection != null) {
            for (ILifecycleCallback callback : collection) {
                // instanceof also filters out null entries; callbacks that only implement
                // ILifecycleCallback never see new intents.
                if (callback instanceof LifecycleCallback) {
                    ((LifecycleCallback) callback).onNewIntent(activity, intent);
                }
            }
        }
    }

    /**
     * Returns a copy of the map's values taken under the lock, so registering or unregistering
     * during iteration does not affect it.
     */
    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        // Returns null instead of an empty list when nothing is registered, so each dispatcher
        // checks for null.
        synchronized (mLifecycleCallbacks) {
            return mLifecycleCallbacks.size() > 0 ? new ArrayList<>(mLifecycleCallbacks.values()) : null;
        }
    }

    public interface ILifecycleCallback {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStarted(Activity activity);

        void onRestarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * No-op base for callbacks that override only the events they need, and the only type that
     * receives onNewIntent.
     */
    public static class LifecycleCallback implements ILifecycleCallback {
        @Override
        public void onCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onStarted(Activity activity) {

        }

        @Override
        public void onRestarted(Activity activity) {

        }

        @Override
        public void onResumed(Activity activity) {

        }

        @Override
        public void onPaused(Activity activity) {

        }

        @Override
        public void onStopped(Activity activity) {

        }

        @Override
        public void onDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        public void onNewIntent(Activity activity, Intent intent) {

        }
    }
}
