/*
 * Defines the Activity lifecycle events a listener can receive, including activity results,
 * permission results, new intents, configuration changes and fold changes. ILifecycleCallback
 * declares them, and LifecycleCallback gives every one an empty body so that a subclass overrides
 * only the events it needs.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity生命周期管理
 *
 */
public final class FunLifecycle {

    public interface ILifecycleCallback {

        void onCreated(Bundle savedInstanceState);

        void onStarted();

        void onResumed();

        void onPaused();

        void onStopped();

        void onDestroyed();

        void onRestarted();

        void onConfigurationChanged(Configuration newConfig);

        void onNewIntent(Intent intent);
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * This is the only method in the interface with a default body, so a direct implementer is
         * not required to handle fold changes.
         */
        default void onFoldStateChange(boolean isFolded) {

        }

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    }

    /**
     * Every callback is empty here, so an instance that overrides nothing ignores all events.
     */
    public static class LifecycleCallback implements ILifecycleCallback {

        @Override
        public void onCreated(Bundle savedInstanceState) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onDestroyed() {

        }

        @Override
        public void onRestarted() {

        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onFoldStateChange(boolean isFolded) {

        }

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        }
    }

}
