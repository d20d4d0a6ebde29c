package com.milavia.sdk.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.base";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.6.0-dev1";
  public static final String FPX_VERSION = "[fpxVersion]";
  public static final String BUILD_TIME = "2023.04.06-20:44:06";
  public static final String GCID = "[commitId]";
}
