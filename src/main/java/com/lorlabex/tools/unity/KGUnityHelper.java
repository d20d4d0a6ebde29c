/*
 * Delivers keyed data from native code to Unity, holding it back until Unity registers a listener
 * for that key. updateData posts to the UI thread; if the key is registered the value is sent at
 * once, otherwise it is cached and replayed when setUpdateNativeDataHandler registers the key.
 * Both maps are created lazily, are not synchronised, and are reached through UI-thread posts from
 * updateData and UnityBridge.
 */
package com.lorlabex.tools.unity;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public final class KGUnityHelper {

    // 监听 native 向 unity 传递数据回调的标识的 key
    private static ArrayMap<String, Boolean> LISTENERS_STATE;

    // 缓存 native 向 unity 传递数据
    private static ArrayMap<String, String>  CACHE_DATA;

    /**
     * 向 Unity 发送数据
     *
     * @param key  通讯标识 key
     * @param data unity 需要的数据
     */
    public static void updateData(String key, String data) {
        ThreadUtil.runOnUI(() -> {
            updateDataImpl(key, data);
        });
    }

    /**
     * 向 Unity 发送数据
     *
     * @param key  通讯标识 key
     * @param data unity 需要的数据
     */
    private static void updateDataImpl(String key, String data) {
        if (hasUpdateDataListener(key)) {
            KGLog.i("[sdk-log-tools]","[KGUnityHelper|updateDataImpl]==> hasUpdateDataListener is true");
            // A key "coins" with data "10" produces {"callback_key":"coins","coins":"10"}.
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "callback_key", key);
            JsonUtil.put(json, key, data);
            UnityBridge.notifyUnityUpdateData(json.toString());

        } else {
            if (null == CACHE_DATA) {
                KGLog.i("[sdk-log-tools]","[KGUnityHelper|updateDataImpl]==> CACHE_DATA is null");
                CACHE_DATA = new ArrayMap<>();
            }

            // Only the latest value per key is kept; a later update replaces an earlier one while
            // Unity is not yet listening.
            CACHE_DATA.put(key, data);
        }
    }

    private static boolean hasUpdateDataListener(String key) {
        if (null == LISTENERS_STATE) {
            return false;
        }

        Boolean state = LISTENERS_STATE.get(key);
        // A key that was never registered counts as having no listener.
        return null != state && state;
    }

    /**
     * 设置监听 native 向 unity 传递数据
     *
     * @param key unity标识
     */
    static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]","[KGUnityHelper|setUpdateNativeDataHandler] key: ", key);
        if (null == LISTENERS_STATE) {
            LISTENERS_STATE = new ArrayMap<>();
        }

        LISTENERS_STATE.put(key, true);

        // The cached value stays in the map after this replay, so registering the same key again
        // sends it again, even if newer data went out directly since.
        if (null != CACHE_DATA && CACHE_DATA.containsKey(key)) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "callback_key", key);
            JsonUtil.put(json, key, CACHE_DATA.get(key));
            UnityBridge.notifyUnityUpdateData(json.toString());
        }
    }

    public static void sendToUnity(String gameObj, String funName, String data) {
        try {
            KGLog.d_F("[sdk-log]", "KGUnityHelper.sendToUnity -> func:{0}, data:{1}", funName, data);
            UnityBridge.sendMsgToUnity(gameObj, funName, data);

        } catch (Throwable e) {
            Log.w("[sdk-log]", "[KGUnityHelper|sendToUnity] send to unity failed:" + data, e);
        }
    }

    /**
     * Targets the GameObject name stored by UnityBridge.setGameObject.
     */
    public static void sendToUnity(String funName, String params) {
        sendToUnity(UnityBridge.sGoName, funName, params);
    }

}
