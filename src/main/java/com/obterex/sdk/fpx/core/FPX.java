/*
 * Public static facade the game calls. init and the call methods forward to the FPXInternal
 * singleton, which returns null from a call until init has run. callInt, callBool and callString
 * turn the untyped wrapper result into a value with a default, so a missing or unconvertible
 * result reads as 0, false or the empty string. The nested lifecycle class is meant to be called
 * from the game Activity's matching callbacks. It forwards each one to FPXInternal, which drops
 * all of them except onCreated and onKeyDown until init has run.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * 提供公开给Game的方法
 */
public final class FPX {

    /**
     * FPXInternal ignores a second call, so the first listener and params stay in effect; every
     * param value is turned into a String before it reaches the wrappers.
     */
    public static void init(Map<String, Object> params, OnFPXListener fpxListener) {
        FPXInternal.getInstance().init(params, fpxListener);
    }

    /**
     * The wrapper's return value is thrown away here; use the typed variants below when the result
     * matters.
     */
    public static void call(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("call: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        FPXInternal.getInstance().call(wrapperName, funcName, params);
    }

    public static int callInt(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callInt: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        // Stays 0 for a null result, which includes an uninitialized FPX or an empty wrapper or
        // function name, and for a value whose text is not an int.
        int result = 0;
        Object obj = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + obj);
        if (obj == null) {
            return result;
        }
        // An Integer is unboxed directly; any other type falls through to parsing its text.
        if (obj instanceof Integer) {
            return (int) obj;
        }
        try {
            // Parses the text form. A Long 5 gives "5" and then 5, while a Double 3.5 gives "3.5",
            // which throws and leaves the result at 0.
            result = Integer.parseInt(obj.toString());
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean callBool(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callBoolean: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        boolean result = false;
        Object obj = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + obj);
        if (obj == null) {
            return result;
        }
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        try {
            // Boolean.parseBoolean ignores case and accepts only "true", so "TRUE" gives true but
            // "1" or "yes" gives false; it does not throw on other text.
            result = Boolean.parseBoolean(obj.toString());
        } catch (Exception e) {
        }
        return result;
    }

    public static String callString(String wrapperName, String funcName, Map<String, ? extends Object> params) {
        FunLog.v("callString: " + wrapperName + ", " + funcName);
        FunLog.v("params：" + StringUtil.toString(params));
        // Returned unchanged for a null result, so callers never receive null from this method.
        String result = "";
        Object obj = FPXInternal.getInstance().call(wrapperName, funcName, params);
        FunLog.i("callback: " + wrapperName + ", " + funcName);
        FunLog.v("result: " + obj);
        if (obj == null) {
            return result;
        }
        if (obj instanceof String) {
            return (String) obj;
        }

        try {
            // Any non-String result falls back to its toString form; for example an Integer 7
            // becomes "7".
            result = obj.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 处理物理按键返回事件
     *
     * @param keyCode
     * @param event
     * @return 返回true，表示事件已经被消费，不被sdk默认处理; 反之返回false
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Lifecycle
     */
    public static final class lifecycle {
        /**
         * 请在游戏的{@link Activity }#onCreate(Bundle savedInstanceState) 方法中调用此方法
         *
         * @param activity           游戏的第一个Activity
         * @param savedInstanceState
         */
        public static void onCreated(Activity activity, Bundle savedInstanceState) {
            // Unlike the other lifecycle forwards, this one takes effect even before init,
            // recording the Activity as the game Activity.
            FPXInternal.getInstance().onCreate(activity, savedInstanceState);
        }

        /**
         * 请在游戏的{@link Activity }#onStart() 方法中调用此方法
         */
        public static void onStart() {

            FunLog.v("call onStart");
            // FPXInternal drops this and the following lifecycle forwards until init has run.
            FPXInternal.getInstance().onStart();
        }

        /**
         * 请在游戏的{@link Activity }#onResume() 方法中调用此方法
         */
        public static void onResume() {

            FunLog.v("call onResume");
            FPXInternal.getInstance().onResume();
        }


        /**
         * 请在游戏的{@link Activity }#onPause() 方法中调用此方法
         */
        public static void onPause() {

            FunLog.v("call onPause");
            FPXInternal.getInstance().onPause();
        }

        /**
         * 请在游戏的{@link Activity }#onStop() 方法中调用此方法
         */
        public static void onStop() {

            FunLog.v("call onStop");
            FPXInternal.getInstance().onStop();
        }


        /**
         * 请在游戏的{@link Activity }#onRestart() 方法中调用此方法
         */
        public static void onRestart() {
            FunLog.v("call onRestart");
            FPXInternal.getInstance().onRestart();
        }


        /**
         * 请在游戏的{@link Activity }#onNewIntent(Intent intent) 方法中调用此方法
         *
         * @param intent
         */
        public static void onNewIntent(Intent intent) {
            FunLog.v("call onNewIntent");
            FPXInternal.getInstance().onNewIntent(intent);
        }


        /**
         * 请在游戏的{@link Activity }#onActivityResult(int requestCode, int resultCode, Intent data) 方法中调用此方法
         *
         * @param requestCode
         * @param resultCode
         * @param data
         */
        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            FunLog.v("call onActivityResult");
            FunLog.v(requestCode + ", " + resultCode + ", " + data);
            // requestCode, resultCode and data are passed on unchanged; the call is ignored before
            // init.
            FPXInternal.getInstance().onActivityResult(requestCode, resultCode, data);
        }


        /**
         * 请在游戏的{@link Activity }#onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 方法中调用此方法
         *
         * @param permissions
         */
        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FunLog.v("call onRequestPermissionsResult");
            FunLog.v(requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
            // Arrays.toString prints a null array as "null" rather than throwing, so this log line
            // tolerates null arrays.
            FPXInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * 请在游戏的{@link Activity }#onConfigurationChanged(Configuration newConfig) 方法中调用此方法
         *
         * @param newConfig
         */
        public static void onConfigurationChanged(Configuration newConfig) {
            FunLog.v("call onConfigurationChanged");
            FunLog.v(newConfig + "");
            FPXInternal.getInstance().onConfigurationChanged(newConfig);
        }


        /**
         * 请在游戏的{@link Activity }#onDestroy() 方法中调用此方法
         */
        public static void onDestroy() {
            FunLog.v("call onDestroy");
            FPXInternal.getInstance().onDestroy();
        }

        /**
         * 处理物理按键返回事件
         *
         * @param keyCode
         * @param event
         * @return 返回true，表示事件已经被消费，不被sdk默认处理; 反之返回false
         */
        public static boolean onKeyDown(int keyCode, KeyEvent event) {
            // Unlike the outer FPX.onKeyDown, this path logs first. Both follow the same rule:
            // only the back key can be consumed, and only when FunViewManager reports a back press
            // to consume.
            FunLog.v("call onKeyDown");
            return FPXInternal.getInstance().onKeyDown(keyCode, event);
        }
    }
}
