/*
 * Drives popup display for a host app through one shared instance: initConfig stores the settings
 * and the host callback, then fetches the list of allowed event ids. showEvent checks a request,
 * fetches that event's popup list, and queues one EventDetails per popup in configInfo. nextShow
 * takes entries off that queue one at a time. It skips any entry shown too recently, judged by a
 * timestamp stored under "eventId_popupsId", and opens the next entry in an H5 view; closing that
 * view calls nextShow again. Every result reaches the host as a JSON envelope of code, type,
 * message and data. initConfig must run before showEvent, and a non-empty queue means a display is
 * already in progress.
 */
package com.obterex.popupuniversal;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.popupuniversal.bean.ConfigInfo;
import com.obterex.popupuniversal.bean.EventDetails;
import com.obterex.popupuniversal.interfaces.FPNoticeCallback;
import com.obterex.popupuniversal.interfaces.OnFPPopupUniversalCallback;
import com.obterex.popupuniversal.views.FPH5View;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: ObteRex popup core
 */
public class PopupUniversalSDK {
    public static final String TAG = "FPPopupUniversalSDK";
    /**
     * Sent as the sdk_version query parameter of every popup URL.
     */
    public static final String VERSION = "1.0.0";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PopupUniversalSDK instance;
    private ConfigInfo configInfo;
    private OnFPPopupUniversalCallback onFPPopupUniversalCallback;
    /**
     * Event id reported by eventShowFinish. It is set when a detail fetch starts, so it keeps the
     * most recently requested event after its queue runs out or closeAll is called.
     */
    private String lastEventId;

    public static PopupUniversalSDK getInstance() {
        if (instance == null) {
            instance = new PopupUniversalSDK();
        }
        return instance;
    }

    private PopupUniversalSDK() {
    }

    public ConfigInfo getConfigInfo() {
        return this.configInfo;
    }

    /**
     * 初始化
     */
    public void initConfig(JSONObject params, OnFPPopupUniversalCallback callback) {
        // A null params leaves any earlier config and callback in place and sends no message.
        if (params == null) {
            return;
        }
        this.onFPPopupUniversalCallback = callback;
        this.configInfo = new ConfigInfo();
        this.configInfo.fromJson(params);
        // Starts with no queue, so a fresh config never reports a display in progress.
        this.configInfo.addTaskList(null);

        // Until this asynchronous response arrives with code 0, eventIds stays null, so
        // isShowEvent rejects every event and showEvent answers 1001.
        ApiManager.getEventList((code, message, data) -> {
            JSONArray eventIds = null;
            if (code == 0 && null != data) {
                eventIds = data.optJSONArray("event_ids");
                configInfo.setEventIds(eventIds);
            }
            JSONObject jsonData = null;
            if (null != eventIds) {
                jsonData = new JSONObject();
                FunJson.put(jsonData, "eventIDs", eventIds == null ? new JSONArray() : eventIds);
            }
            // The host always gets an "init" message: code 0 on success, 1001 on any other server
            // code. data is null when no event_ids array came back.
            callback.sendMessage(buildJson(code == 0 ? 0 : 1001, "init", message, jsonData));
        });
    }

    /**
     * 弹窗展示
     */
    public void showEvent(JSONObject jsonObject) {
        // Code 1 covers both a missing request and a call made before initConfig.
        if (null == jsonObject || null == configInfo) {
            showEventCallBack(1, "", "");
            return;
        }
        // 获取参数
        String eventId = jsonObject.optString("eventId", "");
        String eventType = jsonObject.optString("eventType", "");
        // A missing lang falls back to the device language; an explicit empty string is handled
        // below.
        String lang = jsonObject.optString("lang", Locale.getDefault().getLanguage());
        String accountId = jsonObject.optString("accountId", "");
        String serverId = jsonObject.optString("serverId", "");
        String roleId = jsonObject.optString("roleId", "");
        // The custom data stays a raw string and is passed unchanged into the json_data URL
        // parameter.
        String jsonData = jsonObject.has("jsonData") ? jsonObject.optString("jsonData") : "{}";

        // 判断eventId是否可展示
        if (!configInfo.isShowEvent(eventId)) {
            // The event must be one of the ids returned by the init fetch.
            showEventCallBack(1001, eventId, "");
            return;
        }

        // 正在展示 回调
        if (configInfo.getDetails() != null && configInfo.getDetails().size() > 0) {
            // A queued popup is still pending or showing, so the new request is refused with 1005
            // and nothing is fetched.
            showEventCallBack(1005, eventId, "");
            return;
        }

        // 判断是否需要从系统中拿语言
        if (TextUtils.isEmpty(lang)) {
            // An empty lang falls back to the device language, then to "en" if that is empty too.
            lang = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(lang)) {
                lang = "en";
            }
        }
        // Only the exact value "zh" is rewritten. For example, "zh" becomes "zh-cn", while "zh-tw"
        // or "en" pass through unchanged.
        if (TextUtils.equals(lang, "zh")) {
            lang = "zh-cn";
        }

