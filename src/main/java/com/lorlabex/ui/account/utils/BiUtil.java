/*
 * Event name constants, plus two methods that report UI events to the callback registered on the
 * KGUIAccount singleton. Each method builds a JSON event with eventCode 9999 and a parameters
 * object that names the event. The event is sent only when a callback is set; otherwise it is
 * dropped.
 */
package com.lorlabex.ui.account.utils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.ui.account.KGUIAccount;

import org.json.JSONObject;

public class BiUtil {

    /**
     * The methods below pass their own literal event names rather than these constants.
     */
    public static final String BI_START_NEW_GAME = "start_new_game";
    public static final String BI_CLICK_KEEP_LOGIN = "click_keep_login";
    public static final String BI_LOGIN_SUCCEED = "login_succeed";
    public static final String BI_CLOSE_WINDOW = "close_window";
    public static final String BI_LOAD_DONE = "load_done";
    public static final String BI_LOGIN = "login";
    public static final String BI_REGISTER = "register";
    public static final String BI_BINDING_OR_UNBINDING_ACCOUNT = "binding_or_unbinding_account";

    public static final String BI_SWITCH_ACCOUNT = "switch_account";
    public static final String BI_CLOSE_SWITCH_ACCOUNT_1 = "close_change_account_1";
    public static final String BI_SUBMIT_SWITCH_ACCOUNT_1 = "submit_change_account_1";
    public static final String BI_CANCEL_SWITCH_ACCOUNT_1 = "cancel_change_account_1";

    public static final String BI_CLOSE_SWITCH_ACCOUNT_2 = "close_change_account_2";
    public static final String BI_SUBMIT_SWITCH_ACCOUNT_2 = "submit_change_account_2";
    public static final String BI_CANCEL_SWITCH_ACCOUNT_2 = "cancel_change_account_2";

    public static final String BI_BINDING = "binding";
    public static final String BI_ONE_KEY_BINDING = "easy_binding";
    public static final String BI_UNBINDING = "unbind";


    public void loadComplete() {
        // Read at each call, so a callback set or cleared later is picked up by the next event.
        KGUIAccount.KGUIAccountCallback callback = KGUIAccount.getInstance().getCallback();

        if (callback != null) {
            JSONObject event = JsonUtil.put("eventCode", 9999);
            // The event name sits under parameters rather than at the top level of the event.
            JsonUtil.put(event, "parameters", JsonUtil.put("event", "event_load_done"));
            callback.onKGUIAccountCallback(event);
        }
    }

    public void clickCloseWindow() {
        KGUIAccount.KGUIAccountCallback callback = KGUIAccount.getInstance().getCallback();

        if (callback != null) {
            JSONObject event = JsonUtil.put("eventCode", 9999);
            // Same shape as loadComplete, differing only in the event name.
            JsonUtil.put(event, "parameters", JsonUtil.put("event", "event_close_window"));
            callback.onKGUIAccountCallback(event);
        }
    }

}
