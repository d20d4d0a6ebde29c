/*
 * Event recording a network change. It adds the previous and new network states to the base
 * properties. The session id is either passed in or taken from the current context.
 */
package com.obterex.sdk.rum.events;

import com.lorlabex.tools.JsonUtil;

public class RumAppNetworkSwitchEvent extends RumBaseEvent {

    @Deprecated
    public RumAppNetworkSwitchEvent(String sourceState, String currentState) {
        super("network_switch");
        init(sourceState, currentState);
    }

    public RumAppNetworkSwitchEvent(String sourceState, String currentState, String externalSessionId) {
        super("network_switch", externalSessionId);
        init(sourceState, currentState);
    }

    private void init(String sourceState, String currentState) {
        JsonUtil.put(properties, "source_state", sourceState);
        JsonUtil.put(properties, "current_state", currentState);
    }

}
