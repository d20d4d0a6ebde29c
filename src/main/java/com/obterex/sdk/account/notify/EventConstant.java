/*
 * Defines the event name string broadcast after a successful bind action.
 */
package com.obterex.sdk.account.notify;

public class EventConstant {

    public static final String EVENT_BIND_ACTION_SUCCESS = "EVENT_BIND_ACTION_SUCCESS";
}
