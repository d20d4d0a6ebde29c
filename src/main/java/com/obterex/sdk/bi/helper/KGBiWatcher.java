/*
 * Forwards events raised through BiHelper's listener into the SDK. Each JSON message is routed
 * either to BiEagle when its bi_tag is "eagle", or to ObterexBi under Core, Action or the default
 * Custom tag.
 */
package com.obterex.sdk.bi.helper;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.eagle.BiEagle;
import com.obterex.sdk.bi.events.EventTag;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

public final class KGBiWatcher {

    public static void registerKGBiListener() {
        try {
            BiHelper.setEventListener(KGBiWatcher::handleBiEventData);
        } catch (Throwable t) {
            Log.w("[sdk-log-bi]", "KGBiWatcher.registerKGBiListener error", t);
        }
    }

    private static void handleBiEventData(JSONObject msg) {
        String eventName = msg.optString("event");
        // Messages without an event name are dropped silently.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // Both routing keys are removed before dispatch, so they never appear among the reported
        // properties; a missing bi_tag gives null, which falls through to Custom.
        msg.remove("event");
        String bi_tag = (String) msg.remove("bi_tag");

        if ("eagle".equals(bi_tag)) {
            BiEagle.report(eventName, msg);
            return;
        }

        EventTag tag = EventTag.Custom;
        if ("core".equals(bi_tag)) {
            tag = EventTag.Core;
        } else if ("action".equals(bi_tag)) {
            tag = EventTag.Action;
        }

        ObterexBi.getInstance().traceEvent(eventName, tag, msg);
    }
}
