/*
 * Static entry points for Unity that forward to the KGCMS singleton. setGameObject must run before
 * callbacks arrive, because each callback result is turned into JSON and sent to the shared
 * gameObject's "nativeCMSCallback" method. sendMessageToSdk parses the incoming string into a JSON
 * object before passing it on.
 */
package com.lorlabex.cms.unity;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONObject;

public class UnityBridge {
    private static String gameObject;

    public static void setGameObject(String game) {
        gameObject = game;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-cms]", "[initWithConfig|from-unity]==> ", config);
        KGCMS.getInstance().initWithConfig(KGTools.getActivity(), config, new OnCMSCallback() {
            @Override
            public void onCMSCallback(JSONObject result) {
                String json = result.toString();
                KGLog.i("[sdk-log-cms]", "[to-unity]==> " + json);
                KGUnityHelper.sendToUnity(gameObject, "nativeCMSCallback", json);
            }
        });
    }

    public static void sendMessageToSdk(String msg) {
        KGLog.i("[sdk-log-cms]", "[sendMessageToSdk|from-unity]==> " + msg);
        KGCMS.getInstance().sendMessageToCmsSdk(KGTools.getActivity(), JsonUtil.buildJSONObject(msg));
    }

    public static void cleanAllCMSWindow() {
        KGLog.i("[sdk-log-cms]", "[cleanAllCMSWindow]");
        // Window cleanup is posted to the UI thread, because Unity may call this from another
        // thread.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGWindowManager.cleanAllNativeWindow();
            }
        });
    }
}
