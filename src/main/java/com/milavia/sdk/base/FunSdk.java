/*
 * Static facade for the base SDK, forwarding each call to the single FunSdkInternal.sdk instance,
 * except for the logging switch, which goes straight to FunLog. Loading the class logs version
 * info through SdkInfo.print. The host activity is expected to forward its Android lifecycle
 * callbacks to the matching on* methods here. Those calls fan out to every callback registered
 * with registerLifecycleCallback and also keep the stored activity and the foreground flag up to
 * date.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

/**
 * 基础sdk
 */
public final class FunSdk {

    static {
        // Runs once, the first time the class is initialized, so the version line is logged before
        // the first facade call takes effect.
        SdkInfo.print();
    }

    /**
     * 设置或修改application context
     */
    public static void setAppContext(Context context) {
        FunSdkInternal.sdk.setAppContext(context);
    }

    /**
     * 获取app context
     */
    public static Context getAppContext() {
        // When no context was set, this falls back to the stored activity's application context,
        // and it returns null if neither exists.
        return FunSdkInternal.sdk.getAppContext();
    }

    /**
     * 设置或修改activity
     */
    public static void setActivity(Activity activity) {
        // A null argument is ignored, so this cannot clear the stored activity, whereas onCreated
        // overwrites it unconditionally.
        if(activity != null) {
            FunSdkInternal.sdk.setActivity(activity);
        }
    }

    /**
     * 获取activity
     */
    public static Activity getActivity() {
        return FunSdkInternal.sdk.getActivity();
    }

    /**
     * 初始化sdk,注册折叠屏状态回调; param 未被使用
     */
    public static void init(JSONObject param) {
        // Fold-state changes reach callbacks registered either before or after init, because the
        // listener reads the callback map each time a change arrives.
        FunSdkInternal.sdk.init(param);
    }

    /**
     * 注册生命周期回调
     * @param key activity.hashCode();
     * @param lifecycleCallback 生命周期回调
     */
    public static void registerLifecycleCallback(Object key, FunLifecycle.ILifecycleCallback lifecycleCallback) {
        // Callbacks live in a map keyed by the given object, so registering again with the same
        // key replaces the earlier callback.
        FunSdkInternal.sdk.registerLifecycleCallback(key, lifecycleCallback);
    }

    /**
     * 注销生命周期回调
     * @param key activity.hashCode();
     */
    public static void unregisterLifecycleCallback(Object key) {
        FunSdkInternal.sdk.unregisterLifecycleCallback(key);
    }

    /**
     * 设置sdk日志输出
     */
    public static void setLogEnable(boolean enable) {
        FunLog.setLogEnable(enable);
    }

    /**
     * 是否已开启sdk日志输出
     */
    public static Boolean getLogEnable() {
        return FunLog.getLogEnable();
    }

    /**
     * 返回activity根view
     * @return 返回android.R.id.content
     */
    public static ViewGroup getActivityContentView(Activity activity) {
        // The activity must be non-null; the result is the frame that holds whatever was set with
        // setContentView.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    //---------------------------------------------------------------------------------------
    //--------------------------------------生命周期回调-------------------------------------
    //---------------------------------------------------------------------------------------

    /**
     * 代表android Activity.onCreate()生命周期
     */
    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        // This also stores the given activity as the current one, replacing any value set with
        // setActivity, even when the argument is null.
        FunSdkInternal.sdk.onCreated(activity, savedInstanceState);
    }

    /**
     * 代表android Activity.onNewIntent()生命周期
     */
    public static void onNewIntent(Intent data) {
        FunSdkInternal.sdk.onNewIntent(data);
    }

    /**
     * 代表android Activity.onStart()生命周期
     */
    public static void onStarted() {
        FunSdkInternal.sdk.onStarted();
    }

    /**
     * 代表android Activity.onRestart()生命周期
     */
    public static void onRestarted() {
        FunSdkInternal.sdk.onRestarted();
    }

    /**
     * 代表android Activity.onResume()生命周期
     */
    public static void onResumed() {
        // Sets the foreground flag to true before notifying callbacks.
        FunSdkInternal.sdk.onResumed();
    }

    /**
     * 代表android Activity.onPause()生命周期
     */
    public static void onPaused() {
        // Sets the foreground flag to false before notifying callbacks.
        FunSdkInternal.sdk.onPaused();
    }

    /**
     * 代表android Activity.onStop()生命周期
     */
    public static void onStopped() {
        FunSdkInternal.sdk.onStopped();
    }

    /**
     * 代表android Activity.onDestroy()生命周期
     */
    public static void onDestroyed() {
        // Of the lifecycle forwards, this is the only one that swallows exceptions thrown by
        // callbacks.
        FunSdkInternal.sdk.onDestroyed();
    }

    public static void onConfigurationChanged(Configuration data) {
        FunSdkInternal.sdk.onConfigurationChanged(data);
    }

    /**
     * 代表android Activity.onActivityResult()生命周期
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FunSdkInternal.sdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 代表android Activity.onRequestPermissionsResult()生命周期
     */
    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        FunSdkInternal.sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 设置bi接口实例
     */
    public static void setBiInterface(BIInterface biInterface) {
        FunSdkInternal.sdk.setBiInterface(biInterface);
    }

    /**
     * 获取应用的BI接口实例
     */
    public static BIInterface getBiInterface() {
        return FunSdkInternal.sdk.getBiInterface();
    }

    /**
     * 判断app在前台还是后台
     */
    public static boolean isAppInForeground() {
        // Reflects only the most recent forwarded onResumed or onPaused, and stays false until
        // onResumed is first called.
        return FunSdkInternal.sdk.isAppInForeground();
    }

    /**
     * 是否为海外版本
     */
    @Deprecated
    public static boolean isGlobal() {
        // Defaults to true until it is changed.
        return FunSdkInternal.sdk.isGlobal();
    }

    /**
     * 设置是否为海外版本
     * 命名方式不符合规定 -> setGlobal
     */
    @Deprecated
    public static void isGlobal(boolean isGlobal) {
        // Despite its name, this overload with a boolean parameter is a setter.
        FunSdkInternal.sdk.setGlobal(isGlobal);
    }

}
