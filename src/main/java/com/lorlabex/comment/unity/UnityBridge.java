/*
 * Starts a rating flow and forwards its JSON result, as a string, to the nativeKGCommentCallback
 * method of a Unity game object.
 */
package com.lorlabex.comment.unity;

import com.lorlabex.rating.RatingCallback;
import com.lorlabex.rating.RatingManager;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {

    static private String gameObject;

    /**
     * Must be set before a rating result arrives, since the callback reads this name when it
     * fires.
     */
    public static void setGameObject(String gameObject) {
        UnityBridge.gameObject = gameObject;
    }

    public static void startComment(String arg) {
        RatingManager.getInstance().startRating(arg, new RatingCallback() {
            @Override
            public void onResult(JSONObject json) {
                String jsonResult = json.toString();
                KGLog.i("[sdk-log-rating]", "[UnityBridge|to unity]==> ", jsonResult);
                UnityPlayer.UnitySendMessage(gameObject, "nativeKGCommentCallback", jsonResult);
            }
        });
    }

}
