package dw.sdk.social.twitter;

/**
 * version: release on 2026.09.04-11.53.53
 * gcid: cc1a19d70f3419714db51cb4981a4892931acabf
 */
public final class BuildConfig {
  public static final String SDK_VERSION = "26.7.9.1";
  public static final String SDK_NAME = "sdk-social-twitter";
  public static final String GCID = "cc1a19d70f3419714db51cb4981a4892931acabf";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.social.twitter";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2026.09.04-11.53.53";
}
