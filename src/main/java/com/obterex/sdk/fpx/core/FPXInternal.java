/*
 * Singleton that holds FPX state: the init flag, the game's listener and the application Context.
 * init turns the game params into strings and hands them, with an internal listener, to
 * BaseWrapperManager, then registers a LifecycleCallback with FunSdk. Results the wrappers report
 * through that listener go on to the game's OnFPXListener. call checks the request and copies its
 * params before BaseWrapperManager dispatches it. The Activity lifecycle methods forward to
 * FunSdk, and all of them except onCreate and onKeyDown do nothing until init has run.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.LifecycleCallback;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 不对Game层开放其中方法，请在{@link FPX}类中寻求对于方法
 */
public class FPXInternal {
    /**
     * Holder class: the JVM creates mInstance on the first getInstance call, and class
     * initialization makes that happen once even across threads.
     */
    private static class InstanceImpl {
        private static final FPXInternal mInstance = new FPXInternal();
    }

    public static FPXInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXInternal() {

    }

    /**
     * 是否初始化
     *
     * @return
     */
    private boolean isInit() {
        return isInit;
    }

    /**
     * Set once by init and never reset, so a repeat init does nothing.
     */
    private boolean isInit = false;

    private OnFPXListener fpxListener;
    //context
    private Context mContext;

    void init(Map<String, Object> params, OnFPXListener fpxListener) {
        if (isInit()) {
            return;
        }
        isInit = true;
        this.fpxListener = fpxListener;
        Map<String, String> wrapperParams = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" and Boolean true into
                // "true", so the wrappers only ever receive String values.
                wrapperParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // wrapperListener is already assigned here, because field initializers run in the
        // constructor, before init can be called.
        BaseWrapperManager.getInstance().init(wrapperParams, wrapperListener);
        // The LifecycleCallback relays lifecycle events to BaseWrapperManager. It is registered
        // only here, so before init the wrappers get no such events from it.
        FunSdk.registerLifecycleCallback("FPXInternal", new LifecycleCallback());
    }

    public void attachBaseContext(Application app, Context base) {
        // Skipped once init has run, so the wrapper attach step only happens when this call comes
        // first.
        if (isInit()) {
            return;
        }
        BaseWrapperManager.getInstance().attachBaseContext(app, base);
    }

    public void appOnCreate(Context context) {
        // Stored for getContext. FPXApplication passes the application Context here, as opposed to
        // the Activity given to onCreate.
        this.mContext = context;
        BaseWrapperManager.getInstance().appOnCreate(context);
    }

    /**
     * 接收Wrapper返回
     */
    private final OnWrapperListener wrapperListener = (wrapperName, funcName, jsonResult) -> {
        FunLog.i("callback SDKListener: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + jsonResult);
        // The field is read at callback time, so results that arrive before init sets the listener
        // are logged and then dropped.
        if (fpxListener != null) {
            fpxListener.callback(wrapperName, funcName, jsonResult);
        }
    };

    Object call(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        // Each failed check logs and returns null, which the typed FPX call methods turn into 0,
        // false or "".
        if (!isInit()) {
            FunLog.e("FPX must init begin, please check!");
            return null;
        }
        if (TextUtils.isEmpty(wrapperName)) {
            FunLog.e("call wrapperName is empty, please check!");
            return null;
        }
        if (TextUtils.isEmpty(funcName)) {
            FunLog.e("call funcName is empty, please check!");
            return null;
        }

        // A fresh HashMap is always passed on, empty when params is null or empty, so
        // BaseWrapperManager never receives null or the caller's own map.
        Map<String, Object> paramsMap = new HashMap<>();
        if (null != params && !params.isEmpty()) {
            for (Map.Entry<String, ?> stringMapEntry : params.entrySet()) {
                paramsMap.put(stringMapEntry.getKey(), stringMapEntry.getValue());
            }
        }
        return BaseWrapperManager.getInstance().call(wrapperName, funcName, paramsMap);
    }

    /**
     * 请在游戏的{@link Activity}#onCreate(Bundle savedInstanceState) 方法中调用此方法
     *
     * @param activity           游戏的第一个Activity
     * @param savedInstanceState
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Runs without the init check, so FunSdk and ActivityStackManager learn the game Activity
        // even when init comes later.
        FunSdk.onCreated(activity, savedInstanceState);
        ActivityStackManager.getInstance().setGameActivity(activity);
    }


    /**
     * 请在游戏的{@link Activity}#onStart() 方法中调用此方法
     */
    public void onStart() {
        if (!isInit()) {
            return;
        }
        FunSdk.onStarted();
    }


    /**
     * 请在游戏的{@link Activity}#onResume() 方法中调用此方法
     */
    public void onResume() {
        if (!isInit()) {
            return;
        }
        FunSdk.onResumed();
    }


    /**
     * 请在游戏的{@link Activity}#onPause() 方法中调用此方法
     */
    public void onPause() {
        if (!isInit()) {
            return;
        }
        FunSdk.onPaused();
    }

    /**
     * 请在游戏的{@link Activity}#onStop() 方法中调用此方法
     */
    public void onStop() {
        if (!isInit()) {
            return;
        }
        FunSdk.onStopped();
    }


    /**
     * 请在游戏的{@link Activity}#onRestart() 方法中调用此方法
     */
    public void onRestart() {
        if (!isInit()) {
            return;
        }
        FunSdk.onRestarted();
    }


    /**
     * 请在游戏的{@link Activity}#onNewIntent(Intent intent) 方法中调用此方法
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        if (!isInit()) {
            return;
        }
        FunSdk.onNewIntent(intent);
    }


    /**
     * 请在游戏的{@link Activity}#onActivityResult(int requestCode, int resultCode, Intent data) 方法中调用此方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInit()) return;
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 请在游戏的{@link Activity}#onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 方法中调用此方法
     *
     * @param permissions
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit()) return;
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 请在游戏的{@link Activity}#onConfigurationChanged(Configuration newConfig) 方法中调用此方法
     *
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit()) return;
        FunSdk.onConfigurationChanged(newConfig);
    }

    /**
     * 请在游戏的{@link Activity}#onDestroy() 方法中调用此方法
     */
    public void onDestroy() {
        if (!isInit()) {
            return;
        }
        FunSdk.onDestroyed();
    }


    /**
     * 处理物理按键返回事件
     *
     * @param keyCode
     * @param event
     * @return 返回true，表示事件已经被消费，不被sdk默认处理; 反之返回false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //游戏处理返回事件
            return FunViewManager.isConsumeBackPressed();
        } else {
            //游戏自行处理其它keyCode事件，不用sdk处理
            return false;
        }
    }

    /**
     * Null until appOnCreate has run.
     */
    public Context getContext() {
        return mContext;
    }
}
