package com.obterex.sdk.bi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.bi";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "3.1.0";
  public static final String DW_VERSION = "24.1.0";
  public static final String BUILD_TIME = "2024.01.23-17.26.48";
  public static final String GCID = "0c0b4d28f08ed60775d6dd4658b1313f30827bec";
  public static final String SDK_NAME = "sdk-bi";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 30100;
}
