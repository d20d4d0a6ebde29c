/*
 * Wraps one process-wide FunEventHandler behind static methods, so every listener registered here
 * and every event built here share that single dispatcher.
 */
package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

public final class EventHandler {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final EventHandler Impl = new EventHandler();

    private final FunEventHandler mFunEventHandler = new FunEventHandler();

    private EventHandler() {
    }

    public static void register(FunEventHandler.FunEventListener eventListener) {
        Impl.mFunEventHandler.register(eventListener);
    }

    public static void unregister(FunEventHandler.FunEventListener eventListener) {
        Impl.mFunEventHandler.unregister(eventListener);
    }

    public static FunEventHandler.FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }
}
