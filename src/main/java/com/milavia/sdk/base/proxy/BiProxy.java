package com.milavia.sdk.base.proxy;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;

import org.json.JSONObject;

/**
 * Hands the base library's events to the BI module when the app has it (looked up by name, so the
 * base library doesn't depend on it): track2 as a tagged BI event, eagle as a monitoring report.
 */
public final class BiProxy {

    private static final String BI = "com.obterex.sdk.bi.ObterexBi";
    private static final String EVENT_TAG = "com.obterex.sdk.bi.events.EventTag";
    private static final String EAGLE = "com.obterex.sdk.bi.eagle.BiEagle";

    private BiProxy() {
    }

    /**
     * @param type the event's tag, as the BI module names them: "custom", "core", "finance" or
     *             "action"
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void track2(String event, String type, JSONObject params) {
        try {
            Class tagClass = Class.forName(EVENT_TAG);
            // For example, "CORE" or "core" becomes "Core". An empty or null type throws here, and
            // the event is only logged as not sent.
            String tagName = type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
            Object tag = Enum.valueOf(tagClass, tagName);
            Object bi = FunReflect.callStatic(BI, "getInstance");
            bi.getClass().getMethod("traceEvent", String.class, tagClass, JSONObject.class).invoke(bi, event, tag, params);
        } catch (Throwable e) {
            FunLog.w("[BiProxy|track2] not sent: {0}", event, e);
        }
    }

    public static void eagle(String name, JSONObject params) {
        try {
            // The null receiver makes this a call of the static report method.
            Class.forName(EAGLE).getMethod("report", String.class, JSONObject.class).invoke(null, name, params);
        } catch (Throwable e) {
            FunLog.w("[BiProxy|eagle] not sent: {0}", name, e);
        }
    }
}
