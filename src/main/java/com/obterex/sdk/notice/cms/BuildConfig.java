package com.obterex.sdk.notice.cms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.notice.cms";
  public static final String SDK_VERSION = "1.0.7";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.08.31-17:24:59";
}
