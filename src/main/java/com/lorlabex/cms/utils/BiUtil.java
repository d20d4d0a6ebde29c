/*
 * Turns CMS screen actions and page-loading steps into analytics ("bi") JSON records and sends
 * them by one of two routes. Most methods start an object with JsonUtil.putType("bi"), add an
 * "event" name and that event's fields, wrap it with KGCMSError.None.toJSONObj, and pass it to the
 * callback registered on the KGCMS singleton. When no callback is set, those methods build and
 * send nothing. The last four methods (startLoad, loadFail, refresh and webViewTimeOut) skip the
 * callback and the type field. They send an "event":"cms" record with an "action" value straight
 * to BiHelper.sendBi. Every method is reached through the single instance returned by get().
 */
package com.lorlabex.cms.utils;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

public class BiUtil {
    /**
     * Holds the one instance built by get(); nothing else in the class assigns it.
     */
    private static BiUtil biUtil;

    /**
     * Builds the instance on first use and returns the same object on every later call.
     */
    public static BiUtil get() {
        if (biUtil == null) {
            // The outer null check avoids taking the lock once the instance exists. The inner
            // check, made while holding the class lock, stops a second thread that also saw null
            // from building another instance.
            synchronized (BiUtil.class) {
                if (biUtil == null) {
                    biUtil = new BiUtil();
                }
            }
        }
        return biUtil;
    }

    /**
     * Private, so callers can only get an instance through get().
     */
    private BiUtil() {
    }


