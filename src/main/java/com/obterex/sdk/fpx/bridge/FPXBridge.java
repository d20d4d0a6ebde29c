/*
 * Bridges a Unity game to the FPX core. init attaches the application context, replays the
 * activity lifecycle and starts FPX from a JSON parameter string. call and callBool turn JSON
 * strings into maps and forward them to FPX. Results from FPX come back through the callback
 * registered in init, are wrapped as module/func/result JSON by toJson, and are sent with
 * UnitySendMessage. sGameObjectName stays null until setGameObjectName runs, and each callback
 * uses whatever value it holds when it fires.
 */
package com.obterex.sdk.fpx.bridge;

import android.app.Activity;
import android.app.Application;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FPXBridge {
    //unity 接收回调的 GameObject 名称，通过UnitySendMessage调用unity代码
    private static String sGameObjectName;

    public static void setGameObjectName(String name) {
        FunLog.i("[FPXBridge] setGameObjectName: [{0}]", name);
        sGameObjectName = name;
    }


    interface onAttachPuzzleListener{
        void onComplete(Activity gameActivity);
    }

    /**
     * A null paramsStr is treated as empty, which skips parsing and passes an empty map to
     * FPX.init.
     */
    public static void init(String paramsStr) {
        String initParamsStr = paramsStr;
        if (null == initParamsStr) {
            initParamsStr = "";
        }
        FunLog.i("[FPXBridge] init: [{0}]", initParamsStr);
        /*
         * [0] attach context           [FPXInternal.getInstance().attachBaseContext(...)]
         * [1] activity created         [FPX.lifecycle.onCreated(...)]
         * [2] init fpx                 [FPX.init(fpxInitParamMap, ...)]    : fpxInitParamMap
         */

        //step0
        Application app = KGTools.getActivity().getApplication();
        // The steps follow the numbered order above, and the current activity from KGTools
        // supplies both the Application and the base context for the attach.
        FPXInternal.getInstance().attachBaseContext(app, KGTools.getActivity());
        // What FPXApplication does when it is the application: track activities, then app create.
        ActivityStackManager.getInstance().register(app);
        FPXInternal.getInstance().appOnCreate(app);
        //step1
        FPX.lifecycle.onCreated(KGTools.getActivity(), null);
        //step2
        Map fpxInitParamMap = new HashMap<>();
        // Only top-level keys are copied, so nested JSON objects stay JSONObject values here,
        // unlike in call. If the JSON is malformed, the error is logged and FPX.init still runs
        // with an empty map.
        if (!initParamsStr.isEmpty())   {
            try {
                JSONObject fpxInitParamJson = new JSONObject(initParamsStr);
                Iterator<String> keys = fpxInitParamJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    fpxInitParamMap.put(key, fpxInitParamJson.opt(key));
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] init: [FPXBridge init error]");
                e.printStackTrace();
            }
        }
        // The lambda receives each FPX result, wraps it through toJson and delivers it to the
        // Unity method "FPXCallback" on the stored GameObject.
        FPX.init(fpxInitParamMap, (wrapperName, funcName, result) -> {
            String paramsStr1 = toJson(wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [wrapperName: {0}  funcName: {1}  result: {2}]", wrapperName, funcName, result);
            FunLog.i("[FPXBridge] init : [paramsStr: {0} ]", paramsStr1);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPXCallback", paramsStr1);

        });

    }
    /**
     * The strings "null" and "NULL" count as a missing value. For example, paramsStr "null" yields
     * an empty map instead of a JSON parse error.
     */
    public static void call(String wrapperName, String funcName, String paramsStr){
        FunLog.i("[FPXBridge] call : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}",   wrapperName, funcName, paramsStr);

        if (null == paramsStr || paramsStr.equals("null") || paramsStr.equals("NULL") ){
            paramsStr = "";
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!paramsStr.isEmpty())   {
            try {
                JSONObject json = new JSONObject(paramsStr);
                // Nested objects become nested HashMaps. If the JSON is malformed, the error is
                // logged and FPX.call still runs with an empty map.
                parseJson2Map(json, params);
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }
        FPX.call(wrapperName, funcName, params);
    }

    /**
     * Copies keys recursively: JSONObject values become HashMaps, while arrays and other values
     * are stored unchanged. For example, {"a":{"b":1}} becomes {a={b=1}}.
     */
    private static void parseJson2Map(JSONObject json, Map<String, Object> params) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object elemValue = json.opt(key);
            if (elemValue instanceof JSONObject) {
                HashMap<String, Object> elemKeys = new HashMap<>();
                parseJson2Map((JSONObject)elemValue, elemKeys);
                params.put(key, elemKeys);
            } else {
                params.put(key, elemValue);
            }
        }
    }

    /**
     * Uses the same null handling as call, but copies only top-level keys, so nested objects stay
     * JSONObject values. The boolean from FPX.callBool is returned to Unity.
     */
    public static boolean callBool(String wrapperName, String funcName, String paramsStr){
        FunLog.i("[FPXBridge] callBool : [wrapperName: {0} ,funcName : {1}] , paramsJson: {2}",   wrapperName, funcName, paramsStr);

        if (null == paramsStr || paramsStr.equals("null") || paramsStr.equals("NULL") ){
            paramsStr = "";
        }

        Map params = new HashMap<>();
        if (!paramsStr.isEmpty())   {
            try {
                JSONObject json = new JSONObject(paramsStr);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.opt(key));
                }
            } catch (Exception e) {
                FunLog.e("[FPXBridge] call: [FPXBridge call error]");
                e.printStackTrace();
            }
        }

        return FPX.callBool(wrapperName, funcName, params);
    }

    /**
     * If result is not valid JSON object text, the exception is raised after "module" and "func"
     * are set, so the returned string holds only those two keys.
     */
    private static String toJson(String wrapperName, String funcName, String result){
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("module", wrapperName);
            resultJson.put("func", funcName);
            resultJson.put("result", new JSONObject(result));
        } catch (Exception e) {
            FunLog.e("[FPXBridge] toJson: [FPXBridge callback toJson error]");
        }
        return resultJson.toString();
    }


}
