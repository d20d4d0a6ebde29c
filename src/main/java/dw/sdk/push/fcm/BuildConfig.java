package dw.sdk.push.fcm;

/**
 * version: release on 2025.08.13-16.53.08
 * gcid: 9466d4f77b7287a3a0d52fe2d5bf9ca7eab6e2e9
 */
public final class BuildConfig {
  public static final String SDK_VERSION = "25.9.1-beta";
  public static final String SDK_NAME = "sdk-caffeine-gcm";
  public static final String GCID = "9466d4f77b7287a3a0d52fe2d5bf9ca7eab6e2e9";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.push.fcm";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2025.08.13-16.53.08";
}