    /**
     * lottery入口点击打开
     */
    public void openLotteryView(String gotoId) {
        // The callback is read again on every call. An event fired while no callback is registered
        // on KGCMS is not built and not kept for later.
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "lottery_open");
            // gotoId goes under track_key, the same key closeLotteryView uses, so the open and
            // close records for one entry carry the same value.
            JsonUtil.put(bi, "track_key", gotoId);
            // Each callback-route method in this class wraps its object with the same
            // KGCMSError.None value. The host can only tell the records apart by the "event" field
            // and the fields that go with it.
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * lottery window点击关闭
     */
    public void closeLotteryView(String gotoId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The fields match openLotteryView; only the event name differs.
            JsonUtil.put(bi, "event", "lottery_close");
            JsonUtil.put(bi, "track_key", gotoId);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * personalized gift事件点击打开
     */
    public void openPersonalizedGiftView() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // This event carries no fields beyond its name.
            JsonUtil.put(bi, "event", "personalized_gift_open");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * personalized gift事件中付费点击
     */
    public void clickPayForPersonalizedGift(String position, String message) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "pay_for_personalized_gift");
            // position and message are put as received, with no null handling here. Compare
            // clickCmsShare, which replaces a null shareId with "".
            JsonUtil.put(bi, "position", position);
            JsonUtil.put(bi, "message", message);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * anniversary event打开
     */
    public void openAnniversaryWindow() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // Open and close for the anniversary window send only their event names,
            // anniversary_open_event and anniversary_close_event.
            JsonUtil.put(bi, "event", "anniversary_open_event");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * anniversary event关闭
     */
    public void closeAnniversaryWindow() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "anniversary_close_event");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 点击打开GameActivity
     */
    public void openGameActivity(String from, String pageUrl) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "game_activity_open");
            // The caller's "from" value is reported under the key source, as in closeGameActivity
            // and loadGameActivityFailed.
            JsonUtil.put(bi, "source", from);
            JsonUtil.put(bi, "page_url", pageUrl);
            // The open event always sends an empty page_title because no title is passed in at
            // open time. Only closeGameActivity supplies a real title, so both records still have
            // the same keys.
            JsonUtil.put(bi, "page_title", "");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 点击关闭GameActivity
     */
    public void closeGameActivity(String from, String pageUrl, String pageTitle) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "game_activity_close");
            JsonUtil.put(bi, "source", from);
            JsonUtil.put(bi, "page_url", pageUrl);
            JsonUtil.put(bi, "page_title", pageTitle);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * GameActivity加载失败埋点
     */
    public void loadGameActivityFailed(String pageUrl, String from) {
        // The parameter order here is (pageUrl, from), the reverse of openGameActivity and
        // closeGameActivity. Swapping the arguments would put the URL under source.
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "game_activity_load_error");
            JsonUtil.put(bi, "source", from);
            JsonUtil.put(bi, "page_url", pageUrl);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * popWindow的按钮被点击
     *
     * @param btnText  按钮的text
     * @param linkType 按钮点击跳转的类型
     */
    public void clickPopWindowButton(String btnText, String linkType) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "pop_window_click_event");
            // These keys are camelCase (btnText, linkType), while the GameActivity events use
            // snake_case. Receivers must match each event's spelling exactly.
            JsonUtil.put(bi, "btnText", btnText);
            JsonUtil.put(bi, "linkType", linkType);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 点击CMS新闻列表
     *
     * @param articleTitle 文章标题
     * @param articleId    文章id
     */
    public void clickNewsLoop(String articleTitle, String articleId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "information_rotation_click_event");
            // The parameters come as title then id, but the keys are written by name, so the order
            // of these two puts does not change the record.
            JsonUtil.put(bi, "articleId", articleId);
            JsonUtil.put(bi, "articleTitle", articleTitle);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 网页加载失败
     *
     * @param position 加载失败打开的窗口名称
     */
    public void webLoadFailed(String position) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "web_load_failed");
            // position names the window whose page failed to load; clickWebErrorRefresh reports
            // the refresh click with the same key.
            JsonUtil.put(bi, "position", position);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * 网页加载失败中刷新按钮被点击
     *
     * @param position 刷新按钮被点击的位置
     */
    public void clickWebErrorRefresh(String position) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "web_error_refresh");
            JsonUtil.put(bi, "position", position);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * webview嵌套分享
     *
     * @param event    事件类型
     * @param title    分享标题
     * @param image    分享图片
     * @param url      分享链接
     * @param position 分享内容来自何处
     * @param shareId  分享id
     */
    public void clickBrowserShare(String event, String title, String image, String url,
                                  String position, String shareId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The event name is chosen by the caller, so a single method can report several
            // share-related events with the same field layout.
            JsonUtil.put(bi, "event", event);
            JsonUtil.put(bi, "shareId", shareId);
            // The share details are built as a separate JSON object and stored as its string form
            // under shareMessage. Receivers get a string that has to be parsed again, not a nested
            // object.
            JSONObject message = new JSONObject();
            JsonUtil.put(message, "Title", title);
            JsonUtil.put(message, "Image", image);
            JsonUtil.put(message, "URL", url);
            JsonUtil.put(message, "Position", position);
            JsonUtil.put(bi, "shareMessage", message.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 周年活动分享回调
     *
     * @param title    分享标题
     * @param image    分享图片
     * @param url      分享链接
     * @param position 分享内容来自何处
     * @param shareId  分享id
     * @param channel  分享渠道
     */
    public void browserShareResult(String title, String image, String url,
                                   String position, String shareId, String channel) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The event name and status "Success" are fixed, and no failure variant is built here.
            // Calling this therefore always reports a completed share, whatever happened.
            JsonUtil.put(bi, "event", "anniversary_share_done_event");
            JsonUtil.put(bi, "shareId", shareId);
            JsonUtil.put(bi, "channel", channel);
            JsonUtil.put(bi, "status", "Success");
            JSONObject message = new JSONObject();
            JsonUtil.put(message, "Title", title);
            JsonUtil.put(message, "Image", image);
            JsonUtil.put(message, "URL", url);
            JsonUtil.put(message, "Position", position);
            JsonUtil.put(bi, "shareMessage", message.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 保存图片到本地
     */
    public void savePicture(String event, String position, String status) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", event);
            JsonUtil.put(bi, "position", position);
            // status is only added for the event save_picture_done_event. For example,
            // savePicture("save_picture_done_event", "p", "ok") sends event, position and status
            // "ok", while any other event name with the same arguments sends only event and
            // position.
            if ("save_picture_done_event".equals(event)) {
                JsonUtil.put(bi, "status", status);
            }
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 周年活动中图片采集按钮点击
     */
    public void clickAnniversaryImageCollection(String url) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "anniversary_popup_set_event");
            // The url argument is reported under the key openUrl.
            JsonUtil.put(bi, "openUrl", url);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 关闭展示积分商品的弹窗
     *
     * @param event          事件类型
     * @param displayId      积分包id
     * @param displayName    积分包名称
     * @param iapProductName 积分包商品id
     */
    public void closeIapSucceedWindow(String event, String displayId, String displayName, String iapProductName) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The event name comes from the caller. The three identifiers are written under
            // snake_case keys, and iapProductName is reported as iap_product_id.
            JsonUtil.put(bi, "event", event);
            JsonUtil.put(bi, "display_id", displayId);
            JsonUtil.put(bi, "display_name", displayName);
            JsonUtil.put(bi, "iap_product_id", iapProductName);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 关闭弹窗 event: popup_window_close
     */
    public void closePopWindow(String popup_id) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        // Unlike the probability and gold-activity methods, which take trackKey as an argument,
        // this method reads trackKey from the current KGCMS config. The config is fetched before
        // the callback check but only read inside it.
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // This method sends the same fields as closePopupWindow under the event name
            // popup_window_close instead of close, so receivers see two separate events.
            JsonUtil.put(bi, "event", "popup_window_close");
            JsonUtil.put(bi, "popup_id", popup_id);
            JsonUtil.put(bi, "track_key", config.trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 打开礼包推送弹窗 event: gift_window_open
     */
    public void openGiftWindow(String from) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "gift_window_open");
            // The caller's "from" value is reported under source.
            JsonUtil.put(bi, "source", from);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 打开弹窗 event： popup
     */
    public void openPopupWindow(String popupId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // This is the open counterpart of closePopupWindow, also using trackKey from the KGCMS
            // config.
            JsonUtil.put(bi, "event", "popup");
            JsonUtil.put(bi, "track_key", config.trackKey);
            JsonUtil.put(bi, "popup_id", popupId);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 关闭弹窗 event： close
     */
    public void closePopupWindow(String popupId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The event name here is the plain word close, which is distinct from close_event sent
            // by closeCmsWindow.
            JsonUtil.put(bi, "event", "close");
            JsonUtil.put(bi, "track_key", config.trackKey);
            JsonUtil.put(bi, "popup_id", popupId);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }

    /**
     * 礼包弹窗的付费按钮被点击
     */
    public void clickPayForGift(String windowTitle,
                                String windowId,
                                String giftId,
                                String quantity) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "pay_for_gift_event");
            // The window and gift details are nested and then stored as a string under message,
            // the same way clickStrategy does.
            JSONObject message = new JSONObject();
            JsonUtil.put(message, "windowTitle", windowTitle);
            JsonUtil.put(message, "windowId", windowId);
            JsonUtil.put(message, "giftId", giftId);
            // quantity is taken as a String, so it reaches the record as a JSON string, not a
            // number.
            JsonUtil.put(message, "quantity", quantity);
            JsonUtil.put(bi, "message", message.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 礼包弹窗的策略按钮被点击
     */
    public void clickStrategy(String windowTitle, String windowId, String giftId, String articleId) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // This method has the same layout as clickPayForGift, but articleId takes the place of
            // quantity inside the message string.
            JsonUtil.put(bi, "event", "click_strategy_event");
            JSONObject message = new JSONObject();
            JsonUtil.put(message, "windowTitle", windowTitle);
            JsonUtil.put(message, "windowId", windowId);
            JsonUtil.put(message, "giftId", giftId);
            JsonUtil.put(message, "articleId", articleId);
            JsonUtil.put(bi, "message", message.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * cms tab点击埋点
     *
     * @param event 事件类型
     */
    public void clickCmsTabView(String event) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            // The event name comes from the caller, and no other fields are added.
            JsonUtil.put(bi, "event", event);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * cms分享完成事件 event: share_done_event
     */
    public void clickCmsShare(String title, String image, String url, String shareId, String channel) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "channel", channel);
            // A null shareId is replaced with "", so the record always carries a string for
            // shareId. channel and the share details are passed through unchanged.
            JsonUtil.put(bi, "shareId", shareId == null ? "" : shareId);
            JsonUtil.put(bi, "event", "share_done_event");
            // Unlike clickBrowserShare and browserShareResult, this share message has no Position
            // field.
            JSONObject message = new JSONObject();
            JsonUtil.put(message, "Title", title);
            JsonUtil.put(message, "Image", image);
            JsonUtil.put(message, "URL", url);
            JsonUtil.put(bi, "shareMessage", message.toString());
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * cms点击关闭按钮 event: close_event
     */
    public void closeCmsWindow() {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject bi = JsonUtil.putType("bi");
            JsonUtil.put(bi, "event", "close_event");
            callback.onCMSCallback(KGCMSError.None.toJSONObj(bi));
        }
    }


    /**
     * 去到概率界面的的概率点击 event：openProbability
     */
    public void openProbability(String gotoId, String trackKey) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            // The probability and gold-activity methods start from JsonUtil.put("type", "bi")
            // instead of JsonUtil.putType("bi"). They take trackKey as an argument rather than
            // reading it from the config.
            JSONObject object = JsonUtil.put("type", "bi");
            JsonUtil.put(object, "event", "openProbability");
            JsonUtil.put(object, "goto_id", gotoId);
            JsonUtil.put(object, "track_key", trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
    }


    /**
     * 关闭概率界面 event： closeProbability
     */
    public void closeProbability(String gotoId, String trackKey) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject object = JsonUtil.put("type", "bi");
            JsonUtil.put(object, "event", "closeProbability");
            JsonUtil.put(object, "goto_id", gotoId);
            JsonUtil.put(object, "track_key", trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
    }


    /**
     * 打开概率界面的时候如果报错 event：openProbabilityError
     */
    public void openProbabilityError(String gotoId, String trackKey) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject object = JsonUtil.put("type", "bi");
            // The goto_id and track_key fields are the same as in openProbability and
            // closeProbability; only the event name marks the failure.
            JsonUtil.put(object, "event", "openProbabilityError");
            JsonUtil.put(object, "goto_id", gotoId);
            JsonUtil.put(object, "track_key", trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
    }

    /**
     * 点击打开金砖活动界面 event： gold_activity_click_open
     */
    public void openGoldActivity(String entry, String trackKey) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject object = JsonUtil.put("type", "bi");
            JsonUtil.put(object, "event", "gold_activity_click_open");
            // The entry argument names where the gold activity screen was opened from;
            // closeGoldActivity reports it under the same key.
            JsonUtil.put(object, "entry", entry);
            JsonUtil.put(object, "track_key", trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
    }


    /**
     * 点击关闭金砖活动界面 event：gold_activity_click_close
     */
    public void closeGoldActivity(String entry, String trackKey) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        if (callback != null) {
            JSONObject object = JsonUtil.put("type", "bi");
            JsonUtil.put(object, "event", "gold_activity_click_close");
            JsonUtil.put(object, "entry", entry);
            JsonUtil.put(object, "track_key", trackKey);
            callback.onCMSCallback(KGCMSError.None.toJSONObj(object));
        }
    }


    /**
     * 开始load cms网页
     */
    public void startLoad(String cmsUrl, String session) {
        // This is built as a plain JSONObject with no type field and goes straight to
        // BiHelper.sendBi, so it is reported even when no KGCMS callback is registered.
        JSONObject bi = new JSONObject();
        JsonUtil.put(bi, "event", "cms");
        JsonUtil.put(bi, "action", "start_load");
        // session is stored as cms_trace_id. loadFail, refresh and webViewTimeOut write the same
        // key, so their records can be grouped by that value.
        JsonUtil.put(bi, "cms_trace_id", session);
        JsonUtil.put(bi, "cms_url", cmsUrl);
        BiHelper.sendBi(bi);
    }


    /**
     * cms网页加载失败
     */
    public void loadFail(String cmsUrl, String error, String session) {
        JSONObject bi = new JSONObject();
        JsonUtil.put(bi, "event", "cms");
        JsonUtil.put(bi, "action", "load_fail");
        JsonUtil.put(bi, "cms_trace_id", session);
        JsonUtil.put(bi, "cms_url", cmsUrl);
        // error is stored as the string the caller passes; no exception object or code is taken
        // here.
        JsonUtil.put(bi, "error", error);
        BiHelper.sendBi(bi);
    }


    /**
     * 站内cms刷新
     *
     * @param cmsUrl 此时的cmsUrl
     * @param query  刷新触发的query
     * @param cmsTraceId   此时的cmsTraceId
     */
    public void refresh(String cmsUrl, String query, String cmsTraceId) {
        JSONObject bi = new JSONObject();
        JsonUtil.put(bi, "event", "cms");
        JsonUtil.put(bi, "action", "call_refresh");
        JsonUtil.put(bi, "cms_trace_id", cmsTraceId);
        // call_refresh_location is always the integer 2 and result is always "success". Neither
        // depends on the arguments.
        JsonUtil.put(bi, "call_refresh_location", 2);
        JsonUtil.put(bi, "result", "success");
        JsonUtil.put(bi, "cms_url", cmsUrl);
        JsonUtil.put(bi, "query", query);
        BiHelper.sendBi(bi);
    }

    /**
     * Reports a time_out action for a CMS page load. The caller's second value is written as an
     * integer under the key second, next to the same cms_trace_id and cms_url keys as the other
     * loading events.
     */
    public void webViewTimeOut(String cmsUrl, int second, String session) {
        JSONObject bi = new JSONObject();
        JsonUtil.put(bi, "event", "cms");
        JsonUtil.put(bi, "action", "time_out");
        JsonUtil.put(bi, "cms_trace_id", session);
        JsonUtil.put(bi, "cms_url", cmsUrl);
        JsonUtil.put(bi, "second", second);
        BiHelper.sendBi(bi);
    }

}
