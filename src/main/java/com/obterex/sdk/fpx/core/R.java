package com.obterex.sdk.fpx.core;

public final class R {
    private R() {
    }
}
