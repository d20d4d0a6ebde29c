/*
 * Exposes Facebook helper operations to Unity as static calls and reports each asynchronous result
 * back with UnitySendMessage to the single game object named in gameObject. Each call hands an
 * anonymous listener to the ObterexFacebookHelper singleton; the listener turns success into a
 * JSON text or "true"/"false" and failure into the error's JSON, under a Unity method name fixed
 * per operation. setGameObject must run before results arrive, because every listener reads the
 * static field only when it fires. The two friend queries reshape the returned array on a worker
 * thread and post the message back to the current activity's main looper.
 */
package com.obterex.sdk.unity3d;

import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexFacebookWrapper {
    /**
     * Target object name for every UnitySendMessage in this class; shared by all listeners and
     * read when each result arrives, so whichever name was set last receives it.
     */
    private static String gameObject;
    /**
     * Share listener held as a field; it reports a post_id JSON on success and the error JSON on
     * failure, using the same Unity method names as shareLink and shareImage.
     */
    private static OnFacebookShareListener shareListener = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String result) {
            // The JSON is built by string concatenation; for example, result abc becomes
            // {"post_id": "abc"}.
            String json = "{" + "\"post_id\": \"" + result + "\"}";
            UnityPlayer.UnitySendMessage(gameObject,
                    "OnFacebookShareSuccess", json);
        }

        @Override
        public void onError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject,
                    "OnFacebookShareError", error.toJsonString());
        }
    };

    /**
     * Must be called before any request whose result should reach Unity; a later call also
     * redirects results of requests still in flight.
     */
    public static void setGameObject(String gameObjectName) {
        ObterexFacebookWrapper.gameObject = gameObjectName;
    }

    public static boolean hasFriendsPermission() {
        return ObterexFacebookHelper.getInstance().hasFriendsPermission();
    }

    public static void askFriendsPermission() {
        ObterexFacebookHelper.getInstance().askFriendsPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                // The permission outcome is sent as the plain string "true" or "false"; the
                // error's details are not forwarded to Unity.
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookAskFriendsPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookAskFriendsPermission", "false");
            }
        });
    }

    public static boolean hasPublishPermission() {
        return ObterexFacebookHelper.getInstance().hasPublishPermission();
    }

    public static void askPublishPermission() {
        ObterexFacebookHelper.getInstance().askPublishPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                // Same "true"/"false" reporting as the friends permission, under its own Unity
                // method name.
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookAskPublishPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookAskPublishPermission", "false");
            }
        });
    }

    public static void getUserData() {
        ObterexFacebookHelper.getInstance().getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                // User data is forwarded as the SocialUser's JSON text.
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookGetUserDataSuccess", user.toJson().toString());
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookGetUserDataError", error.toJsonString());
            }
        });
    }

    public static void getGameFriends() {
        ObterexFacebookHelper.getInstance().getGameFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                // The handler is bound to the current activity's main looper and created on the
                // callback's thread, so a current activity must exist when the result arrives; the
                // worker below posts its result through it.
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                // Reshaping runs on a new thread, so parsing a long friend list does not block the
                // thread the callback arrives on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty friend list is reported as the FacebookGetFriendsDataFailed
                        // error rather than as an empty success array.
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friendJsonObj = friends.optJSONObject(i);

                                    // picture is read with getString, which turns a nested object
                                    // into its JSON text, and that text is then parsed twice to
                                    // reach data.url; for example,
                                    // {"picture":{"data":{"url":"u"}}} yields picUrl u.
                                    String pic = friendJsonObj.getString("picture");
                                    JSONObject jsonPic = new JSONObject(pic);
                                    String picData = jsonPic.getString("data");
                                    JSONObject jsonDataPic = new JSONObject(picData);
                                    String picUrl = jsonDataPic.getString("url");

                                    // Each output entry keeps only id, name and pic, plus gender
                                    // when present; for example,
                                    // {"id":"7","name":"Ann","picture":...} becomes
                                    // {"id":"7","name":"Ann","pic":"u"}.
                                    Map<String, String> friendInfo = new HashMap<>();
                                    friendInfo.put("id", friendJsonObj.getString("id"));
                                    friendInfo.put("name", friendJsonObj.getString("name"));
                                    friendInfo.put("pic", picUrl);

                                    // gender is optional, but id, name and picture are required:
                                    // if one is missing, getString throws a JSONException and the
                                    // whole list is dropped.
                                    if (friendJsonObj.has("gender")) {
                                        friendInfo.put("gender", friendJsonObj.getString("gender"));
                                    }

                                    friendsJsonArray.put(new JSONObject(friendInfo));
                                }

                                // Posted through the handler so UnitySendMessage runs on the main
                                // looper instead of the worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                // Any parse failure replaces the entire result with the fixed
                                // FacebookGetFriendsDataFailed error, and entries already built
                                // are discarded.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject,
                                            "OnFacebookGetGameFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onError(ObterexError error) {
                // Errors from the helper itself are forwarded unchanged, directly on the thread
                // the listener is called on, without the handler.
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookGetGameFriendsError", error.toJsonString());
            }
        });
    }

    public static void getGameInvitableFriends() {
        ObterexFacebookHelper.getInstance().getGameInvitableFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                // Same reshaping, empty-list rule and handler use as getGameFriends, reporting
                // under the GetGameInvitableFriends Unity method names.
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friendJsonObj = friends.optJSONObject(i);

                                    String pic = friendJsonObj.getString("picture");
                                    JSONObject jsonPic = new JSONObject(pic);
                                    String picData = jsonPic.getString("data");
                                    JSONObject jsonDataPic = new JSONObject(picData);
                                    String picUrl = jsonDataPic.getString("url");

                                    Map<String, String> friendInfo = new HashMap<>();
                                    friendInfo.put("id", friendJsonObj.getString("id"));
                                    friendInfo.put("name", friendJsonObj.getString("name"));
                                    friendInfo.put("pic", picUrl);

                                    if (friendJsonObj.has("gender")) {
                                        friendInfo.put("gender", friendJsonObj.getString("gender"));
                                    }

                                    friendsJsonArray.put(new JSONObject(friendInfo));
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameInvitableFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                // Unlike getGameFriends, this parse-error branch also prints the
                                // stack trace before reporting the fixed error.
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject,
                                            "OnFacebookGetGameInvitableFriendsError", ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookGetGameInvitableFriendsError", error.toJsonString());
            }
        });
    }

    public static void sendGameRequest(String message) {
        ObterexFacebookHelper.getInstance().sendGameRequest(message, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                // The success JSON joins the request id with the recipient id list; for example,
                // id r1 and ids a and b give {"request_id": "r1","platform_ids":["a","b"]}.
                String json = "{" +
                        "\"request_id\": \"" + requestId + "\"," +
                        "\"platform_ids\":" + new JSONArray(platformIds).toString() +
                        "}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestSuccess", json);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    public static void sendGameRequestWithPlatformId(String message, String platformId) {
        // Targets one recipient by passing platformId ahead of the message. Results use the same
        // Unity method names as sendGameRequest, so Unity receives them the same way.
        ObterexFacebookHelper.getInstance().sendGameRequest(platformId, message, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                String json = "{" +
                        "\"request_id\": \"" + requestId + "\"," +
                        "\"platform_ids\":" + new JSONArray(platformIds).toString() +
                        "}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestSuccess", json);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestError", error.toJsonString());
            }
        });
    }

    public static void shareLink(String link, String picture, String name, String description) {
        // The helper takes a leading null and the arguments in the order link, name, description,
        // picture, which differs from this method's own parameter order.
        ObterexFacebookHelper.getInstance().shareLink(null, link, name, description, picture, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String result) {
                String json = "{" + "\"post_id\": \"" + result + "\"}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookShareSuccess", json);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    public static void shareImage(String local, String url, String name, String description) {
        // Only the description and the bitmap decoded from the local file path go to the helper;
        // the url and name parameters are not passed on.
        ObterexFacebookHelper.getInstance().shareImage(description, BitmapFactory.decodeFile(local), new OnFacebookShareListener() {
            @Override
            public void onSuccess(String result) {
                String json = "{" + "\"post_id\": \"" + result + "\"}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookShareSuccess", json);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookShareError", error.toJsonString());
            }
        });
    }

    public static void shareOpenGraphStory(String actionType, String objectInstance, String objectTitle, String objectType, String objectUrl, String localImagePath, String imageUrl) {
        // Open Graph results use their own Unity method names, separate from the plain share
        // callbacks that shareLink and shareImage use.
        ObterexFacebookHelper.getInstance().shareOpenGraphStory(actionType, objectInstance, objectTitle, objectType, objectUrl, localImagePath, imageUrl, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String result) {
                String json = "{" + "\"post_id\": \"" + result + "\"}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookOpenGraphStoryShareSuccess", json);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookOpenGraphStoryShareError", error.toJsonString());
            }
        });
    }

    public static void logEvent(String eventTitle) {
        KGLog.i("ObterexFacebookWrapper", "" + eventTitle);
        // The title is logged first and then forwarded unchanged to the helper's event logging.
        ObterexFacebookHelper.getInstance().logEvent(eventTitle);
    }

}
