package com.lanvono.adventure;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvono.adventure";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7889;
  public static final String VERSION_NAME = "12.4.0";
}
