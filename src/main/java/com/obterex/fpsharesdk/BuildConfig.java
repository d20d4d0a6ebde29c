package com.obterex.fpsharesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String SDK_VERSION = "0.0.4";
  public static final String CHAT_MODULE_VERSION = "1.0.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.fpsharesdk";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2022.08.17-21:30:05";
}
