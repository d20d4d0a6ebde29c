/*
 * Event marking the app returning to the foreground, stamped with the given session id.
 */
package com.obterex.sdk.rum.events;

public class RumAppForegroundEvent extends RumBaseEvent {

    @Deprecated
    public RumAppForegroundEvent() {
        super("app_foreground");
    }

    public RumAppForegroundEvent(String sessionId) {
        super("app_foreground", sessionId);
    }
}
