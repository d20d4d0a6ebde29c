package com.torvoria.fpsecsdk;

public final class R {
    private R() {}
}
