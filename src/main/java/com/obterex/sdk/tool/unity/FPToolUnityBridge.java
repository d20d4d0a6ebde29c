/*
 * Lets a Unity game use the SDK's picture tools. Unity calls selectPicture or savePicture, which
 * pass the Unity activity to FPPictureSelector, and each result or failure goes back as a message
 * to the game object named by setGameObject, so that name must be set before any callback fires.
 * UnityPlayer is reached only through reflection, and the send method and activity are cached in
 * static fields after the first lookup.
 */
package com.obterex.sdk.tool.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.tool.FPPictureSelector;
import com.milavia.sdk.base.interfaces.Callback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.util.FunJson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * unity 侧的接口层
 */
public class FPToolUnityBridge {
    private static String GAME_OBJECT_NAME;
    private static Method sendMessageMethod;
    private static Activity currentActivity;

    public static void setGameObject(String value) {
        GAME_OBJECT_NAME = value;
    }

    /**
     * call android side getPicture.
     *
     * @param type    0: album, 1: camera
     * @param isCrop  0 clears width and height
     */
    public static void selectPicture(int type, int width, int height, int isCrop) {
        // With cropping off both sizes become 0, e.g. (type 0, 800, 600, isCrop 0) asks
        // FPPictureSelector for width 0 and height 0.
        if (isCrop == 0) {
            width = 0;
            height = 0;
        }
        Callback<String> callback = new Callback<String>() {
            @Override
            public void callback(String result) {
                JSONObject jsonObject = FunJson.put(null, "authStatus", 1);
                FunJson.put(jsonObject, "imagePath", result);
                sendMsgToUnity("FPSDKToolCallback", jsonObject.toString());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Only error code -3 maps to authStatus 0; any other failure reports 1 like
                // success, but with an empty imagePath.
                JSONObject jsonObject = FunJson.put(null, "authStatus", errCode == -3 ? 0 : 1);
                FunJson.put(jsonObject, "imagePath", "");
                sendMsgToUnity("FPSDKToolCallback", jsonObject.toString());
            }
        };
        // Types other than 0 and 1 reach default, so nothing is ever sent back to Unity.
        switch (type) {
            case 1:
                FPPictureSelector.camera(getUnityActivity(), width, height, callback);
                break;
            case 0:
                FPPictureSelector.selectPicture(getUnityActivity(), width, height, callback);
                break;
            default:
                break;
        }
    }

    /**
     * save picture.
     */
    public static void savePicture(String dir, byte[] content, int type) {
        FPPictureSelector.savePicture(getUnityActivity(), dir, content, type, new Callback<String>() {
            @Override
            public void callback(String result) {
                // The success string goes to Unity as is, while failures are wrapped in JSON with
                // code and message.
                sendMsgToUnity("FPSDKToolCallback", result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                JSONObject jsonObject = FunJson.put(null, "code", errCode);
                FunJson.put(jsonObject, "message", errMsg);
                sendMsgToUnity("FPSDKToolCallback", jsonObject.toString());
            }
        });
    }

    /**
     * send message to unity.
     */
    private static void sendMsgToUnity(String methodName, String message) {
        try {
            if (TextUtils.isEmpty(methodName)) {
                return;
            }
            if (sendMessageMethod == null) {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                sendMessageMethod = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            if (sendMessageMethod != null) {
                // UnitySendMessage is looked up once and is static, hence the null target; a
                // missing class or method is caught and only logged.
                sendMessageMethod.invoke(null, GAME_OBJECT_NAME, methodName, message);
            }
        } catch (Throwable e) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", e);
        }
    }

    /**
     * get unity activity.
     * @return Activity
     */
    private static Activity getUnityActivity() {
        try {
            // Once a non-null activity is read it is kept for every later call; while lookup
            // fails, null is returned and passed on to FPPictureSelector.
            if (currentActivity == null) {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivityField = unityPlayerClass.getField("currentActivity");
                currentActivity = (Activity) currentActivityField.get(null);
            }
        } catch (Throwable e) {
            FunLog.w("[FPTools.UnityBridge] send msg to unity failed", e);
        }
        return currentActivity;
    }
}
