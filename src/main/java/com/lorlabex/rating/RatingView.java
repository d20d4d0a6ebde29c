/*
 * Base for the rating popup, which drives a three-stage flow: first page, high-score page and
 * low-score page. Subclasses supply the layouts through the abstract show and set methods, and
 * call the protected on... handlers from their widgets. The constructor reads the current
 * RatingManager data to pick style A or B. Each handler reports its event through
 * RatingEventReporter before switching pages. The store button and the low-score submit both post
 * the final commit, whose result reaches the callback as code 1000 or 1001. Closing reports a
 * stage-specific event and then sends code 1002.
 */
package com.lorlabex.rating;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.rating.popup.RatingPopup;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

import org.json.JSONObject;

public abstract class RatingView extends KGViewGroup implements ICalRealScale {
    /**
     * Fixed at construction from calculateScale and used by realSize and realSizeF.
     */
    private float scale;
    private RatingEventReporter reporter;
    /**
     * Stage 1 is the first page, 2 the high-score page and 3 the low-score page. onCancel uses it
     * to pick the close event.
     */
    private int stage;
    /**
     * Number of low-score options currently selected. Subclasses keep it up to date through
     * increaseSelectedCount and decreaseSelectedCount.
     */
    private int selectedCount;

    /**
     * initViews runs before any page is shown, so subclasses can build their widgets there.
     * RatingData must already exist, because styleType and the greetings are read here.
     */
    public RatingView() {
        super(KGTools.getActivity());
        reporter = new RatingEventReporter();
        scale = calculateScale();

        initViews();

        stage = 1;
        if(RatingManager.getInstance().getRatingData().styleType == 1){
            showFirstPageStyleA();
            // The greeting and its detail are joined with a newline, so "Enjoying it?" and "Tell
            // us" become "Enjoying it?\nTell us".
            setFirstPageDataOfStyleA(RatingManager.getInstance().getRatingData().getGreeting() + "\n" +
                    RatingManager.getInstance().getRatingData().getGreetingDetail());
        }else{
            showFirstPageStyleB();
            setFirstPageDataOfStyleB(RatingManager.getInstance().getRatingData().getGreeting() + "\n" +
                    RatingManager.getInstance().getRatingData().getGreetingDetail());
        }
    }

    protected abstract void initViews();
    protected abstract void showFirstPageStyleA();
    protected abstract void showFirstPageStyleB();
    protected abstract void setFirstPageDataOfStyleA(String text);
    protected abstract void setFirstPageDataOfStyleB(String text);
    protected abstract void showHighScorePage();
    protected abstract void setHighScoreData(String text);
    protected abstract void showLowScoreLayout();
    protected abstract void showLowScorePage(String feedbackText, String adviceDesc, List<String[]> optionList);
    protected abstract void showFeedbackInput();
    protected abstract String getNegativeGuide();
    protected abstract String getInputAdvice();

    public static RatingView createRatingView() {
        RatingPopup v = new RatingPopup();
        // The identifier uses RatingView's class name, the same class RatingManager passes to
        // getNativeWindow when checking for an open popup.
        v.setWindowGroup(RatingManager.class.getName());
        v.setWindowIdentifier(RatingView.class.getName());
        return v;
    }

