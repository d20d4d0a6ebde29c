package dw.sdk.notification;

/**
 * version: release on 2026.07.27-19.19.31
 * gcid: ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8
 */
public final class BuildConfig {
  public static final String SDK_VERSION = "26.7.0";
  public static final String SDK_NAME = "sdk-notification";
  public static final String GCID = "ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.notification";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2026.07.27-19.19.31";
}
