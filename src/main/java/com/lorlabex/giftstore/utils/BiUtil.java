/*
 * Builds JSON event reports for gift-store actions and hands each one to the callback registered
 * on KGGiftStore. The actions covered are opening the store or a popup, switching tabs, chain
 * exposure, pay and get clicks, pay checks, task crits, treasure boxes and optional-package
 * choices. Most reporters fetch the callback first and return before building anything when none
 * is registered. Each payload goes through buildBaseJson (type "bi") or buildBI2BaseJson (type
 * "bi_2"), which add the code/message envelope and the config's track key. Chains are written as
 * "||"-joined field strings keyed by chain index under "message", while tab and activity fields go
 * under "activity_message". Every call reads the current tab and trigger configuration from
 * KGGiftStore, and the shared instance comes from get().
 */
package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds no per-call state besides the shared instance, so reporters can be called in any order and
 * each one builds its payload from scratch.
 */
public class BiUtil {

    /**
     * Set once by get() and never reset afterwards.
     */
    private static BiUtil biUtil;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static BiUtil get() {
        if (biUtil == null) {
            synchronized (BiUtil.class) {
                if (biUtil == null) {
                    biUtil = new BiUtil();
                }
            }
        }
        return biUtil;
    }

    // 请求数据
    public void requestData(String reason, boolean status) {
        // Without a registered callback the event is dropped before any JSON is built; most
        // reporters below start the same way.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject bi = new JSONObject();
        JsonUtil.put(bi, "event", "request_data");
        JsonUtil.put(bi, "action_type", reason);
        // The boolean becomes the literal strings "success" or "failed", not a JSON boolean.
        JsonUtil.put(bi, "status", status ? "success" : "failed");

        // buildBaseJson wraps the event in the envelope and adds the "bi" type and the track key.
        callback.onGiftStoreCallback(buildBaseJson(bi));
    }