    /**
     * 前往商店按钮点击
     * */
    protected void onGotoStoreClick(){
        // The event is reported and the window closed before the store opens. An exception while
        // starting the store activity is only logged, and the commit below still runs.
        reporter.reportGotoStore();
        closeCurrentWindow();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(RatingManager.getInstance().getRatingData().appStoreUrl));
            // 在新任务中打开商店
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w("[sdk-log-rating]", "[KGRatingView|onClickGotoStoreButton] ==> open app store failed: ", e);
        }
        // submit
        submitRating();
    }

    protected void onCancel(){
        // Reports the close event for the current stage. A stage outside 1 to 3 reports nothing,
        // but the window still closes and 1002 is still sent.
        switch (stage) {
            case 1:
                reporter.reportCloseComment();
                break;
            case 2:
                reporter.reportCloseGotoStore();
                break;
            case 3:
                reporter.reportCloseLowScore();
                break;
        }
        closeCurrentWindow();

        if (RatingManager.getInstance().getCallback() != null) {
            JSONObject error = new JSONObject();
            JsonUtil.put(error, "code", 1002);
            JsonUtil.put(error, "message", "user cancel");
            RatingManager.getInstance().getCallback().onResult(error);
        }
    }

    /**
     * 選項
     * */
    protected void onLikeClick() {
        reporter.reportOptionClick("like");
        stage = 2;
        showHighScorePage();
        // Builds the text the same way as the high-score branch of onScoreSelected.
        setHighScoreData(RatingManager.getInstance().getRatingData().getPositiveGreeting() + "\n" +
            RatingManager.getInstance().getRatingData().getPositiveGreetingDetail());
    }

    /**
     * 選項
     * */
    protected void onNormalScoreClick() {
        reporter.reportOptionClick("normal");
        stage = 3;
        showLowScoreLayout();
        showLowScorePage(RatingManager.getInstance().getRatingData().getNegativeGuide(),
                RatingManager.getInstance().getRatingData().getNegativeGreetingDetail(),
                RatingManager.getInstance().getRatingData().getOptions());
        showFeedbackInput();
    }

    /**
     * 星評分
     * */
    protected void onScoreSelected(int score) {
        reporter.reportFirstPageSubmit(score);
        // Scores above 3 lead to the high-score page, so 4 or 5 gives stage 2. A score of 3 or
        // less, for example 2, gives stage 3, the low-score page with its options and feedback
        // input.
        if (score > 3) {
            stage = 2;
            showHighScorePage();
            setHighScoreData(RatingManager.getInstance().getRatingData().getPositiveGreeting() + "\n" +
                    RatingManager.getInstance().getRatingData().getPositiveGreetingDetail());
        } else {
            stage = 3;
            showLowScoreLayout();
            showLowScorePage(RatingManager.getInstance().getRatingData().getNegativeGuide(),
                    RatingManager.getInstance().getRatingData().getNegativeGreetingDetail(),
                    RatingManager.getInstance().getRatingData().getOptions());
            showFeedbackInput();
        }
    }

    protected void onSubmitClick() {
        String adviceText = getInputAdvice();
        // Submit does nothing until at least one option is selected or some advice text is
        // entered. With zero selections and an empty field it returns without reporting or
        // committing.
        boolean enabled = selectedCount > 0 || !TextUtils.isEmpty(adviceText);
        if (!enabled) {
            return;
        }

        reporter.reportLowScoreSubmit(getNegativeGuide(), adviceText);
        // The commit is sent before the window closes, and its result arrives later through the
        // callback.
        submitRating();
        closeCurrentWindow();
    }

    protected int getSelectedOptionsCount() {
        return selectedCount;
    }

    protected void increaseSelectedCount() {
        this.selectedCount += 1;
    }

    protected void decreaseSelectedCount() {
        this.selectedCount -= 1;
    }

    /**
     * Posts the session's identity, the event id and the gift and activity ids from the init
     * response to the commit endpoint. The result maps as follows: errCode 0 gives code 1000 with
     * errMsg. Any other errCode gives 1001 with errMsg. A body without an errCode key gives 1001
     * with "callback failed". A transport error gives 1001 with the response message.
     */
    private void submitRating() {
        final RatingData ratingData = RatingManager.getInstance().getRatingData();

        KGRequestBody rawBody = new KGRequestBody()
                .add("game_id", ratingData.reporter.gameId)
                .add("lang", ratingData.reporter.lang)
                .add("uid", ratingData.reporter.gameUid)
                .add("fpid", ratingData.reporter.fpid)
                .add("platform", ratingData.reporter.platform)
                .add("pkg_channel", ratingData.reporter.pkgChannel)
                .add("event_id", ratingData.eventId)
                .add("game_version", ratingData.gameVersion)
                .add("gift_id", ratingData.giftId)
                .add("act_id", ratingData.actId);

        new KGRequest()
                .url(ratingData.baseUrl + "/api/score/commit")
                .body(rawBody)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onError]==> callback failed: " + response.toString());

                        RatingCallback callback = RatingManager.getInstance().getCallback();
                        if(callback == null) return;

                        JSONObject result = new JSONObject();
                        JsonUtil.put(result, "code", 1001);
                        JsonUtil.put(result, "message", response.message());
                        callback.onResult(result);
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onResponse]==> response: ", response.string());
                        JSONObject json = response.toJSONObject();
                        RatingCallback callback = RatingManager.getInstance().getCallback();
                        // When no callback is registered, the response is only logged.
                        if(callback == null) return;

                        if(json.has("errCode")){
                            int errCode = json.optInt("errCode", -1);
                            if(errCode == 0){
                                JSONObject result = new JSONObject();
                                JsonUtil.put(result, "code", 1000);
                                JsonUtil.put(result, "message", json.optString("errMsg"));
                                callback.onResult(result);
                            }else {
                                JSONObject result = new JSONObject();
                                JsonUtil.put(result, "code", 1001);
                                JsonUtil.put(result, "message", json.optString("errMsg"));
                                callback.onResult(result);
                            }
                        }else {
                            KGLog.w("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onResponse]==> callback failed");

                            JSONObject result = new JSONObject();
                            JsonUtil.put(result, "code", 1001);
                            JsonUtil.put(result, "message", "callback failed");
                            callback.onResult(result);
                        }
                    }
                })
                .backOnThread()
                .start();
    }

    @Override
    protected void onAttached() {
        // Reports the open event each time the view is attached.
        reporter.reportOpenComment();
    }

    @Override
    protected void onDetached() {
        // Clears the image loader's memory cache when the popup leaves the window.
        ImgLoader.getCache().clearAllMemoryCache();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, sends the same 1002 "user cancel" result that onCancel
        // sends.
        if (RatingManager.getInstance().getCallback() != null) {
            JSONObject error = new JSONObject();
            JsonUtil.put(error, "code", 1002);
            JsonUtil.put(error, "message", "user cancel");
            RatingManager.getInstance().getCallback().onResult(error);
        }
    }

    @Override
    public float currentScale() {
        return scale;
    }

    @Override
    public int realSize(float size) {
        // The cast truncates toward zero, so a scale of 1.5 and a size of 11 give 16.5, returned
        // as 16.
        return (int) (scale * size);
    }

    @Override
    public float realSizeF(float size) {
        return scale * size;
    }
}
