package com.lorlabex.sharesdk.system;

/**
 * current building module name: com.lorlabex.sharesdk.system
 */
public final class BuildConfig
{
    public static final boolean DEBUG                = false;
    public static final String  LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk.system";
    public static final String  BUILD_TYPE           = "release";
    public static final String  BUILD_TIME           = "2021.06.11-11:31:42";
    public static final int     VERSION_CODE         = -1;
    public static final String  VERSION_NAME         = "";
}
