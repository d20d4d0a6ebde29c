package com.obterex.sdk.notice.cms.gog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.notice.cms.gog";
  public static final String SDK_VERSION = "1.0.1";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.09.21-17:21:17";
}