        // 获取展示数据
        String finalLang = lang;
        // Recorded before the request so that the eventShowFinish sent after the queue empties
        // carries this id.
        lastEventId = eventId;
        // Outcomes: code 0 with a non-empty popups_list queues the popups; a missing or empty list
        // gives 1004; a non-zero code or null data gives 1003.
        ApiManager.getEventDetails(eventId, finalLang, new ApiManager.OnApiListener() {
            @Override
            public void onApiFinish(int code, String message, JSONObject data) {
                if (code == 0 && null != data) {
                    JSONArray popups_list = data.optJSONArray("popups_list");
                    // 有数据 回调数据
                    if (null != popups_list && popups_list.length() > 0) {
                        // Popups are queued in server order, null array entries are skipped, and
                        // each entry gets a copy of the request context.
                        LinkedList<EventDetails> taskList = new LinkedList<>();
                        for (int i = 0; i < popups_list.length(); i++) {
                            JSONObject details = popups_list.optJSONObject(i);
                            if (null != details) {
                                EventDetails eventDetails = new EventDetails();
                                eventDetails.setEventId(eventId);
                                eventDetails.setLang(finalLang);
                                eventDetails.setJsonData(jsonData);
                                eventDetails.setEventType(eventType);
                                eventDetails.setAccountId(accountId);
                                eventDetails.setServerId(serverId);
                                eventDetails.setRoleId(roleId);
                                // forJson sets only server fields, so the context values set above
                                // are kept.
                                eventDetails.forJson(details);

                                // 数据转换
                                taskList.add(eventDetails);
                            }
                        }
                        // 设置数据
                        configInfo.addTaskList(taskList);
                        // 执行展示顺序规则
                        nextShow();
                        // Returns so that the 1004 reply below is sent only when the list had no
                        // entries.
                        return;
                    }
                    showEventCallBack(1004, eventId, "");
                    return;
                }
                showEventCallBack(1003, eventId, "");
            }
        });
    }

    /**
     * 显示页面
     */
    private void showH5Page(EventDetails eventDetails) {
        // BI report of type start_windows_show with is_show 1.
        sdkPopupBiEvent(1, 1, eventDetails);
        String url = configInfo.getPopupUrl(eventDetails.getPopupsUrl(), eventDetails);
        String eventId = eventDetails.getEventId();
        String popupsId = eventDetails.getPopupsId();

        // Same key format that nextShow reads for its interval check.
        String showKey = eventId + "_" + popupsId;
        FunLog.e(TAG, "show key---->" + showKey);
        // The current time in milliseconds is stored before the view opens. It is the start point
        // for the next interval check of this popup.
        FunSPref.putStr(FunSdk.getActivity(), showKey, String.valueOf(System.currentTimeMillis()));
        // The view's callbacks forward page messages to the host, and its close moves the queue
        // forward.
        FunViewManager.showView(FPH5View.create(FunSdk.getActivity(), url, eventDetails, new FPNoticeCallback() {
            @Override
            public void onJavaScriptCallback(String data, Map<String, String> params) {
                // A "bi_track" message sends its parsed track_data to the host as the detail of a
                // "bi" popups_up event.
                if (TextUtils.equals("bi_track", data)) {
                    JSONObject jsonObject = FunJson.toJObject(params.get("track_data"));

                    JSONObject object = new JSONObject();
                    FunJson.put(object, "event", "popups_up");
                    FunJson.put(object, "detail", jsonObject);
                    JSONObject jsonData = PopupUniversalSDK.this.buildJson(0, "bi", "", object);
                    if (PopupUniversalSDK.this.onFPPopupUniversalCallback != null) {
                        PopupUniversalSDK.this.onFPPopupUniversalCallback.sendMessage(jsonData);
                    }
                } else if (TextUtils.equals("event", data)) {
                    // An "event" message sends only the callback_url from event_data, tagged with
                    // this popup's event and popup ids, as "gameEvent".
                    FunLog.e(TAG, "event---->" + params.toString());
                    JSONObject jsonObject = FunJson.toJObject(params.get("event_data"));
                    String callback_url = FunJson.optString(jsonObject, "callback_url", "");
                    JSONObject object = new JSONObject();
                    FunJson.put(object, "eventData", callback_url);
                    FunJson.put(object, "eventID", eventId);
                    FunJson.put(object, "popupID", popupsId);
                    JSONObject jsonData = PopupUniversalSDK.this.buildJson(0, "gameEvent", "", object);
                    if (PopupUniversalSDK.this.onFPPopupUniversalCallback != null) {
                        PopupUniversalSDK.this.onFPPopupUniversalCallback.sendMessage(jsonData);
                    }
                }
            }

            @Override
            public void onLoadOver() {

            }

            @Override
            public void onClosed() {
                FunLog.e(TAG, "closed");
                // Closing one popup shows the next queued one. With none left, nextShow sends
                // eventShowFinish with code 0.
                nextShow();
            }
        }).setGroupAndViewId("fp-popup-universal", "popup_universal")
                .setCancelable(true));
    }

    /**
     * 查询下一条展示的数据
     */
    private void nextShow() {
        // Shows at most one popup per call. Skipped entries recurse into nextShow until one is
        // shown or the queue is empty.
        LinkedList<EventDetails> details = configInfo.getDetails();
        if (null != details && details.size() > 0) {
            // The entry is removed before it is checked, so each queued popup is considered only
            // once whether shown or skipped.
            EventDetails first = details.pollFirst();
            String eventId = first.getEventId();
            String popupsId = first.getPopupsId();
            String showInterval = first.getShowInterval();
            String showKey = eventId + "_" + popupsId;

            // True if this popup has ever been shown on this device, based on the stored key.
            boolean isExit = FunSPref.contains(FunSdk.getActivity(), showKey);
            // "-1" means show only once. A popup already shown reports 1002, sends BI is_show 0,
            // and is skipped.
            if (TextUtils.equals("-1", showInterval)) {
                if (isExit) {
                    showEventCallBack(1002, eventId, popupsId);
                    sdkPopupBiEvent(1, 0, first);
                    nextShow();
                    return;
                }
            } else if (!TextUtils.equals("0", showInterval)) {
                String startTime = FunSPref.getStr(FunSdk.getActivity(), showKey);
                if (!TextUtils.isEmpty(startTime)) {
                    long currTime = System.currentTimeMillis();
                    long existTime = Long.parseLong(startTime);
                    // Hours become milliseconds. For example, with "24" the limit is 86,400,000
                    // ms; a popup shown 10 hours ago (36,000,000 ms) is skipped, sending BI
                    // is_show 0 but no showEvent message.
                    if (currTime - existTime <= Long.parseLong(showInterval) * 1000 * 60 * 60) {
                        sdkPopupBiEvent(1, 0, first);
                        nextShow();
                        return;
                    }
                }
            }

            // Code 0 reports which popup is about to open.
            showEventCallBack(0, eventId, popupsId);
            showH5Page(first);
            return;
        }
        // The queue is empty here but not null, so later showEvent calls pass the 1005 check.
        eventShowFinish(0, lastEventId == null ? "" : lastEventId);
    }

    /**
     * SDK close events
     */
    public void closeAll() {
        // Clears the queue first so that any later nextShow call finds no entries.
        if (null != this.configInfo) {
            this.configInfo.addTaskList(null);
        }
        FunViewManager.closeAllView("fp-popup-universal");
        // Code 1 marks a forced close; code 0 comes from the queue running out in nextShow.
        eventShowFinish(1, lastEventId == null ? "" : lastEventId);
    }

    /**
     * SDK event bi
     */
    public void sdkPopupBiEvent(int popupType, int isShow, EventDetails details) {
        // Nothing is sent when details is null or initConfig has not run.
        if (details != null) {
            if (this.configInfo != null) {
                JSONObject jsonData = new JSONObject();
                FunJson.put(jsonData, "event", "popups_up");
                JSONObject detail = new JSONObject();
                // popupType 1 reports start_windows_show with is_show, where 1 means shown and 0
                // means skipped. Any other type reports windows_close without is_show.
                FunJson.put(detail, "type", popupType == 1 ? "start_windows_show" : "windows_close");
                FunJson.put(detail, "event_id", details.getEventId());
                FunJson.put(detail, "windows_type", details.getEventType());
                FunJson.put(detail, "game_project", this.configInfo.getAppId());
                FunJson.put(detail, "fp_id", details.getAccountId());
                FunJson.put(detail, "windows_id", details.getPopupsId());
                if (popupType == 1) {
                    FunJson.put(detail, "is_show", isShow);
                }
                FunJson.put(jsonData, "detail", detail);
                JSONObject jsonObject = buildJson(0, "bi", "", jsonData);
                if (this.onFPPopupUniversalCallback != null) {
                    this.onFPPopupUniversalCallback.sendMessage(jsonObject);
                }
            }
        }
    }


    /**
     * Codes sent as "showEvent": 0 shown, 1 bad request or no config, 1001 event not allowed, 1002
     * one-time popup already shown, 1003 fetch failed, 1004 empty list, 1005 busy.
     */
    private void showEventCallBack(int code, String eventId, String popupId) {
        JSONObject data = new JSONObject();
        FunJson.put(data, "eventID", eventId);
        FunJson.put(data, "popupID", popupId);
        JSONObject jsonData = buildJson(code, "showEvent", "", data);
        if (onFPPopupUniversalCallback != null) {
            onFPPopupUniversalCallback.sendMessage(jsonData);
        }
    }

    private void eventShowFinish(int code, String eventId) {
        JSONObject data = new JSONObject();
        FunJson.put(data, "eventID", eventId);
        JSONObject jsonData = buildJson(code, "eventShowFinish", "", data);
        if (onFPPopupUniversalCallback != null) {
            onFPPopupUniversalCallback.sendMessage(jsonData);
        }
    }

    /**
     * Common envelope for every message to the host. A null params becomes a missing "data" key
     * under org.json put rules.
     */
    private JSONObject buildJson(int code, String type, String message, JSONObject params) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "code", code);
        FunJson.put(jsonObject, "type", type);
        FunJson.put(jsonObject, "message", message);
        FunJson.put(jsonObject, "data", params);
        return jsonObject;
    }
}
