/*
 * Acts as the Android entry point for Unity calls. Each static method logs its string arguments,
 * turns JSON text into the types KGShareSDK expects, and forwards the call to the KGShareSDK
 * singleton. Results come back through a callback that serializes its JSONObject and sends it to
 * the Unity object named in gameObject, using the method "nativeShareSDKCallback". Call
 * setGameObject before any result arrives, because each callback reads the field when it fires.
 */
package com.lorlabex.sharesdk.unity;

import com.lorlabex.sharesdk.KGAppOpenUrlHelper;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UnityBridge {
    /**
     * Shared by every callback and read at delivery time, so calling setGameObject again also
     * redirects results from calls already in flight.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        KGLog.i("[sdk-log-shareSdk]", "[setGameObject|from-unity]==> ", gameObject);
        UnityBridge.gameObject = gameObject;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-shareSdk]", "[initWithConfig|from-unity]==> ", config);
        KGShareSDK.getInstance().initWithConfig(JsonUtil.buildJSONObject(config), obtainShareSDKCallback());
    }

    public static void auth(String json) {
        KGLog.i("[sdk-log-shareSdk]", "[auth|from-unity]==> ", json);

        // Flattens only the top level into string values through optString, so {"a":1,"b":{"c":2}}
        // becomes a → "1" and b → "{\"c\":2}"; auth is forwarded without a result callback.
        JSONObject j = JsonUtil.buildJSONObject(json);
        Map<String, String> params = new HashMap<>();
        Iterator<String> keys = j.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, j.optString(key));
        }
        KGShareSDK.getInstance().auth(params);
    }

    public static void share(String json) {
        KGLog.i("[sdk-log-shareSdk]", "[share|from-unity]==> info: ", json);

        JSONObject j = JsonUtil.buildJSONObject(json);
        try {
            // remove returns the removed value and drops the key, so the channel list is kept out
            // of params; a missing key passes null on, and a non-array value throws
            // ClassCastException, which is logged below.
            JSONArray shareChannel = (JSONArray) j.remove("share_channel");
            Map<String, Object> params = JsonUtil.toMap(j);
            KGShareSDK.getInstance().share(shareChannel, params, obtainShareSDKCallback());
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[UnityBridge|share]==> parse failed", e);
        }
    }

    /**
     * Variant where the channel t is a plain string and i holds only the share parameters as JSON.
     */
    public static void share(String t, String i) {
        KGLog.i_F("[sdk-log-shareSdk]", "[share|from-unity]==> t:{0}, i:{1}", t, i);

        JSONObject j = JsonUtil.buildJSONObject(i);
        try {
            Map<String, Object> params = JsonUtil.toMap(j);
            KGShareSDK.getInstance().share(t, params, obtainShareSDKCallback());
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[UnityBridge|share]==> parse failed", e);
        }
    }

    public static void openSocialPage(String social, String socialParameters) {
        KGLog.i_F("[sdk-log-shareSdk]", "[openSocialPage|from-unity]==> social:{0}, socialParameters:{1}",
                social, socialParameters);

        KGAppOpenUrlHelper.openSocialPage(social, socialParameters);
    }

    public static void sendMessageToSdk(String json) {
        KGLog.i("[sdk-log-shareSdk]", "[sendMessageToSdk|from-unity]==> ", json);

        KGShareSDK.getInstance().sendMessageToSdk(json);
    }

    public static void cleanKGShareSDKWindow() {
        KGWindowManager.closeWindowsByGroup(KGShareSDK.WINDOW_GROUP_ID);
    }

    /**
     * Builds a new callback on each call; it captures nothing, and every result goes through the
     * static gameObject.
     */
    public static OnShareSDKCallback obtainShareSDKCallback() {
        return jsonObject -> {
            String jsonString = jsonObject.toString();
            KGLog.i("[sdk-log-shareSdk]", "[to-unity]==> " + jsonString);
            UnityPlayer.UnitySendMessage(gameObject, "nativeShareSDKCallback", jsonString);
        };
    }
}
