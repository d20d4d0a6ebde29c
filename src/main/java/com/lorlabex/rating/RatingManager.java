/*
 * Process-wide entry point that starts a rating session. startRating stores the caller's callback,
 * parses the JSON config into a fresh RatingData, and then posts that data to the init endpoint.
 * When the server answers with errCode 0 and is_pop true, the response's page texts, ids and style
 * are stored on the same RatingData, and a RatingView is shown unless one is already open. The
 * view and the event reporter later read the data and callback back through the getters, so both
 * reflect the most recent startRating call.
 */
package com.lorlabex.rating;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class RatingManager {
    private static RatingManager instance = null;
    private RatingData ratingData;
    private RatingCallback callback;

    private RatingManager() {
        KGLog.i("[sdk-log-rating]", "[KGRating]==> build_code: ", "6fadb56c3");
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from building two instances.
     */
    public static RatingManager getInstance() {
        if (instance == null) {
            synchronized (RatingManager.class) {
                if (instance == null) {
                    instance = new RatingManager();
                }
            }
        }

        return instance;
    }

    public void startRating(String configJson, RatingCallback callback) {
        KGLog.i("[sdk-log-rating]", "[KGRating|startRating]==> config: ", configJson);

        // The callback and data are replaced before parsing. So even a config that fails to parse
        // leaves a new, mostly empty RatingData and the new callback in place.
        this.callback = callback;
        this.ratingData = new RatingData();

        try {
            JSONObject config = new JSONObject(configJson);
            // getString and getJSONObject throw when a key is missing or has the wrong type. For
            // example, a config without "gameToken" jumps to the catch, which only logs. No
            // request is sent and the callback gets no result.
            ratingData.baseUrl = config.getString("baseUrl");
            ratingData.eventId = config.getString("eventId");
            ratingData.gameVersion = config.getString("gameVersion");
            ratingData.appStoreUrl = config.getString("appStoreUrl");

            JSONObject userInfoJson = config.getJSONObject("userInfo");
            ratingData.reporter.fpid = userInfoJson.getString("fpid");
            ratingData.reporter.gameId = userInfoJson.getString("gameId");
            ratingData.reporter.gameUid = userInfoJson.getString("gameUid");
            ratingData.reporter.lang = userInfoJson.getString("lang");
            ratingData.reporter.pkgChannel = userInfoJson.getString("pkgChannel");
            ratingData.reporter.serverId = userInfoJson.getString("serverId");
            ratingData.reporter.gameToken = userInfoJson.getString("gameToken");

            // This runs only after every field has parsed, so the language comes from the config
            // before the request is made or any view appears.
            KGTools.init(KGTools.getActivity());
            KGTools.setLang(ratingData.reporter.lang);
            requestInitData();
        } catch (Exception e) {
            KGLog.w("[sdk-log-rating]", "[KGRating|startRating]==> config parse failed", e);
        }
    }

    /**
     * Must follow a successful parse, because every body field comes from ratingData. The "king"
     * field carries the server id.
     */
    private void requestInitData() {
        KGRequestBody requestBody = new KGRequestBody()
                .add("gameid", ratingData.reporter.gameId)
                .add("lang", ratingData.reporter.lang)
                .add("uid", ratingData.reporter.gameUid)
                .add("fpid", ratingData.reporter.fpid)
                .add("king", ratingData.reporter.serverId)
                .add("platform", ratingData.reporter.platform)
                .add("pkg_channel", ratingData.reporter.pkgChannel)
                .add("event_id", ratingData.eventId)
                .add("game_token", ratingData.reporter.gameToken)
                .add("game_version", ratingData.gameVersion)
                .add("sdk", ratingData.sdkVersion);

        new KGRequest()
                .url(ratingData.baseUrl + "/api/score/initScore")
                .body(requestBody)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-rating]", "[KGRating|initRatingData|onError]==> get init data failed: " + response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> ", response.string());
                        JSONObject json = response.toJSONObject();
                        // A missing errCode defaults to -1 and counts as failure. For example, a
                        // body with data but no errCode only logs a warning.
                        int errCode = json.optInt("errCode", -1);
                        if (errCode == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null && data.optBoolean("is_pop")) {
                                ratingData.giftId = data.optString("gift_id");
                                ratingData.actId = data.optString("act_id");
                                ratingData.onePageJson = data.optJSONObject("one_page");
                                ratingData.highPageJson = data.optJSONObject("high_page");
                                ratingData.lowPageJson = data.optJSONObject("low_page");
                                // Falls back to style 1 when style_type is missing.
                                ratingData.styleType = data.optInt("style_type", 1);

                                // Skips showing a second view when a window for RatingView is
                                // already registered, for example when startRating is called twice
                                // before the first popup closes.
                                if (KGWindowManager.getNativeWindow(RatingView.class) == null) {
                                    KGTools.showKGView(RatingView.createRatingView());
                                }
                            } else {
                                KGLog.i("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> no popup window");
                            }
                        } else {
                            KGLog.w("[sdk-log-rating]", "[KGRating|initRatingData|onResponse]==> init data failed: errCode=" + errCode);
                        }
                    }
                }).start();
    }

    public RatingData getRatingData() {
        return ratingData;
    }

    public RatingCallback getCallback() {
        return callback;
    }
}
