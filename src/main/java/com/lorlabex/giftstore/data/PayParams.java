/*
 * Carries the context of one gift-package purchase: the tab it came from, the chain and package
 * picked inside it, and optionally a trigger, activity tasks or growth funds, all set through
 * fluent setters that return this. Reporting getters derive their values from that state. When the
 * tab's window id is the default-point sentinel, window id, key and point id come from the chain
 * instead of the tab. Trigger getters return "" when no trigger is set. toJsonObject writes a flat
 * snapshot, and parse rebuilds tabInfo, chainInfo and the package from such a snapshot. windowInfo
 * and chainInfo must be set before the window, chain or JSON methods are used, because those read
 * both without null checks.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.List;

import org.json.JSONObject;

public class PayParams {

    /**
     * Values meant for mallAction, which starts as MALL until setMallAction changes it.
     */
    public static final String MALL    = "mall";
    public static final String TRIGGER = "trigger";

    //组合类型
    public static final int NORMAL                = 0;    //普通礼包
    public static final int BUY_N_SEND_M          = 1;    //累计购买

    public static final int SINGLE_GROUP_SALES    = 2;    //限时热卖
    public static final int SINGLE_BUY_N_SEND_M   = 9;    //限时加赠
    public static final int OPTIONAL_PACKAGE      = 3;    //自选礼包
    public static final int ACCUMULATED_SPEND_N   = 4;    //消费累积礼包
    public static final int FIRST_CHARGE          = 5;    //首充
    public static final int DAILY_PACKAGE         = 6;    //每日热卖
    public static final int WEEK_MONTH_CARDS      = 7;    //周卡/月卡
    public static final int GOLD_PKG              = 8;    //黄金礼包
    public static final int GROWTH_FUND           = 10;   //成长基金
    public static final int TASK_CARD             = 11;   //任务卡
    public static final int PAY_PROGRESS          = 12;   //累计付费

    /**
     * Returned for OptionalGiftTabInfo tabs, while OPTIONAL_PACKAGE is returned for activity tabs
     * whose type is optional_package.
     */
    public static final int COMBINATION           = 13;   //自选礼包第二版

    public String extendData;

    private GiftPkgChainInfo         chainInfo;
    private TabInfo                  tabInfo;
    /**
     * Position of the chain within its tab; activity_task_id also uses it to pick an entry from
     * activityTasks or growthFunds.
     */
    private int                      chainIndex;
    private int                      giftPkgIndex;
    private GiftPkgInfo              giftPkgInfo;
    private String                   actionFrom;
    private List<ActivityTask>       activityTasks;
    private int                      taskIndex;
    /**
     * Copied from chainInfo when the chain is set, or restored by parse; it is not re-read from
     * the chain afterwards.
     */
    private String                   bigBanner;
    /**
     * Filled only by parse; while it is empty, pointId falls back to the chain's value.
     */
    private String                   point_id;
    private List<GrowthFund>         growthFunds;

    private String    mallAction         = MALL;
    private TriggerInfo triggerInfo;

    public String     special            = "0";
    public JSONObject couponInfoJson;

    public PayParams windowInfo(TabInfo info) {
        this.tabInfo = info;
        return this;
    }

    public PayParams setMallAction(String mallAction) {
        this.mallAction = mallAction;
        return this;
    }

    public String getMallAction() {
        return mallAction;
    }

    /**
     * For a sentinel tab the id comes from the chain. A tab with windowId "-1000" and a chain with
     * window_id "12" yields "12", and any other tab yields its own windowId.
     */
    public String windowId() {
        if (TabInfo.DEF_POINT_TAB_INFO.equals(tabInfo.windowId)) {
            return chainInfo.window_id;
        }
        return tabInfo.windowId;
    }

    /**
     * Same sentinel rule as windowId, applied to the window key.
     */
    public String windowKey() {
        if (TabInfo.DEF_POINT_TAB_INFO.equals(tabInfo.windowId)) {
            return chainInfo.window_key;
        }
        return tabInfo.windowKey;
    }

    public int windowType() {
        return tabInfo.windowType;
    }

    /**
     * Returns the literal "Null" for a null or empty filter id so the reported value is never
     * blank. After a round trip through parse the filter id is the string "Null", which this
     * method returns unchanged.
     */
    public String windowFilterId () {
        if (TextUtils.isEmpty(tabInfo.filterId)){
            return "Null";
        } else {return tabInfo.filterId;}
    }

    /**
     * Same rule as windowFilterId, applied to the filter group.
     */
    public String windowFilterGroup () {
        if (TextUtils.isEmpty(tabInfo.filterGroup)){
            return "Null";
        } else {return tabInfo.filterGroup;}
    }

    public PayParams triggerInfo(final TriggerInfo triggerInfo) {
        this.triggerInfo = triggerInfo;
        return this;
    }

    /**
     * A purchase counts as trigger-driven exactly when a TriggerInfo was supplied; passing null to
     * triggerInfo clears it.
     */
    public boolean isTrigger() {
        return triggerInfo != null;
    }

    /**
     * Joins type, id and value with double underscores, so type "T", id "5" and value "2" give
     * "T__5__2". A null field is appended as "null", and with no trigger the result is "".
     */
    public String triggerBI() {
        if (triggerInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(triggerInfo.event_type).append("__")
                    .append(triggerInfo.event_id).append("__")
                    .append(triggerInfo.event_value);
            return stringBuilder.toString();
        }
        return "";
    }

    public String triggerId() {
        if (triggerInfo != null) {
            return triggerInfo.trigger_id;
        }
        return "";
    }

    public String triggerEventId() {
        if (triggerInfo != null) {
            return triggerInfo.event_id;
        }
        return "";
    }

    public String triggerEventType() {
        if (triggerInfo != null) {
            return triggerInfo.event_type;
        }
        return "";
    }

    public String triggerEventValue() {
        if (triggerInfo != null) {
            return triggerInfo.event_value;
        }
        return "";
    }

    /**
     * Activity details come from tabInfo only when it is an ActivityTabInfo. The getters below
     * return "" otherwise, including when tabInfo is null.
     */
    public boolean isActivity() {
        return tabInfo instanceof ActivityTabInfo;
    }

    public String activityId() {
        return tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) tabInfo).activityId : "";
    }

    public String activityType() {
        return tabInfo instanceof ActivityTabInfo ? ((ActivityTabInfo) tabInfo).activityType : "";
    }

    public String labelKey () {
        if (tabInfo instanceof ActivityTabInfo){
            return ((ActivityTabInfo) tabInfo).label_key;
        } else {return "";}
    }

    /**
     * Caches the chain's banner at set time; passing null keeps the banner cached earlier.
     */
    public PayParams chainInfo(final GiftPkgChainInfo info) {
        this.chainInfo = info;
        if (chainInfo != null) {
            bigBanner = chainInfo.bigBanner();
        }
        return this;
    }

    public PayParams chainIndex(int index) {
        this.chainIndex = index;
        return this;
    }

    /**
     * Chain getters read chainInfo directly and throw NullPointerException if no chain was ever
     * set.
     */
    public String chainGroupId() {
        return chainInfo.groupId;
    }

    public String chainAlgorithmName() {
        return chainInfo.algorithmName;
    }

    public int chainIsRecommend() {
        return chainInfo.isRecommend;
    }

    public int chainIndex() {
        return chainIndex;
    }

    public String chainEventId() {
        return chainInfo.event_id;
    }

    public String chainEventValue() {
        return chainInfo.event_value;
    }

    /**
     * Precedence: a non-empty point_id restored by parse comes first, then the chain's point id
     * for sentinel tabs, and otherwise "".
     */
    public String pointId() {
        if (!TextUtils.isEmpty(point_id)) {
            return point_id;
        }
        if (TabInfo.DEF_POINT_TAB_INFO.equals(tabInfo.windowId)) {
            return chainInfo.point_id;
        }
        return "";
    }

    public PayParams activityTaskIndex(int index) {
        this.taskIndex = index;
        return this;
    }

    public PayParams activityTask(List<ActivityTask> tasks) {
        this.activityTasks = tasks;
        return this;
    }

    public String bigBanner() {
        return bigBanner;
    }

    /**
     * pay_progress activities take the id from the package. Otherwise the id comes from
     * activityTasks, or from growthFunds when no tasks were set, at chainIndex, so chainIndex must
     * be inside that list. With neither list set the result is "".
     */
    public String activity_task_id() {
        if ("pay_progress".equals(activityType())) {
            return giftPkgInfo.activity_task_id;
        }
        if (this.activityTasks == null) {
            if (this.growthFunds == null) {
                return "";
            }
            return growthFunds.get(chainIndex).getActivity_task_id();
        }
        return activityTasks.get(chainIndex).getActivity_task_id();
    }

    public PayParams growthFund(List<GrowthFund> list) {
        this.growthFunds = list;
        return this;
    }

    /**
     * Activity tabs keep their own end time and every other tab reports the chain's, which parse
     * reads back only for windowType 1.
     */
    public long endTime() {
        if (tabInfo instanceof ActivityTabInfo) {
            return ((ActivityTabInfo) tabInfo).endTime;
        }
        return chainInfo.endTime;
    }

    public PayParams giftPkgInfo(GiftPkgInfo giftPkgInfo) {
        this.giftPkgInfo = giftPkgInfo;
        return this;
    }

    public PayParams giftPkgIndex(int giftPkgIndex) {
        this.giftPkgIndex = giftPkgIndex;
        return this;
    }

    public GiftPkgInfo giftPkgInfo() {
        return giftPkgInfo;
    }

    public int giftPkgIndex() {
        return giftPkgIndex;
    }

    public PayParams actionFrom(String actionFrom) {
        this.actionFrom = actionFrom;
        return this;
    }

    public String actionFrom() {
        return actionFrom;
    }

    /**
     * The three tab classes are checked first; any other tab is cast to ActivityTabInfo and mapped
     * by activityType. For example "supply_package" gives WEEK_MONTH_CARDS (7), and an unlisted
     * type gives NORMAL.
     */
    public int giftPkgType() {
        if (tabInfo instanceof GiftPkgTabInfo) {
            return NORMAL;
        }
        if (tabInfo instanceof GoldPkgTabInfo) {
            return GOLD_PKG;
        }
        if (tabInfo instanceof OptionalGiftTabInfo) {
            return COMBINATION;
        }
        switch (((ActivityTabInfo) tabInfo).activityType) {
            case "buy_n_send_m":           return BUY_N_SEND_M;
            case "single_buy_n_send_m":    return SINGLE_BUY_N_SEND_M;
            case "single_group_sales":     return SINGLE_GROUP_SALES;
            case "accumulated_spend_n":    return ACCUMULATED_SPEND_N;
            case "first_charge":           return FIRST_CHARGE;
            case "daily_package":          return DAILY_PACKAGE;
            case "supply_package":         return WEEK_MONTH_CARDS;
            case "optional_package":       return OPTIONAL_PACKAGE;
            case "growth_fund":            return GROWTH_FUND;
            case "task_card":              return TASK_CARD;
            case "pay_progress":           return PAY_PROGRESS;
        }
        return NORMAL;
    }

    /**
     * Writes the keys that parse reads back plus derived values such as endTime and point_id.
     * giftPkgInfo, tabInfo and chainInfo must all be non-null here.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        JsonUtil.put(jsonObject, "windowId", windowId());
        JsonUtil.put(jsonObject, "windowType", windowType());
        JsonUtil.put(jsonObject, "windowFilterId", windowFilterId());
        JsonUtil.put(jsonObject, "windowFilterGroup", windowFilterGroup());

        JsonUtil.put(jsonObject, "activityId", activityId());
        JsonUtil.put(jsonObject, "activityType", activityType());

        JsonUtil.put(jsonObject, "chainGroupId", chainGroupId());
        JsonUtil.put(jsonObject, "chainIsRecommend", chainIsRecommend());
        JsonUtil.put(jsonObject, "chainAlgorithmName", chainAlgorithmName());
        JsonUtil.put(jsonObject, "chainIndex", chainIndex);

        JsonUtil.put(jsonObject, "giftPkgIndex", giftPkgIndex);
        JsonUtil.put(jsonObject, "giftPkgInfo", giftPkgInfo.toJsonObject());

        JsonUtil.put(jsonObject, "actionFrom", actionFrom);
        JsonUtil.put(jsonObject, "endTime", endTime());

        JsonUtil.put(jsonObject, "bigBanner", bigBanner);

        JsonUtil.put(jsonObject, "point_id", pointId());

        return jsonObject;
    }

    /**
     * Rebuilds state from a toJsonObject snapshot. A missing required key or a bad value throws
     * inside the try, is logged and stops the parse, leaving earlier assignments in place and
     * later fields unchanged.
     */
    public void parse(final JSONObject jsonObject) {
        try {
            chainIndex = jsonObject.getInt("chainIndex");
            chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = jsonObject.getString("chainGroupId");
            chainInfo.isRecommend = jsonObject.getInt("chainIsRecommend");
            chainInfo.algorithmName = jsonObject.optString("chainAlgorithmName");
            // windowType picks the tab class: 1 gift package, 2 activity, 3 gold package, 4
            // optional gift. Any other value keeps the previous tabInfo, and if that is null the
            // next step throws and the parse is logged as failed.
            switch (jsonObject.optInt("windowType")) {
                case 1:
                    tabInfo = new GiftPkgTabInfo();
                    // For gift-package tabs the end time is stored on the chain, which is where
                    // endTime() reads it for non-activity tabs.
                    chainInfo.endTime = jsonObject.getLong("endTime");
                    break;
                case 2:
                    tabInfo = new ActivityTabInfo();
                    ((ActivityTabInfo) tabInfo).activityId = jsonObject.getString("activityId");
                    ((ActivityTabInfo) tabInfo).activityType = jsonObject.getString("activityType");
                    ((ActivityTabInfo) tabInfo).endTime = jsonObject.getLong("endTime");
                    break;
                case 3:
                    tabInfo = new GoldPkgTabInfo();
                    break;
                case 4:
                    tabInfo = new OptionalGiftTabInfo();
                    break;
            }
            // Common window fields are set after the switch so they apply to whichever tab class
            // was chosen.
            tabInfo.windowId = jsonObject.optString("windowId");
            tabInfo.filterId = jsonObject.optString("windowFilterId");
            tabInfo.filterGroup = jsonObject.optString("windowFilterGroup");

            giftPkgIndex = jsonObject.getInt("giftPkgIndex");
            JSONObject pkgInfo = jsonObject.getJSONObject("giftPkgInfo");
            giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(pkgInfo);

            bigBanner = jsonObject.optString("bigBanner");

            // Restores the derived point id so pointId returns it directly even without the
            // original chain data.
            point_id = jsonObject.optString("point_id");

            actionFrom = jsonObject.getString("actionFrom");
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[PayParams|parse]==> parse error: " + jsonObject, e);
        }
    }
}
