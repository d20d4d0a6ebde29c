/*
 * Forwards Unity-side analytics calls to the ObterexBi singleton and, for traceLog, sends raw log
 * text straight to the BI log server over a signed URL. The static server settings on ObterexSdk
 * must be filled before traceLog runs; until then it logs an error and drops the message.
 * traceEvent and addExtendProperties catch their failures and only log them, while the remaining
 * calls pass straight through to the singleton.
 */
package com.obterex.sdk.unity3d;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.lorlabex.tools.KGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge from Unity calls to ObterexBi and the BI log endpoint.
 */
public class ObterexBiWrapper {
    public static void traceEvent(String eventName, String properties) {

        try {
            // properties must be the text of a JSON object; a JSONException drops the event after
            // a warning, and nothing reaches ObterexBi.
            JSONObject jsonObject = new JSONObject(properties);
            ObterexBi.getInstance().traceEvent(eventName, jsonObject);
        } catch (JSONException e) {
            Log.w("ObterexBiWrapper", "traceEvent error", e);
        }
    }
    public static void addExtendProperties(String key, String value) {
        try {
            ObterexBi.getInstance().addExtendProperties(key, value);
        } catch (Exception e) {
            Log.w("ObterexBiWrapper", "addExtendProperties error", e);
        }
    }

    public static void traceMonitoringLog(String type, String log) {
    }

    public static void traceLog(String log) {
        // The server URL, app tag and app key must all be set and the message non-empty; if any
        // one is missing the upload is skipped.
        if (ObterexSdk.biLogServerUrl == null || ObterexSdk.biAppTag == null
                || ObterexSdk.biAppKey == null || log == null || log.isEmpty()) {
            KGLog.e("ObterexBiWrapper", "traceLog can't start work !");
            return;
        }
        try {
            String biGameLogTag = ObterexSdk.biAppTag + ".game";
            String biLogTimestamp = System.currentTimeMillis()+"";
            // The signature is the MD5 of tag:timestamp:key; for example, tag demo.game, timestamp
            // 1000 and key k hash the string demo.game:1000:k. The same tag and timestamp are
            // repeated in the query string beside the signature.
            String biLogSignatureRaw = String.format("%s:%s:%s", biGameLogTag, biLogTimestamp, ObterexSdk.biAppKey);
            String signature = DeviceUtils.md5(biLogSignatureRaw);
            String biLogUrl = ObterexSdk.biLogServerUrl + "?tag=" + biGameLogTag
                    + "&timestamp=" + biLogTimestamp + "&num=1&signature=" + signature;
            KGLog.i("ObterexBiWrapper", "traceLog: url = " + biLogUrl + "  message = " + log);

            // The request is queued through NetworkUtils and the method returns at once; the
            // server's response or error only reaches the log, never the caller.
            NetworkUtils.add(new ObterexStringRequest(biLogUrl,
                    log, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    KGLog.i("ObterexBiWrapper"
                            , "traceLog: success response = " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    KGLog.e("ObterexBiWrapper"
                            , "traceLog: error = " + error.getMessage());
                }
            }));
        }catch (Exception e){
            KGLog.e("ObterexBiWrapper"
                    , "traceLog exception");
            e.printStackTrace();
        }

    }

    public static void traceAction(String actionName, String actionData) {
        KGLog.i("[sdk-log-bi]", "[ObterexBiWrapper|traceAction]");
        // A null or empty action name is logged as a warning and not forwarded to ObterexBi.
        if (!TextUtils.isEmpty(actionName)) {
            ObterexBi.getInstance().traceAction(actionName, actionData);
        } else {
            KGLog.w("[sdk-log-bi]", "[ObterexBiWrapper|traceAction]==> actionName: " + actionName);
        }
    }

    public static void traceLogWithTag(String tag, String message) {
        ObterexBi.getInstance().traceLogWithTag(tag, message);
    }

    public static String getFacebookAnonId() {
        return ObterexBi.getInstance().getFacebookAnonId();
    }

}
