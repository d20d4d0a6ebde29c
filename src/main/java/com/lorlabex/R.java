package com.lorlabex;

public final class R {
    private R() {}
}
