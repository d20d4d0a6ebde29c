/*
 * Parses one growth-fund group: scalar settings, a required list of gift packages, and an optional
 * image-key map. `toGiftPkgChainInfo` then copies the display-relevant parts into a
 * `GiftPkgChainInfo`, sharing the package list and image map rather than copying them. The
 * remaining methods are plain accessors.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthFund {
    private int activity_id;
    private String activity_task_id;
    private String event_id;
    private String event_value;
    private String group_id;
    private int times;
    private int order;
    private String gift_pool;
    private int is_page_turn;
    private long reset_time;
    private String label;
    private String group_lang_key;
    private int is_recommend;
    private String group_img_key;
    private int rec_status;
    private boolean is_read;
    private String name;
    private String desc;
    private String slogan;
    private List<GiftPkgInfo> giftPkgInfos;
    private int id;
    /**
     * Created once per object and only added to by `parseJsonObject`, so a second parse keeps keys
     * the new JSON lacks.
     */
    private Map<String, String> imgSrc = new HashMap<>();

    /**
     * Returns this for chaining. A missing `gift_package` array, or a package missing a required
     * key, throws partway with earlier fields already set.
     */
    public GrowthFund parseJsonObject(JSONObject json) throws Exception{
        id = json.optInt("id");
        activity_id = json.optInt("activity_id");
        activity_task_id = json.optString("activity_task_id");
        event_id = json.optString("event_id");
        event_value = json.optString("event_value");
        group_id = json.optString("group_id");
        times = json.optInt("times");
        order = json.optInt("order");
        gift_pool = json.optString("gift_pool");
        is_page_turn = json.optInt("is_page_turn");
        reset_time = json.optLong("reset_time");
        label = json.optString("label");
        group_lang_key = json.optString("group_lang_key");
        is_recommend = json.optInt("is_recommend");
        group_img_key = json.optString("group_img_key");
        rec_status = json.optInt("rec_status");
        is_read = json.optBoolean("is_read");
        name = json.optString("name");
        desc = json.optString("desc");
        slogan = json.optString("slogan");

        JSONArray jsonArray = json.getJSONArray("gift_package");
        giftPkgInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            // The one-argument overload is used, so every package's `index` is 0 here.
            giftPkgInfo.parseJsonObject(jsonArray.getJSONObject(i));
            giftPkgInfos.add(giftPkgInfo);
        }

        JSONObject imgSrcJson = json.optJSONObject("img_source");
        if (imgSrcJson != null) {
            // Each key of `img_source` is copied into `imgSrc` as a string; a repeated key
            // replaces the earlier value.
            Iterator<String> keys = imgSrcJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = imgSrcJson.getString(key);
                imgSrc.put(key, value);
            }
        }

        return this;
    }

    /**
     * `giftPkgInfos` and `imgSrc` are passed by reference, so later changes on either side are
     * visible to both. `isBuy` comes from the caller, not from parsed data.
     */
    public GiftPkgChainInfo toGiftPkgChainInfo(boolean isBuy){
        GiftPkgChainInfo pkgChainInfo = new GiftPkgChainInfo();
        pkgChainInfo.groupId = group_id;
        pkgChainInfo.name = name;
        pkgChainInfo.slogan = slogan;
        pkgChainInfo.desc = desc;
        pkgChainInfo.rec_status = rec_status;
        pkgChainInfo.giftPkgInfos = giftPkgInfos;
        pkgChainInfo.label = label;
        pkgChainInfo.isRecommend = is_recommend;
        pkgChainInfo.isPageTurn = is_page_turn;
        pkgChainInfo.imgSrc = imgSrc;
        pkgChainInfo.event_value = event_value;
        pkgChainInfo.event_id = event_id;
        pkgChainInfo.isBuy = isBuy;
        return pkgChainInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(int activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_task_id() {
        return activity_task_id;
    }

    public void setActivity_task_id(String activity_task_id) {
        this.activity_task_id = activity_task_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_value() {
        return event_value;
    }

    public void setEvent_value(String event_value) {
        this.event_value = event_value;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getGift_pool() {
        return gift_pool;
    }

    public void setGift_pool(String gift_pool) {
        this.gift_pool = gift_pool;
    }

    public int getIs_page_turn() {
        return is_page_turn;
    }

    public void setIs_page_turn(int is_page_turn) {
        this.is_page_turn = is_page_turn;
    }

    /**
     * Returns the long boxed as an `Object`, so callers must cast it; the same boxing applies to
     * `getLabel` and `getIs_recommend`.
     */
    public Object getReset_time() {
        return reset_time;
    }

    public void setReset_time(long reset_time) {
        this.reset_time = reset_time;
    }

    public Object getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGroup_lang_key() {
        return group_lang_key;
    }

    public void setGroup_lang_key(String group_lang_key) {
        this.group_lang_key = group_lang_key;
    }

    public Object getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getGroup_img_key() {
        return group_img_key;
    }

    public void setGroup_img_key(String group_img_key) {
        this.group_img_key = group_img_key;
    }

    public int getRec_status() {
        return rec_status;
    }

    public void setRec_status(int rec_status) {
        this.rec_status = rec_status;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public List<GiftPkgInfo> getGiftPkgInfos() {
        return giftPkgInfos;
    }

    public void setGiftPkgInfos(List<GiftPkgInfo> giftPkgInfos) {
        this.giftPkgInfos = giftPkgInfos;
    }
}
