/*
 * Static facade over one FunEventHandler owned by a private singleton. Every register, unregister
 * and buildEvent call in the process therefore reaches the same listener set and event builder.
 */
package com.obterex.sdk.fpx.core.msg_notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

public final class FPXEventHandler {
    private static final FPXEventHandler Impl = new FPXEventHandler();

    public static void register(FunEventHandler.FunEventListener listener) {
        Impl.mFunEventHandler.register(listener);
    }

    public static void unregister(FunEventHandler.FunEventListener listener) {
        Impl.mFunEventHandler.unregister(listener);
    }

    public static FunEventHandler.FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }

    private final FunEventHandler mFunEventHandler = new FunEventHandler();

    private FPXEventHandler() {
    }
}
