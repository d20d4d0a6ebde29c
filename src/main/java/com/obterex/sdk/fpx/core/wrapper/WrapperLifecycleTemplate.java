package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity lifecycle that a wrapper forwards to its implementation; each step does nothing
 * unless the implementation overrides it.
 */
public abstract class WrapperLifecycleTemplate {
    /**
     * Each step has the name and arguments of the Activity callback it stands for. A wrapper may
     * call every step on any template.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }
}
