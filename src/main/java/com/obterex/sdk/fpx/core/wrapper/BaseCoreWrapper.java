/*
 * Base type for one pluggable module, driven entirely by the manager. The manager keeps one
 * instance per module name and calls attachBaseContext with that module's config entry, then
 * appOnCreate, then init once consent and permission steps finish. After that it calls
 * callFunction for named requests and forwards each activity lifecycle event. Subclasses receive
 * those events through the object returned by getWrapperLifecycleTemplate, and report results
 * through the listener stored by init.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseCoreWrapper {
    /**
     * Null until init runs, so getWrapperListener returns null before then.
     */
    protected OnWrapperListener mWrapperListener;

    /**
     * Overrides that skip this super call leave mWrapperListener null. The params map is not read
     * here.
     */
    public void init(Map<String, String> params, OnWrapperListener wrapperListener) {
        FunLog.d(getWrapperName() + " init");
        mWrapperListener = wrapperListener;
    }


    public OnWrapperListener getWrapperListener() {
        return mWrapperListener;
    }

    public abstract String getWrapperVersion();

    public abstract String getWrapperName();

    public void attachBaseContext(final Application application, final Context base, String config) {
        FunLog.d(getWrapperName() + "  attachBaseContext ");
    }

    public void appOnCreate(final Context context) {
        FunLog.d(getWrapperName() + "  appOnCreate ");
    }

    /**
     * Defaults to a new empty list. The manager merges every cached module's list and only runs
     * the permission module's request step when the merged list is non-empty.
     */
    public List<PermissionInfo> providerPermission(){
        return new ArrayList<>();
    }

    public abstract Object callFunction(final String funcName, final Map<String, Object> params);

    /**
     * May return null, which makes every lifecycle method below a no-op. Each of those methods
     * calls this twice: once for the null check and once to forward the event.
     */
    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    //receive activity lifecycle
    public void onStart() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onStart();
    }

    public void onResume() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onResume();
    }

    public void onPause() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onPause();
    }

    public void onStop() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onStop();
    }

    public void onRestart() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onRestart();
    }

    public void onNewIntent(Intent intent) {
        if (getWrapperLifecycleTemplate() != null)
            getWrapperLifecycleTemplate().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getWrapperLifecycleTemplate() != null)
            getWrapperLifecycleTemplate().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getWrapperLifecycleTemplate() != null)
            getWrapperLifecycleTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (getWrapperLifecycleTemplate() != null)
            getWrapperLifecycleTemplate().onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        if (getWrapperLifecycleTemplate() != null) getWrapperLifecycleTemplate().onDestroy();
    }
}
