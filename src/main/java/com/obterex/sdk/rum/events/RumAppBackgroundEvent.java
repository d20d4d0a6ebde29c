/*
 * Event marking the app going to the background, stamped with the given session id.
 */
package com.obterex.sdk.rum.events;

public class RumAppBackgroundEvent extends RumBaseEvent {

    @Deprecated
    public RumAppBackgroundEvent() {
        super("app_background");
    }

    public RumAppBackgroundEvent(String sessionId) {
        super("app_background", sessionId);
    }
}
