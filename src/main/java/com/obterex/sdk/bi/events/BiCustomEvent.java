/*
 * An event that copies caller-supplied key/value pairs into properties on top of the base fields.
 * Caller keys overwrite base keys with the same name. The four constructors differ only in whether
 * the tag is given or defaults to Custom, and whether the session id is passed in or read from the
 * context. A null properties argument throws at keys(). A JSONException for one key is logged,
 * that key is skipped, and copying continues.
 */
package com.obterex.sdk.bi.events;

import com.lorlabex.tools.KGLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// This is a custom event
public class BiCustomEvent extends BiBaseEvent {

    @Deprecated
    public BiCustomEvent(String eventName, EventTag eventTag, JSONObject properties) {
        super(eventName, eventTag);
        // Copying happens after super() has built the base properties, which is why caller values
        // replace defaults.
        Iterator<String> keyIterator = properties.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                this.properties.put(key, properties.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The non-deprecated forms log copy failures through KGLog instead of printing a stack trace.
     */
    public BiCustomEvent(String eventName, EventTag eventTag, JSONObject properties, String sessionId) {
        super(eventName, eventTag, sessionId);
        Iterator<String> keyIterator = properties.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                this.properties.put(key, properties.get(key));
            } catch (JSONException e) {
                KGLog.d("[sdk-log-bi]", "BiCustomEvent::<init>", e);
            }
        }
    }

    @Deprecated
    public BiCustomEvent(String eventName, JSONObject properties) {
        super(eventName, EventTag.Custom);
        Iterator<String> keyIterator = properties.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                this.properties.put(key, properties.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BiCustomEvent(String eventName, JSONObject properties, String sessionId) {
        super(eventName, EventTag.Custom, sessionId);
        Iterator<String> keyIterator = properties.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                this.properties.put(key, properties.get(key));
            } catch (JSONException e) {
                KGLog.d("[sdk-log-bi]", "BiCustomEvent::<init>", e);
            }
        }
    }
}
