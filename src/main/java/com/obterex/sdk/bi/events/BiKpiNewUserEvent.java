/*
 * A Core-tagged "new_user" event that adds no fields beyond the base ones.
 */
package com.obterex.sdk.bi.events;

public class BiKpiNewUserEvent extends BiBaseEvent {

    @Deprecated
    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);
    }

    public BiKpiNewUserEvent(String sessionId) {
        super("new_user", EventTag.Core, sessionId);
    }
}
