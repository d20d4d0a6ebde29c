package com.obterex.sdk.bi.events;

/**
 * Event which should be called at every session start.
 */

public class BiKpiSessionStartEvent extends BiBaseEvent {

    /**
     * Create a BI Event with name 'session_start'
     */
    @Deprecated
    public BiKpiSessionStartEvent() {
        // Deprecated form with no channel type.
        super("session_start", EventTag.Core);
    }

    /**
     * Preferred form carrying the channel type.
     */
    public BiKpiSessionStartEvent(String channelType) {
        super("session_start", EventTag.Core, channelType);
    }

}
