package com.obterex.sdk.bi.events;

import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.JsonUtil;

/**
 * Event which should be logged at every session end.
 */

public class BiKpiSessionEndEvent extends BiBaseEvent {

    /**
     * Create a BI Event with name 'session_end'
     * Session length info will be auto added to the BI Event.
     */
    @Deprecated
    public BiKpiSessionEndEvent() {
        // Session length is read at construction time, so create this event when the session
        // actually ends.
        super("session_end", EventTag.Core);
        this.init();
    }

    /**
     * Preferred form; the channel type goes to the base event alongside the name and tag.
     */
    public BiKpiSessionEndEvent(String channelType) {
        super("session_end", EventTag.Core, channelType);
        this.init();
    }

    /**
     * Shared by both constructors so the session length is added exactly once.
     */
    private void init() {
        /*
         * Session Length
         * (Column Name: session_length)
         */
        JsonUtil.put(this.properties, "session_length", Long.toString(ContextUtils.getSessionLength()));
    }

}
