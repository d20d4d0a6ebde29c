package com.obterex.sdk.fpx.cms.wrapper;

public final class R {
    private R() {
    }
}
