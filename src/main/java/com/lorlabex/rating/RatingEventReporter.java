/*
 * Builds the analytics events of the rating flow and hands them to the callback registered in
 * RatingManager. Each method returns at once when no callback is set. Otherwise it wraps a "bi"
 * data object, holding an event name and event-specific fields, in an envelope with code 0,
 * matching the tracking format described on RatingCallback. Most events carry a version string
 * derived from the current RatingData style, so they must run after RatingManager has created that
 * data.
 */
package com.lorlabex.rating;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

class RatingEventReporter {

    /**
     * A styleType of 1 maps to "evaluation2.2a". Any other value, for example 2, maps to
     * "evaluation2.2b".
     */
    private String getStyleVersion() {
        if (RatingManager.getInstance().getRatingData().styleType == 1) {
            return "evaluation2.2a";
        }
        return "evaluation2.2b";
    }

    /**
     * 上报- 点击 立刻前往商店 按钮
     * */
    void reportGotoStore(){
        // The callback is fetched fresh on every call, so one replaced by a later startRating
        // receives the events that follow.
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "version", getStyleVersion());
        JsonUtil.put(data, "event", "goto_store_event");

        // In the outer envelope, code 0 marks a tracking event, as opposed to the 1000, 1001 and
        // 1002 flow results.
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 点击 评分/喜欢度 按钮
     * */
    void reportFirstPageSubmit(int score){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "event", "first_page_submit_event");
        // The score is passed through exactly as the first page supplied it.
        JsonUtil.put(data, "choose", score);

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 入口选项点击
     * @param option "like" 或 "normal"
     * */
    void reportOptionClick(String option){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "event", "option_click_event");
        // The choice is passed through unchanged; the view sends "like" or "normal".
        JsonUtil.put(data, "choose", option);

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 二级页面最终提交
     * @param option 二级页面出现的文案
     * @param userInput 用户输入的反馈文本
     * */
    void reportLowScoreSubmit(String option, String userInput){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "event", "low_score_submit_event");
        // The view passes its getNegativeGuide() text as option. userInput may be empty when the
        // user only picked options.
        JsonUtil.put(data, "option", option);
        JsonUtil.put(data, "userInput", userInput);
        JsonUtil.put(data, "version", getStyleVersion());

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 第一页关闭
     * */
    void reportCloseComment(){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "version", getStyleVersion());
        // Sent when the first page (stage 1) is closed.
        JsonUtil.put(data, "event", "close_comment_window_event");

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 高分支关闭
     * */
    void reportCloseGotoStore(){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "version", getStyleVersion());
        // Sent when the high-score page (stage 2) is closed.
        JsonUtil.put(data, "event", "close_goto_store_event");

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上报- 差评反馈问卷关闭
     * */
    void reportCloseLowScore(){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "event", "close_low_score_feedback_event");
        // Sent when the low-score page (stage 3) is closed.
        JsonUtil.put(data, "version", getStyleVersion());

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }

    /**
     * 上報- evaluation event 打開
     * */
    void reportOpenComment(){
        RatingCallback callback = RatingManager.getInstance().getCallback();
        if(callback == null) return;

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "bi");
        JsonUtil.put(data, "version", getStyleVersion());
        JsonUtil.put(data, "event", "open_comment_window_event");

        JSONObject result = new JSONObject();
        JsonUtil.put(result, "code", 0);
        JsonUtil.put(result, "data", data);
        callback.onResult(result);
    }
}
