/*
 * Relays each Activity lifecycle event it receives to the matching BaseWrapperManager method, with
 * the arguments unchanged. FPXInternal.init registers it with FunSdk, so it exists only after
 * init.
 */
package com.obterex.sdk.fpx.core.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * Activity生命周期的监听，按照FPX设计，都应该交给Wrapper去处理
 */
public class LifecycleCallback implements FunLifecycle.ILifecycleCallback {
    /**
     * Does nothing: wrappers get no create event through this callback, and the Bundle is not
     * used.
     */
    @Override
    public void onCreated(Bundle bundle) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseWrapperManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRestarted() {
        BaseWrapperManager.getInstance().onRestart();
    }

    @Override
    public void onResumed() {
        BaseWrapperManager.getInstance().onResume();
    }

    @Override
    public void onPaused() {
        BaseWrapperManager.getInstance().onPause();
    }

    @Override
    public void onStopped() {
        BaseWrapperManager.getInstance().onStop();
    }

    @Override
    public void onDestroyed() {
        BaseWrapperManager.getInstance().onDestroy();
    }

    @Override
    public void onStarted() {
        BaseWrapperManager.getInstance().onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        BaseWrapperManager.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The incoming method name lacks the plural "s" that the BaseWrapperManager method uses;
        // the arguments pass through unchanged.
        BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
