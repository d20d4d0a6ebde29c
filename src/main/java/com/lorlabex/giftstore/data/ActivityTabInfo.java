/*
 * Holds one activity tab of the gift store, filled from JSON by parseJsonObject after the
 * superclass has read the common tab fields. Parsing reads the activity fields from the nested
 * activity_info object, but reads the task and growth-fund arrays from the outer object. Image
 * URLs go into a private map that the named getters read by key, each returning null when the map
 * is absent. getImgSourceByKey falls back to the store config's base images. The task and fund
 * lists are turned into GiftPkgChainInfo lists on request.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTabInfo extends TabInfo {
    public String activityId;
    public String activityType;
    public int isRecommendActivity;
    public String label_key;
    /**
     * In milliseconds, because parsing multiplies the JSON seconds value by 1000. For example,
     * 1700000000 becomes 1700000000000.
     */
    public long endTime;
    public boolean isTips;
    public TipsData tips;
    public String rewardLimit;
    public String rewardType;
    public boolean showVipTip;
    public int vipLevel;
    public boolean isBuyFund;
    public String productId;
    public String objectId;
    public String objectName;
    /**
     * Stays null unless img_source is a non-empty object, which is why every getter checks for
     * null first.
     */
    private Map<String, String> imgSource;
    public String activityTitle;
    public String activitySlogan;
    public String activitySubTitle;
    public String activityDetail;
    public FormatText name;
    public List<FormatText> attr;
    public String[] activityRule;
    public List<GrowthFund> growthFunds;
    public List<ActivityTask> activityTasks;

    public ActivityTabInfo() {
        super(2);
    }

    @Override
    public void parseJsonObject(JSONObject json) throws Exception {
        super.parseJsonObject(json);
        JSONObject actJson = json.getJSONObject("activity_info");
        this.isRecommendActivity = actJson.getInt("is_recommend");
        this.activityId = actJson.getString("activity_id");
        this.activityType = actJson.getString("activity_type");
        this.label_key = actJson.optString("label_key");
        // seconds to milliseconds
        this.endTime = actJson.getLong("end_time") * 1000L;
        // Only the value 1 counts as true; any other integer is false.
        this.isTips = actJson.getInt("is_tips") == 1;
        this.rewardLimit = actJson.optString("reward_limit");
        this.rewardType = actJson.optString("reward_type");
        JSONObject tJson;
        // tips is built only when is_tips is 1 and a tips object exists; otherwise the field keeps
        // whatever it held before. Its id is copied from activityId.
        if (this.isTips) {
            tJson = actJson.optJSONObject("tips");
            if (tJson != null) {
                this.tips = new TipsData();
                this.tips.id = this.activityId;
                this.tips.tips = tJson.optString("tips");
                this.tips.tipsInterval = tJson.optLong("tips_interval");
                this.tips.tipsMaxCount = tJson.optInt("tips_max");
                this.tips.tipsTimes = tJson.optLong("tips_times");
            }
        }

        this.showVipTip = actJson.optInt("is_show_vip", 0) == 1;
        this.vipLevel = actJson.optInt("need_vip_level", 0);
        this.isBuyFund = actJson.optInt("is_buy", 0) == 1;
        this.productId = actJson.optString("product_id");
        this.objectId = actJson.optString("object_id");
        this.objectName = actJson.optString("object_name");
        tJson = actJson.getJSONObject("lang_source");
        this.activityTitle = tJson.optString("activity_title");
        this.activitySlogan = tJson.optString("activity_slogan");
        this.activitySubTitle = tJson.optString("activity_subtitle");
        this.activityDetail = tJson.optString("activity_detail");
        // name and attr are set only when extra_lang_source is a non-empty object, and otherwise
        // stay null. A non-object attr entry gives null from optJSONObject, and that null is
        // passed to FormatText.parseObject as is.
        tJson = actJson.optJSONObject("extra_lang_source");
        if (tJson != null && tJson.length() != 0) {
            this.name = FormatText.parseObject(tJson.optJSONObject("name"));
            List<FormatText> attr = new ArrayList();
            JSONArray attrArray = tJson.optJSONArray("attr");
            if (attrArray != null && attrArray.length() != 0) {
                for(int i = 0; i < attrArray.length(); ++i) {
                    JSONObject o = attrArray.optJSONObject(i);
                    attr.add(FormatText.parseObject(o));
                }
            }

            this.attr = attr;
        }

        // activityRule stays null when the array is missing or empty, and otherwise has exactly
        // one slot per entry.
        JSONArray aJson = actJson.optJSONArray("activity_rule");
        if (aJson != null && aJson.length() != 0) {
            this.activityRule = new String[aJson.length()];

            for(int i = 0; i < aJson.length(); ++i) {
                this.activityRule[i] = aJson.getString(i);
            }
        }

        JSONObject imgSource = actJson.optJSONObject("img_source");
        if (imgSource != null && imgSource.length() > 0) {
            this.imgSource = new HashMap();
            Iterator<String> iterator = imgSource.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();
                this.imgSource.put(key, imgSource.getString(key));
            }
        }

        JSONArray taskArray = json.optJSONArray("activity_task");
        // A new list is created on every parse, so parsing again replaces the old tasks instead of
        // adding to them. Every entry must be an object, or getJSONObject throws.
        this.activityTasks = new ArrayList();
        if (taskArray != null) {
            for(int i = 0; i < taskArray.length(); ++i) {
                ActivityTask task = new ActivityTask();
                this.activityTasks.add(task.parseJsonObject(taskArray.getJSONObject(i)));
            }
        }

        JSONArray fundArray = json.optJSONArray("activity_growth_fund");
        // Reset in the same way as activityTasks, so the list is never null after a successful
        // parse.
        this.growthFunds = new ArrayList();
        if (fundArray != null) {
            for(int i = 0; i < fundArray.length(); ++i) {
                GrowthFund fund = new GrowthFund();
                this.growthFunds.add(fund.parseJsonObject(fundArray.getJSONObject(i)));
            }
        }

    }

    public String big_banner() {
        return this.imgSource == null ? null : this.imgSource.get("big_banner");
    }

    public String banner() {
        return this.imgSource == null ? null : this.imgSource.get("banner");
    }

    public String banner_bg() {
        return this.imgSource == null ? null : this.imgSource.get("banner_bg");
    }

    public String icon() {
        return this.imgSource == null ? null : this.imgSource.get("icon");
    }

    /**
     * Reads the same package_background key as package_background().
     */
    public String single_group_sales_package_background() {
        return this.imgSource == null ? null : this.imgSource.get("package_background");
    }

    public String big_background() {
        return this.imgSource == null ? null : this.imgSource.get("big_background");
    }

    public String hero() {
        return this.imgSource == null ? null : this.imgSource.get("hero");
    }

    public String cavalry() {
        return this.imgSource == null ? null : this.imgSource.get("cavalry");
    }

    public String package_background() {
        return this.imgSource == null ? null : this.imgSource.get("package_background");
    }

    public String recommend_box() {
        return this.imgSource == null ? null : this.imgSource.get("recommend_box");
    }

    /**
     * Looks up the key tag_true.
     */
    public String tag_ture() {
        return this.imgSource == null ? null : this.imgSource.get("tag_true");
    }

    public String tag_false() {
        return this.imgSource == null ? null : this.imgSource.get("tag_false");
    }

    public String time_hourglass() {
        return this.imgSource == null ? null : this.imgSource.get("time_hourglass");
    }

    public String discount() {
        return this.imgSource == null ? null : this.imgSource.get("discount");
    }

    public String task_bg() {
        return this.imgSource == null ? null : this.imgSource.get("task_bg");
    }

    /**
     * A non-empty value from this activity's own map wins. Otherwise the key gets the prefix
     * pay_progress_ and is looked up in the config's base images; for example, key bar becomes
     * pay_progress_bar. The result is null when either the config images or that entry are
     * missing.
     */
    public String getImgSourceByKey(String key) {
        if (this.imgSource != null) {
            String imgSource = this.imgSource.get(key);
            if (!TextUtils.isEmpty(imgSource)) {
                return imgSource;
            }
        }

        // fall back to the shared pay-progress images from the store config
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
        return baseImgSource != null && baseImgSource.getImgSource() != null ? (String)baseImgSource.getImgSource().get("pay_progress_" + key) : null;
    }

    /**
     * One entry per task, in list order. The result is empty, not null, before parsing or when
     * there are no tasks.
     */
    public List<GiftPkgChainInfo> getTaskChainInfo() {
        List<GiftPkgChainInfo> infos = new ArrayList();
        if (this.activityTasks != null) {
            for(int i = 0; i < this.activityTasks.size(); ++i) {
                ActivityTask task = this.activityTasks.get(i);
                infos.add(task.toGiftPkgChainInfo());
            }
        }

        return infos;
    }

    public List<GiftPkgChainInfo> getGrowthFundInfo() {
        List<GiftPkgChainInfo> infos = new ArrayList();
        if (this.growthFunds != null) {
            for(int i = 0; i < this.growthFunds.size(); ++i) {
                GrowthFund task = this.growthFunds.get(i);
                // Every fund gets the same isBuyFund flag, so all entries reflect one purchase
                // state for the whole activity.
                infos.add(task.toGiftPkgChainInfo(this.isBuyFund));
            }
        }

        return infos;
    }

    /**
     * Source retention keeps this annotation out of the compiled classes; it only gives static
     * checks the strings that activityType is compared against.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
        String SINGLE_GIFT_SALE = "single_group_sales";
        String DAILY_PACKAGE = "daily_package";
        String WEEK_MONTH_CARDS = "supply_package";
        String FIRST_CHARGE = "first_charge";
        String TASK_CARD = "task_card";
        String ACCUMULATED_SPEND_N = "accumulated_spend_n";
        String BUY_N_SEND_M = "buy_n_send_m";
        String SINGLE_BUY_N_SEND_M = "single_buy_n_send_m";
        String OPTIONAL_PACKAGE = "optional_package";
        String GROWTH_FUND = "growth_fund";
        String PAY_PROGRESS = "pay_progress";
    }
}
