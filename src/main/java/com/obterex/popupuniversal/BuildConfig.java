package com.obterex.popupuniversal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.popupuniversal";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "1.0.10";
  public static final String BUILD_TIME = "2023.01.03-17:43:31";
}