    // 打开触发档窗口
    public void openTriggerWindow(TriggerInfo triggerInfo) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        // 获取 trigger_id 的位置
        List<TriggerInfo> list = KGGiftStore.get().getConfig().triggerInfos;
        // idx stays 0 when the trigger list is null, empty or has no matching id, so an unmatched
        // trigger is reported under the same key as the first configured trigger.
        int idx = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // The configured id is compared with String.valueOf of the given trigger's id.
                // Example: configured ids "a", "b", "c" and a given trigger with id "b" give idx
                // 1.
                if (list.get(i).trigger_id.equals(String.valueOf(triggerInfo.trigger_id))) {
                    idx = i;
                    break;
                }
            }
        }

        GiftPkgChainInfo giftPkgChainInfo = triggerInfo.chainInfo;
        // Only the first package of the trigger's chain is reported, so the chain must be non-null
        // and hold at least one package, or get(0) throws.
        GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(0);

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", "popup");
        JsonUtil.put(jobj, "event", "open_store");

        // Five literal "null" fields are followed by event_type, event_id and event_value joined
        // by double underscores. Example: type "level", id "3", value "10" give
        // "null||null||null||null||null||level__3__10".
        String activityMessage = "null||" + "null||" + "null||" + "null||" + "null||" + triggerInfo.event_type + "__" + triggerInfo.event_id + "__" + triggerInfo.event_value;
        // The key is the trigger's position idx. The value holds NULL, groupId, isRecommend,
        // packageId, md5Code, a literal null, a free flag and a closing null. Here the free flag
        // is "0" when the package is free and "1" otherwise.
        JsonUtil.put(jobj, "message", "{\"" + idx + "\":" + NULL + "||" + giftPkgChainInfo.groupId + "||" + giftPkgChainInfo.isRecommend + "||" + giftPkgInfo.packageId + "||" + giftPkgInfo.md5Code + "||null||" + (giftPkgInfo.isFree() ? "0" : "1") + "||null||" + "}");
        JsonUtil.put(jobj, "activity_message", activityMessage);

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 点击大商店按钮, 打开大商店
    public void openStoreWindow() {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", "click");
        JsonUtil.put(jobj, "event", "open_store");

        // stringBuilder is cleared and reused for each chain entry; jsonStr collects the "message"
        // object and activityStr the "activity_message" object.
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder jsonStr = new StringBuilder();
        StringBuilder activityStr = new StringBuilder();
        // Both builders open with '{'. Each entry is then appended with a trailing comma, which is
        // trimmed once all tabs are walked.
        jsonStr.append('{');
        activityStr.append('{');

        // The tab list is used without a null check, so tabInfos() must return a list, even an
        // empty one.
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();

        // Walks every configured tab in order. A running count of the entries becomes the entry
        // key in "message".
        int entry = 0;
        for (int i = 0; i < tabInfos.size(); i++) {

            TabInfo tabInfo = tabInfos.get(i);

            // Tabs with windowType 2 are cast to ActivityTabInfo. Each adds one quoted entry:
            // windowId, windowKey, activityId, activityType, filterId, filterGroup, then NULL,
            // followed by a comma. Empty filter values are written as "null" by getSelfOrNull.
            if (tabInfo.windowType == 2) {
                ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                activityStr.append('\"').append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(getSelfOrNull(tabInfo.filterId)).append("||").append(getSelfOrNull(tabInfo.filterGroup)).append("||").append(NULL).append("\",");
            }

            List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
            // Starts as an empty list so that non-activity tabs have nothing to fall back on.
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

            if (tabInfo.windowType == 2) {
                ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                taskChainInfos = activityTabInfo.getTaskChainInfo();
            }

            // Task chains are reported only when the tab has no gift chains; a tab that has gift
            // chains never reports its task chains here.
            if (listIsEmpty(giftPkgChainInfos)) {
                giftPkgChainInfos = taskChainInfos;
            }

            for (int j = 0; j < giftPkgChainInfos.size(); j++) {
                // The builder is cleared at the top of each chain so a skipped chain leaves no
                // text behind.
                stringBuilder.setLength(0);
                GiftPkgChainInfo giftPkgChainInfo = giftPkgChainInfos.get(j);
                // Chains with no packages are skipped and do not use up an entry key.
                if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                    // Reports the chain's default package, chosen by defGiftPkgIndex, which must
                    // be a valid index into giftPkgInfos. The free flag is "1" for free and "0"
                    // otherwise, and an empty algorithm name becomes "null".
                    stringBuilder.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(tabInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                    // The entry key counts the entries over all tabs, so each chain keeps its own.
                    jsonStr.append("\"").append(entry++).append("\":\"").append(stringBuilder).append("\",");
                }
            }
        }

        // With at least one entry the last character is a trailing comma and is replaced by '}'.
        // With none the builder holds only "{" and becomes "{}". Example: one entry gives
        // {"0":"..."}.
        if (jsonStr.length() > 1) {
            jsonStr.setCharAt((jsonStr.length() - 1), '}');
        } else {
            jsonStr.append('}');
        }
        JsonUtil.put(jobj, "message", jsonStr.toString());

        // Drops the trailing comma left by the last activity entry; with no activity tabs the
        // builder holds only "{" and ends as "{}".
        if (activityStr.length() > 1) {
            activityStr.setLength(activityStr.length() - 1);
        }
        JsonUtil.put(jobj, "activity_message", activityStr.append('}').toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 通过档位打开礼包商店
    public void openPopupWindow(TabInfo tabInfo) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        // A null tab is ignored as well as a missing callback.
        if (callback == null || tabInfo == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", "popup");
        JsonUtil.put(jobj, "event", "open_store");

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder jsonStr = new StringBuilder();
        StringBuilder activityStr = new StringBuilder();
        jsonStr.append('{');
        activityStr.append('{');

        // The activity entry is written only for windowType 2 tabs, using the same field order as
        // the store-wide report.
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            activityStr.append('\"').append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(getSelfOrNull(tabInfo.filterId)).append("||").append(getSelfOrNull(tabInfo.filterGroup)).append("||").append(NULL).append("\",");
        }

        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            taskChainInfos = activityTabInfo.getTaskChainInfo();
        }

        // Falls back to the activity's task chains only when the tab has no gift chains of its
        // own.
        if (listIsEmpty(giftPkgChainInfos)) {
            giftPkgChainInfos = taskChainInfos;
        }

        for (int i = 0; i < giftPkgChainInfos.size(); i++) {
            stringBuilder.setLength(0);
            GiftPkgChainInfo giftPkgChainInfo = giftPkgChainInfos.get(i);
            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                // Same entry layout as openStoreWindow, built from the chain's default package.
                stringBuilder.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(tabInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                // The key is the chain's own index in the list, so skipped chains leave gaps.
                // Example: if chain 1 has no packages, the keys are "0" and "2".
                jsonStr.append("\"").append(i).append("\":\"").append(stringBuilder).append("\",");
            }
        }

        // Replaces the trailing comma with the closing brace, or closes an empty object as "{}".
        if (jsonStr.length() > 1) {
            jsonStr.setCharAt((jsonStr.length() - 1), '}');
        } else {
            jsonStr.append('}');
        }

        JsonUtil.put(jobj, "message", jsonStr.toString());

        // Trims the comma after the single activity entry; for non-activity tabs the result is
        // "{}".
        if (activityStr.length() > 1) {
            activityStr.setLength(activityStr.length() - 1);
        }
        JsonUtil.put(jobj, "activity_message", activityStr.append('}').toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 通过档位打开礼包商店
    public void openPopupWindow(GiftPkgChainInfo giftPkgChainInfo) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        // A null chain is ignored; otherwise its groupId is used to find the chain in the
        // configured tabs.
        if (callback == null || giftPkgChainInfo == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", "popup");
        JsonUtil.put(jobj, "event", "open_store");

        // This overload collects entries in a JSONObject, so its "message" comes from
        // JSONObject.toString rather than hand-joined text.
        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder activityStr = new StringBuilder();
        activityStr.append('{');

        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        // Searches the tabs in order, and each tab's chains in order, for the first chain whose
        // groupId matches; the labelled break ends both loops, so at most one chain and one
        // activity entry are reported.
        tabLoop:
        for (int j = 0; j < tabInfos.size(); j++) {

            TabInfo tabInfo = tabInfos.get(j);
            List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
            if (tabInfo.windowType == 2) {
                ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                taskChainInfos = activityTabInfo.getTaskChainInfo();
            }

            if (listIsEmpty(giftPkgChainInfos)) {
                giftPkgChainInfos = taskChainInfos;
            }

            for (int i = 0; i < giftPkgChainInfos.size(); i++) {
                GiftPkgChainInfo chainInfo = giftPkgChainInfos.get(i);
                // equals is called on the given chain's groupId, so that groupId must be non-null.
                if (giftPkgChainInfo.groupId.equals(chainInfo.groupId)) {
                    stringBuilder.setLength(0);
                    if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                        // The algorithm name is appended directly, so a null name prints as "null"
                        // while an empty one stays empty.
                        stringBuilder.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(chainInfo.groupId).append("||").append(tabInfo.isRecommend).append("||").append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId).append("||").append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code).append("||").append(chainInfo.defGiftPkgIndex).append("||").append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(chainInfo.algorithmName);
                        // The key is the matching chain's index within its own tab, not a running
                        // count across tabs.
                        JsonUtil.put(jobjStr, Integer.toString(i), stringBuilder.toString());
                    }

                    // Only the tab holding the match adds an activity entry. Empty filter values
                    // are written as "Null" with a capital N here.
                    if (tabInfo.windowType == 2) {
                        ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                        activityStr.append('\"').append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||").append(NULL).append("\",");
                    }
                    // 只记录第一个匹配的档位
                    break tabLoop;
                }
            }

        }

        // When no tab holds a matching chain, both "message" and "activity_message" end up as
        // "{}".
        JsonUtil.put(jobj, "message", jobjStr.toString());

        if (activityStr.length() > 1) {
            activityStr.setLength(activityStr.length() - 1);
        }

        JsonUtil.put(jobj, "activity_message", activityStr.append('}').toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));

    }

    public void clickPay(PayParams params) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        // action_type takes whatever the pay parameters report as their origin.
        JsonUtil.put(jobj, "action_type", params.actionFrom());
        JsonUtil.put(jobj, "event", "click_pay");

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        // The chain entry has the nine fields named in the trailing comments. Only the id fields
        // and the algorithm name get the "null" substitute; giftPkgInfo() must return a package.
        stringBuilder.append(getSelfOrNull(params.windowId()))// 档位ID
                .append("||").append(getSelfOrNull(params.windowKey()))// 档位类型
                .append("||").append(getSelfOrNull(params.chainGroupId()))// 木块标识
                .append("||").append(params.chainIsRecommend())// 是否是推荐档位
                .append("||").append(params.giftPkgInfo().packageId)// 礼包ID
                .append("||").append(params.giftPkgInfo().md5Code)// 礼包MD5
                .append("||").append(params.giftPkgIndex())// 礼包默认展示档位
                .append("||").append(params.giftPkgInfo().isFree() ? "1" : "0")// 礼包档位是否是免费档位
                .append("||").append(getSelfOrNull(params.chainAlgorithmName()));// 算法名称
        // Keyed by the chain's index as carried in the pay parameters.
        JsonUtil.put(jobjStr, Integer.toString(params.chainIndex()), stringBuilder.toString());

        // The builder is reused for the activity part, so the chain entry has to be stored first.
        stringBuilder.setLength(0);
        // The activity part is wrapped in braces without inner quotes. It ends with
        // NULL__NULL__eventId_eventValue, with a single underscore before the value. Example:
        // event id "e1" and value "5" give "null__null__e1_5".
        stringBuilder.append('{')
                .append(getSelfOrNull(params.windowId()))// 档位ID
                .append("||").append(getSelfOrNull(params.windowKey()))// 档位类型
                .append("||").append(getSelfOrNull(params.activityId()))// 活动ID
                .append("||").append(getSelfOrNull(params.activityType()))// 活动类型
                .append("||").append(getSelfOrNull(params.windowFilterId()))// 分层
                .append("||").append(getSelfOrNull(params.windowFilterGroup()))// 分组
                .append("||").append(getSelfOrNull(params.triggerBI()))// 触发能档商店带参数
                .append("||").append(NULL).append("__").append(NULL).append("__").append(getSelfOrNull(params.chainEventId()))// 进入商店的触发档event_id
                .append("_").append(getSelfOrNull(params.chainEventValue()))// 进入商店的触发档event_value
                .append('}');
        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        // The special value is passed on as the parameters hold it.
        JsonUtil.put(jobj, "special", params.special);
        // point_id is added only for a non-empty value, so events without a custom point carry no
        // such key.
        if (!TextUtils.isEmpty(params.pointId())) {
            // 自定义点
            JsonUtil.put(jobj, "point_id", params.pointId());
        }

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    /**
     * Builds the same message and activity layout as clickPay, but under the "click_get" event and
     * never with a point_id.
     */
    public void clickGet(PayParams params) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", params.actionFrom());
        JsonUtil.put(jobj, "event", "click_get");

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getSelfOrNull(params.windowId()))// 档位ID
                .append("||").append(getSelfOrNull(params.windowKey()))// 档位类型
                .append("||").append(getSelfOrNull(params.chainGroupId()))// 木块标识
                .append("||").append(params.chainIsRecommend())// 是否是推荐档位
                .append("||").append(params.giftPkgInfo().packageId)// 礼包ID
                .append("||").append(params.giftPkgInfo().md5Code)// 礼包MD5
                .append("||").append(params.giftPkgIndex())// 礼包默认展示档位
                .append("||").append(params.giftPkgInfo().isFree() ? "1" : "0")// 礼包档位是否是免费档位
                .append("||").append(getSelfOrNull(params.chainAlgorithmName()));// 算法名称
        // Keyed by the chain index from the parameters, as in clickPay.
        JsonUtil.put(jobjStr, Integer.toString(params.chainIndex()), stringBuilder.toString());

        stringBuilder.setLength(0);
        stringBuilder.append('{')
                .append(getSelfOrNull(params.windowId()))// 档位ID
                .append("||").append(getSelfOrNull(params.windowKey()))// 档位类型
                .append("||").append(getSelfOrNull(params.activityId()))// 活动ID
                .append("||").append(getSelfOrNull(params.activityType()))// 活动类型
                .append("||").append(getSelfOrNull(params.windowFilterId()))// 分层
                .append("||").append(getSelfOrNull(params.windowFilterGroup()))// 分组
                .append("||").append(getSelfOrNull(params.triggerBI()))// 触发能档商店带参数
                .append("||").append(NULL).append("__").append(NULL).append("__").append(getSelfOrNull(params.chainEventId()))// 进入商店的触发档event_id
                .append("_").append(getSelfOrNull(params.chainEventValue()))// 进入商店的触发档event_value
                .append('}');
        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        JsonUtil.put(jobj, "special", params.special);
        // Unlike clickPay, no point_id is added before sending.
        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    public void downloadResourceFailed(String event, String what) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "download_resource_failed");
        StringBuilder stringBuilder = new StringBuilder();
        // The reason is the event name, with "_" and the detail appended only when the detail is
        // non-empty. Example: "image" and "timeout" give "image_timeout", while "image" and null
        // give "image".
        stringBuilder.append(event);
        if (!TextUtils.isEmpty(what)){
            stringBuilder.append('_').append(what);
        }
        JsonUtil.put(jobj, "reason", stringBuilder.toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 上报初始化结果 sign 和 popup
    public void requestInitResult(String requestType) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();

        // ORs every tab's dot flag, so sign is 1 when any tab has its dot set and 0 when none does
        // or the list is empty.
        int sign = 0;
        for (TabInfo tabInfo : tabInfos) {
            sign |= (tabInfo.dot ? 1 : 0);
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "request_init_result");
        // The message is a plain string built by initMessage, not a nested JSON object.
        JsonUtil.put(jobj, "message", initMessage(sign, config.popup, requestType));

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    /**
     * Joins the three values into a brace-wrapped text with unquoted keys. Example: sign 1, popup
     * 0, type "sign" give "{sign:1,popup:0,requestType:sign}"; a null type prints as "null".
     */
    private String initMessage(int sign, int popup, String requestType) {
        return "{sign:" + sign + ",popup:" + popup + ",requestType:" + requestType + "}";
    }

    // 切换档位
    public void switchTabWindow(TabInfo tabInfo, boolean clickWindow) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "click_tab_window");
        // Distinguishes a user click ("click") from a tab chosen by default ("click_default").
        JsonUtil.put(jobj, "action_type", clickWindow ? "click" : "click_default");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        // The activity entry is written for every tab. Non-activity tabs get empty activityId and
        // activityType fields. The entry ends with four NULLs joined as "null__null__null_null".
        stringBuilder.append('\"').append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(tabInfo.windowType == 2 ? ((ActivityTabInfo) tabInfo).activityId : "").append("||").append(tabInfo.windowType == 2 ? ((ActivityTabInfo) tabInfo).activityType : "").append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||").append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL)// 进入商店的触发档event_id
                .append('\"');
        stringBuilder.append('}');

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder1 = new StringBuilder();
        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        // Both chain lists are dereferenced without checks, so tabInfo and its
        // growthFundPkgChainInfos must be non-null.
        List<GiftPkgChainInfo> growthFundPkgChainInfos = tabInfo.growthFundPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

        // For activity tabs the fallback list is the growth-fund info when the tab has growth-fund
        // chains, and the task chains otherwise.
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            if (!growthFundPkgChainInfos.isEmpty()) {
                taskChainInfos = activityTabInfo.getGrowthFundInfo();
            } else {
                taskChainInfos = activityTabInfo.getTaskChainInfo();
            }
        }

        List<GiftPkgChainInfo> chainInfos;
        // Growth-fund chains take priority. Inside this branch that list is known to be non-empty,
        // so it is the one selected. Otherwise gift chains are used, falling back to the task list
        // when they are empty.
        if (!growthFundPkgChainInfos.isEmpty()) {
            chainInfos = listIsEmpty(growthFundPkgChainInfos) ? taskChainInfos : growthFundPkgChainInfos;
        } else {
            chainInfos = listIsEmpty(giftPkgChainInfos) ? taskChainInfos : giftPkgChainInfos;
        }

        // A chain without packages still gets an entry holding an empty string, so here the keys
        // always run from 0 to size-1 with no gaps.
        for (int i = 0; i < chainInfos.size(); i++) {
            GiftPkgChainInfo giftPkgChainInfo = chainInfos.get(i);
            stringBuilder1.setLength(0);
            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                stringBuilder1.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(giftPkgChainInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
            }
            JsonUtil.put(jobjStr, Integer.toString(i), stringBuilder1.toString());
        }

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());

        // 自定义点埋点
        if ("-1000".equals(tabInfo.windowId) && !listIsEmpty(chainInfos)) {
            JsonUtil.put(jobj, "point_id", chainInfos.get(0).point_id);
        }

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 曝光的礼包档位
    public void beforeSeenGiftPkgChainNoOptional(TabInfo tabInfo, int showIndex, String action) {
        if (tabInfo == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        // Activity tabs of type "optional_package" or "accumulated_spend_n" are not reported
        // through this method.
        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            if ("optional_package".equals(activityTabInfo.activityType) ||
                    "accumulated_spend_n".equals(activityTabInfo.activityType)) {
                return;
            }
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "gift_package_chain_browse");
        JsonUtil.put(jobj, "action_type", action);

        StringBuilder activityStr = new StringBuilder();
        activityStr.append('{');
        // label_key and the activity entry are added only for windowType 2 tabs; other tabs send
        // "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            JsonUtil.put(jobj, "label_key", getSelfOrNull(activityTabInfo.label_key));
            activityStr.append('\"').append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||").append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL).append('\"');
        }
        activityStr.append('}');

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder1 = new StringBuilder();

        List<GiftPkgChainInfo> giftPkgChainInfos;
        // Growth-fund chains take priority over gift chains. There is no task-chain fallback here,
        // and both lists must be non-null.
        if (!tabInfo.growthFundPkgChainInfos.isEmpty()) {
            giftPkgChainInfos = tabInfo.growthFundPkgChainInfos;
        } else {
            giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        }

        // Reports chains 0 through showIndex inclusive, capped by the list size. Example: 5 chains
        // with showIndex 2 give indices 0–2, showIndex 9 gives all 5, and showIndex -1 gives none.
        int size = Math.min(giftPkgChainInfos.size(), showIndex + 1);
        for (int i = 0; i < size; i++) {
            GiftPkgChainInfo giftPkgChainInfo = giftPkgChainInfos.get(i);
            stringBuilder1.setLength(0);
            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                stringBuilder1.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(giftPkgChainInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                // Chains without packages are left out, so their indices are missing from the
                // message.
                JsonUtil.put(jobjStr, Integer.toString(i), stringBuilder1.toString());
            }
        }

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", activityStr.toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 曝光的组合推荐礼包档位
    // windowId||windowKey||groupId||recommend||packageId||md5Code||defGiftPkgIndex||isFree||algorithmName
    public void beforeSeenGiftPkgChainOptianl(TabInfo tabInfo, Set<Integer> seenIndex, String action) {
        if (tabInfo == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        // Checked after the callback lookup; a null set sends nothing.
        if (seenIndex == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "gift_package_chain_browse");
        JsonUtil.put(jobj, "action_type", action);

        StringBuilder activityStr = new StringBuilder();
        activityStr.append('{');
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            JsonUtil.put(jobj, "label_key", getSelfOrNull(activityTabInfo.label_key));
            // This activity entry stops at filterGroup and carries no trailing NULL fields.
            activityStr.append('\"').append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append('\"');
        }
        activityStr.append('}');

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder1 = new StringBuilder();

        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        int size = giftPkgChainInfos.size();

        // The set is copied into a list so it can be indexed; entries are visited in the set's
        // iteration order.
        List<Integer> seens = new ArrayList<>(seenIndex);//新建集合存放
        for (int i = 0; i < seenIndex.size(); i++) {
            int index = seens.get(i);
            // Indices at or past the end of the gift chain list are skipped. Indices must be
            // non-negative, because only the upper bound is checked.
            if (index >= size) {
                continue;
            }
            GiftPkgChainInfo giftPkgChainInfo = giftPkgChainInfos.get(index);
            stringBuilder1.setLength(0);
            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                stringBuilder1.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(giftPkgChainInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                // The key is the chain's position in the tab's list, not its position in the seen
                // set.
                JsonUtil.put(jobjStr, Integer.toString(index), stringBuilder1.toString());
            }
        }

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", activityStr.toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 曝光的任务
    public void beforeSeenActivityTasks(TabInfo tabInfo, Set<Integer> seenIndex, String action) {
        // Only windowType 2 tabs are handled, since the tab is cast to ActivityTabInfo below.
        if (tabInfo == null || tabInfo.windowType != 2) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        if (seenIndex == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "gift_package_chain_browse");
        JsonUtil.put(jobj, "action_type", action);

        StringBuilder stringBuilder = new StringBuilder();
        // Builds the quoted activity entry ending in "null__null__null_null", split across two
        // appends around the cast.
        stringBuilder.append('{').append('\"').append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||");
        ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
        stringBuilder.append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup).append("||").append(NULL).append("__").append(NULL).append("__").append(NULL).append("_").append(NULL).append('\"').append('}');
        JsonUtil.put(jobj, "label_key", getSelfOrNull(activityTabInfo.label_key));

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder1 = new StringBuilder();

        List<GiftPkgChainInfo> taskChainInfos;
        // Growth-fund tabs report from the growth-fund info, other activity tabs from their task
        // chains; the seen indices refer to whichever list is chosen.
        if (!tabInfo.growthFundPkgChainInfos.isEmpty()) {
            // 成长基金取任务列表
            taskChainInfos = activityTabInfo.getGrowthFundInfo();
        } else {
            // 活动任务
            taskChainInfos = activityTabInfo.getTaskChainInfo();
        }

        int size = taskChainInfos.size();
        List<Integer> seens = new ArrayList<>(seenIndex);//新建集合存放
        // Same index handling as the optional exposure: the set is copied into a list, and indices
        // past the chosen list's end are skipped.
        for (int i = 0; i < seenIndex.size(); i++) {
            int index = seens.get(i);
            if (index >= size) {
                continue;
            }
            GiftPkgChainInfo giftPkgChainInfo = taskChainInfos.get(index);
            stringBuilder1.setLength(0);
            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                stringBuilder1.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(giftPkgChainInfo.groupId).append("||").append(giftPkgChainInfo.isRecommend).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||").append(giftPkgChainInfo.defGiftPkgIndex).append("||").append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||").append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                JsonUtil.put(jobjStr, Integer.toString(index), stringBuilder1.toString());
            }
        }

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 点击 看资源 按钮触发
    public void clickLookProps(ActivityTabInfo activityTabInfo, int chainIndex, String action) {
        if (activityTabInfo == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "look_props");
        JsonUtil.put(jobj, "action_type", action);

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();

        // chainIndex must be a valid index into the tab's gift chains, and that chain must hold
        // packages; neither is checked.
        GiftPkgChainInfo giftPkgChainInfo = activityTabInfo.giftPkgChainInfos.get(chainIndex);
        stringBuilder.append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||");
        stringBuilder.append(giftPkgChainInfo.groupId).append("||");
        stringBuilder.append(giftPkgChainInfo.isRecommend).append("||");
        stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).packageId).append("||");
        stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).md5Code).append("||");
        stringBuilder.append(giftPkgChainInfo.defGiftPkgIndex).append("||");
        stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.defGiftPkgIndex).isFree() ? "1" : "0").append("||");
        stringBuilder.append(getSelfOrNull(giftPkgChainInfo.algorithmName));
        JsonUtil.put(jobjStr, Integer.toString(chainIndex), stringBuilder.toString());

        stringBuilder.setLength(0);
        // The activity part is brace-wrapped without quotes, with empty filter values written as
        // "Null".
        stringBuilder.append('{').append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(activityTabInfo.filterId) ? "Null" : activityTabInfo.filterId).append("||").append(TextUtils.isEmpty(activityTabInfo.filterGroup) ? "Null" : activityTabInfo.filterGroup).append('}');
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        JsonUtil.put(jobj, "message", jobjStr.toString());

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    //曝光日志
    public void currentShowGiftPkgChain(TabInfo tabInfo, int start, int end, String action) {
        // Requires 0 <= start <= end; any other range sends nothing.
        if (tabInfo == null || start < 0 || end < 0 || start > end) {
            return;
        }

        // end must also fall inside the gift chain list, so every index from start to end can be
        // read.
        if (tabInfo.giftPkgChainInfos.size() <= end) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "show_on_close");
        JsonUtil.put(jobj, "action_type", action);

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        List<GiftPkgChainInfo> giftPkgChainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();

        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            taskChainInfos = activityTabInfo.getTaskChainInfo();
        }

        if (listIsEmpty(giftPkgChainInfos)) {
            giftPkgChainInfos = taskChainInfos;
        }

        // Both ends are inclusive. Example: start 1 and end 3 give keys "1", "2" and "3".
        for (int i = start; i <= end; i++) {
            GiftPkgChainInfo giftPkgChainInfo = giftPkgChainInfos.get(i);
            stringBuilder.setLength(0);

            if (!listIsEmpty(giftPkgChainInfo.giftPkgInfos)) {
                stringBuilder.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||");
                stringBuilder.append(giftPkgChainInfo.groupId).append("||");
                stringBuilder.append(giftPkgChainInfo.isRecommend).append("||");
                // Uses curGiftPkgIndex, the package currently shown in the chain, where the other
                // reporters use defGiftPkgIndex.
                stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex).packageId).append("||");
                stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex).md5Code).append("||");
                stringBuilder.append(giftPkgChainInfo.curGiftPkgIndex).append("||");
                stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex).isFree() ? "1" : "0").append("||");
                stringBuilder.append(getSelfOrNull(giftPkgChainInfo.algorithmName));
                JsonUtil.put(jobjStr, Integer.toString(i), stringBuilder.toString());
            }
        }

        stringBuilder.setLength(0);
        stringBuilder.append('{');
        // label_key and the unquoted activity fields are added only for windowType 2 tabs; other
        // tabs send "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
            JsonUtil.put(jobj, "label_key", getSelfOrNull(activityTabInfo.label_key));
            stringBuilder.append(tabInfo.windowId).append("||").append(tabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId).append("||").append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup);
        }
        stringBuilder.append('}');

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 关闭触发档
    public void closeTriggerWindow(TriggerInfo triggerInfo) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        // 获取 trigger_id 的位置
        List<TriggerInfo> list = KGGiftStore.get().getConfig().triggerInfos;
        // Same trigger position lookup as openTriggerWindow, with the same default of 0 when no id
        // matches.
        int idx = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).trigger_id.equals(String.valueOf(triggerInfo.trigger_id))) {
                    idx = i;
                    break;
                }
            }
        }

        GiftPkgChainInfo giftPkgChainInfo = triggerInfo.chainInfo;
        // As when opening, the chain must hold at least one package.
        GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(0);

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "action_type", "popup");
        JsonUtil.put(jobj, "event", "show_on_close");

        String activityMessage = "null||null||null||null||null||" + triggerInfo.event_type + "__" + triggerInfo.event_id + "__" + triggerInfo.event_value;
        // Same key and field order as the open-trigger message, including "0" for a free package,
        // sent under the "show_on_close" event.
        JsonUtil.put(jobj, "message", "{\"" + idx + "\":" + NULL + "||" + giftPkgChainInfo.groupId + "||" + giftPkgChainInfo.isRecommend + "||" + giftPkgInfo.packageId + "||" + giftPkgInfo.md5Code + "||null||" + (giftPkgInfo.isFree() ? "0" : "1") + "||null");
        JsonUtil.put(jobj, "activity_message", activityMessage);

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 支付结果点击统计
    public void payResultClick(PayParams payParams, String action) {

        if (payParams == null) {
            return;
        }

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "pay_result_click");
        JsonUtil.put(jobj, "action_type", action);

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getSelfOrNull(payParams.windowId()))
                .append("||").append(getSelfOrNull(payParams.windowKey()))
                .append("||").append(getSelfOrNull(payParams.chainGroupId()))
                .append("||").append(getSelfOrNull(payParams.chainIsRecommend() + ""))
                .append("||").append(getSelfOrNull(payParams.giftPkgInfo().packageId))
                .append("||").append(payParams.giftPkgInfo().md5Code)
                .append("||").append(payParams.giftPkgIndex())
                .append("||").append(payParams.giftPkgInfo().isFree() ? "1" : "0")
                .append("||").append(getSelfOrNull(payParams.chainAlgorithmName()));

        // Keyed by the chain index carried in the parameters.
        JsonUtil.put(jobjStr, Integer.toString(payParams.chainIndex()), stringBuilder.toString());

        stringBuilder.setLength(0);
        // Same activity layout as clickPay, ending with NULL__NULL__eventId_eventValue.
        stringBuilder.append("{")
                .append(getSelfOrNull(payParams.windowId()))
                .append("||").append(getSelfOrNull(payParams.windowKey()))
                .append("||").append(getSelfOrNull(payParams.activityId()))
                .append("||").append(getSelfOrNull(payParams.activityType()))
                .append("||").append(getSelfOrNull(payParams.windowFilterId()))
                .append("||").append(getSelfOrNull(payParams.windowFilterGroup()))
                .append("||").append(getSelfOrNull(payParams.triggerBI()))// 触发能档商店带参数
                .append("||").append(NULL).append("__").append(NULL).append("__").append(getSelfOrNull(payParams.chainEventId()))// 进入商店的触发档event_id
                .append("_").append(getSelfOrNull(payParams.chainEventValue()))// 进入商店的触发档event_value
                .append('}');

        // label_key comes from the parameters, with "null" when it is empty.
        JsonUtil.put(jobj, "label_key", getSelfOrNull(payParams.labelKey()));
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "special", payParams.special);

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 礼包档位的支付状态检查
    public void checkGiftPkgStatus(PayParams payParams, String status) {

        // payParams is used without a null check, unlike payResultClick.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "pay_check");
        JsonUtil.put(jobj, "status", status);

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        // The id fields here are appended directly, so a null prints as "null" and an empty value
        // stays empty. Only the algorithm name is substituted.
        stringBuilder.append(payParams.windowId())
                .append("||").append(payParams.windowKey())
                .append("||").append(payParams.chainGroupId())
                .append("||").append(payParams.chainIsRecommend())
                .append("||").append(payParams.giftPkgInfo().packageId)
                .append("||").append(payParams.giftPkgInfo().md5Code)
                .append("||").append(payParams.giftPkgIndex())
                .append("||").append(payParams.giftPkgInfo().isFree() ? "1" : "0")
                .append("||").append(getSelfOrNull(payParams.chainAlgorithmName()));
        JsonUtil.put(jobjStr, Integer.toString(payParams.chainIndex()), stringBuilder.toString());

        stringBuilder.setLength(0);
        // This activity part ends after triggerBI and carries no event id or value fields.
        stringBuilder.append("{")
                .append(getSelfOrNull(payParams.windowId()))
                .append("||").append(getSelfOrNull(payParams.windowKey()))
                .append("||").append(getSelfOrNull(payParams.activityId()))
                .append("||").append(getSelfOrNull(payParams.activityType()))
                .append("||").append(getSelfOrNull(payParams.windowFilterId()))
                .append("||").append(getSelfOrNull(payParams.windowFilterGroup()))
                .append("||").append(getSelfOrNull(payParams.triggerBI()))// 触发能档商店带参数
                .append('}');

        JsonUtil.put(jobj, "label_key", getSelfOrNull(payParams.labelKey()));
        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        // The pay origin goes under "showtype" instead of "action_type".
        JsonUtil.put(jobj, "showtype", payParams.actionFrom());
        JsonUtil.put(jobj, "special", payParams.special);

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    // 点击 前往支付 按钮
    public void gotoToPay(ActivityTabInfo activityTabInfo, String action) {

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) {
            return;
        }

        JSONObject jobj = new JSONObject();
        JsonUtil.put(jobj, "event", "go_to_pay");

        JSONObject jobjStr = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();

        // activityTabInfo must be non-null, and every task chain must hold at least one package,
        // because get(0) is unguarded.
        List<GiftPkgChainInfo> taskChainInfos = activityTabInfo.getTaskChainInfo();

        for (int i = 0; i < taskChainInfos.size(); i++) {
            GiftPkgChainInfo giftPkgChainInfo = taskChainInfos.get(i);
            stringBuilder.setLength(0);
            stringBuilder.append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||");
            stringBuilder.append(giftPkgChainInfo.groupId).append("||");
            stringBuilder.append(giftPkgChainInfo.isRecommend).append("||");
            stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(0).packageId).append("||");
            stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(0).md5Code).append("||");
            // Every task chain reports its first package, so the index field is always 0.
            stringBuilder.append(0).append("||");// 默认第一个档位
            stringBuilder.append(giftPkgChainInfo.giftPkgInfos.get(0).isFree() ? "1" : "0").append("||");
            stringBuilder.append(getSelfOrNull(giftPkgChainInfo.algorithmName));
            JsonUtil.put(jobjStr, Integer.toString(i), stringBuilder.toString());
        }

        stringBuilder.setLength(0);
        // Empty filter values are written as lowercase "null" via getSelfOrNull, where several
        // other reporters write "Null".
        stringBuilder.append("{").append(activityTabInfo.windowId).append("||").append(activityTabInfo.windowKey).append("||").append(activityTabInfo.activityId).append("||").append(activityTabInfo.activityType).append("||").append(getSelfOrNull(activityTabInfo.filterId)).append("||").append(getSelfOrNull(activityTabInfo.filterGroup)).append('}');

        JsonUtil.put(jobj, "message", jobjStr.toString());
        JsonUtil.put(jobj, "activity_message", stringBuilder.toString());
        JsonUtil.put(jobj, "label_key", getSelfOrNull(activityTabInfo.label_key));
        JsonUtil.put(jobj, "action_type", action);

        callback.onGiftStoreCallback(buildBaseJson(jobj));
    }

    /**
     * Builds its own envelope instead of using buildBaseJson, so the data carries type
     * "giftstoreInitFail" and no track key. The envelope still reports code 0 and "ok".
     */
    public void giftStoreInitFail(int errCode, String errMsg) {
        // The payload is built even without a callback; the null check comes only before sending.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject jb = new JSONObject();
        JsonUtil.put(jb, "type", "giftstoreInitFail");
        JsonUtil.put(jb, "error_code", errCode);
        JsonUtil.put(jb, "error_message", errMsg);

        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", 0);
        JsonUtil.put(jsonObject, "message", "ok");
        JsonUtil.put(jsonObject, "data", jb);

        if (callback != null) {
            callback.onGiftStoreCallback(jsonObject);
        }
    }

    public void getTreasureBox(String windowId, String step, String packageId, String trackKey, GiftPkgInfo giftPkgInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject jb = new JSONObject();
        JsonUtil.put(jb, "event", "cumulative_get_treasure_box");
        JsonUtil.put(jb, "action", "reward_click");
        JsonUtil.put(jb, "window_id", windowId);
        JsonUtil.put(jb, "step", step);
        JsonUtil.put(jb, "package_id", packageId);
        JsonUtil.put(jb, "track_key", trackKey);

        JSONObject reward = new JSONObject();
        // The reward maps each item id to its count. A null package or item list leaves it as
        // "{}".
        if (giftPkgInfo != null && giftPkgInfo.giftPkgItemInfos != null) {
            List<GiftPkgItemInfo> list = giftPkgInfo.giftPkgItemInfos;
            for (int i = 0; i < list.size(); i++) {
                JsonUtil.put(reward, list.get(i).itemId, list.get(i).nums);
            }
        }

        // The reward is stored as a JSON string, not as a nested object.
        JsonUtil.put(jb, "reward", reward.toString());

        if (callback != null) {
            callback.onGiftStoreCallback(buildBaseJson(jb));
        }
    }

    /**
     * Sends only the chosen group and track key, under "action" rather than "action_type".
     */
    public void cumulativePageChange(String groupId, String trackKey) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

        JSONObject jb = new JSONObject();
        JsonUtil.put(jb, "event", "cumulative_page_change");
        JsonUtil.put(jb, "action", "choose");

        JsonUtil.put(jb, "group_id", groupId);
        JsonUtil.put(jb, "track_key", trackKey);

        if (callback != null) {
            callback.onGiftStoreCallback(buildBaseJson(jb));
        }
    }

    public void taskCardCrit(ActivityTabInfo info, TaskInfo taskInfo, List<TaskInfo> list) {
        // The whole body sits in a try block whose catch ignores the exception, so any missing or
        // bad data drops the event without a report.
        try {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            BigDecimal taskCrit = new BigDecimal(0);
            // all_crit starts at 1 and adds the probability of every task with status 2. task_crit
            // is the probability of the given task when it is among them, and 0 otherwise.
            // Example: status-2 tasks with 0.2 and 0.5, the second being the given task, give
            // all_crit 1.7 and task_crit 0.5.
            BigDecimal allCrit = new BigDecimal(1);
            for (TaskInfo item : list) {
                if (item.status != 2) {
                    continue;
                }
                allCrit = allCrit.add(item.probability_val);
                if (taskInfo.activity_task_id.equals(item.activity_task_id)) {
                    taskCrit = item.probability_val;
                }
            }

            JSONObject jb = new JSONObject();
            JsonUtil.put(jb, "dataform", "SDK");
            JsonUtil.put(jb, "action", "golden_crit");
            JsonUtil.put(jb, "position", "click_crit");
            JsonUtil.put(jb, "task_group", taskInfo.activity_id);
            JsonUtil.put(jb, "task_id", taskInfo.activity_task_id);
            JsonUtil.put(jb, "activity_type", info.rewardType);
            JsonUtil.put(jb, "task_crit", taskCrit.doubleValue());
            JsonUtil.put(jb, "all_crit", allCrit.doubleValue());

            // Crit amounts are based on the first package of the tab's first gift chain.
            GiftPkgInfo giftPkgInfo = info.giftPkgChainInfos.get(0).giftPkgInfos.get(0);
            List<GiftPkgItemInfo> giftPkgItemInfos = giftPkgInfo.giftPkgItemInfos;

            // 非金币奖励, 按道具计算
            if (!"gold".equals(info.rewardType)) {
                JSONObject package_crit = new JSONObject();
                if (giftPkgItemInfos != null) {
                    for (GiftPkgItemInfo item : giftPkgItemInfos) {
                        if (TextUtils.isEmpty(item.itemId)) {
                            continue;
                        }
                        String newNums2 = BigDecimalUtil.toUpLongString(allCrit.multiply(new BigDecimal(item.nums)));
                        JsonUtil.put(package_crit, item.itemId, newNums2);
                    }
                }

                JsonUtil.put(jb, "package_crit", package_crit);
            } else {
                // 金币活动
                String newNums = BigDecimalUtil.toUpLongString(allCrit.multiply(new BigDecimal(giftPkgInfo.gold)));

                JSONObject package_crit = new JSONObject();
                JsonUtil.put(package_crit, "goldNum", newNums);

                JsonUtil.put(jb, "package_crit", package_crit);
            }

            if (callback != null) {
                // These events are wrapped by buildBI2BaseJson, so they are typed "bi_2".
                callback.onGiftStoreCallback(buildBI2BaseJson(jb));
            }
        } catch (Exception e) {
        }
    }

    // 点击更多东西
    public void combinationClickMore(TabInfo tabInfo, GiftPkgChainInfo chainInfo, GiftPkgInfo packageInfo) {

        // tabInfo, chainInfo and packageInfo are all dereferenced here, so each must be non-null.
        JSONObject jb = new JSONObject();
        JsonUtil.put(jb, "event", "optional_cms_package");
        JsonUtil.put(jb, "action", "click_more");
        JsonUtil.put(jb, "window_id", tabInfo.windowId);
        JsonUtil.put(jb, "group_id", chainInfo.groupId);
        JsonUtil.put(jb, "package_id", packageInfo.packageId);

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback != null) {
            callback.onGiftStoreCallback(buildBI2BaseJson(jb));
        }
    }

    // 点击可选档位中的任意档位
    public void combinationSelectPkgOk(TabInfo tabInfo, GiftPkgChainInfo chainInfo, GiftPkgInfo packageInfo) {

        // Records which optional package was chosen, including its pay id and item rewards.
        JSONObject jb = new JSONObject();
        JsonUtil.put(jb, "event", "optional_cms_package");
        JsonUtil.put(jb, "action", "choice_reward");
        JsonUtil.put(jb, "window_id", tabInfo.windowId);
        JsonUtil.put(jb, "group_id", chainInfo.groupId);
        JsonUtil.put(jb, "package_id", packageInfo.packageId);
        JsonUtil.put(jb, "pay_id", packageInfo.payId);

        JSONObject jbreward = new JSONObject();
        // The reward maps each item id to its count and is stored as a JSON string; without item
        // infos it is "{}".
        if (packageInfo != null && packageInfo.giftPkgItemInfos != null) {
            List<GiftPkgItemInfo> list = packageInfo.giftPkgItemInfos;
            for (int i = 0; i < list.size(); i++) {
                JsonUtil.put(jbreward, list.get(i).itemId, list.get(i).nums);
            }
        }

        JsonUtil.put(jb, "reward", jbreward.toString());

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback != null) {
            callback.onGiftStoreCallback(buildBI2BaseJson(jb));
        }
    }

    // 添加基础信息
    private JSONObject buildBaseJson(JSONObject data) {
        // Wraps the event in an envelope with code 0, message "ok" and the event under "data".
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", 0);
        JsonUtil.put(jsonObject, "message", "ok");
        JsonUtil.put(jsonObject, "data", data);

        // The "bi" type and the config's current track key are added to the caller's event object,
        // so reporters never set these keys themselves.
        JsonUtil.put(data, "type", "bi");

        JsonUtil.put(data, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());
        return jsonObject;
    }

    // 添加基础信息
    private JSONObject buildBI2BaseJson(JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "code", 0);
        JsonUtil.put(jsonObject, "message", "ok");
        JsonUtil.put(jsonObject, "data", data);

        // Same envelope as buildBaseJson but typed "bi_2"; it is used by the crit and
        // optional-package events.
        JsonUtil.put(data, "type", "bi_2");

        JsonUtil.put(data, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());
        return jsonObject;
    }

    /**
     * Turns both null and empty strings into the literal "null", so the joined fields never show
     * an empty segment where it is used.
     */
    private String getSelfOrNull(String originValue) {
        return TextUtils.isEmpty(originValue) ? NULL : originValue;
    }

    /**
     * The literal written in place of missing fields throughout the joined strings.
     */
    public static final String NULL = "null";

    /**
     * Treats a null list the same as an empty one, so callers can test either case with one call.
     */
    private boolean listIsEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Has no members and, with SOURCE retention, exists only in source code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionFrom {
    }

}
