/*
 * Parses one JSON object into an activity task. parseJsonObject fills the scalar fields using
 * org.json opt defaults. It builds one GiftPkgInfo per element of the required "gift_package"
 * array and copies any "img_source" strings into a map. toGiftPkgChainInfo then hands many of
 * these values, including the same list and map objects, to a new GiftPkgChainInfo. It has to run
 * after parsing, or it carries nulls, zeros and an empty map. Everything else here is a plain
 * getter, apart from three public fields that are read directly.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTask {
    /**
     * 日常礼包条目
     */
    private List<GiftPkgInfo> giftPkgInfos;

    private String activity_id;
    private String activity_task_id;
    /**
     * 礼包链 id
     */
    private String group_id;
    /**
     * 是否优先礼包
     */
    private int is_extra;
    /**
     * 剩余数量
     */
    private int times;
    /**
     * 礼包池 id
     */
    private String gift_pool;
    /**
     * 是否翻页 0：否 1：是
     */
    private int is_page_turn;
    /**
     * 重置时间戳
     */
    private String reset_time;
    /**
     * 标签
     */
    private String label;
    /**
     * 多语言 key
     */
    private String group_lang_key;
    /**
     * 是否推荐 0：否 1：是
     */
    private int is_recommend;
    /**
     * 任务需求历史完成次数
     */
    private int task_need;
    /**
     * 可完成次数
     */
    private int can_done_times;
    /**
     * 已完成次数
     */
    private int has_done_times;
    /**
     * 任务当前进度
     */
    private int task_process;
    /**
     * 0：未完成，1：已完成，2：已领取
     */
    private int rec_status;
    //名字
    private String name;
    //标注文字
    private String slogan;
    //描述
    private String desc;

    /**
     * Filled from the JSON key "is_sel", which is not a key named after this field. It is false
     * when the key is missing.
     */
    private boolean isSelect;
    //通行证剩余时间
    public int card_expired;
    //buff剩余时间
    public long buffer_expired;
    //总积分
    public int total_score;
    /**
     * 整个礼包链公用一张图
     */
    private Map<String, String> imgSrc = new HashMap<>();

    /**
     * Null until parseJsonObject runs. After that it returns the list the parser built, not a
     * copy.
     */
    public List<GiftPkgInfo> getGiftPkgInfos() {
        return giftPkgInfos;
    }

    /**
     * Returns this, so a call can be chained after construction. Missing numeric keys give 0,
     * missing string keys give an empty string and a missing "is_sel" gives false. A missing or
     * non-array "gift_package" throws. Because fields are assigned in order, every field read
     * before that point has already been overwritten, while the gift list keeps its previous
     * value.
     */
    public ActivityTask parseJsonObject(JSONObject dataObj) throws Exception {

        activity_id = dataObj.optString("activity_id");
        activity_task_id = dataObj.optString("activity_task_id");
        group_id = dataObj.optString("group_id");
        is_extra = dataObj.optInt("is_extra");
        times = dataObj.optInt("times");
        gift_pool = dataObj.optString("gift_pool");
        is_page_turn = dataObj.optInt("is_page_turn");
        reset_time = dataObj.optString("reset_time");
        label = dataObj.optString("label");
        group_lang_key = dataObj.optString("group_lang_key");
        is_recommend = dataObj.optInt("is_recommend");
        task_need = dataObj.optInt("task_need");
        can_done_times = dataObj.optInt("can_done_times");
        has_done_times = dataObj.optInt("has_done_times");
        task_process = dataObj.optInt("task_process");
        rec_status = dataObj.optInt("rec_status");

        name = dataObj.optString("name");
        slogan = dataObj.optString("slogan");
        desc = dataObj.optString("desc");
        isSelect = dataObj.optBoolean("is_sel");
        card_expired = dataObj.optInt("card_expired");
        // Scaled by 1000 as it is read, so 45 in the JSON is stored as 45000. card_expired is
        // stored exactly as received.
        buffer_expired = dataObj.optLong("buffer_expired") * 1000;
        total_score = dataObj.optInt("total_score");

        JSONArray jsonArray = dataObj.getJSONArray("gift_package");
        // Sized to the array length and filled in array order, one GiftPkgInfo per element. An
        // empty array gives an empty list, not null.
        giftPkgInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(jsonArray.getJSONObject(i));

            giftPkgInfos.add(giftPkgInfo);
        }


        // Optional. When it is absent, the map keeps whatever it already held. Entries are only
        // added, never cleared, so a second parse merges keys and a repeated key takes the newer
        // value.
        JSONObject imgSourceObj = dataObj.optJSONObject("img_source");
        if (imgSourceObj != null) {
            Iterator<String> keys = imgSourceObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgSrc.put(key, imgSourceObj.getString(key));
            }
        }

        return this;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getIs_extra() {
        return is_extra;
    }

    public int getTimes() {
        return times;
    }

    public String getGift_pool() {
        return gift_pool;
    }

    public int getIs_page_turn() {
        return is_page_turn;
    }

    public String getReset_time() {
        return reset_time;
    }

    public String getLabel() {
        return label;
    }

    public String getGroup_lang_key() {
        return group_lang_key;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getTask_need() {
        return task_need;
    }

    public int getCan_done_times() {
        return can_done_times;
    }

    public int getHas_done_times() {
        return has_done_times;
    }

    public int getTask_process() {
        return task_process;
    }

    public int getRec_status() {
        return rec_status;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Copies values into a new GiftPkgChainInfo. The gift list and the image map are assigned by
     * reference, so changes made through either object show in both. times, the task counters,
     * isSelect, gift_pool, reset_time and total_score are not carried over.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo() {
        GiftPkgChainInfo giftPkgChainInfo = new GiftPkgChainInfo();
        giftPkgChainInfo.groupId = group_id;
        giftPkgChainInfo.name = name;
        giftPkgChainInfo.slogan = slogan;
        giftPkgChainInfo.desc = desc;
        giftPkgChainInfo.rec_status = rec_status;
        giftPkgChainInfo.giftPkgInfos = giftPkgInfos;
        giftPkgChainInfo.label = label;
        giftPkgChainInfo.isRecommend = is_recommend;
        giftPkgChainInfo.isPageTurn = is_page_turn;
        giftPkgChainInfo.imgSrc = imgSrc;
        giftPkgChainInfo.card_expired = card_expired;
        giftPkgChainInfo.buffer_expired = buffer_expired;
        return giftPkgChainInfo;
    }
}
