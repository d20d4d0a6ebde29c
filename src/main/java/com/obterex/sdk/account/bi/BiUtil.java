/*
 * Sends two account analytics events, a role bind result and a uid switch, to ObterexBi under the
 * event name "CMS". Each event starts with the common fields from buildBasic, then adds the
 * current session's sns name and fpid. saveLastUse copies the session identity into static fields
 * so that a later biSwitchRole can report it as old_name and old_uid, so it has to be called
 * before the session changes. Both event methods catch any Throwable and only log it.
 */
package com.obterex.sdk.account.bi;

import android.text.TextUtils;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.bi.ObterexBi;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class BiUtil {

    /**
     * Shared by saveLastUse and biSwitchRole; both stay null until saveLastUse runs.
     */
    private static String oldUid;
    private static String oldName;

    public static void biBindRole(String uid, int result, String reason) {
        try {
            ObterexSession obterexSession = ObterexSession.getInstance();
            String customId = "";
            // Keeps only the text after the first colon: "12:345" gives "345", while a uid with no
            // colon gives indexOf -1, so substring(0) keeps the whole string.
            if (!TextUtils.isEmpty(uid)) {
                customId = uid.substring(uid.indexOf(":") + 1);
            }
            JSONObject json = new JSONObject();
            buildBasic(json);
            JsonUtil.put(json, "action", "bind_result");
            JsonUtil.put(json, "fp_uid", customId);
            JsonUtil.put(json, "name", obterexSession.getSnsName());
            JsonUtil.put(json, "uid", obterexSession.getFpid());
            JsonUtil.put(json, "result", result);
            JsonUtil.put(json, "reason", reason);
            ObterexBi.getInstance().traceEvent("CMS", json);
        } catch (Throwable e) {
            KGLog.d("sdk-log-account", "biBindRole " + e.toString());
        }
    }

    /**
     * Call before switching accounts; unlike the event methods, exceptions here are not caught.
     */
    public static void saveLastUse(){
        ObterexSession instance = ObterexSession.getInstance();
        oldUid = instance.getFpid();
        oldName = instance.getSnsName();
    }

    public static void biSwitchRole(String uid, int result, String reason) {
        try {
            ObterexSession obterexSession = ObterexSession.getInstance();
            String customId = "";
            if (!TextUtils.isEmpty(uid)) {
                customId = uid.substring(uid.indexOf(":") + 1);
            }
            JSONObject json = new JSONObject();
            buildBasic(json);
            JsonUtil.put(json, "action", "change_uid");
            JsonUtil.put(json, "fp_uid", customId);
            // These hold whatever the last saveLastUse stored, or null if it never ran.
            JsonUtil.put(json, "old_name", oldName);
            JsonUtil.put(json, "old_uid", oldUid);
            JsonUtil.put(json, "name", obterexSession.getSnsName());
            JsonUtil.put(json, "uid", obterexSession.getFpid());
            JsonUtil.put(json, "result", result);
            JsonUtil.put(json, "reason", reason);
            ObterexBi.getInstance().traceEvent("CMS", json);
        } catch (Throwable e) {
            KGLog.d("sdk-log-account", "biSwitchRole " + e.toString());
        }
    }

    /**
     * Adds the fields shared by every event, with the SDK version read on each call.
     */
    private static void buildBasic(JSONObject json) {
        JsonUtil.put(json, "sys_name", "fp_user_center");
        JsonUtil.put(json, "datafrom", "sdk");
        JsonUtil.put(json, "sys_version", ObterexSdk.getSdkVersion());
    }
}
