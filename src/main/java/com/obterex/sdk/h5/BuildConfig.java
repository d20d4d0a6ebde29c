package com.obterex.sdk.h5;

public final class BuildConfig {
    public static final String SDK_NAME = "fp.plugins.h5";
    public static final String FPX_VERSION = "26.7.1";
    public static final String SDK_VERSION = "26.7.0";

    public static final String GCID = "210e8b47c59dc8dcf8b8b834df1b446918c5aaa4";
    public static final String BUILD_TIME = "2026.07.11-14.07.24";
    public static final String BUILD_TYPE = "release";

    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.h5";
    public static final boolean DEBUG = false;
}
