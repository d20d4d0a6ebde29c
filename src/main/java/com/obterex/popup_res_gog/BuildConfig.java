package com.obterex.popup_res_gog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.popup_res_gog";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "0.0.1";
  public static final String BUILD_TIME = "2022.10.12-19:33:49";
}
